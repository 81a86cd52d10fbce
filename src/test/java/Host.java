import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once in MicroEmulator headless, with the system class loader and
 * a memory record store, and delivers commands and keys as the host does.
 */
public class Host
{
    private static boolean started = false;

    public static synchronized void start()
    {
        if (started)
            return;
        System.setProperty("microedition.locale", "en-US");
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "--resizableDevice", "176", "208", "Lifecycle"});
        started = true;
    }

    /** Waits until the host has handled every event queued so far, then gives the screen. */
    public static Displayable current() throws InterruptedException
    {
        final boolean[] done = {false};
        Lifecycle.display.callSerially(new Runnable()
        {
            public void run()
            {
                synchronized (done)
                {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done)
        {
            if (!done[0])
                done.wait(5000);
        }
        return Lifecycle.display.getCurrent();
    }

    public static void command(Command c) throws InterruptedException
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, current());
    }
}
