/*
 * Lists the saved songs by title in the same order as AMIDlet.savedLyrics, so a list index is also
 * an index into that vector. Selecting an entry opens it with its stored lyrics. Delete removes it
 * from both the list and the vector and rewrites the record store, and Back opens the search form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SavedLyricsList extends List implements CommandListener {
    private final AMIDlet app;

    public SavedLyricsList(AMIDlet app) {
        super("My Lyrics", List.IMPLICIT);
        this.app = app;
        for(int idx = 0; idx < AMIDlet.savedLyrics.size(); idx++) {
            this.append(((Song)AMIDlet.savedLyrics.elementAt(idx)).title, null);
        }
        updateCommands();
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if(c == backCommand) {
            app.display.setCurrent(new SearchForm(app));
        } else if(c == deleteCommand) {
            // The vector entry is removed first, while the list row still exists, so
            // getSelectedIndex returns the same index for both removals.
            AMIDlet.savedLyrics.removeElementAt(this.getSelectedIndex());
            this.delete(this.getSelectedIndex());
            AMIDlet.saveLyrics();
            // All commands are dropped and updateCommands adds back the right set, so once the
            // last song is deleted only Back is left.
            this.removeCommand(showLyricCommand);
            this.removeCommand(deleteCommand);
            this.removeCommand(backCommand);
            updateCommands();
        } else {
            // Covers Show lyric and the list's implicit select; passing the stored lyrics makes
            // LyricDetail show them without fetching.
            app.display.setCurrent(new LyricDetail(app,
                    (Song) AMIDlet.savedLyrics.elementAt(this.getSelectedIndex()),
                    ((Song) AMIDlet.savedLyrics.elementAt(this.getSelectedIndex())).lyrics,
                    LyricDetail.MODE_SAVED));
        }
    }

    private void updateCommands() {
        if(AMIDlet.savedLyrics.size() > 0) {
            this.addCommand(showLyricCommand);
            this.addCommand(deleteCommand);
            this.addCommand(backCommand);
        } else {
            this.addCommand(backCommand);
        }
    }

    private Command showLyricCommand = new Command("Show lyric", Command.OK, 1);
    private Command deleteCommand = new Command("Delete", Command.ITEM, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);
}
