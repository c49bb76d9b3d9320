/*
 * Builds MicroEmulator's default device on the JVM, so tests can create canvases, images and
 * alerts. start sets the device up once per run and gives the calling thread a MIDlet context on
 * every call. newGame uses start to build a GameCanvas whose loop never runs.
 */
import java.io.InputStream;
import java.util.ArrayList;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// MicroEmulator's default device without a window, as org.microemu.app.Headless sets it up.
final class Emulator
{
    /**
     * Shared by every test in the JVM, so the device is built only once.
     */
    private static boolean started;

    static synchronized void start()
    {
        if (!started)
        {
            EmulatorContext context = new EmulatorContext()
            {
                private final DisplayComponent displayComponent = new NoUiDisplayComponent();
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return displayComponent; }
                public InputMethod getDeviceInputMethod() { return inputMethod; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fontManager; }
                // Resources load from the test class path, which is where the pack and images come
                // from.
                public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            new Common(context).initParams(new ArrayList(), new DeviceEntry("Default device", null,
                    DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            started = true;
        }
        // Set on every call, outside the once-only block, because the context belongs to the
        // thread and a test may run on a new one.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
    }

    // a new village whose loop thread stops at once, so that a test drives the ticks itself
    static GameCanvas newGame()
    {
        start();
        // With instance null the GameCanvas loop's while test fails on entry, so its thread exits
        // without ticking and the test calls tick itself.
        ARPGMIDlet.instance = null;
        return new GameCanvas();
    }
}
