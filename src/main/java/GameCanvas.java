/*
 * Runs the village screen. The constructor unpacks sprite data and images, places each sprite from
 * SCENE, and starts a thread that ticks, repaints and sleeps for as long as ARPGMIDlet.instance is
 * set. Each tick does several things: it updates the living sprites, moves the hero by the held
 * key, turns a finished cast into a shot, moves every shot and tests it against enemies or the
 * hero, applies contact damage and re-centres the view. Direction and cast keys only set
 * heldDirection or effectState for the tick to act on, while FIRE can also hand in a quest at
 * once. paint draws from the same static state in GamePanel that the sprites read.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The screen that runs the game: the village scene, its loop and the keys.
public final class GameCanvas extends GamePanel implements Runnable
{
    /**
     * Bounds passed to Sprite.move, and used by followHero to stop the view at the map's edges.
     */
    static final int MAP_WIDTH = 480;
    static final int MAP_HEIGHT = 400;

    // the village: sprite type, x, y; the hero first, then NPCs 1-10, scenery 12-19, enemies 20-26
    private static final int[] SCENE = {
        0, 100, 100,
        1, 300, 60, 2, 40, 300, 3, 140, 40, 4, 380, 120, 5, 260, 300,
        6, 420, 220, 7, 200, 200, 8, 330, 350, 9, 20, 170, 10, 440, 40,
        12, 10, 10, 13, 200, 10, 14, 380, 300, 15, 170, 120, 16, 110, 200,
        17, 300, 170, 18, 40, 230, 19, 120, 150,
        20, 50, 140, 21, 250, 120, 22, 160, 330, 23, 400, 360, 24, 90, 350,
        25, 320, 250, 26, 440, 320
    };

    /**
     * The same object as sprites[0], set once the scene is built.
     */
    static Sprite hero;
    // added to every x that is drawn; with mapOffsetY it keeps the hero in view
    static int scrollX;
    // frames to wait after each tick
    static int idleTicks = 1;
    // an item on the ground, and its glint strip
    static Image itemImage;
    static Image itemGlint;
    // items carried, counted by kind
    static int[] bag;
    // the shots in flight and the items on the ground
    static Vector shots;

    // the direction held (Sprite's numbers: 1 down, 2 up, 3 right, 4 left), 0 for none
    int heldDirection;
    /**
     * Run first in every tick, before any sprite moves.
     */
    private StateCheckTask stateCheck = new StateCheckTask(this);

    public GameCanvas()
    {
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Every read from the pack happens before release, since a released pack throws on later
        // reads; the Sprites built below take their records from spriteData.
        CompressedTextTable pack = new CompressedTextTable("/data.bin");
        spriteData = pack.getBytes("/sprite.dat");
        pack.release();

        for (int i = 0; i < 4; i++)
        {
            effectFrames[i] = loadImage("/fx" + i + ".png");
            autoEffectFrames[i] = loadImage("/afx" + i + ".png");
        }
        doneMarkImage = loadImage("/done.png");
        taskMarkImage = loadImage("/task.png");
        playerNumberImage = loadImage("/pnum.png");
        enemyNumberImage = loadImage("/enum.png");
        itemImage = loadImage("/item.png");
        itemGlint = loadImage("/glint.png");

        // menus[2].value is the map number that enemy stats are tuned by, so it is set before any
        // Sprite is made.
        menus = new NamedValue[3];
        menus[2] = new NamedValue();
        menus[2].name = "莱蒙特";
        menus[2].value = 1;
        currentTask = new QuestData(1);
        effectState = 0;
        selectedIndex = 0;
        isAutoTarget = false;
        bag = new int[100];
        shots = new Vector();

        // Each SCENE triple becomes one sprite at its own place in the array: 78 values make 26
        // sprites, and enemy types 20-26 land at indices 19-25.
        sprites = new Sprite[SCENE.length / 3];
        for (int i = 0; i < sprites.length; i++)
        {
            sprites[i] = new Sprite(SCENE[i * 3], i);
            sprites[i].x = sprites[i].offsetX = SCENE[i * 3 + 1];
            sprites[i].y = sprites[i].offsetY = SCENE[i * 3 + 2];
        }
        hero = sprites[0];
        // Sets the view before the first paint, so the hero starts in sight.
        followHero();

        // Started last, once hero and the scene exist, because run ticks them straight away.
        new Thread(this).start();
    }

    public void run()
    {
        // The condition is tested before the first tick, so a game built with instance null never
        // ticks on this thread.
        while (ARPGMIDlet.instance != null)
        {
            tick();
            repaint();
            serviceRepaints();
            try
            {
                // With idleTicks at 1 the loop waits 50 ms after each frame, so at most about 20
                // ticks a second.
                Thread.sleep(50 * idleTicks);
            } catch (InterruptedException e)
            {
            }
        }
    }

    final void tick()
    {
        stateCheck.run();

        for (int i = 0; i < sprites.length; i++)
        {
            if (!sprites[i].dead)
                sprites[i].update();
        }

        // Speed 3 a tick: ten ticks right take the hero from x 100 to 130.
        if (heldDirection != 0)
        {
            hero.setAction(heldDirection);
            hero.move(heldDirection, 0, 0, MAP_WIDTH, MAP_HEIGHT, 3);
        }

        // State 2 is reached when drawing ends the cast; the state returns to 0 here, so each cast
        // makes one shot. Its kind is -2 for an auto-picked target and -1 for one picked with
        // GAME_A.
        if (effectState == 2)
        {
            shots.addElement(new ShotEffect(hero.x, hero.y + 24, 0, isAutoTarget ? -2 : -1, 0));
            effectState = 0;
        }
        // Set after the cast check, so on the tick a shot leaves, the phase is already walking or
        // standing.
        hero.phase = effectState == 1 ? PhaseRules.CASTING
                : heldDirection != 0 ? PhaseRules.WALKING : PhaseRules.STANDING;

        // newest first, so that an item dropped by a hit waits for the next tick
        for (int s = shots.size() - 1; s >= 0; s--)
        {
            ShotEffect shot = (ShotEffect) shots.elementAt(s);
            shot.parts[0].step();

            // Negative kinds are the hero's shots and are tested against living enemies; kinds 0
            // and up are items dropped by hitEnemy and are tested against the hero.
            if (shot.kind < 0)
            {
                for (int i = 1; i < sprites.length; i++)
                {
                    if (isLivingEnemy(i))
                        shot.checkCollision(sprites[i]);
                }
            } else
            {
                shot.checkCollision(hero);
            }

            // Counting down means removing at s leaves the indices still to visit unchanged.
            if (shot.parts[0].done)
                shots.removeElementAt(s);
        }

        // Each tick the hero stands in a living enemy's hit box adds one to that enemy's
        // stepCount; every twentieth such tick the enemy strikes once and the count restarts.
        for (int i = 1; i < sprites.length; i++)
        {
            Sprite enemy = sprites[i];
            if (isLivingEnemy(i) && enemy.inHitBox(hero.x, hero.y) && ++enemy.stepCount >= 20)
            {
                enemy.stepCount = 0;
                applyHeroDamage(enemy);
            }
        }

        followHero();
    }

    // keeps the hero mid-screen while the view stays on the map
    private void followHero()
    {
        // With a 240-wide screen: hero x 100 gives 120-100=20, clamped to 0; x 300 gives -180; x
        // 400 gives -280, held at 240-480=-240 so the map's right edge meets the screen's. A
        // screen wider than the map always leaves scrollX at 0.
        scrollX = Math.min(0, Math.max(screenWidth - MAP_WIDTH, screenWidth / 2 - hero.x));
        mapOffsetY = Math.min(0, Math.max(screenHeight - MAP_HEIGHT, screenHeight / 2 - hero.y));
    }

    protected void paint(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x3C8C3C);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // the hero last, over the village
        for (int i = 1; i < sprites.length; i++)
        {
            if (!sprites[i].dead)
                sprites[i].draw(g, scrollX, mapOffsetY);
        }
        hero.draw(g, scrollX, mapOffsetY);

        // the loop's tick adds and removes shots meanwhile when the system repaints
        synchronized (shots)
        {
            // Vector's own methods lock this same monitor, so addElement and removeElementAt from
            // the tick wait until this loop ends and the size cannot shrink under elementAt.
            for (int s = 0; s < shots.size(); s++)
                ((ShotEffect) shots.elementAt(s)).paint(g, scrollX, mapOffsetY);
        }
    }

    protected void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);
        int direction = directionOf(action);

        // A direction key replaces any held one; GAME_A and FIRE act once per press.
        if (direction != 0)
        {
            heldDirection = direction;
            hero.setAnimation(1);
        } else if (action == GAME_A)
        {
            selectNextEnemy();
        } else if (action == FIRE)
        {
            fire();
        }
    }

    protected void keyReleased(int keyCode)
    {
        // Only releasing the held key stops the hero, so after pressing a second direction,
        // letting go of the first keeps walking.
        if (heldDirection != 0 && directionOf(getGameAction(keyCode)) == heldDirection)
        {
            heldDirection = 0;
            hero.setAnimation(0);
        }
    }

    private static int directionOf(int action)
    {
        switch (action)
        {
            case DOWN:
                return 1;
            case UP:
                return 2;
            case RIGHT:
                return 3;
            case LEFT:
                return 4;
        }
        return 0;
    }

    private static boolean isLivingEnemy(int index)
    {
        // Types 20 and up are enemies; index 0, the hero, is type 0.
        return sprites[index].variant >= 20 && !sprites[index].dead;
    }

    private static void selectNextEnemy()
    {
        // Searches forward from the current target and wraps, never testing selectedIndex itself.
        // From 0 the first hit is 19, and if no enemy lives the target is kept.
        for (int k = 1; k < sprites.length; k++)
        {
            int i = (selectedIndex + k) % sprites.length;
            if (isLivingEnemy(i))
            {
                selectedIndex = i;
                isAutoTarget = false;
                return;
            }
        }
    }

    // talks to a flagged NPC in front of the hero, else picks a target or casts at it
    private void fire()
    {
        for (int i = 1; i < sprites.length; i++)
        {
            Sprite npc = sprites[i];
            // The hero's box is tested against the NPC's box in screen coordinates: x uses drawX
            // from the NPC's last draw, and y adds mapOffsetY to its map y. Only types up to 11
            // whose stepFlags entry is set in the current quest can be talked to.
            if (npc.variant <= 11 && currentTask.stepFlags[npc.variant]
                    && hero.getLeft() < npc.drawX + npc.width && npc.drawX < hero.getLeft() + hero.getWidth()
                    && hero.getTop() < mapOffsetY + npc.y + npc.height
                    && mapOffsetY + npc.y < hero.getTop() + hero.getHeight())
            {
                talk();
                return;
            }
        }

        // With no target or a dead one, FIRE picks the nearest enemy and casts nothing; a second
        // FIRE casts.
        if (selectedIndex == 0 || sprites[selectedIndex].dead)
        {
            selectNearestEnemy();
        } else
        {
            effectState = 1;
        }
    }

    private static void selectNearestEnemy()
    {
        // Squared distances compared with <, so a tie keeps the lower index, and selectedIndex
        // stays 0 if no enemy lives. Hero at (100,100) and an enemy at (120,90) give 400+100=500.
        int nearest = Integer.MAX_VALUE;
        selectedIndex = 0;

        for (int i = 1; i < sprites.length; i++)
        {
            int dx = sprites[i].x - hero.x;
            int dy = sprites[i].y - hero.y;
            if (isLivingEnemy(i) && dx * dx + dy * dy < nearest)
            {
                nearest = dx * dx + dy * dy;
                selectedIndex = i;
            }
        }
        isAutoTarget = true;
    }

    // a complete quest is rewarded and the next one begins; the Alert shows the quest now current
    private void talk()
    {
        // Only the first goal decides completion. Once it is met, the reward is paid and the next
        // quest replaces this one, so the Alert shows the new quest.
        if (currentTask.progress[0] >= currentTask.targetAmounts[0])
        {
            addExperience(currentTask.expReward);
            currentTask = new QuestData(currentTask.questId + 1);
        }

        Alert alert = new Alert(currentTask.title, currentTask.description, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        // Stays up until dismissed, then the display returns to this canvas.
        ARPGMIDlet.display.setCurrent(alert, this);
    }

    private static void addExperience(int amount)
    {
        hero.experience += amount;
        // At most one level per call: 90 of a cap of 100 plus 50 gives 140, then 40 and one level.
        if (hero.experience >= hero.experienceCap)
        {
            hero.experience -= hero.experienceCap;
            hero.level++;
        }
    }

    // the hero's shot hits an enemy
    static void hitEnemy(Sprite enemy)
    {
        // At least 1 damage: attack 40 against defense 10 takes 30, leaving an 80-hp enemy at 50.
        enemy.damage = Math.max(1, hero.attack - enemy.defense);
        enemy.hp -= enemy.damage;
        enemy.textDelay = 20;

        if (enemy.hp <= 0)
        {
            enemy.dead = true;
            addExperience(enemy.expReward);
            // Progress stops at the goal, so further kills do not raise it.
            if (currentTask.progress[0] < currentTask.targetAmounts[0])
                currentTask.progress[0]++;
            // The drop's kind is the enemy type less 20; it is appended past the index the shot
            // loop is visiting, so it is first moved on the next tick.
            shots.addElement(new ShotEffect(enemy.x, enemy.y, 0, enemy.variant - 20, 0));
        }
    }

    // an enemy strikes the hero
    static void applyHeroDamage(Sprite enemy)
    {
        // The same rule as hitEnemy, with the enemy's attack against the hero's defense.
        hero.damage = Math.max(1, enemy.attack - hero.defense);
        hero.hp -= hero.damage;
        hero.textDelay = 20;
    }

    static void addItem(byte kind)
    {
        bag[kind]++;
    }

    // a big-endian 32-bit value
    static int readInt32(byte[] bytes)
    {
        // & 255 drops the sign a byte carries: {0, 0, 1, 2} gives 258 and {0, 0, 0, -1} gives 255.
        return (bytes[0] & 255) << 24 | (bytes[1] & 255) << 16 | (bytes[2] & 255) << 8 | bytes[3] & 255;
    }
}
