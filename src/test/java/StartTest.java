/*
 * Checks start-up: the splash comes first at the 208-pixel height Host gives the device, and
 * within 3.5 seconds, with no key pressed, the converter replaces it showing the first entry of
 * the first category. The second test paints a splash made to report a 220-pixel height and passes
 * if painting throws nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The host starts the MIDlet; the splash shows, then the converter on the first entry. */
public class StartTest
{
    @Test
    public void splashThenConverterOnFirstTemperatureEntry() throws Exception
    {
        Host.start();
        assertTrue(Host.current() instanceof SplashScreen);
        assertEquals(208, Host.current().getHeight());

        Thread.sleep(3500);
        assertTrue(Host.current() instanceof ConverterCanvas);
        ConverterCanvas canvas = ConverterCanvas.getInstance();
        assertEquals("Fahrenheit to Celsius", canvas.entry.getTitle());
        assertEquals("Fahrenheit", canvas.topLine);
        assertEquals("Celsius", canvas.bottomLine);
    }

    @Test
    public void splashPaintsWithoutImageOnOtherScreenHeights() throws Exception
    {
        Host.start();
        SplashScreen splash = new SplashScreen()
        {
            public int getHeight()
            {
                return 220;
            }
        };
        splash.paint(Image.createImage(176, 220).getGraphics());
    }
}
