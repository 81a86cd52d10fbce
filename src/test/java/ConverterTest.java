/*
 * Drives the converter canvas through Host, which turns key characters and commands into host
 * events and waits until they are handled, then reads the canvas's input, lines and painted
 * result. The canvas is one shared instance in one started emulator, so each test first puts the
 * same entry back and resets it.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Converting and swapping on the converter canvas, and the input rules they rest on. */
public class ConverterTest
{
    private ConverterCanvas canvas;

    /**
     * Entry and mode are set before showNotify so the shown screen takes them up; the reset then
     * clears input a previous test left on the shared canvas.
     */
    @Before
    public void showTemperature() throws Exception
    {
        canvas = Host.converter();
        canvas.setEntry((Note)UnitStore.getInstance().loadCategory((short)98).firstElement());
        canvas.mode = 1;
        canvas.showNotify();
        Host.command(ConverterCanvas.cmdReset);
    }

    @Test
    public void convertsTheTopUnitToTheBottomOne() throws Exception
    {
        // 100 on the top unit gives (100 - 32) / 1.8 = 37.777..., read from a fresh paint of the
        // canvas.
        Host.keys("100");
        assertEquals("100", canvas.input);
        assertEquals("37.77777777", Host.result());

        // A new entry needs showNotify and a reset again before keys; here 10 x 1.609344 =
        // 16.09344.
        canvas.setEntry((Note)UnitStore.getInstance().loadCategory((short)72).firstElement());
        canvas.showNotify();
        Host.command(ConverterCanvas.cmdReset);
        assertEquals("Miles", canvas.topLine);
        Host.keys("10");
        assertEquals("16.09344", Host.result());
    }

    @Test
    public void swapConvertsTheOtherWay() throws Exception
    {
        // Swap exchanges the two lines, so 37 now converts as 37 x 1.8 + 32 = 98.6.
        Host.command(ConverterCanvas.cmdSwap);
        assertEquals("Celsius", canvas.topLine);
        assertEquals("Fahrenheit", canvas.bottomLine);
        Host.keys("37");
        assertEquals("98.6", Host.result());

        // Only a press is sent, and current() waits for it; the up key restores the first
        // direction and empties the input, so 212 gives 100.
        Host.access().keyPressed(canvas.getKeyCode(Canvas.UP));
        Host.current();
        assertEquals("Fahrenheit", canvas.topLine);
        assertEquals("", canvas.input);
        Host.keys("212");
        assertEquals("100", Host.result());
    }

    @Test
    public void separatorLengthAndSignKeys() throws Exception
    {
        // Either separator key on empty input starts the number with 0, so '#' gives 0. and ',5'
        // gives 0.5.
        Host.keys("#");
        assertEquals("0.", canvas.input);
        Host.command(ConverterCanvas.cmdReset);
        Host.keys(",5");
        assertEquals("0.5", canvas.input);
        Host.command(ConverterCanvas.cmdReset);

        // Input stops at 13 characters, so the last two of these 15 keys are dropped.
        Host.keys("123456789012345");
        assertEquals("1234567890123", canvas.input);
        Host.command(ConverterCanvas.cmdReset);

        // '*' and the negate command flip the sign, while '-' and '+' set it, so a second '-'
        // leaves -12.
        Host.keys("12*");
        assertEquals("-12", canvas.input);
        Host.command(ConverterCanvas.cmdNegate);
        assertEquals("12", canvas.input);
        Host.keys("-");
        assertEquals("-12", canvas.input);
        Host.keys("-");
        assertEquals("-12", canvas.input);
        Host.keys("+");
        assertEquals("12", canvas.input);
    }

    @Test
    public void clearResetAndHeldZero() throws Exception
    {
        // 4#2 gives 4.2; each clear drops one character, 4.2 then 4. then 4, and the state stays
        // HAS_NUMBER until the input is empty.
        Host.keys("4#2");
        Host.command(ConverterCanvas.cmdClear);
        Host.command(ConverterCanvas.cmdClear);
        assertEquals("4", canvas.input);
        assertEquals(ConverterCanvas.HAS_NUMBER, canvas.state);
        Host.command(ConverterCanvas.cmdClear);
        assertEquals("", canvas.input);
        assertEquals(ConverterCanvas.READY, canvas.state);

        Host.keys("7");
        // Holding 0 for 1.7 s before release empties the input instead of adding a digit, and the
        // painted result is empty too.
        Host.access().keyPressed('0');
        Thread.sleep(1700);
        Host.access().keyReleased('0');
        Host.current();
        assertEquals("", canvas.input);
        assertEquals("", Host.result());

        Host.keys("7");
        Host.command(ConverterCanvas.cmdReset);
        assertEquals("", canvas.input);
        assertEquals(ConverterCanvas.READY, canvas.state);
    }

    @Test
    public void zeroFactorGivesAnEmptyResultTheOtherWay() throws Exception
    {
        // The Note constructor takes the factor and offset last, both 0 here.
        canvas.setEntry(new Note((short)94, (short)-1, (short)-1, (short)-1, "0", "0"));
        Host.command(ConverterCanvas.cmdSwap);
        Host.keys("5");
        assertEquals("", Host.result());
    }
}
