/*
 * Lists the titles of AMIDlet.searchResults, which must be set before construction, with the count
 * in the screen title. Selecting one opens LyricDetail in search mode with null lyrics, so the
 * lyrics are downloaded there.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SearchResults extends List implements CommandListener {
    private final AMIDlet app;

    public SearchResults(AMIDlet app) {
        super(AMIDlet.searchResults.size() + " lyrics found", List.IMPLICIT);
        this.app = app;
        for(int idx = 0; idx < AMIDlet.searchResults.size(); idx++) {
            this.append(((Song)AMIDlet.searchResults.elementAt(idx)).title, null);
        }
        if(AMIDlet.searchResults.size() > 0) {
            this.addCommand(showLyricCommand);
            this.addCommand(backCommand);
        } else {
            this.addCommand(backCommand);
        }
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if(c == backCommand) {
            app.display.setCurrent(new SearchForm(app));
        } else {
            app.display.setCurrent(new LyricDetail(app,
                    (Song) AMIDlet.searchResults.elementAt(this.getSelectedIndex()), null, LyricDetail.MODE_SEARCH));
        }
    }

    private Command showLyricCommand = new Command("Show lyric", Command.OK, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);
}
