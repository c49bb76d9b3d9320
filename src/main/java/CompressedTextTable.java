/*
 * Holds a resource of named entries: a 12-byte header of three 32-bit integers, an index of
 * lengths and keys, and one data block where the entries lie back to back in index order. The
 * constructor reads everything into memory, and parseIndex turns the index into per-entry key,
 * offset and length arrays. Lookups go through findEntry. getString decodes an entry as UTF-8
 * text, while getBytes returns raw bytes, first passing them through the LZSS decoder when they
 * start with the marker. After release, lookups can no longer be made.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CompressedTextTable
{

    private short entryLengths[];
    private int entryOffsets[];
    private byte data[];
    private byte entryKeys[][];




    private int totalSize;
    private int indexSize;
    private int entryCount;
    /**
     * Four-byte header that marks an entry as LZSS-compressed; getBytes compares it byte by byte.
     */
    private static byte[] MARKER_ONE =
    {
        10, 11, 12, 33
    };
    /**
     * Only the fourth byte of this marker is compared, and even a match on it leaves the entry
     * uncompressed.
     */
    private static byte[] MARKER_TWO =
    {
        10, 11, 12, 46
    };

    // LZSS decoder with a 4 KB ring buffer
    private static int decompressLzss(ByteArrayInputStream src, ByteArrayOutputStream des, int size)
    {
        // N is the ring size and F the longest match; output starts writing the zero-filled ring
        // at N - F.
        final int N = 4096;
        final int F = 18;

        int  i, j, k, r, c, len,mode;
        int flags;

        byte[] ring = new byte[N+F-1];

        flags = 0;
        i = N - F;
        r = 0;
        len=mode=0;
        int outlen=0;
        int where=0;
        for (;;)
        {

            if ((mode == 2) && len<=r)
            {
                // Copies one byte of a back reference per pass and writes it into the ring too, so
                // a reference that overlaps the write position repeats bytes it has just produced.
                int data = ring[(where+len)&(N-1)];
                ring[i++] = (byte)data;
                des.write(data);
                i&=(N-1);
                ++len;
                ++outlen;
                continue;
            }

            // Each flag byte is ORed with 0xff00, and shifting once per token keeps bit 8 set for
            // eight tokens; when it drops to 0, the next flag byte is read.
            if (((flags >>>= 1) & 256) == 0)
            {

                if ((c = src.read()) == -1) break;
                flags = c| 0xff00;
            }


            // A set bit means a literal byte, which is copied both to the output and into the
            // ring.
            if ((flags&1) == 1)
            {

                if ((c = src.read()) == -1) break;

                ring[i++] =(byte)c;
                i&=(N-1);
                des.write(c);
                ++outlen;
                mode=1;
                continue;

            }
            else
            {
                // A clear bit means a two-byte back reference. The 12-bit position is j plus the
                // high nibble of k moved up, and r is 2 plus the low nibble; the copy branch runs
                // for len 0 through r, giving r + 1 bytes. Example: j = 0x10 and k = 0x25 give
                // position 0x210 and 8 bytes.
                if((j=src.read())==-1)break;

                if ((k=src.read()) == -1)
                {
                    break;
                }
                where=j|((k&0xf0)<<4);
                r=2+(k&0xf);
                len=0;
                mode=2;
            }
        }
        // Returns the byte count written, or -1 when nothing was produced.
        if(outlen==0)return -1;


        return outlen;
    }


    public CompressedTextTable(String filename)
    {

        try
        {


            // The resource is looked up through the String class's getResourceAsStream.
            InputStream is = "o".getClass().getResourceAsStream(filename);
            // If the resource is missing or an exception occurs, the arrays stay null and later
            // lookups throw.
            if (is != null)
            {
                try
                {

                    byte[] intBytes = new byte[4];
                    is.read(intBytes);
                    totalSize = GameCanvas.readInt32(intBytes);
                    is.read(intBytes);
                    indexSize = GameCanvas.readInt32(intBytes);
                    is.read(intBytes);
                    entryCount = GameCanvas.readInt32(intBytes);


                    byte[] index = new byte[indexSize];
                    is.read(index);
                    parseIndex(index);

                    // totalSize counts the 12 header bytes and the index, so the remainder is the
                    // data block.
                    data = new byte[totalSize - indexSize - 12];
                    is.read(data);


                }
                catch (IOException e)
                {
                    System.out.println("readData Error!");
                }
                is.close();
            }

        }
        catch (Exception err)
        {
        }
    }

    public void release()
    {
        // After this the table cannot be queried, because findEntry dereferences these arrays.
        entryKeys = null;
        entryLengths = null;
        entryOffsets = null;

        data = null;
        System.gc();
    }

    public String getString(String key)
    {
        int entry = findEntry(key);
        // A missing key yields null.
        if (entry == -1) return null;
        return decodeUtf8(data, entryOffsets[entry], entryLengths[entry]);
    }

    public byte[] getBytes(String key)
    {
        // The key must be present, because the index from findEntry is used without a check.
        int entry = findEntry(key);

        byte[] ret = new byte[entryLengths[entry]];

        System.arraycopy(data, entryOffsets[entry], ret, 0, ret.length);

        byte[] rc = ret;
        boolean uncompressed = false;

        // The first four bytes read are the marker, and the decoder continues right after them.
        ByteArrayInputStream bais = new ByteArrayInputStream(ret);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try
        {
            byte[] headdata = new byte[4];
            bais.read(headdata);

            // Any difference in the first three bytes marks the entry as uncompressed; only a full
            // match with MARKER_ONE, ending in 33, leads to decompression.
            for (int i = 2; i >= 0; --i)
            {
                if (headdata[i] != MARKER_ONE[i])
                {
                    uncompressed = true;
                }
            }

            if (!uncompressed)
            {
                if (headdata[3] != MARKER_ONE[3])
                {
                    if (headdata[3] == MARKER_TWO[3])
                    {
                        uncompressed = true;
                    }
                    else
                    {
                        uncompressed = true;
                    }
                }
            }

            if (!uncompressed)
            {
                decompressLzss(bais, baos, 0);
                // Otherwise rc is still the copied raw entry, marker bytes included; an exception
                // during decoding also returns that copy.
                rc = baos.toByteArray();
            }


        }
        catch (Exception e)
        {
        }

        return rc;
    }



    public int findEntry(String keyName)
    {

        byte[] asciiKeyName = keyName.trim().getBytes();

        for (int i = 0; i < entryOffsets.length; ++i)
        {

            // The first byte of the lookup key is skipped, so "xname" matches the stored key
            // "name". Length is compared first, then the bytes one by one, and the first matching
            // entry wins.
            boolean success = asciiKeyName.length - 1 == entryKeys[i].length;
            for (int k = 1; k < asciiKeyName.length && success; ++k)
            {
                success = asciiKeyName[k] == entryKeys[i][k - 1];
            }

            if (success)
            {
                return i;
            }
        }

        return -1;
    }


    private void parseIndex(byte[] desc)
    {

        entryKeys = new byte[entryCount][];
        entryOffsets = new int[entryCount];
        entryLengths = new short[entryCount];

        int last = 0;
        int iterator = 0;
        int runOffset = 0;

        int curKeyLength = 0;

        // entries are separated by byte 13; each starts with a 4-byte length followed by the key
        for (int i = 0; i < desc.length; ++i)
        {
            // The last byte of the index also closes a record, even without a separator.
            if (desc[i] == 13 || i == desc.length - 1)
            {
                if ((i - last) - 4 > 0)
                {

                    // A big-endian four-byte length, truncated to a short: bytes 0, 0, 1, 4 give
                    // 260.
                    entryLengths[iterator] = (short) ((desc[last] << 24)
                                                      | (desc[last + 1] << 16)
                                                      | (desc[last + 2] << 8)
                                                      | desc[last + 3] & 255);

                    // Offsets are the running sum of earlier lengths, so lengths 260 and 40 give
                    // offsets 0 and 260.
                    entryOffsets[iterator] = runOffset;

                    runOffset += entryLengths[iterator];

                    curKeyLength = (i - last) - 4;
                    entryKeys[iterator] = new byte[curKeyLength];
                    for (int j = 0; j < curKeyLength; ++j)
                    {
                        entryKeys[iterator][j] = desc[last + 4 + j];
                    }

                    last = i + 1;
                    ++iterator;
                }
            }
        }
    }

    private static String decodeUtf8(byte[] utf8, int offset, int length)
    {
        // Each input byte yields at most one char, so the array cannot overflow.
        char[] unicode = new char[length << 1];

        int outputDataPos = 0;
        int i = 0;
        while (i < length)
        {
            try
            {
                char c;
                if ((utf8[i + offset] & 0x80) != 0)
                {

                    // A lead byte with bit 0x20 set starts a three-byte sequence, otherwise a
                    // two-byte one: 0xC3 0xA9 gives (3 << 6) + 0x29 = 233, 'é'.
                    if ((utf8[i + offset] & 0x20) != 0)
                    {
                        c = (char)
                            (((utf8[i + offset] & 0x0F) << 12) +
                             ((utf8[i + 1 + offset] & 0x3F) << 6) +
                             (utf8[i + 2 + offset] & 0x3F));

                        i += 3;
                    }
                    else
                    {
                        c =  (char)
                             (((utf8[i + offset] & 0x1F) << 6) +
                              (utf8[i + 1 + offset] & 0x3F));
                        i += 2;
                    }
                }
                else
                {
                    c = (char) utf8[i + offset];
                    ++i;
                }
                unicode[outputDataPos++] = c;
            }
            catch (Exception err)
            {
            }
        }
        // The first decoded character is dropped from the result.
        return new String(unicode, 1, outputDataPos - 1);
    }


}
