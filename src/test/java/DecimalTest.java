import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Decimal arithmetic and factor validation that the converter and the form rest on. */
public class DecimalTest
{
    @BeforeClass
    public static void start()
    {
        // The separator comes from the texts the canvas reads.
        Host.start();
    }

    /**
     * The comparison is by value, so "2.5" matches "2.50".
     */
    private static void assertSame(String expected, Decimal actual)
    {
        assertEquals(expected + " but " + actual.toString(9), 0,
            Decimal.compare(new Decimal(expected), actual));
    }

    @Test
    public void arithmetic()
    {
        assertSame("0.3", new Decimal("0.1").add(new Decimal("0.2")));
        assertSame("-0.0001", new Decimal("1").subtract(new Decimal("1.0001")));
        assertSame("-459.67", new Decimal("-273.15").multiply(new Decimal("1.8")).add(new Decimal("32")));
        assertSame("2.5", new Decimal("10").divide(new Decimal("4")));
        // toString(9) shows twelve fraction digits for 1/3 here.
        assertEquals("0.333333333333", new Decimal("1").divide(new Decimal("3")).toString(9));
    }

    @Test
    public void scientificFormKeepsTheRequestedFractionDigits()
    {
        // The top group of 0.00000123 is 0123: its leading zero must not cost a digit.
        assertEquals("1.230000000e-6", new Decimal("0.00000123").toString(9));
    }

    @Test
    public void droppedHalfGroupRoundsToEven()
    {
        // 10000000000000001 x 1.5 needs six groups; the dropped one is exactly half.
        assertSame("15000000000000002", new Decimal("10000000000000001").multiply(new Decimal("1.5")));
        // 10000000000000003 × 1.5 = 15000000000000004.5, which rounds to the even ...4 and not to
        // ...5.
        assertSame("15000000000000004", new Decimal("10000000000000003").multiply(new Decimal("1.5")));
    }

    @Test
    public void validFactors()
    {
        assertTrue(Decimal.isValid("1.609344"));
        assertTrue(Decimal.isValid("-17.5"));
        assertTrue(Decimal.isValid(".5"));
        assertTrue(Decimal.isValid("1e3"));
        // A comma is not accepted in a factor, even though the keypad accepts a comma.
        assertFalse(Decimal.isValid("4,8"));
        assertFalse(Decimal.isValid("1.2.3"));
        assertFalse(Decimal.isValid("-"));
        // An exponent this large is rejected.
        assertFalse(Decimal.isValid("1e1000"));
        assertFalse(Decimal.isValid(""));
    }
}
