import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Singleton wrapper over MIDP record stores. The active entry lives in a store named ACTIVE_KEY,
 * each category in a store named CATEGORY_PREFIX plus the category code, e.g. "category26", and
 * each store holds all its entries packed one after another in record 1.
 */
public class UnitStore
{
    private static UnitStore instance = null;
    private short lastCategory = -1;

    public static String ACTIVE_KEY = "active";
    public static String CATEGORY_PREFIX = "category";
    // The category whose entries stand in when no active entry is stored.
    public static short defaultCategory = 98;


    public static synchronized UnitStore getInstance()
    {
        if (instance == null)
            instance = new UnitStore();

        return instance;
    }

    // returns the active entry.
    public Note getActive()
    {
        // An empty vector here means either no active store exists or it could not be read, so
        // the default category's entries stand in.
        Vector entries = readRecords(ACTIVE_KEY);

        if (entries.isEmpty())
            entries = loadCategory(defaultCategory);

        // firstElement throws if the default category also yields nothing, so this relies on its
        // store or its defaults holding at least one entry.
        return (Note)entries.firstElement();
    }

    public void deleteStore(String storeName)
    {
        try
        {
            // Removes the whole store. A store that does not exist raises an exception that is
            // swallowed, so deleting twice is harmless.
            RecordStore.deleteRecordStore(storeName);
        }
        // If there is no such a file
        catch (RecordStoreException rse)
        {}
    }

    // returns all entries as vector, that are in the given store.
    public Vector readRecords(String storeName)
    {
        Vector units = new Vector();

        try
        {
            // false means a missing store is not created, so a lookup never leaves an empty store
            // behind.
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            if (rs.getNumRecords() > 0)
            {
                // Only record 1 is read, because the save methods write a single record holding
                // every entry.
                ByteArrayInputStream byteInput = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dataInput = new DataInputStream(byteInput);

                try
                {
                    // Entries are parsed until the stream runs out. The EOFException is the normal
                    // way out of this loop, and the entries parsed so far are kept.
                    while (true)
                    {
                        units.addElement(new Note(dataInput));
                    }
                }

                catch (EOFException eofe)
                {}
                catch (IOException ioe)
                {}

            }
            // This is skipped if reading throws a RecordStoreException, so the store stays open on
            // that path.
            rs.closeRecordStore();

        }
        catch (RecordStoreException rse)
        {}

        return units;
    }

    /**
     * Checks whether the category's store has more free bytes than a save needs. The Delete
     * command needs none while the store exists. Otherwise 1000 bytes are needed.
     */
    public boolean hasSpace(final short category, Command command)
    {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        Vector units = null;
        String storeName = null;
        boolean createNew = false;
        int spaceAvailable = 0;
        int spaceNeeded = (command == ConverterCanvas.cmdDelete) ? 0 : 1000;

        storeName = CATEGORY_PREFIX + String.valueOf(category);
        units = loadCategory(category);

        // Runs at most twice. If the store is missing, the second pass creates it just to ask
        // about free space, then deletes it again.
        while (true)
        {
            try
            {
                RecordStore rs = RecordStore.openRecordStore(storeName, createNew);
                spaceAvailable = rs.getSizeAvailable();
                rs.closeRecordStore();
            }
            catch (RecordStoreNotFoundException rsne) // record store doesn't exist, so create one
            {
                createNew = true;
                Enumeration enumeration = units.elements();
                while (enumeration.hasMoreElements())
                {
                    Note entry = (Note)enumeration.nextElement();
                    byteOutput.write(entry.toBytes(), 0, entry.size());
                }
                // When the store has to be created, twice the serialized size plus 1000 is asked
                // for, e.g. 500 bytes of entries gives 2 * 1500 = 3000.
                spaceNeeded = 2 * (1000 + byteOutput.size());

                continue;
            }
            catch (RecordStoreException rse) // some other error happened
            {
                return false;
            }

            if (createNew == true)
                deleteStore(storeName); // remove the temporary store created

            if (spaceAvailable > spaceNeeded) // return space availability
                return true;
            else
                return false;
        }
    }

    /**
     * Writes the category over its stored record, then saves the active entry and sends Back to
     * EditForm. On a store error the stored record stays as it was, and it resets EditForm and
     * shows it, and skips both of those steps.
     */
    public void saveCategory(final short category, Vector entries)
    {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        String storeName = null;

        storeName = CATEGORY_PREFIX + String.valueOf(category);

        // An empty category gets a new, empty store
        if (entries.isEmpty())
            deleteStore(storeName);

        // Goes through the category and writes data to the stream
        Enumeration enumeration = entries.elements();
        while (enumeration.hasMoreElements())
        {
            Note entry = (Note)enumeration.nextElement();
            // entry.size() limits the write to the entry's length, so it must match the length of
            // toBytes().
            byteOutput.write(entry.toBytes(), 0, entry.size());
        }

        try
        {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            try
            {
                // Don't put an empty record in
                if (byteOutput.size() > 0)
                    writeRecord(rs, byteOutput);
            }
            finally
            {
                rs.closeRecordStore();
            }
            byteOutput.close();
        }
        catch (RecordStoreException rse)     // Error saving
        {
            EditForm details = EditForm.getInstance();
            details.reset();
            Lifecycle.display.setCurrent(details);
            return;
        }
        catch (IOException ioe)     // Error saving
        {
            EditForm details = EditForm.getInstance();
            details.reset();
            Lifecycle.display.setCurrent(details);
            return;
        }

        // Ensure the active entry gets saved too
        saveActive();

        // Send a back event to EditForm's listener
        EditForm.getInstance().commandAction(ConverterCanvas.cmdBack, EditForm.getInstance());
    }

