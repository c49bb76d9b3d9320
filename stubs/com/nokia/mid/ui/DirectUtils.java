// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
// only the member the game calls, handing the work on to MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils
{
    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        return new DirectGraphics(g);
    }
}
