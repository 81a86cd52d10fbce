/*
 * Exercises persistence under the en-US texts: built-in entries when a category has no record
 * store, Note bytes read back field for field, date formatting, text substitution, and saves on a
 * store that runs out of room. The low-memory tests swap the emulator's record store manager for
 * one whose free size they control, and put the original back in finally so later tests keep the
 * shared memory store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import com.nokia.mid.appl.cnv.Resources;

/** The record stores, Note serialisation and the texts of the en-US locale file. */
public class StoreTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        // Texts then come from the test's lang.en-US, which has a 12-hour clock.
        System.setProperty("microedition.locale", "en-US");
        Host.converter();
    }

    @Test
    public void missingStoreGivesBuiltInEntriesAndEmptyStoreNone() throws Exception
    {
        // Without a record store, category 26 yields its 9 built-in entries while category 94 has
        // none.
        assertEquals(9, UnitStore.getInstance().loadCategory((short)26).size());
        assertEquals(0, UnitStore.getInstance().loadCategory((short)94).size());

        // An existing but empty store wins over the built-in list, so loading gives 0; deleting it
        // brings the built-ins back for other tests.
        RecordStore.openRecordStore(UnitStore.CATEGORY_PREFIX + "26", true).closeRecordStore();
        assertEquals(0, UnitStore.getInstance().loadCategory((short)26).size());
        UnitStore.getInstance().deleteStore(UnitStore.CATEGORY_PREFIX + "26");
    }

    @Test
    public void noteReadsBackFieldForField() throws Exception
    {
        // The '!' in the given factor and offset reads back as '.', and toBytes must produce
        // exactly size() bytes.
        Note note = new Note((short)98, (short)67, (short)38, (short)65, "1!8", "-459!67");
        note.title = "Own name";
        byte[] bytes = note.toBytes();
        assertEquals(bytes.length, note.size());

        Note back = new Note(new DataInputStream(new ByteArrayInputStream(bytes)));
        assertEquals(98, back.category);
        assertEquals("Own name", back.getTitle());
        assertEquals("Fahrenheit", back.getToUnit());
        assertEquals("Kelvins", back.getFromUnit());
        assertEquals("1.8", back.factor);
        assertEquals("-459.67", back.offset);
        assertEquals(note.date, back.date);
    }

    @Test
    public void formatsTwelveHourClockAndLocaleDate()
    {
        Note note = new Note((short)94, (short)-1, (short)-1, (short)-1, "1", "0");
        // A note without a date formats to null; with one, en-US gives a 12-hour time first, then
        // month, day and year, so 15:07 shows as 03:07 PM.
        assertNull(note.formatDate());
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, 5, 15, 7);
        note.date = c.getTime();
        assertEquals("03:07 PM 12/05/2026", note.formatDate());
    }

    /**
     * The value put in for %U is %U itself and must appear once; the timeout turns a substitution
     * that keeps finding its own placeholder into a failure instead of a hang.
     */
    @Test(timeout = 5000)
    public void substitutionValueMayHoldThePlaceholder()
    {
        assertEquals("%U saved", Resources.getText(25, new String[] {"%U"}));
    }

    @Test
    public void failedSaveKeepsTheStoredEntries() throws Exception
    {
        // An array, so the anonymous manager sees later changes; 100000 lets the first save
        // through.
        final int[] available = {100000};
        Common host = (Common)MIDletBridge.getMicroEmulator();
        RecordStoreManager memory = host.getRecordStoreManager();
        host.setRecordStoreManager(new MemoryRecordStoreManager()
        {
            public int getSizeAvailable(RecordStoreImpl store)
            {
                return available[0];
            }
        });
        try
        {
            Lifecycle.display.setCurrent(ConverterCanvas.getInstance());
            Host.command(ConverterCanvas.cmdMenu);
            // Menu row 1 is category 107, loaded below to check what the failed save left.
            Host.select(1);
            Host.command(ConverterCanvas.cmdDetails);
            ((TextField)((Form)Host.current()).get(3)).setString("0.5");
            Host.command(ConverterCanvas.cmdSave);
            Host.waitFor(PageList.class);

            // The store fills up between opening the form and saving it.
            Host.command(ConverterCanvas.cmdDetails);
            ((TextField)((Form)Host.current()).get(3)).setString("0.6");
            // Free space drops to 0 only after the form is open, so the failure comes at save.
            available[0] = 0;
            Host.command(ConverterCanvas.cmdSave);
            // The form turns into a Memory full message, and the store still holds all 5 entries
            // with the first save's 0.5.
            assertEquals("Memory full", ((Form)Host.waitFor(EditForm.class)).getTitle());
            Vector stored = UnitStore.getInstance().loadCategory((short)107);
            assertEquals(5, stored.size());
            assertEquals("0.5", ((Note)stored.firstElement()).factor);
        }
        finally
        {
            host.setRecordStoreManager(memory);
        }
    }

    @Test
    public void formBecomesMemoryFullMessageWhenStoreHasNoRoom() throws Exception
    {
        Common host = (Common)MIDletBridge.getMicroEmulator();
        RecordStoreManager memory = host.getRecordStoreManager();
        host.setRecordStoreManager(new MemoryRecordStoreManager()
        {
            public int getSizeAvailable(RecordStoreImpl store)
            {
                // 1500 bytes is too little already when Add opens the form, so it shows the
                // message in place of its four fields.
                return 1500;
            }
        });
        try
        {
            Lifecycle.display.setCurrent(ConverterCanvas.getInstance());
            Host.command(ConverterCanvas.cmdMenu);
            Host.select(0);
            Host.command(ConverterCanvas.cmdAdd);
            Form form = (Form)Host.current();
            assertEquals("Memory full", form.getTitle());
            assertEquals(1, form.size());
            assertEquals("Not enough memory to save", ((StringItem)form.get(0)).getText());
        }
        finally
        {
            host.setRecordStoreManager(memory);
        }
    }
}
