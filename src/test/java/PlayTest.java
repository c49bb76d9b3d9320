/*
 * Drives GameCanvas through its key handlers and tick on the headless device. The tests check
 * walking and scrolling, target choice, and a cast that ends in a hit. Ticks are called by hand
 * because Emulator.newGame leaves the game loop stopped. paint is called directly where the cast
 * needs Sprite.draw to move effectState from 1 to 2. The last test paints from the test thread
 * while a second thread changes the shot list.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest
{
    /**
     * Turns a game action into the device's key code, which the canvas maps back through
     * getGameAction.
     */
    static void press(GameCanvas game, int gameAction)
    {
        game.keyPressed(game.getKeyCode(gameAction));
    }

    @Test
    public void heldDirectionWalksTheHeroAndTheViewFollows()
    {
        GameCanvas game = Emulator.newGame();
        Sprite hero = GameCanvas.hero;

        press(game, Canvas.RIGHT);
        for (int i = 0; i < 10; i++)
            game.tick();
        // Ten ticks at 3 a step: 100 + 30.
        assertEquals(130, hero.x);
        assertEquals(4, hero.orientation);
        assertEquals(1, hero.animID);
        assertEquals(PhaseRules.WALKING, hero.phase);
        // The hero sits mid-screen here because the clamp in followHero does not bite yet.
        assertEquals(GameCanvas.screenWidth / 2 - 130, GameCanvas.scrollX);

        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        press(game, Canvas.UP);
        game.tick();
        // Releasing RIGHT first clears heldDirection, so UP moves alone: 100 - 3 = 97.
        assertEquals(97, hero.y);
        assertEquals(1, hero.orientation);
        game.keyReleased(game.getKeyCode(Canvas.UP));
        game.tick();
        // The release set the animation back to 0, and with no key held the tick sets STANDING.
        assertEquals(0, hero.animID);
        assertEquals(PhaseRules.STANDING, hero.phase);

        // the view stays on the map: at the left edge it does not scroll past 0
        for (int i = 0; i < 60; i++)
            hero.move(4, 0, 0, GameCanvas.MAP_WIDTH, GameCanvas.MAP_HEIGHT, 3);
        // Sixty steps of 3 reach the left edge, and the tick re-runs followHero, whose min with 0
        // holds the view.
        game.tick();
        assertEquals(0, GameCanvas.scrollX);
    }

    @Test
    public void gameAPicksTheNextLivingEnemyAndFireTheNearest()
    {
        GameCanvas game = Emulator.newGame();

        press(game, Canvas.GAME_A);
        // From no target the search starts at index 1 and meets 19, the first enemy.
        assertEquals(19, GameCanvas.selectedIndex);
        assertFalse(GameCanvas.isAutoTarget);
        GameCanvas.sprites[20].dead = true;
        press(game, Canvas.GAME_A);
        // Index 20 is dead, so the search from 19 skips to 21.
        assertEquals(21, GameCanvas.selectedIndex);

        // with the target dead, FIRE picks the living enemy nearest the hero at (100, 100)
        GameCanvas.sprites[21].dead = true;
        GameCanvas.sprites[25].x = 120;
        GameCanvas.sprites[25].y = 90;
        press(game, Canvas.FIRE);
        // (120,90) is 500 in squared distance from the hero, closer than any other living enemy;
        // FIRE only picks it, so effectState stays 0.
        assertEquals(25, GameCanvas.selectedIndex);
        assertTrue(GameCanvas.isAutoTarget);
        assertEquals(0, GameCanvas.effectState);
    }

    @Test
    public void fireAtTheTargetCastsAndTheShotHitsIt()
    {
        GameCanvas game = Emulator.newGame();
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Moved near the hero so the shot reaches it within a few ticks.
        Sprite enemy = GameCanvas.sprites[19];
        enemy.x = 160;
        enemy.y = 124;

        press(game, Canvas.GAME_A);
        press(game, Canvas.FIRE);
        assertEquals(1, GameCanvas.effectState);
        game.tick();
        assertEquals(PhaseRules.CASTING, GameCanvas.hero.phase);
        // Sprite.draw plays the cast, then lets the shot go
        for (int i = 0; i < 20 && GameCanvas.effectState == 1; i++)
            game.paint(screen.getGraphics());
        assertEquals(2, GameCanvas.effectState);

        // This tick turns state 2 into a shot of kind -1, since GAME_A picked the target.
        game.tick();
        assertEquals(0, GameCanvas.effectState);
        assertEquals(-1, ((ShotEffect) GameCanvas.shots.elementAt(0)).kind);
        // Ticks until the hit lowers hp from 80, at most five times.
        for (int i = 0; i < 5 && enemy.hp == 80; i++)
            game.tick();
        // hero attack 40 less the enemy's defense 10
        assertEquals(30, enemy.damage);
        assertEquals(50, enemy.hp);
        assertEquals(20, enemy.textDelay);
    }

    // a system repaint (an Alert dismissed) paints on the UI thread while the loop's tick adds a
    // shot and removes a finished one
    @Test
    public void aRepaintDuringTheTickDrawsTheShotsInFlight() throws InterruptedException
    {
        GameCanvas game = Emulator.newGame();
        Graphics g = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
        Thread loop = new Thread()
        {
            public void run()
            {
                while (!isInterrupted())
                {
                    // Adds and removes as fast as it can, so the list's size changes while paint
                    // walks it.
                    GameCanvas.shots.addElement(new ShotEffect(0, 0, 0, -1, 0));
                    GameCanvas.shots.removeElementAt(0);
                }
            }
        };
        loop.start();
        try
        {
            // Passes when no paint throws while the size changes under it.
            for (int i = 0; i < 20000; i++)
                game.paint(g);
        } finally
        {
            loop.interrupt();
            loop.join();
        }
    }
}
