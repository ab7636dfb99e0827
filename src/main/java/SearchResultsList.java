/*
 * Shows the search hits in a list whose title counts them, e.g. "3 lyrics found". Choosing a hit
 * opens its detail form, and Back opens a new search form.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the titles in AMIDlet.searchResults. The constructor needs that vector set, which
 * SearchThread does before this screen is shown.
 */
public final class SearchResultsList extends List implements CommandListener {
  private final AMIDlet midlet;
  private int[] itemIndexes;
  
  private Command showLyricCommand = new Command("Show lyric", Command.OK, 1);
  private Command backCommand = new Command("Back", Command.BACK, 1);
  
  public SearchResultsList(AMIDlet midlet) {
    super(AMIDlet.searchResults.size() + " lyrics found", Choice.IMPLICIT);
    this.midlet = midlet;
    
    itemIndexes = new int[AMIDlet.searchResults.size()];
    
    for(int i = 0; i < AMIDlet.searchResults.size(); i++) {
      Song song = (Song)AMIDlet.searchResults.elementAt(i);
      itemIndexes[i] = append(song.title, null);
    }
    
    // Show lyric is offered only when there are hits, so an empty list has no row to open.
    if(AMIDlet.searchResults.size() > 0) {
      addCommand(showLyricCommand);
      addCommand(backCommand);
    }
    else {
      addCommand(backCommand);
    }
    
    setCommandListener(this);
  }
  
  public final void commandAction(Command c, Displayable d) {
    if(c == backCommand) {
      Display.getDisplay(midlet).setCurrent(new SearchForm(midlet));
    }
    else {
      // Passes null text so the detail form always fetches the lyric, and SEARCH so its Back
      // rebuilds this list from searchResults.
      Display.getDisplay(midlet).setCurrent(new LyricDetailForm(midlet, (Song)AMIDlet.searchResults.elementAt(getSelectedIndex()), null, LyricDetailForm.SEARCH));
    }
  }
}