    /**
     * Each store keeps exactly one record, record 1. It is replaced only once the new one is
     * written, or added when the store has none yet.
     */
    private void writeRecord(RecordStore rs, ByteArrayOutputStream byteOutput) throws RecordStoreException
    {
        if (rs.getNumRecords() > 0)
            rs.setRecord(1, byteOutput.toByteArray(), 0, byteOutput.size());
        else
            rs.addRecord(byteOutput.toByteArray(), 0, byteOutput.size());
    }

    // saves the active entry from ConverterCanvas to the record store
    public void saveActive()
    {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();

        try
        {
            // This writes whatever entry ConverterCanvas holds at this moment.
            byteOutput.write(ConverterCanvas.getInstance().entry.toBytes(), 0, ConverterCanvas.getInstance().entry.size());

            RecordStore rs = RecordStore.openRecordStore(UnitStore.ACTIVE_KEY, true);
            try
            {
                writeRecord(rs, byteOutput);
            }
            finally
            {
                rs.closeRecordStore();
            }
        }
        catch (RecordStoreException rse)     // Error saving
        {
            System.out.println("rse " + rse.getMessage());
        }
    }

    /**
     * Reads the stored category if its store opens, and otherwise falls back to the built-in
     * defaults. A store that exists but is empty returns an empty vector, not the defaults.
     */
    public Vector loadCategory(final short category)
    {
        String storeName = CATEGORY_PREFIX + String.valueOf(category);
        Vector entries = null;

        try
        {

            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            rs.closeRecordStore();
        }
        catch (RecordStoreNotFoundException rsne)
        {
            return defaultEntries(category);
        }
        catch (RecordStoreException rse)
        {
            return defaultEntries(category);
        }
        //if the entries exist
        entries = readRecords(storeName);

        return entries;
    }

    /**
     * Built-in entries for each category code. Factor strings use '!' where a decimal point would
     * be. An unknown code returns an empty vector.
     */
    public Vector defaultEntries(final short category)
    {
        Vector entries = new Vector();

        switch (category)
        {

            case 26:
                entries.addElement(new Note((short)26, (short)105, (short)33, (short)104, "0!82068", "0"));
                entries.addElement(new Note((short)26, (short)48, (short)104, (short)46, "1!83110", "0"));
                entries.addElement(new Note((short)26, (short)15, (short)104, (short)12, "0!79707", "0"));
                entries.addElement(new Note((short)26, (short)64, (short)104, (short)61, "0!009140", "0"));
                entries.addElement(new Note((short)26, (short)13, (short)33, (short)12, "0!65419", "0"));
                entries.addElement(new Note((short)26, (short)14, (short)46, (short)12, "0!43526", "0"));
                entries.addElement(new Note((short)26, (short)47, (short)33, (short)46, "1!50353", "0"));
                entries.addElement(new Note((short)26, (short)62, (short)33, (short)61, "0!007502", "0"));
                entries.addElement(new Note((short)26, (short)63, (short)46, (short)61, "0!004993", "0"));
                break;

            case 5:
                entries.addElement(new Note((short)5, (short)43, (short)76, (short)42, "0!092903", "0"));
                entries.addElement(new Note((short)5, (short)111, (short)76, (short)110, "0!8361274", "0"));
                entries.addElement(new Note((short)5, (short)81, (short)70, (short)80, "2!5899881", "0"));
                entries.addElement(new Note((short)5, (short)56, (short)19, (short)55, "6!4516", "0"));
                entries.addElement(new Note((short)5, (short)51, (short)80, (short)50, "0!003861", "0"));
                entries.addElement(new Note((short)5, (short)2, (short)50, (short)1, "0!4046856", "0"));
                entries.addElement(new Note((short)5, (short)3, (short)70, (short)1, "0!0040469", "0"));
                break;

            case 72:
                entries.addElement(new Note((short)72, (short)79, (short)69, (short)78, "1!609344", "0"));
                entries.addElement(new Note((short)72, (short)54, (short)82, (short)52, "25!4", "0"));
                entries.addElement(new Note((short)72, (short)53, (short)18, (short)52, "2!54", "0"));
                entries.addElement(new Note((short)72, (short)40, (short)18, (short)39, "30!48", "0"));
                entries.addElement(new Note((short)72, (short)41, (short)75, (short)39, "0!3048", "0"));
                entries.addElement(new Note((short)72, (short)109, (short)75, (short)108, "0!9144", "0"));
                entries.addElement(new Note((short)72, (short)92, (short)69, (short)91, "1!852", "0"));
                break;

            case 106:
                entries.addElement(new Note((short)106, (short)58, (short)20, (short)57, "16!3870642", "0"));
                entries.addElement(new Note((short)106, (short)45, (short)77, (short)44, "0!0283168", "0"));
                entries.addElement(new Note((short)106, (short)113, (short)77, (short)112, "0!7645549", "0"));
                break;

            case 107:
                entries.addElement(new Note((short)107, (short)88, (short)68, (short)87, "0!4535924", "0"));
                entries.addElement(new Note((short)107, (short)8, (short)49, (short)7, "0!2", "0"));
                entries.addElement(new Note((short)107, (short)85, (short)49, (short)84, "28!3495231", "0"));
                entries.addElement(new Note((short)107, (short)103, (short)49, (short)102, "31!1035", "0"));
                entries.addElement(new Note((short)107, (short)96, (short)68, (short)95, "6!3502932", "0"));
                break;

            case 98:
                entries.addElement(new Note((short)98, (short)35, (short)10, (short)38, "0!55555555555555555556", "-17!7777777777777778"));
                entries.addElement(new Note((short)98, (short)67, (short)38, (short)65, "1!8", "-459!67"));
                entries.addElement(new Note((short)98, (short)66, (short)10, (short)65, "1", "-273!15"));
                break;

        }//end switch

        return entries;
    }

}
