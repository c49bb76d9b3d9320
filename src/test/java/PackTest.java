import static org.junit.Assert.*;

import org.junit.Test;

public class PackTest
{
    // test.bin: raw.txt holds a BOM and 石头人 as they are; lz.dat holds "abcabcabc" LZSS-packed as
    // the literals "abc" and a back-reference of six
    @Test
    public void thePackFindsRawAndCompressedEntriesByKey()
    {
        CompressedTextTable pack = new CompressedTextTable("/test.bin");

        assertEquals("石头人", pack.getString("/raw.txt"));
        // 12 bytes: a 3-byte UTF-8 BOM and three 3-byte characters, while getString returns the
        // text without the BOM.
        assertEquals(12, pack.getBytes("/raw.txt").length);
        assertEquals("abcabcabc", new String(pack.getBytes("/lz.dat")));
        // Keys match whole, so a prefix of a key finds nothing.
        assertEquals(-1, pack.findEntry("/lz.da"));
        assertNull(pack.getString("/missing.txt"));

        // After release, every lookup throws NullPointerException.
        pack.release();
        try
        {
            pack.getString("/raw.txt");
            fail("released");
        } catch (NullPointerException expected)
        {
        }
    }

    @Test
    public void fixedMathRoundsHalfAwayFromZeroAndTakesSquareRoots()
    {
        // 1.5 and -1.5 with 12 fractional bits
        assertEquals(2, FixedMath.roundToInt(6144));
        assertEquals(-2, FixedMath.roundToInt(-6144));
        // 6143 is just under 1.5, so it rounds down.
        assertEquals(1, FixedMath.roundToInt(6143));
        // Input and result both carry 12 fractional bits: 9.0 gives 3.0.
        assertEquals(3 << 12, FixedMath.sqrt(9 << 12));
        assertEquals(0, FixedMath.sqrt(0));
        try
        {
            FixedMath.sqrt(-1);
            fail("negative");
        } catch (ArithmeticException expected)
        {
            assertEquals("Bad Input", expected.getMessage());
        }
    }
}
