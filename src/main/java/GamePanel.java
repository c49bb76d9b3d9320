import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The screen the game runs on: the state that the sprites read while they draw.
public abstract class GamePanel extends Canvas
{
    // a sprite record is 15 unsigned shorts
    static final int recordSize = 30;

    static int screenWidth;
    static int screenHeight;
    // added to every y that is drawn
    static int mapOffsetY;

    static byte[] spriteData;
    // sprites[0] is the hero
    static Sprite[] sprites;
    // menus[2] names the current map and holds its number
    static NamedValue[] menus;
    static QuestData currentTask;

    // 0 idle, 1 casting, 2 the cast has ended and the shot leaves
    static int effectState;
    // the target in sprites; 0 is none
    static int selectedIndex;
    static boolean isAutoTarget;

    static Image[] effectFrames = new Image[4];
    static Image[] autoEffectFrames = new Image[4];
    static Image doneMarkImage;
    static Image taskMarkImage;
    static Image playerNumberImage;
    static Image enemyNumberImage;

    static Image chiefImage;
    static Image pharmacistImage;
    static Image weaponImage;
    static Image skillImage;
    static Image craftImage;
    static Image storageImage;
    static Image chsImage;
    static Image mentorImage;
    static Image guardImage;
    static Image generalImage;
    static Image mageImage;
    static Image houseImage;
    static Image house4Image;
    static Image pavilionImage;
    static Image treeImage;
    static Image signpostImage;
    static Image tentImage;
    static Image templeImage;
    static Image goldImage;
    static Image enemy0Image;
    static Image enemy1Image;
    static Image enemy2Image;
    static Image enemy3Image;
    static Image enemy4Image;
    static Image enemy5Image;

    public static Image loadImage(String name)
    {
        try
        {
            return Image.createImage(name);
        } catch (Exception e)
        {
            System.out.println(e + "  LOAD image " + name);
            return null;
        }
    }

    // digits are cut from a strip of ten equal glyphs, 0 to 9
    public static void drawNumber(Graphics g, String number, Image digits, int x, int y)
    {
        int glyphWidth = digits.getWidth() / 10;

        for (int i = 0; i < number.length(); i++)
        {
            int digit = number.charAt(i) - '0';
            int left = x + i * glyphWidth;

            g.setClip(left, y, glyphWidth, digits.getHeight());
            g.drawImage(digits, left - digit * glyphWidth, y, 0);
        }
    }
}
