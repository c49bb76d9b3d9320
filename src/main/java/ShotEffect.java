/*
 * Runs an effect made of Projectile parts, chosen by kind. A negative kind is a shot aimed from
 * the hero toward the selected sprite, and 0 to 99 is a stationary item; checkCollision treats 100
 * or more as damage to the hero. The caller creates the effect, then calls paint each frame to
 * draw the parts not yet done, and checkCollision against sprites. Both read static GameCanvas
 * state such as the hero, scrollX and the selected sprite. An item part ends by being marked done;
 * a shot hit instead pushes the part's age to its lifetime minus 3.
 */
import javax.microedition.lcdui.Graphics;

public final class ShotEffect
{
    /**
     * For kinds below 100, the constructor creates a single part.
     */
    Projectile[] parts;

    int kind = 0;
    /**
     * Counter advanced once per paint call and shared by all parts; it drives the item glint
     * cycle.
     */
    private int frame = 0;
    private int startX = 0;
    private int startY = 0;

    /**
     * When true, checkCollision does nothing; this class never sets it.
     */
    boolean finished = false;

    private int width;
    private int height;

    public ShotEffect(int x, int y, int dx, int kind, int dy)
    {
        startX = x;
        startY = y;
        frame = 0;
        this.kind = kind;

        if (kind < 0)
        {
            width = 10;
            height = 10;

            parts = new Projectile[1];

            // The shot aims at the currently selected sprite.
            int targetX = GameCanvas.sprites[GameCanvas.selectedIndex].x;
            int targetY = GameCanvas.sprites[GameCanvas.selectedIndex].y;
            int originX = 0, originY = 0;
            switch(GameCanvas.hero.orientation )
            {
            case 1:
            case 2:
            case 3:
            case 4:
                // For orientations 1 to 4, the origin is 6 pixels in from the hero's left or right
                // edge, on the side facing the target, and 24 below its y; other orientations
                // leave it at 0, 0.
                if(GameCanvas.hero.x <= GameCanvas.sprites[GameCanvas.selectedIndex].x )
                {
                   originX = GameCanvas.hero.drawX - GameCanvas.scrollX+6;
                   originY =  GameCanvas.hero.y + 24;
                }
                else
                {
                   originX = GameCanvas.hero.drawX + GameCanvas.hero.width- GameCanvas.scrollX-6;
                   originY =  GameCanvas.hero.y  + 24;
                }
                break;
            default:
            }
            // The sqrt argument is raw fixed point standing for (a*a + b*b) / 512, so the rounded
            // root is the distance over about 22.6, and dividing each delta by it gives a step
            // about 22 pixels long. Example: a = 90, b = 0 gives 64801, a root of about 3.98,
            // rounded to 4, so stepX = 22 and stepY = 0. Below about 11 pixels the root rounds to
            // 0 and both steps stay 1.
            int a = targetX-originX;
            int b = targetY-originY;
            int stepX = 1;
            int stepY = 1;
            // normalise the direction by the distance between the two points
            if(FixedMath.roundToInt(FixedMath.sqrt(((a*a + b*b)<<3) + 1))!=0)
                stepX = (targetX-originX) / FixedMath.roundToInt(FixedMath.sqrt(((a*a + b*b)<<3) + 1));
            if(FixedMath.roundToInt(FixedMath.sqrt(((a*a + b*b)<<3) + 1))!=0)
                stepY = (targetY-originY)/ FixedMath.roundToInt(FixedMath.sqrt(((a*a + b*b)<<3) + 1));
            // Movement starts from the given x, y; the computed origin only sets the direction.
            parts[0] = new Projectile(startX, startY, stepX, stepY, 300);

        }
        else
            if (kind < 100)
            {
                width = GameCanvas.itemImage.getWidth();
                height = GameCanvas.itemImage.getHeight();

                parts = new Projectile[1];
                // Items get zero velocity, so they do not move.
                parts[0] = new Projectile(startX, startY, 0, 0, 300);
            }
    }

