/*
 * MIDlet entry point: the constructor stores the running instance in a static field, builds the
 * main screen and makes it current. The static exitApp then shuts the application down through
 * that stored instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ARPGMIDlet extends MIDlet
{
    public static GameCanvas game;
    public static Display display;
    public static ARPGMIDlet instance;
    private static MainScreen mainScreen;

    public ARPGMIDlet()
    {
        // This is set first, because exitApp below may be called from this constructor and it
        // dereferences instance.
        instance = this;
        mainScreen = new MainScreen();
        display = Display.getDisplay(this);
        display.setCurrent(mainScreen);
        if (isExpired())
            exitApp();
    }

    protected void startApp() { }
    protected void pauseApp() { }
    protected void destroyApp(boolean unconditional) { }

    public static void exitApp()
    {
        instance.destroyApp(false);
        instance.notifyDestroyed();
        instance = null;
    }

    private static boolean isExpired()
    {
        return false;
    }
}
