/*
 * Drives AMIDlet through the headless emulator, the way a phone would, and checks its screens from
 * outside. start empties the shared saved-lyrics vector, launches the MIDlet with an in-memory
 * record store and waits for the main menu. await polls the emulator's current Displayable until a
 * screen of the wanted class appears. fire reads a screen's private Command field by reflection
 * and calls the screen's own listener with it. LyricServerTest reuses these helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Starts AMIDlet in the headless emulator, as a phone would, and walks its screens.
 */
public class AMIDletTest {

    /**
     * Starts the MIDlet afresh with an empty record store and returns its first screen.
     */
    static Displayable start() throws Exception {
        // savedLyrics is static, so it outlives each launch in the same JVM; without this, songs
        // from an earlier test would show up in My Lyrics.
        AMIDlet.savedLyrics.removeAllElements();
        // The system class loader makes the statics the tests read, such as AMIDlet.logoImage,
        // belong to the very class the emulator runs.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "AMIDlet"});
        return await(MainMenu.class);
    }

    /**
     * Waits for the emulator's event thread to show a screen of the given class.
     */
    static Displayable await(Class screenClass) throws Exception {
        // Screens change on the emulator's event thread, so this polls up to 200 times at 50 ms,
        // about 10 seconds, before failing.
        for(int i = 0; i < 200; i++) {
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            // Until the MIDlet is registered, getMIDletAccess is null, and that counts as no
            // screen shown yet.
            Displayable current = access == null ? null : access.getDisplayAccess().getCurrent();
            if(screenClass.isInstance(current)) return current;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + screenClass.getName() + " shown");
    }

    /**
     * Fires the Command kept in the screen's private field, as the phone's menu does.
     */
    static void fire(Displayable screen, String commandField) throws Exception {
        ((CommandListener) screen).commandAction(command(screen, commandField), screen);
    }

    static Command command(Displayable screen, String commandField) throws Exception {
        // Reading the screen's own field passes the same Command instance the screen created, not
        // a lookalike.
        Field field = screen.getClass().getDeclaredField(commandField);
        field.setAccessible(true);
        return (Command) field.get(screen);
    }

    static Vector commands(Displayable screen) throws Exception {
        // getCommands isn't public on Displayable, so it is reached by reflection to see which
        // commands the screen currently carries.
        Method method = Displayable.class.getDeclaredMethod("getCommands");
        method.setAccessible(true);
        return (Vector) method.invoke(screen);
    }

    @Test
    public void startShowsMainMenuWithImages() throws Exception {
        start();
        assertNotNull(AMIDlet.logoImage);
        assertNotNull(AMIDlet.backgroundImage);
    }

    @Test
    public void resumeKeepsTheSetupDone() throws Exception {
        start();
        Object logo = AMIDlet.logoImage;
        // Pausing and then starting again calls startApp a second time; the same logo object
        // afterwards shows the images aren't loaded again.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(logo, AMIDlet.logoImage);
    }

    @Test
    public void aboutShowsVersionAndBackReturnsToMenu() throws Exception {
        fire(start(), "aboutCommand");
        AboutForm about = (AboutForm) await(AboutForm.class);
        String text = ((StringItem) about.get(0)).getText();
        assertTrue(text, text.indexOf("LyricTracker") != -1 && text.indexOf("Version 1.2") != -1);
        fire(about, "backCommand");
        await(MainMenu.class);
    }

    @Test
    public void emptyMyLyricsOffersOnlyBackToSearch() throws Exception {
        fire(start(), "myLyricsCommand");
        List list = (List) await(SavedLyricsList.class);
        assertEquals(0, list.size());
        // The empty list carries nothing but its back command, so show or delete can't be fired
        // with no entry there.
        assertEquals(1, commands(list).size());
        assertTrue(commands(list).contains(command(list, "backCommand")));
        fire(list, "backCommand");
        await(SearchForm.class);
    }

    @Test
    public void exitReturnsToLauncher() throws Exception {
        fire(start(), "exitCommand");
        // Exit hands control back to the emulator's launcher; this waits up to about 10 seconds
        // for that switch.
        for(int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); i++) {
            Thread.sleep(50);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