    public final void paint(Graphics g, int dx, int dy)
    {
        for (int i = 0;i < parts.length; ++i)
        {
            if (!parts[i].done)
            {
                if (kind >= 0)
                {
                    g.setClip(parts[i].x + dx, parts[i].y + dy, width, height);

                    if (kind < 100)
                    {
                        // From age 250 on, items blink by being drawn only on even ages.
                        if (parts[i].age < 250 || parts[i].age % 2 == 0)
                            g.drawImage(GameCanvas.itemImage, parts[i].x + dx, parts[i].y + dy, 0);
                        // The glint uses 12 by 11 cells: frames 0 to 3 show the first cell, 4 to 7
                        // the second by shifting the image left 12, 8 to 11 the first again, and
                        // 12 to 19 nothing; at 20 the counter restarts.
                        g.setClip(parts[i].x + dx, parts[i].y + dy, 12, 11);
                        if (frame < 4)
                            g.drawImage(GameCanvas.itemGlint, parts[i].x + dx, parts[i].y + dy, 0);
                        else
                            if (frame < 8)
                                g.drawImage(GameCanvas.itemGlint, parts[i].x + dx - 12, parts[i].y + dy, 0);
                            else
                                if (frame < 12)
                                    g.drawImage(GameCanvas.itemGlint, parts[i].x + dx, parts[i].y + dy, 0);
                                else
                                    if (frame >= 20)
                                        frame = 0;
                    }

                }
                else
                {
                    // Shots clip to the whole screen and draw a head image plus two trail images
                    // set back by twice the velocity.
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    if (kind == -1)
                    {
                        // The head vanishes 3 ticks before the lifetime ends, and a hit in
                        // checkCollision sets age to exactly that point to hide it at once.
                        if (parts[i].age < parts[i].lifetime - 3)
                            g.drawImage(GameCanvas.effectFrames[3], parts[i].x + dx, parts[i].y + dy, 0);
                        // The middle trail image shows after age 2 and stops 2 before the end,
                        // while the last shows after age 4 with no upper bound, both at the same
                        // offset.
                        if (parts[i].age < parts[i].lifetime - 2 && parts[i].age > 2)
                            g.drawImage(GameCanvas.effectFrames[2], parts[i].x + dx - (parts[i].vx << 1), parts[i].y + dy - (parts[i].vy << 1), 0);

                        if(parts[i].age > 4 )
                            g.drawImage(GameCanvas.effectFrames[1], parts[i].x + dx - (parts[i].vx << 1), parts[i].y + dy - (parts[i].vy << 1), 0);
                    }
                    else
                        if (kind == -2)
                        {
                            {
                                if (parts[i].age < parts[i].lifetime - 3)
                                    g.drawImage(GameCanvas.autoEffectFrames[3], parts[i].x + dx, parts[i].y + dy, 0);
                                if (parts[i].age < parts[i].lifetime - 2 && parts[i].age > 2)
                                    g.drawImage(GameCanvas.autoEffectFrames[2], parts[i].x + dx - (parts[i].vx << 1), parts[i].y + dy - (parts[i].vy << 1), 0);

                                if(parts[i].age > 4 )
                                    g.drawImage(GameCanvas.autoEffectFrames[1], parts[i].x + dx - (parts[i].vx << 1), parts[i].y + dy - (parts[i].vy << 1), 0);
                            }
                        }
                }
            }
        }
        ++frame;
    }

    public final void checkCollision(Sprite enemy)
    {
        if (!finished)
        {
            // Dead sprites are never hit.
            if (!enemy.dead)
            {
                int tmpX = 0, tmpY = 0;
                for (int i = 0;i < parts.length; ++i)
                {
                    tmpX = parts[i].x;
                    tmpY = parts[i].y;

                    if (!parts[i].done)
                    {
                        if (kind >=0)
                        {
                            // Item and hero-damage parts test five points of their box, the four
                            // edge midpoints and the centre, offset by scrollX and mapOffsetY
                            // before containsPoint.
                            if (enemy.containsPoint(tmpX + GameCanvas.scrollX + width/2, tmpY  + GameCanvas.mapOffsetY) || enemy.containsPoint(tmpX + GameCanvas.scrollX, tmpY  + GameCanvas.mapOffsetY+ height/2)|| enemy.containsPoint(tmpX + GameCanvas.scrollX + width, tmpY  + GameCanvas.mapOffsetY+ height/2) || enemy.containsPoint(tmpX + GameCanvas.scrollX + width/2, tmpY  + GameCanvas.mapOffsetY+ height) || enemy.containsPoint(tmpX + GameCanvas.scrollX + width/2, tmpY  + GameCanvas.mapOffsetY+ height/2)  )
                            {
                                // The first hit ends this part and returns, so one call hits at
                                // most once.
                                parts[i].done = true;
                                if (kind < 100)
                                {
                                    // The kind is cast to a byte and passed to addItem.
                                    GameCanvas.addItem((byte)kind);
                                    System.out.println("type2222 === " + kind);
                                }
                                else
                                {

                                    // Kinds of 100 or more damage the hero, passing the sprite in
                                    // slot 2.
                                    GameCanvas.applyHeroDamage( GameCanvas.sprites[2]  );



                                }
                                return;

                            }
                        }
                        else
                        {
                            // Shots test the same five points with inBox, without adding the
                            // scroll offsets.
                            if (enemy.inBox(tmpX + width/2, tmpY)|| enemy.inBox(tmpX , tmpY  + height/2)|| enemy.inBox(tmpX + width, tmpY  + height/2)|| enemy.inBox(tmpX + width/2, tmpY  + height)|| enemy.inBox(tmpX + width/2, tmpY  + height/2))
                            {
                                // Shots are not marked done. Moving age to lifetime - 3 hides the
                                // head and makes this guard false afterwards, so each part hits
                                // once, and the loop goes on to later parts.
                                if(parts[i].age < parts[i].lifetime - 3)
                                {
                                    parts[i].age = parts[i].lifetime - 3;
                                    enemy.effectFrame = 10;
                                    enemy.spawnHeight  = 11;
                                    GameCanvas.hitEnemy(enemy);

                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
