// Fixed-point arithmetic with 12 fractional bits
public abstract class FixedMath
{
    private static int FRACTION_BITS = 12;
    /**
     * ONE is 4096, the fixed-point 1.0.
     */
    private static int ONE = 1 << FRACTION_BITS;
    private static int FRACTION_MASK = ONE - 1;
    /**
     * 12868 / 4096 is about 3.1416.
     */
    private static int PI = 12868;
    // e^0 .. e^4 in fixed point
    private static int[] EXP_TABLE = { ONE, 11134, 30266, 82270, 223636 };

    /**
     * Rounds half away from zero to a plain int: 6144 (1.5) becomes 2, and -6144 becomes -2.
     */
    public static int roundToInt(int i)
    {
        if (i < 0)
        {
            i = addCorrection(-i, 0);
            i >>= FRACTION_BITS;
            i = -i;
        } else
        {
            i = addCorrection(i, 0);
            i >>= FRACTION_BITS;
        }
        return i;
    }

    // adds 0.5 (with the sign of x) before truncation
    private static int addCorrection(int x, int y)
    {
        // divide(20480, 40960) takes the whole-number path and yields 2048, which is 0.5.
        int half = divide(5 << FRACTION_BITS, 10 << FRACTION_BITS);
        if (x < 0)
            half = -half;
        return x + half;
    }

    public static int sqrt(int a)
    {
        if (a < 0)
            throw new ArithmeticException("Bad Input");
        if (a == 0)
            return 0;
        // Newton's method runs for a fixed 16 steps from (a + 1.0) / 2; for a = 16384 (4.0) it
        // starts at 10240 and converges to 8192 (2.0).
        int ret = a + ONE >> 1;
        for (int i = 0; i < 16; ++i)
            ret = ret + divide(a, ret) >> 1;
        if (ret < 0)
            throw new ArithmeticException("Overflow");
        return ret;
    }

    private static int divide(int a, int b)
    {
        if (b == ONE)
            return a;
        boolean sign = false;
        int count = FRACTION_BITS;
        // A whole-number divisor is reduced to a plain int, and dividing the fixed-point dividend
        // by it keeps the scale.
        if ((b & FRACTION_MASK) == 0)
        {
            b >>= count;
            return a / b;
        }

        if ((a < 0 && b > 0) || (a > 0 && b < 0))
            sign = true;
        if (a < 0)
            a = -a;
        if (b < 0)
            b = -b;

        // scale down until the shifted dividend cannot overflow
        while (Math.max(a, b) >= 1 << 31 - count)
        {
            a >>= 1;
            b >>= 1;
            --count;
        }

        // With count lowered by the loop, a << count stays below 2^31; the final shift by
        // FRACTION_BITS - count restores the 12-bit scale, and the bits the loop dropped come back
        // as zeros.
        a <<= count;
        a /= b;
        a <<= FRACTION_BITS - count;
        if (sign)
            a = -a;
        return a;
    }
}
