/*
 * Checks quest progress and talking. Kills counted through hitEnemy turn the blacksmith's mark
 * from the task colour to the done colour. FIRE in front of a flagged NPC shows the quest in an
 * Alert and hands it in once complete. Marks are read as one pixel of the NPC drawn into a small
 * image, and Alerts are read from the display after a pause. faceNpc ticks and paints once, so
 * fire's overlap test has fresh scroll and drawX values.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class QuestTest
{
    /**
     * RGB only, since the top byte is masked off when the pixel is read.
     */
    private static final int TASK_MARK = 0x50FF50;
    private static final int DONE_MARK = 0xFFE600;

    @Test
    public void killsCountUpToTheGoalAndTurnTheBlacksmithsMarkToDone()
    {
        Emulator.newGame();
        Sprite blacksmith = GameCanvas.sprites[3];
        assertEquals(TASK_MARK, markPixel(blacksmith));

        // kill sets hp to 1, so any hit kills and counts.
        GameCanvas.hitEnemy(kill(GameCanvas.sprites[19]));
        assertEquals(1, GameCanvas.currentTask.progress[0]);
        // One kill of the two needed leaves the task mark.
        assertEquals(TASK_MARK, markPixel(blacksmith));
        GameCanvas.hitEnemy(kill(GameCanvas.sprites[20]));
        GameCanvas.hitEnemy(kill(GameCanvas.sprites[21]));
        assertEquals(2, GameCanvas.currentTask.progress[0]);
        // Three kills leave progress at 2, because hitEnemy stops at the goal, and the mark turns
        // to done.
        assertEquals(DONE_MARK, markPixel(blacksmith));
    }

    private static Sprite kill(Sprite enemy)
    {
        enemy.hp = 1;
        return enemy;
    }

    // the blacksmith at (140, 40) drawn at (40, 40): its mark stands above it
    private static int markPixel(Sprite npc)
    {
        Image screen = Image.createImage(100, 100);
        // The -100 offset moves the blacksmith from map x 140 to screen x 40.
        npc.draw(screen.getGraphics(), -100, 0);
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, 49, 22, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void talkingToTheFlaggedNpcShowsTheQuestAndHandsInWhenComplete() throws Exception
    {
        // Builds the MIDlet, so ARPGMIDlet.display exists for talk's Alert.
        new ARPGMIDlet();
        GameCanvas game = faceNpc(150);

        PlayTest.press(game, Canvas.FIRE);
        Alert alert = (Alert) shown();
        assertEquals("揭开谜团", alert.getTitle());
        assertEquals(GameCanvas.currentTask.description, alert.getString());
        assertEquals(0, GameCanvas.hero.experience);

        // Meets the goal of two, so the next FIRE pays 200 experience and begins quest 2.
        GameCanvas.currentTask.progress[0] = 2;
        PlayTest.press(game, Canvas.FIRE);
        assertEquals(200, GameCanvas.hero.experience);
        assertEquals(2, GameCanvas.currentTask.questId);
        assertEquals("村庄的威胁", ((Alert) shown()).getTitle());
        // talk returns before any targeting, so no enemy is picked.
        assertEquals(0, GameCanvas.selectedIndex);
    }

    @Test
    public void fireBeforeAnNpcTheQuestDoesNotFlagAttacks() throws Exception
    {
        new ARPGMIDlet();
        // the chief at (300, 60) carries no mark in quest 1
        GameCanvas game = faceNpc(310);
        // Raises the chief so its top is at y 40 above the hero, where faceNpc expects it.
        GameCanvas.sprites[1].y = 40;

        PlayTest.press(game, Canvas.FIRE);
        // With no flag set, FIRE falls through to picking the nearest enemy, one of indices 19 and
        // up.
        assertTrue(GameCanvas.selectedIndex >= 19);
        assertFalse(shown() instanceof Alert);
        assertEquals(1, GameCanvas.currentTask.questId);
    }

    // the hero below an NPC whose top is at y 40, facing up at it
    private static GameCanvas faceNpc(int x)
    {
        GameCanvas game = Emulator.newGame();
        Sprite hero = GameCanvas.hero;
        hero.x = hero.offsetX = x;
        hero.y = hero.offsetY = 75;
        hero.setAction(2);
        // The tick re-centres the view and the paint sets each NPC's drawX; fire reads both.
        game.tick();
        game.paint(Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics());
        return game;
    }

    // the display shows what it is given on its own event thread
    private static Displayable shown() throws InterruptedException
    {
        Thread.sleep(200);
        return ARPGMIDlet.display.getCurrent();
    }
}
