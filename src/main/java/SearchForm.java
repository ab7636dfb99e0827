/*
 * Collects artist, title and a result limit, then starts a SearchThread with them; that thread
 * shows the results through showResults. The entered values are stored in AMIDlet's static fields,
 * so each new search form opens filled with the last search.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form implements CommandListener {
    private final AMIDlet app;

    public SearchForm(AMIDlet app) {
        super("Search lyric");
        this.app = app;
        this.artistField = new TextField("Artist:", AMIDlet.defaultArtist, 30, TextField.ANY);
        this.titleField = new TextField("Title:", AMIDlet.defaultTitle, 30, TextField.ANY);
        // The field takes a whole number of at most two characters.
        this.maxResultsField = new TextField("Max results:",
                String.valueOf(AMIDlet.maxResults), 2, TextField.NUMERIC);
        this.append(this.artistField);
        this.append(this.titleField);
        this.append(this.maxResultsField);

        this.addCommand(searchCommand);
        this.addCommand(myLyricsCommand);
        this.addCommand(exitCommand);
        this.setCommandListener(this);
    }

    /**
     * Called from SearchThread once AMIDlet.searchResults is filled.
     */
    public void showResults() {
        app.display.setCurrent(new SearchResults(app));
    }

    public void commandAction(Command c, Displayable d) {
        if(c == searchCommand) {
            AMIDlet.defaultArtist = this.artistField.getString().trim();
            AMIDlet.defaultTitle = this.titleField.getString().trim();
            try {
                // An empty or unparsable entry throws NumberFormatException and leaves maxResults
                // unchanged; for example, clearing the field on first use keeps 10.
                AMIDlet.maxResults = Integer.parseInt(this.maxResultsField.getString().trim());
            } catch (NumberFormatException e) {
                // keep the previous limit
            }
            // The notice goes in at index 0, above the fields, while the thread runs; the thread
            // later replaces the whole screen.
            this.insert(0, new StringItem(null, "Please wait, loading..."));
            (new SearchThread(this, artistField.getString().trim(),
                    titleField.getString().trim())).start();
        } else if(c == exitCommand) {
            app.exitApp();
        } else if(c == myLyricsCommand) {
            app.display.setCurrent(new SavedLyricsList(app));
        }
    }

    private TextField artistField;
    private TextField titleField;
    private TextField maxResultsField;
    private Command searchCommand = new Command("Search", Command.ITEM, 1);
    private Command myLyricsCommand = new Command("My Lyrics", Command.ITEM, 2);
    private Command exitCommand = new Command("Exit", Command.EXIT, 2);
}
