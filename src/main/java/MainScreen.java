/*
 * Draws a two-entry menu on black, with the chosen entry in yellow; up or down swaps the choice,
 * and fire either shows a new GameCanvas through ARPGMIDlet.display or calls ARPGMIDlet.exitApp.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The main menu: start the game or leave it.
public final class MainScreen extends Canvas
{
    private static final String[] ENTRIES = { "开始游戏", "退出游戏" };

    int selected;

    protected void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        for (int i = 0; i < ENTRIES.length; i++)
        {
            g.setColor(i == selected ? 0xFFE000 : 0xFFFFFF);
            // Rows sit 30 pixels apart, starting 20 above the middle: on a 320-pixel-high screen
            // they land at y 140 and 170.
            g.drawString(ENTRIES[i], getWidth() / 2, getHeight() / 2 - 20 + i * 30, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected void keyPressed(int keyCode)
    {
        switch (getGameAction(keyCode))
        {
            case UP:
            case DOWN:
                // With exactly two entries, 1 - selected flips 0 to 1 and 1 to 0, so both keys
                // toggle.
                selected = 1 - selected;
                repaint();
                break;
            case FIRE:
                if (selected == 0)
                {
                    // Each start builds a fresh GameCanvas.
                    ARPGMIDlet.game = new GameCanvas();
                    ARPGMIDlet.display.setCurrent(ARPGMIDlet.game);
                } else
                {
                    ARPGMIDlet.exitApp();
                }
                break;
        }
    }
}
