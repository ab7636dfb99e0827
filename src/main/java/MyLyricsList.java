/*
 * Lists the titles of the songs in AMIDlet.savedLyrics in the same order, so a row index is also
 * the vector index. Selecting a row opens its detail form with the stored lyric text. Delete drops
 * the song from both the list and the vector and rewrites the store, and Back opens a new search
 * form.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MyLyricsList extends List implements CommandListener {
  private final AMIDlet midlet;
  private int[] itemIndexes;
  
  private Command showLyricCommand = new Command("Show lyric", Command.OK, 1);
  private Command deleteCommand = new Command("Delete", Command.ITEM, 1);
  private Command backCommand = new Command("Back", Command.BACK, 1);
  
  public MyLyricsList(AMIDlet midlet) {
    super("My Lyrics", Choice.IMPLICIT);

    this.midlet = midlet;
    
    // One slot per saved song, filled with the index that append returns for each title.
    itemIndexes = new int[AMIDlet.savedLyrics.size()];
    
System.out.println("myLyrics size: " + AMIDlet.savedLyrics.size());
    
    for(int i = 0; i < AMIDlet.savedLyrics.size(); i++) {
      Song song = (Song)AMIDlet.savedLyrics.elementAt(i);
System.out.println("title: " + song.title);
      itemIndexes[i] = append(song.title, null);
    }
    
    updateCommands();
    
    setCommandListener(this);
  }
  
  public final void commandAction(Command c, Displayable d) {
    if(c == backCommand) {
      Display.getDisplay(midlet).setCurrent(new SearchForm(midlet));
    }
    else if(c == deleteCommand) {
      // Removes the entry from savedLyrics first, while the list selection still points at the same
      // row. It then deletes that row and rewrites the store.
      AMIDlet.savedLyrics.removeElementAt(getSelectedIndex());
      delete(getSelectedIndex());
      AMIDlet.saveLyrics();
      removeCommand(showLyricCommand);
      removeCommand(deleteCommand);
      removeCommand(backCommand);
      // All three commands are removed first so updateCommands can add them back to match the new
      // size. Once the last song is gone only Back comes back, so Delete and Show lyric can't run
      // on an empty list.
      updateCommands();
    }
    else {
      // Reached by Show lyric or by an implicit select. A saved song whose lyrics field is null
      // makes the detail form fetch the lyric again.
      Display.getDisplay(midlet).setCurrent(new LyricDetailForm(midlet, (Song)AMIDlet.savedLyrics.elementAt(getSelectedIndex()), ((Song)AMIDlet.savedLyrics.elementAt(getSelectedIndex())).lyrics, LyricDetailForm.MYLYRICS));
    }
  }
  
  private void updateCommands() {
    if(AMIDlet.savedLyrics.size() > 0) {
      addCommand(showLyricCommand);
      addCommand(deleteCommand);
      addCommand(backCommand);
    }
    else {
      addCommand(backCommand);
    }
  }
}
