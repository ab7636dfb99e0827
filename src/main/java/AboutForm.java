/*
 * Shows a fixed text screen with the application name, version and contact lines, and its one Back
 * command returns to a fresh main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class AboutForm extends Form implements CommandListener {
    private final AMIDlet app;

    public AboutForm(AMIDlet app) {
        super("About");
        this.app = app;
        this.append(new StringItem(null, "LyricTracker\nVersion 1.2\n" +
                "\nInfo & Support info@lyricsoft.example\n" +
                "\nwww.lyricsoft.example"));
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    /**
     * Back is the only command added, so every command goes to the main menu.
     */
    public void commandAction(Command c, Displayable d) {
        app.display.setCurrent(new MainMenu(app));
    }

    private Command backCommand = new Command("Back", Command.BACK, 1);
}
