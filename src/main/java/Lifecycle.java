/*
 * Entry point of the MIDlet: the constructor stores the instance, and startApp publishes the
 * Display, creates the canvas singleton and shows the splash screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Lifecycle extends MIDlet {

  private static Lifecycle instance = null;
  public static Display display = null;

  public Lifecycle() {
    instance = this;
  }

  public static Lifecycle getInstance() {
    return instance;
  }

  public void startApp() {

    display = Display.getDisplay(this);

    ConverterCanvas.getInstance();

    display.setCurrent(new SplashScreen());

  }

  public void pauseApp() { }

  public void destroyApp(boolean unconditional) {
    notifyDestroyed();
  }

}
