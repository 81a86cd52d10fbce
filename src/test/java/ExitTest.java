/*
 * Starts the converter, sends Exit on the canvas, and polls every 100 ms for up to five seconds
 * until the emulator holds no context for the MIDlet, since that may end only after the command
 * returns; the running MIDlet must then not be Lifecycle.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The Exit command ends the MIDlet. */
public class ExitTest
{
    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Host.converter();
        assertNotNull(MIDletBridge.getMIDletContext(Lifecycle.getInstance()));
        Host.access().commandAction(ConverterCanvas.cmdExit, ConverterCanvas.getInstance());
        for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(Lifecycle.getInstance()) != null; i++)
            Thread.sleep(100);
        assertNull(MIDletBridge.getMIDletContext(Lifecycle.getInstance()));
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Lifecycle);
    }
}
