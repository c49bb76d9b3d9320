/*
 * Tests Sprite and Animation on the headless device. The tests cover plain and mirrored frames,
 * enemy records and their per-map tuning, moving within the map, facing and flip, the three hit
 * tests and frame timing. Colours are checked by drawing into an image and reading single pixels
 * back. The Sprite tests build a game first, so that spriteData and menus are loaded.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest
{
    private static final int RED = 0xFF0000;
    private static final int BLUE = 0x0000FF;

    // one 4x2 box of the image (red left half, blue right), one part placing it at (-2, -2)
    @Test
    public void anAnimationDrawsPlainAndMirrored()
    {
        Emulator.start();
        Animation animation = new Animation();
        animation.load(new DataInputStream(new ByteArrayInputStream(new byte[] {
            0, 0, 0, 0, 0, 1, 0, 0, 4, 2,
            0, 1, 0, 1, 0, 0, -2, -2, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 1, 4, 1, 0, 5, 0 })));
        // Opaque pixels with alpha 0xFF, in two rows of red, red, blue, blue.
        Image art = Image.createRGBImage(new int[] {
            0xFF000000 | RED, 0xFF000000 | RED, 0xFF000000 | BLUE, 0xFF000000 | BLUE,
            0xFF000000 | RED, 0xFF000000 | RED, 0xFF000000 | BLUE, 0xFF000000 | BLUE }, 4, 2, false);

        // Drawn at (20,20) with the part at (-2,-2), the box covers columns 18-21 of rows 18-19:
        // plain, 18 is red and 21 blue, and mirrored swaps them.
        assertEquals(RED, pixelAt(animation, art, 1, 18));
        assertEquals(BLUE, pixelAt(animation, art, 1, 21));
        assertEquals(BLUE, pixelAt(animation, art, -1, 18));
        assertEquals(RED, pixelAt(animation, art, -1, 21));
    }

    private static int pixelAt(Animation animation, Image art, int direction, int x)
    {
        // A fresh 40x40 image per call, so each read sees only one draw.
        Image screen = Image.createImage(40, 40);
        Graphics g = screen.getGraphics();
        animation.draw(g, art, 20, 20, 0, direction);
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, 18, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void enemiesReadTheirRecordsAndTheMapTunesThem()
    {
        Emulator.newGame();
        // Type 20 built for map 1, the number newGame put in menus[2].
        Sprite stoneMan = new Sprite(20, 1);
        assertEquals(80, stoneMan.hp);
        assertEquals(30, stoneMan.attack);
        // the hit box is centred on x
        assertEquals(-6, stoneMan.padX);
        assertEquals(40, stoneMan.padW);

        // Rows of four: enemy type, map number, expected hp, expected attack.
        int[] tuning = { 20, 2, 280, 55, 20, 3, 480, 65, 22, 5, 520, 46, 23, 7, -260, 28 };
        for (int i = 0; i < tuning.length; i += 4)
        {
            // Set before each Sprite is built, because construction reads the map number.
            GamePanel.menus[2].value = tuning[i + 1];
            Sprite enemy = new Sprite(tuning[i], 1);
            assertEquals(tuning[i + 2], enemy.hp);
            assertEquals(tuning[i + 3], enemy.attack);
        }
    }

    @Test
    public void moveStopsAtTheMapsEdges()
    {
        Emulator.newGame();
        Sprite hero = GameCanvas.hero;
        hero.x = hero.offsetX = 9;
        hero.y = hero.offsetY = 100;

        hero.move(4, 0, 0, 480, 400, 3);
        // 9 - 3 = 6; a further step left is refused and x stays 6.
        assertEquals(6, hero.x);
        hero.move(4, 0, 0, 480, 400, 3);
        assertEquals(6, hero.x);

        hero.x = hero.offsetX = 474;
        hero.move(3, 0, 0, 480, 400, 3);
        // At 474 a step right is refused on the 480-wide map.
        assertEquals(474, hero.x);

        // down stops with the hero's feet short of the bottom; up once its top is off the map
        hero.y = hero.offsetY = 357;
        hero.move(1, 0, 0, 480, 400, 3);
        // 357 + 3 = 360, the lowest y a step down allows.
        assertEquals(360, hero.y);
        hero.move(1, 0, 0, 480, 400, 3);
        assertEquals(360, hero.y);
        hero.y = hero.offsetY = -33;
        hero.move(2, 0, 0, 480, 400, 3);
        assertEquals(-33, hero.y);
    }

    @Test
    public void facingFollowsTheDirectionAndMirrorsTheArt()
    {
        Emulator.newGame();
        Sprite hero = GameCanvas.hero;

        hero.setAction(4);
        // Directions and orientations are numbered differently: left gives orientation 3 with flip
        // -1, right gives 4 with flip 1, and down gives 2.
        assertEquals(3, hero.orientation);
        assertEquals(-1, hero.flip);
        hero.setAction(3);
        assertEquals(4, hero.orientation);
        assertEquals(1, hero.flip);
        hero.setAction(1);
        assertEquals(2, hero.orientation);
        assertEquals(1, hero.flip);

        // enemies, type 20 among them, turn their art with them
        Sprite stoneMan = GameCanvas.sprites[19];
        stoneMan.setAction(4);
        // Enemy art flips with the direction too.
        assertEquals(-1, stoneMan.flip);
        stoneMan.setAction(3);
        assertEquals(1, stoneMan.flip);
    }

    @Test
    public void hitTestsUseTheirOwnBoxes()
    {
        Emulator.newGame();
        Sprite enemy = GameCanvas.sprites[19];
        enemy.x = 50;
        enemy.y = 140;

        // inBox: the sprite's own size from (x, y), edges included
        assertTrue(enemy.inBox(50, 140));
        // 63 and 165 are inside while 64 and 139 are not, so the box spans x 50-63 and y from 140
        // to at least 165.
        assertTrue(enemy.inBox(63, 165));
        assertFalse(enemy.inBox(64, 150));
        assertFalse(enemy.inBox(55, 139));
        // inHitBox: the record's box, shifted by half the width
        assertTrue(enemy.inHitBox(44, 180));
        assertFalse(enemy.inHitBox(43, 150));
        assertFalse(enemy.inHitBox(60, 181));

        // containsPoint: screen coordinates from where draw put the sprite, by its facing
        Sprite hero = GameCanvas.hero;
        hero.drawX = 88;
        hero.setAction(3);
        // Facing right, the box starts six left of drawX, at 82; facing left, it ends six right of
        // it, at 94.
        assertTrue(hero.containsPoint(82, hero.y + GameCanvas.mapOffsetY));
        assertFalse(hero.containsPoint(81, hero.y + GameCanvas.mapOffsetY));
        hero.setAction(4);
        assertTrue(hero.containsPoint(94, hero.y + GameCanvas.mapOffsetY + 36));
        assertFalse(hero.containsPoint(95, hero.y + GameCanvas.mapOffsetY));
    }

    @Test
    public void framesLastTheirDurationAndTheAnimationWraps()
    {
        Emulator.newGame();
        Sprite hero = GameCanvas.hero;
        // walking: part 0 then part 1, three ticks each
        hero.setAnimation(1);

        // Four updates pass the first part's three ticks, so col moves to 1.
        for (int i = 0; i < 4; i++)
            hero.update();
        assertEquals(1, hero.col);
        assertFalse(hero.animationFinished);
        for (int i = 0; i < 4; i++)
            hero.update();
        // Eight updates pass both parts, so col wraps to 0 and animationFinished is set.
        assertEquals(0, hero.col);
        assertTrue(hero.animationFinished);
    }
}
