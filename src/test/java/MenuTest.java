/*
 * Walks the screens reached from the converter's commands: About, the category and entry lists,
 * the menu's page lists, the entry form with its alerts, and the delete prompt, checking both what
 * is shown and what UnitStore then holds. Every change of screen goes through Host, which waits
 * until the host has handled each event. After an alert replaces a form, the form is set current
 * again before the next command on it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** The About form and the list, form and store screens, driven by their commands. */
public class MenuTest
{
    private ConverterCanvas canvas;

    /**
     * A previous test may leave a list, form or alert on screen, so the shared canvas is made
     * current before each test.
     */
    @Before
    public void showConverter() throws Exception
    {
        canvas = Host.converter();
        Lifecycle.display.setCurrent(canvas);
    }

    /** Categories, then a category row, then an entry row: the entry goes on the converter. */
    private void pick(int category, int entry) throws Exception
    {
        // Indices count in the Categories list, where Temperature is row 0.
        Host.command(ConverterCanvas.cmdCategories);
        Host.select(category);
        Host.select(entry);
    }

    /** Menu, then a category row (Temperature left out). */
    private PageList manage(int category) throws Exception
    {
        // The menu list lacks Temperature, so its indices are one lower than in Categories:
        // pick(2, 0) and manage(1) reach the same category, as do pick(5, 0) and manage(4).
        Host.command(ConverterCanvas.cmdMenu);
        Host.select(category);
        return (PageList)Host.current();
    }

    private static String text(Form form, int item)
    {
        return ((StringItem)form.get(item)).getText();
    }

    private static void fill(Form form, String name, String fromUnit, String toUnit, String factor)
    {
        ((TextField)form.get(0)).setString(name);
        ((TextField)form.get(1)).setString(fromUnit);
        ((TextField)form.get(2)).setString(toUnit);
        ((TextField)form.get(3)).setString(factor);
    }

    /** Saves the form on screen and gives the alert's text once the list is back. */
    private static String save(Class next) throws Exception
    {
        // Saving shows an alert first; waitFor polls up to five seconds for it and then for the
        // given screen type, and returns whatever is on screen if that never comes, so a wrong
        // screen surfaces as a failed cast.
        Host.command(ConverterCanvas.cmdSave);
        String alert = ((Alert)Host.waitFor(Alert.class)).getString();
        Host.waitFor(next);
        return alert;
    }

    @Test
    public void aboutAndBack() throws Exception
    {
        Host.command(ConverterCanvas.cmdAbout);
        Form about = (Form)Host.current();
        assertEquals("About", about.getTitle());
        assertTrue(text(about, 0).startsWith("Unit Converter"));
        Host.command(ConverterCanvas.cmdBack);
        assertEquals(canvas, Host.current());
    }

    @Test
    public void pickedEntryGoesOnTheConverterAndIsSaved() throws Exception
    {
        Host.command(ConverterCanvas.cmdCategories);
        List categories = (List)Host.current();
        // Seven categories here, against six in the menu list.
        assertEquals(7, categories.size());
        assertEquals("Temperature", categories.getString(0));
        assertEquals("My conversions", categories.getString(6));
        Host.select(3);
        List length = (List)Host.current();
        assertEquals("Length", length.getTitle());
        assertEquals(7, length.size());
        assertEquals("Miles to kilometres", length.getString(0));

        // Picking a row puts its entry on the canvas and also makes it UnitStore's active entry.
        Host.select(0);
        assertEquals(canvas, Host.current());
        assertEquals("Miles", canvas.topLine);
        assertEquals("Miles to kilometres", UnitStore.getInstance().getActive().getTitle());
    }

