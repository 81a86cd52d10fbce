import com.nokia.mid.appl.cnv.Resources;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public class ConverterCanvas extends Canvas implements CommandListener
{
    // Canvas commands

    public final static Command cmdExit = new Command(Resources.getText(34), Command.STOP, 1);
    public final static Command cmdClear = new Command(Resources.getText(16), Command.STOP, 1);
    public final static Command cmdReset = new Command(Resources.getText(17), Command.STOP, 2);
    public final static Command cmdSwap = new Command(Resources.getText(97), Command.STOP, 3);


    public final static Command cmdCategories = new Command(Resources.getText(93), Command.SCREEN, 1);
    public final static Command cmdDetails = new Command(Resources.getText(29), Command.SCREEN, 1);
    public final static Command cmdBack = new Command(Resources.getText(6), Command.BACK, 1);

    public final static Command cmdMenu = new Command(Resources.getText(22), Command.EXIT, 1);
    public final static Command cmdAbout = new Command(Resources.getText(60), Command.EXIT, 2);
    public final static Command cmdNegate = new Command(Resources.getText(11), Command.EXIT, 3);
    public final static Command cmdAdd = new Command(Resources.getText(4), Command.EXIT, 4);
    public final static Command cmdDelete = new Command(Resources.getText(30), Command.EXIT, 5);
    public final static Command cmdOk = new Command(Resources.getText(83), Command.EXIT, 6);
    public final static Command cmdSave = new Command(Resources.getText(89), Command.EXIT, 7);

    public final static char decimalSeparator = Resources.getText(28).charAt(0);

    public static Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int ellipsisWidth = largeFont.stringWidth(Resources.getText(21, new String[] {""})) + 1;

    static Command lastCommand = null;

    // some states
    final static byte READY = 0;    // shows the units and a zero
    final static byte HAS_NUMBER = 2;       // input shows a number
    final static byte HAS_DECIMAL = 3;      // input shows a number with a decimal separator

    boolean cursorVisible = false;
    String input = "";
    String result = "";
    String topLine = null;
    String bottomLine = null;
    int mode = 1;

    Timer holdTimer = null;
    Timer clearTimer = null;
    byte state = READY;

    Note entry = null;
    Decimal factor = null;
    Decimal offset = null;

    static ConverterCanvas instance = null;

    /**
     * Integer division rounded half up using the first digit after the point, e.g. 25/12 gives 2 +
     * (20 % 10 + 5)/10 = 2, and 30/12 gives 2 + (5 + 5)/10 = 3.
     */
    int roundedDivide(int a, int b)
    {
        return a / b + ((((a * 10) / b) % 10 + 5) / 10);
    }

    public static ConverterCanvas getInstance()
    {
        if (instance == null)
            instance = new ConverterCanvas();
        return instance;
    }

    /**
     * The entry's factor is the multiplier and its offset is added, in both conversions.
     */
    public void setEntry(Note e)
    {
        entry = e;
        factor = new Decimal(e.factor);
        offset = new Decimal(e.offset);
    }

    /**
     * Sets the unit names to topLine and bottomLine
     * and repaints the screen.
     */
    public void showNotify()
    {
        // Mode 1 puts the from unit on top and the to unit below. swapUnits switches the mode
        // between 1 and 6.
        if (mode == 1)
        {
            topLine = Resources.getText(21, new String[] {fitText(sanitize(entry.getFromUnit()))});
            bottomLine = Resources.getText(21, new String[] {fitText(sanitize(entry.getToUnit()))});
        }
        else
        {
            topLine = Resources.getText(21, new String[] {fitText(sanitize(entry.getToUnit()))});
            bottomLine = Resources.getText(21, new String[] {fitText(sanitize(entry.getFromUnit()))});
        }
        repaint();
    }
/* 
 * Depending on what the command is, handles the displaying of
 * the corresponding Form/other Screen.
 */
    public void commandAction(final Command c, Displayable d)
    {
        // Recorded before any action, so CategoryMenu can tell whether Menu or Categories opened
        // it.
        lastCommand = c;

        if (c == cmdCategories)
        {

            CategoryMenu categories = new CategoryMenu();
            Lifecycle.display.setCurrent(categories);
        }

        if (c == cmdAbout)
        {
            Form about = new Form(Resources.getText(60, null));
            about.addCommand(cmdBack);
            about.append(Resources.getText(0, null));
            about.setCommandListener(this);
            Lifecycle.display.setCurrent(about);
        }

        if (c == cmdExit)
            Lifecycle.getInstance().destroyApp(false);

        if (c == cmdClear)
        {
            handleKey(8);
        }

        if (c == cmdReset)
            resetInput(false);

        if (c == cmdSwap)
            swapUnits();

        if (c == cmdNegate)
            handleKey('*');

        if (c == cmdMenu)
            Lifecycle.display.setCurrent(new CategoryMenu());

        if (c == cmdBack)
            Lifecycle.display.setCurrent(this);

        System.gc();
    }

    public static boolean isLastCommand(Command c)
    {
        if (c == lastCommand)
            return true;
        else
            return false;
    }

    public void keyReleased(int key)
    {
        // A press on 0 only starts the hold timer. If the key comes up before the timer fires, the
        // 0 is typed here. The timer thread may clear holdTimer at any time, so it is read once.
        Timer timer = holdTimer;
        if (key == '0' && timer != null)
        {
            timer.cancel();
            holdTimer = null;
            handleKey(key);
        }

    }

    /**
     * Handles keystrokes
     * @param key the key code that was pressed.
     */
    public void keyPressed(int key)
    {
        int code = 0;

        try
        {
            code = getGameAction(key);
        }
        catch (IllegalArgumentException ex)
        {
        }      // code 0 means error

        // Accept a comma as a decimal separator, too.
        if (key == decimalSeparator || key == ',')
            key = '#';

        if (key == '0')
        {
            if (holdTimer == null)
            {
                holdTimer = new Timer();
                // Holding 0 for 1.5 s clears the input, and the 0 is then not typed because the
                // timer is null on release.
                holdTimer.schedule(new TimerTask()
                {

                    public void run()
                    {
                        resetInput(false);
                        Timer timer = holdTimer;
                        if (timer != null)
                        {
                            timer.cancel();
                            holdTimer = null;
                        }
                    }
                }, 1500);
            }
        }
        else if (
            (code == UP && key != '2') || (code == DOWN && key != '8'))
        {
            swapUnits();
        }
        else
            handleKey(key);
    }

   /**
     * Paint method. Either converts backwards or forwards and paints
     * the text elements.
     * @param g the graphics instance to draw on.
     */
    public void paint(Graphics g)
    {
        // Mode 1 has the from unit on top, so the input converts forward to the to unit.
        if (mode == 1)
            result = convertForward(input);
        else
            result = convertBackward(input);
            
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.setFont(largeFont);
        // For Hebrew and Arabic locales the unit lines are drawn right-aligned.
        if (Resources.locale.startsWith("he-IL") || Resources.locale.startsWith("ar"))
        {
            g.drawString(topLine, getWidth() - largeFont.stringWidth(topLine), topY, Graphics.TOP |
                Graphics.LEFT);
            g.drawString(bottomLine, getWidth() - largeFont.stringWidth(bottomLine), bottomY, Graphics.TOP |
                Graphics.LEFT);
        }
        else
        {
            g.drawString(topLine, 0, topY, Graphics.TOP | Graphics.LEFT);
            g.drawString(bottomLine, 0, bottomY, Graphics.TOP | Graphics.LEFT);
        }

        g.setFont(smallFont);
        g.drawString(input, 0, inputY, Graphics.TOP | Graphics.LEFT);
        if (cursorVisible)
        {
            int x = smallFont.stringWidth(input) - 1;
            if (x > getWidth() || x < 0)
                x = 0;
            g.drawLine(x, inputY, x, inputY + smallFont.getHeight() - 2);
        }
        g.drawString(result, 0, resultY, Graphics.TOP | Graphics.LEFT);
    }

    int topY, inputY, bottomY, resultY;

    public ConverterCanvas()
    {
        setEntry(UnitStore.getInstance().getActive());

        // Put in the commands.
        addCommand(cmdReset);
        addCommand(cmdSwap);

        addCommand(cmdCategories);
        addCommand(cmdMenu);
        addCommand(cmdAbout);
        addCommand(cmdNegate);
        addCommand(cmdExit);

        setCommandListener(this);

        // The cursor is line that blinks every 500ms
        Timer t = new Timer();
        t.schedule(new TimerTask()
        {

            public void run()
            {
                if (cursorVisible)
                    cursorVisible = false;
                else
                    cursorVisible = true;

                repaint();

            }
        }, 0, 500);

        // Spread the room left over by the four lines between them.
        int s = getHeight() - (2 * largeFont.getHeight()) - (2 * smallFont.getHeight());
        int smallSpace = roundedDivide(s, 48);
        int bigSpace = roundedDivide(s, 12); // bigspace is 4 times as big as smallspace.
        topY = roundedDivide(s, 6);
        inputY = topY + largeFont.getHeight() + smallSpace;
        bottomY = inputY + smallFont.getHeight() + bigSpace;
        resultY = bottomY + largeFont.getHeight() + smallSpace;

        // If the lines do not fit on the screen, fall back to minimal spacing.
        if (resultY + smallFont.getHeight() > getHeight())
        {
            topY = 1;
            inputY = topY + largeFont.getHeight() + 1;
            bottomY = inputY + smallFont.getHeight() + 2;
            resultY = bottomY + largeFont.getHeight() + 1;
        }
    }
   /**
     * Handles keystrokes depending on the keycode and sets the input
     * variable. The keycode can also be the decimal point separator,
     * that will be resolved as zero point instead, or negating the
     * input (eg. when the keycode is a star).
     * @param key the keycode.
     */
    private void handleKey(final int key)
    {
        // READY holds an empty input, HAS_NUMBER holds digits only, and HAS_DECIMAL holds a
        // separator. Keys that do not apply in a state are ignored.
        switch (state)
        {
            case READY:
                if (key >= '1' && key <= '9')
                {
                    input = String.valueOf(key - '0');
                    removeCommand(cmdExit);
                    addCommand(cmdClear);
                    state = HAS_NUMBER;
                    cancelClearTimer();
                }

                if (key == '0' || key == '#')
                {
                    removeCommand(cmdExit);
                    addCommand(cmdClear);
                    input = "0" + String.valueOf(decimalSeparator);
                    state = HAS_DECIMAL;
                    cancelClearTimer();
                }

                break;
            case HAS_NUMBER:
                // Digits are added only while the input is under 13 characters.
                if (key >= '0' && key <= '9' && input.length() < 13)
                    input += String.valueOf(key - '0');
                if (key == '#' && input.length() <= 13)
                {
                    input = input + String.valueOf(decimalSeparator);
                    state = HAS_DECIMAL;
                }

                if (key == '*')
                    negate();

                if (key == '-' || key == '+')
                    handleSign(key);

                if (key == 8)
                {

                    input = input.substring(0, input.length() - 1);

                    // A lone minus sign counts as empty.
                    if (input.length() == 0 || (input.length() == 1 && input.charAt(0) == '-'))
                    {
                        resetInput(true);
                    }

                }
                break;

            case HAS_DECIMAL:
                if (key >= '0' && key <= '9' && input.length() < 13)
                    input += String.valueOf(key - '0');
                if (key == '*')
                    negate();
                if (key == '-' || key == '+')
                    handleSign(key);

                if (key == 8)
                    input = input.substring(0, input.length() - 1);

                // When backspace deletes the separator, a leading 0 (or -0) resets the input, and
                // anything else goes back to HAS_NUMBER.
                if (input.indexOf(decimalSeparator) < 0)
                {
                    if (input.charAt(0) == '0' || (input.charAt(0) == '-' && input.charAt(1) == '0'))
                    {
                        resetInput(true);
                    }
                    else
                        state = HAS_NUMBER;
                }
                break;

        }
        repaint();
    }
   /**
     * Makes it so that the values of the units are swapped.
     */
    private void swapUnits()
    {
        if (mode == 1)
        {
            mode = 6;
            topLine = Resources.getText(21, new String[] {fitText(sanitize(entry.getToUnit()))});
            bottomLine = Resources.getText(21, new String[] {fitText(sanitize(entry.getFromUnit()))});
        }
        else
        {
            mode = 1;
            topLine = Resources.getText(21, new String[] {fitText(sanitize(entry.getFromUnit()))});
            bottomLine = Resources.getText(21, new String[] {fitText(sanitize(entry.getToUnit()))});
        }
        resetInput(false);
        repaint();
    }

    private void negate()
    {
        if (input.charAt(0) == '-')
            input = input.substring(1);
        else
            input = "-" + input;
        repaint();
    }

    private void handleSign(int sign)
    {
        if (input.charAt(0) == '-')
        {
            if (sign == '+')
                input = input.substring(1);
        }
        else
        {
            if (sign == '-')
                input = "-" + input;
        }
        repaint();
    }

    /**
     * Clears the input and the result.
     * @param clear if true, the Clear command is replaced by Exit after
     * a delay, else it is replaced at once
     */
    public void resetInput(boolean clear)
    {
        if (clear)
        {
            if (clearTimer == null)
            {
                clearTimer = new Timer();
                clearTimer.schedule(
                    new TimerTask()
                    {
                        public void run()
                        {
                            if (clearTimer != null)
                            {
                                cancelClearTimer();
                                addCommand(cmdExit);
                                removeCommand(cmdClear);
                            }
                        }
                    }, 1500);
            }
        }
        else
        {
            addCommand(cmdExit);
            removeCommand(cmdClear);
        }

        input = "";
        result = "";
        state = READY;
        repaint();
    }

    /**
     * Converts forwards by multiplying with factor and adding with offset.
     * @param input the string to be converted.
     * @return result of the computation, as a String.
     */
    public String convertForward(final String input)
    {
        try
        {
            if (input == null || input.length() == 0)
                return "";
            else
                return (new Decimal(input)).multiply(factor).add(offset).toString(9);
        }
        catch (NumberFormatException nfe)
        {
            return "";
        }
    }

    /**
     * Converts backwards by subtracting offset and dividing with factor.
     * @param input the string to be converted.
     * @return result of the computation, as a String.
     */
    public String convertBackward(final String input)
    {
        try
        {
            if (input == null || input.length() == 0)
                return "";
            else
                return (new Decimal(input)).subtract(offset).divide(factor).toString(9);
        }
        catch (NumberFormatException nfe)
        {
            return "";
        }
    }

    /**
     * Each line-break character becomes an ellipsis, and the text is cut just after the first
     * one, so a label keeps to one line.
     */
    public static String sanitize(String input)
    {
        String output =
            input.replace('\r', '\u2026').replace('\n', '\u2026').replace((char)0x0085, '\u2026').replace('\f', '\u2026').
            replace((char)0x000b, '\u2026').replace((char)0x2029, '\u2026').replace((char)0x2028, '\u2026');

        if (output.indexOf('\u2026') > -1)
        {
            output = output.substring(0, output.indexOf('\u2026') + 1);
        } 
        output = output.trim();
        return output;
    }

    /**
     * Cuts off the end of the text so it will fit the ConverterCanvas
     * line.
     * @param text the string to fit.
     * @return the shortened text.
     */
    public String fitText(String text)
    {
        // Each pass removes two characters and adds one ellipsis, so the text shrinks by one
        // character a pass until it fits with room for the ellipsis.
        while ((text.length() > 2) && (largeFont.stringWidth(text) > getWidth() - ellipsisWidth))
        {
            text = text.substring(0, text.length() - 2) + '\u2026';
        }

        return text;
    }

    /**
     * Cancels the clear timer.
     */
    public void cancelClearTimer()
    {
        if (clearTimer != null)
        {
            clearTimer.cancel();
            clearTimer = null;
        }
    }

}
