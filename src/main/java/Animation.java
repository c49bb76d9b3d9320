import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class Animation
{

    byte[][] frameParts;
    byte[] frameSizes;

    int frameCount;

    boolean mirrored;
    int frameHeight;

    private short[] frameBoxes;
    private byte[] frameFlags;
    private byte[][] partData;
    private byte[] partOffsetsX;
    private byte[] partOffsetsY;
    private short[] partBoxes;
    int partCount;

    public final void load(DataInputStream dataInputStream)
    {
        try
        {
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
                dataInputStream.readUnsignedByte();
                int pieceCount = dataInputStream.readUnsignedByte();
                partData[i] = new byte[(pieceCount << 2)];
                dataInputStream.read(partData[i], 0, (pieceCount << 2));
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
                int boxValues = (blockSize - 1 - (size << 1) - 1) / 2;

                for (int j = 0; j < boxValues; j++)
                {
                    frameBoxes[(i << 2) + j] = (short) (dataInputStream.readShort() >> 8);
                }
            }

            dataInputStream.close();

        } catch (Exception e)
        {
            System.out.println(e + "  LOAD animation");
        }
    }


    // state is the horizontal direction multiplier (1 or -1)
    public final void draw(Graphics g, Image image, int posX, int posY, int frame, int state)
    {
        int _posY, _posX;
        int flipX = 0;
        int flipY = 0;
        int partIndex = 0;

        byte[] framePart = partData[frame];

        for (int i = 0; i < framePart.length; i += 4)
        {
            partIndex = ((framePart[i]) & 0xff) << 2;
            int flags = framePart[i + 1] & 0xff;
            short kx2 = partBoxes[partIndex], kx1 = partBoxes[partIndex + 1];
            short w = partBoxes[partIndex + 2], h = partBoxes[partIndex + 3];
            flipX = ((flags & 1) != 0) ? 1 : 0;
            flipY = ((flags & 2) != 0) ? 1 : 0;

            if (flags == 1)
                _posX = posX + framePart[i + 2] * state - (state - 1) / 2 * w;
            else
                _posX = posX + framePart[i + 2] * state + (state - 1) / 2 * w;
            _posY = posY + framePart[i + 3];

            if (flipX != 0 && flipY != 0 && state == -1)
                _posX += w * 2;

            int key_y = _posX - (flipX != 0 ? w : (short) 0);
            int key_x = _posY - (flipY != 0 ? h : (short) 0);

            // DirectGraphics transform: 8192 flips horizontally, 16384 vertically, others are rotations
            int transform;
            if(state == 1)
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
            Image Image = image;

            if (transform != 0)
            {
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                switch (transform)
                {
                    case 90:
                        transform =  270;
                        g.setClip(key_y, key_x, h, w);
                        key_y -= Image.getHeight() - kx1 - h;
                        key_x -= kx2;
                        break;
                    case 180:
                        g.setClip(key_y, key_x, w, h);
                        key_y -= Image.getWidth() - kx2 - w;
                        key_x -= Image.getHeight() - kx1 - h;
                        break;
                    case 270:
                        transform =  90;
                        g.setClip(key_y, key_x, h, w);
                        key_y -= kx1;
                        key_x -= Image.getWidth() - kx2 - w;
                        break;
                    case 8192:
                        g.setClip(key_y, key_x, w, h);
                        key_y -= Image.getWidth() - kx2-w;
                        key_x -= kx1;
                        break;
                    case 16384:
                        g.setClip(key_y, key_x, w, h);
                        key_y -= kx2;
                        key_x -= Image.getHeight() - kx1-h;
                        break;
                    default:
                        break;
                }

                dg.drawImage(image, key_y, key_x, 0, transform);
            } else
            {
                g.setClip(key_y, key_x, w, h);
                g.drawImage(Image, key_y - kx2, key_x - kx1, 0);
            }
        }
    }
}