    @Test
    public void addConversion() throws Exception
    {
        Host.command(ConverterCanvas.cmdMenu);
        List categories = (List)Host.current();
        // Row 5 of the menu is the own conversions list, empty in a fresh store.
        assertEquals(6, categories.size());
        assertEquals("Currency", categories.getString(0));
        Host.select(5);
        PageList own = (PageList)Host.current();
        assertEquals(0, own.size());

        Host.command(ConverterCanvas.cmdAdd);
        Form form = (Form)Host.current();
        assertEquals("Conversion", form.getTitle());
        assertEquals(4, form.size());
        // Saving an empty form shows an alert in place of the form, so the form is set current
        // again before each retry.
        Host.command(ConverterCanvas.cmdSave);
        assertEquals("Fill in every field", ((Alert)Host.current()).getString());

        // A comma is refused in a factor, though the canvas takes it as a separator key.
        fill(form, "Pints to litres", "Pints", "Litres", "4,8");
        Lifecycle.display.setCurrent(form);
        Host.command(ConverterCanvas.cmdSave);
        assertEquals("The factor is not a valid number", ((Alert)Host.current()).getString());

        fill(form, "Pints to litres", "Pints", "Litres", "0.568");
        Lifecycle.display.setCurrent(form);
        assertEquals("Pints to litres saved", save(PageList.class));
        PageList list = (PageList)Host.current();
        assertEquals(1, list.size());
        assertEquals("Pints to litres", list.getString(0));

        // Category 94 now holds the one saved note, with units and factor as typed and a save date
        // set.
        Vector stored = UnitStore.getInstance().loadCategory((short)94);
        assertEquals(1, stored.size());
        Note note = (Note)stored.elementAt(0);
        assertEquals("Pints", note.getFromUnit());
        assertEquals("Litres", note.getToUnit());
        assertEquals("0.568", note.factor);
        assertNotNull(note.date);
    }

    @Test
    public void editEntryOnTheConverter() throws Exception
    {
        pick(2, 0);
        assertEquals("Pounds", canvas.topLine);

        manage(1);
        // Details opens the form for the selected row, with the factor as item 3.
        Host.command(ConverterCanvas.cmdDetails);
        Form form = (Form)Host.current();
        assertEquals("Pounds to kilograms", form.getTitle());
        assertEquals("0.4535924", ((TextField)form.get(3)).getString());
        assertEquals(4, form.size());
        ((TextField)form.get(3)).setString("0.5");
        assertEquals("Pounds to kilograms saved", save(PageList.class));

        Note stored = (Note)UnitStore.getInstance().loadCategory((short)107).firstElement();
        assertEquals("0.5", stored.factor);
        // Saving returns to the list, so the canvas is made current and reset; the entry on it now
        // converts 3 x 0.5 = 1.5.
        Lifecycle.display.setCurrent(canvas);
        Host.command(ConverterCanvas.cmdReset);
        Host.keys("3");
        assertEquals("1.5", Host.result());

        // Stored now, the entry has a date, shown on the form as a 24-hour time and the date.
        manage(1);
        // Selecting the row opens the same form, which after the save has a fifth item holding the
        // date.
        Host.select(0);
        form = (Form)Host.current();
        assertTrue(text(form, 4), text(form, 4).matches("Saved \\d\\d:\\d\\d \\d\\d/\\d\\d/\\d{4}"));
    }

    @Test
    public void deleteEntryOnTheConverter() throws Exception
    {
        // Delete first asks on a form naming the entry; OK deletes it, shows an alert and goes
        // back to the list.
        pick(5, 0);
        assertEquals("Cubic inches", canvas.topLine);

        manage(4);
        Host.command(ConverterCanvas.cmdDelete);
        Form prompt = (Form)Host.current();
        assertEquals("Delete Cubic inches to cubic centimetres?", text(prompt, 0));
        Host.command(ConverterCanvas.cmdOk);
        assertEquals("Cubic inches to cubic centimetres deleted", ((Alert)Host.waitFor(Alert.class)).getString());
        PageList list = (PageList)Host.waitFor(PageList.class);
        // Two rows remain, and since the deleted entry was the one on the converter, both the
        // canvas and UnitStore move to the first that remains.
        assertEquals(2, list.size());
        assertEquals("Cubic feet to cubic metres", list.getString(0));
        assertEquals(2, UnitStore.getInstance().loadCategory((short)106).size());
        assertEquals("Cubic feet to cubic metres", canvas.entry.getTitle());
        assertEquals("Cubic feet to cubic metres", UnitStore.getInstance().getActive().getTitle());
    }
}
