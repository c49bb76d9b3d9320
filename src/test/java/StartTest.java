/*
 * Runs the MIDlet from its main screen on the headless device: FIRE starts a game whose village,
 * first enemy record and first quest are checked, and DOWN then FIRE exits.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startShowsMainScreenAndStartGameBuildsTheVillage() throws Exception
    {
        Emulator.start();
        ARPGMIDlet midlet = new ARPGMIDlet();
        // the display shows what it is given on its own event thread
        Thread.sleep(300);
        MainScreen menu = (MainScreen) ARPGMIDlet.display.getCurrent();

        menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
        // Clears instance so the game loop, which runs only while it is set, stops ticking under
        // the asserts below.
        ARPGMIDlet.instance = null;
        Thread.sleep(300);

        assertSame(ARPGMIDlet.game, ARPGMIDlet.display.getCurrent());
        assertSame(GameCanvas.sprites[0], GameCanvas.hero);
        Sprite stoneMan = GameCanvas.sprites[19];
        assertEquals(20, stoneMan.variant);
        // hp, experience, attack and defense from the pack's record
        assertEquals(80, stoneMan.hp);
        assertEquals(100, stoneMan.expReward);
        assertEquals(30, stoneMan.attack);
        assertEquals(10, stoneMan.defense);
        assertEquals("揭开谜团", GameCanvas.currentTask.title);
        assertNotNull(midlet);
    }

    @Test
    public void exitGameEndsTheMidlet() throws Exception
    {
        Emulator.start();
        new ARPGMIDlet();
        Thread.sleep(300);
        MainScreen menu = (MainScreen) ARPGMIDlet.display.getCurrent();

        // DOWN moves the menu to its next entry, which FIRE then carries out.
        menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
        menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
        assertNull(ARPGMIDlet.instance);
    }
}
