/*
 * Loads a sprite animation from a binary stream into parallel arrays and draws one part object of
 * it, built from rectangular regions of a sprite sheet. load must run before draw. It fills
 * partBoxes with source rectangles, four values each, and partData with per-object lists of
 * four-byte piece records that index those rectangles; it also fills per-frame tables. draw walks
 * one piece list and places each rectangle relative to the given position. It mirrors the
 * rectangle by combining the piece flags with the caller's flip direction, and clips the Graphics
 * to it so only that region of the sheet shows.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class Animation
{

    /**
     * Per-frame byte lists of two-byte records, filled by load; frameSizes[i] holds the record
     * count of frame i.
     */
    byte[][] frameParts;
    byte[] frameSizes;

    int frameCount;

    boolean mirrored;
    int frameHeight;

    /**
     * Four values per frame at index frame*4; load fills only as many as the frame's block has
     * room for, so the rest stay zero.
     */
    private short[] frameBoxes;
    private byte[] frameFlags;
    private byte[][] partData;
    private byte[] partOffsetsX;
    private byte[] partOffsetsY;
    /**
     * Source rectangles on the sheet, four unsigned byte values per box, which draw reads as x, y,
     * width and height.
     */
    private short[] partBoxes;
    int partCount;

    public final void load(DataInputStream dataInputStream)
    {
        try
        {
            // The two leading shorts are read and ignored.
            dataInputStream.readUnsignedShort();
            dataInputStream.readUnsignedShort();
            int boxCount = dataInputStream.readUnsignedShort();
            partBoxes = new short[(boxCount << 2)];

            for (int i = 0; i < boxCount; i++)
            {
                partBoxes[i * 4] = (short) (dataInputStream.readByte() & 0xff);
                partBoxes[i * 4 + 1] = (short) (dataInputStream.readByte() & 0xff);
                partBoxes[i * 4 + 2] = (short) (dataInputStream.readByte() & 0xff);
                partBoxes[i * 4 + 3] = (short) (dataInputStream.readByte() & 0xff);
            }

            int partObjectCount = dataInputStream.readUnsignedShort();
            partOffsetsX = new byte[(partObjectCount << 2)];
            partOffsetsY = new byte[(partObjectCount << 2)];
            partData = new byte[partObjectCount][];

            for (int i = 0; i < partObjectCount; i++)
            {
                // A leading byte of each part object is read and discarded; the next byte counts
                // its four-byte piece records.
                dataInputStream.readUnsignedByte();
                int pieceCount = dataInputStream.readUnsignedByte();
                partData[i] = new byte[(pieceCount << 2)];
                dataInputStream.read(partData[i], 0, (pieceCount << 2));
                // Each part object also carries four X and four Y offset bytes, packed at index
                // i*4 in the shared arrays.
                dataInputStream.read(partOffsetsX, i << 2, 4);
                dataInputStream.read(partOffsetsY, i << 2, 4);
            }

            int frames = dataInputStream.readUnsignedShort();
            frameSizes = new byte[frames];
            frameParts = new byte[frames][];
            frameFlags = new byte[frames];
            frameBoxes = new short[(frames << 2)];

            for (int i = 0; i < frames; i++)
            {
                int blockSize = dataInputStream.readUnsignedByte();
                int size = dataInputStream.readUnsignedByte();
                frameSizes[i] = (byte) size;
                frameParts[i] = new byte[(size << 1)];
                dataInputStream.read(frameParts[i], 0, (size << 1));
                frameFlags[i] = (byte) dataInputStream.readUnsignedByte();
                // The block size covers the size byte, the records, the flag byte and the box
                // shorts, so what remains is the box count: blockSize 10 with size 2 gives (10 - 1
                // - 4 - 1) / 2 = 2.
                int boxValues = (blockSize - 1 - (size << 1) - 1) / 2;

                for (int j = 0; j < boxValues; j++)
                {
                    // Only the high byte of each short is kept, sign-extended by the arithmetic
                    // shift: 0x0500 becomes 5.
                    frameBoxes[(i << 2) + j] = (short) (dataInputStream.readShort() >> 8);
                }
            }

            dataInputStream.close();

        } catch (Exception e)
        {
            // On any exception the message is printed and the arrays keep whatever was filled
            // before it.
            System.out.println(e + "  LOAD animation");
        }
    }


    // flip is the horizontal direction multiplier (1 or -1)
    public final void draw(Graphics g, Image image, int posX, int posY, int frame, int flip)
    {
        int partY, partX;
        int flipX = 0;
        int flipY = 0;
        int partIndex = 0;

        // The frame argument selects a part object, not an entry of frameParts; each of its
        // records is box index, flags, signed X offset and signed Y offset.
        byte[] framePart = partData[frame];

        for (int i = 0; i < framePart.length; i += 4)
        {
            // The box index times four addresses the rectangle in partBoxes.
            partIndex = ((framePart[i]) & 0xff) << 2;
            int flags = framePart[i + 1] & 0xff;
            short srcX = partBoxes[partIndex], srcY = partBoxes[partIndex + 1];
            short w = partBoxes[partIndex + 2], h = partBoxes[partIndex + 3];
            flipX = ((flags & 1) != 0) ? 1 : 0;
            flipY = ((flags & 2) != 0) ? 1 : 0;

            // (flip - 1) / 2 is 0 for flip 1 and -1 for flip -1, so mirroring negates the offset
            // and shifts it by one width: offset 5, width 16, flip -1 gives posX - 5 + 16 when
            // flags is exactly 1, and posX - 5 - 16 otherwise.
            if (flags == 1)
                partX = posX + framePart[i + 2] * flip - (flip - 1) / 2 * w;
            else
                partX = posX + framePart[i + 2] * flip + (flip - 1) / 2 * w;
            partY = posY + framePart[i + 3];

            // A piece flipped on both axes and drawn mirrored moves right two widths; after the
            // width subtracted for flipX below, it lands at posX minus its offset.
            if (flipX != 0 && flipY != 0 && flip == -1)
                partX += w * 2;

            // A flipped axis moves the target rectangle back by one width or height, so the piece
            // ends at the anchor point instead of starting there.
            int drawX = partX - (flipX != 0 ? w : 0);
            int drawY = partY - (flipY != 0 ? h : 0);

            // DirectGraphics transform: 8192 flips horizontally, 16384 vertically, others are rotations
            int transform;
            // The caller's flip is combined with the piece flags. A mirrored draw turns an
            // unflipped piece into a horizontal flip and a horizontally flipped piece into a plain
            // draw, and 180 is chosen when the net result flips both axes.
            if(flip == 1)
                if(flipX == 0&& flipY==0)
                    transform = 0;
                else if(flipX != 0&& flipY==0)
                    transform = 8192;
                else if(flipX != 0&& flipY!=0)
                    transform =  180;
                else
                    transform =  16384;
            else
                if(flipX == 0&& flipY==0)
                    transform = 8192;
                else if(flipX != 0&& flipY==0)
                    transform = 0;
                else if(flipX == 0&& flipY!=0)
                    transform =  180;
                else
                    transform =  16384;

            if (transform != 0)
            {
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                switch (transform)
                {
                    // The quarter turns swap the clip's width and height, because the piece's
                    // sides swap.
                    case 90:
                        transform =  270;
                        g.setClip(drawX, drawY, h, w);
                        drawX -= image.getHeight() - srcY - h;
                        drawY -= srcX;
                        break;
                    case 180:
                        // The clip is the target rectangle, and drawX/drawY are moved so the
                        // source rectangle's position in the transformed sheet lands on it; under
                        // 180 the corner srcX, srcY maps to (width - srcX - w, height - srcY - h).
                        g.setClip(drawX, drawY, w, h);
                        drawX -= image.getWidth() - srcX - w;
                        drawY -= image.getHeight() - srcY - h;
                        break;
                    case 270:
                        transform =  90;
                        g.setClip(drawX, drawY, h, w);
                        drawX -= srcY;
                        drawY -= image.getWidth() - srcX - w;
                        break;
                    case 8192:
                        g.setClip(drawX, drawY, w, h);
                        // A horizontal flip moves column srcX to image width - srcX - w, so only
                        // the X shift uses the mirrored position.
                        drawX -= image.getWidth() - srcX-w;
                        drawY -= srcY;
                        break;
                    case 16384:
                        g.setClip(drawX, drawY, w, h);
                        drawX -= srcX;
                        drawY -= image.getHeight() - srcY-h;
                        break;
                    default:
                        break;
                }

                // Anchor 0 is top-left, and the clip set above is still in force on g after this
                // method returns.
                dg.drawImage(image, drawX, drawY, 0, transform);
            } else
            {
                // Untransformed pieces offset the whole sheet by the source corner, so the clip
                // shows just that rectangle.
                g.setClip(drawX, drawY, w, h);
                g.drawImage(image, drawX - srcX, drawY - srcY, 0);
            }
        }
    }
}
