/*
 * Draws the start screen: a white fill, the background image, the centered logo and the
 * application name under it. Each command replaces the display with a newly built screen (search
 * form, saved list or about form) or ends the application.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainMenu extends Canvas implements CommandListener {
    private final AMIDlet app;

    public MainMenu(AMIDlet app) {
        this.app = app;
        this.addCommand(searchCommand);
        this.addCommand(myLyricsCommand);
        this.addCommand(aboutCommand);
        this.addCommand(exitCommand);
        this.setCommandListener(this);
    }

    public void paint(Graphics g) {
        // clear background
        g.setColor(0x00FFFFFF);
        g.fillRect(0,0,this.getWidth(),this.getHeight());
        // draw background image
        g.drawImage(AMIDlet.backgroundImage, 0,0, Graphics.TOP | Graphics.LEFT);
        // draw logo
        g.drawImage(AMIDlet.logoImage,this.getWidth()/2,0,Graphics.TOP | Graphics.HCENTER);
        // draw text information
        g.setColor(0x00000000);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        // The name is drawn 5 pixels below the logo's height, so it sits under the logo whatever
        // its size; logoImage must be loaded before the first paint.
        g.drawString("LyricTracker",
                this.getWidth()/2,
                AMIDlet.logoImage.getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
    }

    public void commandAction(Command c, Displayable d) {
        if(c == exitCommand) {
            app.exitApp();
        } else if(c == myLyricsCommand) {
            app.display.setCurrent(new SavedLyricsList(app));
        } else if(c == aboutCommand) {
            app.display.setCurrent(new AboutForm(app));
        } else if(c == searchCommand) {
            app.display.setCurrent(new SearchForm(app));
        }
    }

    /**
     * ITEM commands with priorities 1 to 3 fix their menu order; Exit uses the EXIT type, so the
     * device can place it apart.
     */
    private Command searchCommand = new Command("Search", Command.ITEM, 1);
    private Command myLyricsCommand = new Command("My Lyrics", Command.ITEM, 2);
    private Command aboutCommand = new Command("About", Command.ITEM, 3);
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
}
