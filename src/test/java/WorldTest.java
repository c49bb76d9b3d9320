/*
 * Tests drive one game through the static state of GameCanvas, so each test first calls
 * Emulator.newGame() to start from a fresh game. They check four things: hit damage, experience
 * and levels; timed enemy strikes; item pickup by touch; and the idle pace set by StateCheckTask.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WorldTest
{
    @Test
    public void aKillingHitGivesExperienceLevelsUpAndDropsAnItem()
    {
        Emulator.newGame();
        Sprite hero = GameCanvas.hero;
        Sprite enemy = GameCanvas.sprites[20];
        hero.experience = 950;
        enemy.hp = 30;

        // The first hit leaves 30 - 28 = 2 hp, so the second hit is needed to kill.
        GameCanvas.hitEnemy(enemy);
        // 40 attack less 12 defense
        assertEquals(2, enemy.hp);
        assertFalse(enemy.dead);
        GameCanvas.hitEnemy(enemy);
        assertTrue(enemy.dead);
        // 950 + 120 passes the cap of 1000
        assertEquals(2, hero.level);
        assertEquals(70, hero.experience);
        // The kill adds a drop to the shots list, placed at the enemy's x.
        ShotEffect drop = (ShotEffect) GameCanvas.shots.lastElement();
        assertEquals(1, drop.kind);
        assertEquals(enemy.x, drop.parts[0].x);

        // a hit always does at least 1
        enemy.defense = 90;
        enemy.hp = 10;
        // An attack of 40 against a defense of 90 would go below zero, so the floor of 1 applies
        // and hp goes from 10 to 9.
        GameCanvas.hitEnemy(enemy);
        assertEquals(9, enemy.hp);
    }

    @Test
    public void anEnemyStrikesTheHeroStandingInItsHitBoxEveryTwentyTicks()
    {
        GameCanvas game = Emulator.newGame();
        Sprite hero = GameCanvas.hero;
        // enemy type 20 at (50, 140): its hit box spans x 44..84, y 140..180
        hero.x = 60;
        hero.y = 150;

        for (int i = 0; i < 19; i++)
            game.tick();
        assertEquals(360, hero.hp);
        game.tick();
        // 30 attack less the hero's 20 defense
        assertEquals(350, hero.hp);
        assertEquals(20, hero.textDelay);

        // An attack of 5 against the hero's defense of 20 falls to the 1-point floor, so hp
        // becomes 350 - 1 = 349.
        GameCanvas.sprites[19].attack = 5;
        for (int i = 0; i < 20; i++)
            game.tick();
        assertEquals(349, hero.hp);

        // At x = 100 the hero is past the box's right edge of 84, so 40 ticks deal no damage.
        hero.x = 100;
        for (int i = 0; i < 40; i++)
            game.tick();
        assertEquals(349, hero.hp);
    }

    @Test
    public void theHeroPicksUpAnItemByTouchingIt()
    {
        GameCanvas game = Emulator.newGame();
        Sprite hero = GameCanvas.hero;
        GameCanvas.shots.addElement(new ShotEffect(hero.x + 40, hero.y + 10, 0, 3, 0));
        // draw sets where the hero stands on the screen
        game.paint(Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics());

        game.tick();
        assertEquals(0, GameCanvas.bag[3]);
        // The first item, 40 to the right, stays untouched; this one at the hero's x is collected,
        // and only the far one remains in shots.
        GameCanvas.shots.addElement(new ShotEffect(hero.x, hero.y + 10, 0, 3, 0));
        game.tick();
        assertEquals(1, GameCanvas.bag[3]);
        assertEquals(1, GameCanvas.shots.size());
    }

    @Test
    public void thePaceIsFullWhileTheHeroWalksOrCasts()
    {
        GameCanvas game = Emulator.newGame();
        StateCheckTask pace = new StateCheckTask(game);

        GameCanvas.hero.phase = PhaseRules.STANDING;
        pace.run();
        assertEquals(2, GameCanvas.idleTicks);
        GameCanvas.hero.phase = PhaseRules.WALKING;
        pace.run();
        assertEquals(1, GameCanvas.idleTicks);
        GameCanvas.hero.phase = PhaseRules.CASTING;
        // The count is reset to 2 first, so the check proves that casting sets it to 1 rather than
        // leaving it unchanged.
        GameCanvas.idleTicks = 2;
        pace.run();
        assertEquals(1, GameCanvas.idleTicks);
    }
}
