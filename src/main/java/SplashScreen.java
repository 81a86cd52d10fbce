/*
 * Shows a white full-screen splash with an image chosen by screen height. It then shows the
 * converter canvas after three seconds or on the first key press, whichever comes first. dismiss
 * can be reached from the constructor on a load error, from the timer thread and from key presses.
 * The dismissed flag lets only the first of these switch the display.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends FullCanvas
{

    private Timer timer = null;
    private Image image = null;
    private boolean dismissed = false;

    // Display a splash screen for 3 seconds.
    public SplashScreen()
    {
        try
        {
            // Only heights 128, 208 and 160 pick an image. Any other height leaves image null
            // without an error, so the splash still waits for its timer.
            switch (this.getHeight())
            {
                case 128:
                    image = Image.createImage("/images/converter4.png");
                    break;
                case 208:
                    image = Image.createImage("/images/converter6.png");
                    break;
                case 160:
                    image = Image.createImage("/images/converter5.png");
                    break;
            }
        }

        catch (IOException ioe)
        {
            // A failed load dismisses at once. The timer below is still created, and when it
            // fires, dismiss only cancels it because dismissed is already true.
            dismiss();
        }

        repaint();

        timer = new Timer();
        timer.schedule(
            new TimerTask()
            {
                public void run()
                {
                    dismiss();
                }
            }
        , 3000);
    }

    public void keyPressed(int key)
    {
        // Any key ends the splash early, and dismiss cancels the pending timer.
        dismiss();
    }

    public void paint(Graphics g)
    {
        g.setColor(0xffffff); // paint the screen white
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        // center the image vertically and horizontally; other screen heights have none
        if (image != null)
            g.drawImage(image, (this.getWidth() / 2), (this.getHeight() / 2), Graphics.VCENTER | Graphics.HCENTER);
    }

    public void dismiss()
    {
        // Ends the timer's thread; a dismiss from the constructor comes before the timer exists.
        if (timer != null)
            timer.cancel();
        if (dismissed == false)
        {
            dismissed = true;
            Lifecycle.display.setCurrent(ConverterCanvas.getInstance());
        }
    }
}
