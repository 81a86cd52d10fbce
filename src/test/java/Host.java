import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once in MicroEmulator headless, with the system class loader and
 * a memory record store, and delivers commands and keys as the host does.
 */
public class Host
{
    /**
     * All tests share one emulator and one MIDlet, because it is launched only once per JVM.
     */
    private static boolean started = false;

    public static synchronized void start()
    {
        if (started)
            return;
        // The emulator's own class loader would supply the locale; a test class may set another.
        if (System.getProperty("microedition.locale") == null)
            System.setProperty("microedition.locale", "en");
        // The arguments give a 176 × 208 screen and a record store kept in memory, so each JVM
        // starts with empty stores.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "--resizableDevice", "176", "208", "Lifecycle"});
        started = true;
    }

    /** Starts the MIDlet and leaves the splash screen with a key. */
    public static ConverterCanvas converter() throws InterruptedException
    {
        start();
        // Any key leaves the splash screen.
        if (current() instanceof SplashScreen)
            keys("5");
        current();
        return ConverterCanvas.getInstance();
    }

    /** Waits until the host has handled every event queued so far, then gives the screen. */
    public static Displayable current() throws InterruptedException
    {
        final boolean[] done = {false};
        // callSerially runs after every event queued before it, so once it runs those events are
        // handled.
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
            // The flag is checked first because run may already have finished, and its notify
            // would then be lost. After 5 seconds the wait gives up and goes on.
            if (!done[0])
                done.wait(5000);
        }
        return Lifecycle.display.getCurrent();
    }

    public static void command(Command c) throws InterruptedException
    {
        // The command goes to whatever screen is shown once the earlier events are handled.
        access().commandAction(c, current());
        current();
    }

    /** Selects a row of the list on screen, as the select key does. */
    public static void select(int index) throws InterruptedException
    {
        ((List)current()).setSelectedIndex(index, true);
        command(List.SELECT_COMMAND);
    }

    /** Waits up to five seconds for a screen of the given type. */
    public static Displayable waitFor(Class type) throws InterruptedException
    {
        for (int i = 0; i < 50 && !type.isInstance(current()); i++)
            Thread.sleep(100);
        return current();
    }

    /** Presses and releases each key in turn, and waits until the host has handled them. */
    public static void keys(String keys) throws InterruptedException
    {
        for (int i = 0; i < keys.length(); i++)
        {
            // Keys are passed as character codes, so '#', '*' and digits map to their keypad keys.
            access().keyPressed(keys.charAt(i));
            access().keyReleased(keys.charAt(i));
        }
        current();
    }

    public static DisplayAccess access()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Paints the converter and gives the bottom line's number. */
    public static String result() throws InterruptedException
    {
        current();
        ConverterCanvas canvas = ConverterCanvas.getInstance();
        // The result is only set by paint, so the canvas is drawn onto an image off screen.
        canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
        return canvas.result;
    }
}
