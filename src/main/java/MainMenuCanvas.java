/*
 * Draws the start screen and routes its four commands. Exit ends the app through the MIDlet, while
 * Search, My Lyrics and About each build a new screen and make it current. The canvas keeps no
 * state besides its MIDlet and commands, so every choice makes a fresh screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainMenuCanvas extends Canvas implements CommandListener {
  private final AMIDlet midlet;
  
  private Command searchCommand = new Command("Search", Command.ITEM, 1);
  private Command myLyricsCommand = new Command("My Lyrics", Command.ITEM, 2);
  private Command aboutCommand = new Command("About", Command.ITEM, 3);
  private Command exitCommand = new Command("Exit", Command.EXIT, 1);
  
  public MainMenuCanvas(AMIDlet midlet) {
    this.midlet = midlet;
    
    addCommand(searchCommand);
    addCommand(myLyricsCommand);
    addCommand(aboutCommand);
    addCommand(exitCommand);
    
    setCommandListener(this);
  }
  
  public final void paint(Graphics g) {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    // Both images come from AMIDlet.startApp. drawImage throws if either one failed to load and
    // stayed null.
    g.drawImage(AMIDlet.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    // The logo is centered horizontally at the top, over the background drawn from the top-left
    // corner.
    g.drawImage(AMIDlet.logoImage, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
    
    g.setColor(0x000000); //Black
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    // The name sits 5 pixels under the logo, so its height on screen follows the logo's height.
    g.drawString("LyricTracker", getWidth() / 2, AMIDlet.logoImage.getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
  }
  
  public final void commandAction(Command c, Displayable d) {
    if(c == exitCommand) {
      midlet.exitApp();
    }
    else if(c == myLyricsCommand) {
      midlet.display.setCurrent(new MyLyricsList(midlet));
    }
    else if(c == aboutCommand) {
      midlet.display.setCurrent(new AboutForm(midlet));
    }
    else if(c == searchCommand) {
      midlet.display.setCurrent(new SearchForm(midlet));
    }
  }
  
}
