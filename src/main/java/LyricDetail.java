/*
 * Shows one song as a form in two modes, chosen by the lyric argument. With text, it shows that
 * text at once. With null, it shows the song's details and starts a background thread that
 * downloads the lyrics by song id and puts them in place of the details. The Song object is the
 * one from the list it came from, so when run() writes its lyrics, Save stores them. Back returns
 * to the saved list or to the search results, depending on mode, and any command stops the loading
 * thread.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class LyricDetail extends Form implements CommandListener, Runnable {
    private final AMIDlet app;
    /**
     * Values for mode: MODE_SAVED sends Back to the saved list and MODE_SEARCH to the search
     * results; any other value makes Back do nothing.
     */
    public static final int MODE_SAVED = 1;
    public static final int MODE_SEARCH = 2;
    /**
     * Loop flag for run(): set true before the thread starts, and set false by any command.
     */
    private boolean loading = false;
    private String lyricText = null;
    private Song song = null;
    private int mode = 0;

    public LyricDetail(AMIDlet app, Song song, String lyric, int mode) {
        super(song.title);
        this.app = app;
        this.song = song;
        this.mode = mode;
        if(lyric == null) {
            // show song details and loading indicator
            StringBuffer buffer = new StringBuffer();
            buffer.append("Please wait, loading...\n\n");
            buffer.append("Song details:\n");
            buffer.append("Artist: " + this.song.artist + "\n");
            buffer.append("Title: " + this.song.title + "\n");
            if(!"".equals(this.song.album)) {
                buffer.append("Album: " + this.song.album + "\n");
            }
            // A year of "" or "0" is treated as unknown and left out.
            if(!("".equals(this.song.year) || "0".equals(this.song.year))) {
                buffer.append("Year: " + this.song.year + "\n");
            }
            if(!"".equals(this.song.composer)) {
                buffer.append("Composer: " + this.song.composer + "\n");
            }
            this.append(new StringItem(null, buffer.toString()));

            this.addCommand(saveCommand);
            this.addCommand(backCommand);
            this.setCommandListener(this);

            // start loading
            loading = true;
            // lyric is null on this path, which makes run() fetch on its first pass.
            lyricText = lyric;
            (new Thread(this)).start();
        } else {
            // show lyric
            loading = false;
            this.append(new StringItem(null, lyric));
            this.addCommand(backCommand);
            this.setCommandListener(this);
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Clearing the flag stops run() at its next loop test; a fetch already under way still
        // finishes and fills the form.
        loading = false;
        if(c == backCommand) {
            if(mode == MODE_SAVED) {
                app.display.setCurrent(new SavedLyricsList(app));
            } else if(mode == MODE_SEARCH) {
                app.display.setCurrent(new SearchResults(app));
            }
        } else if(c == saveCommand) {
            // Stores this same Song object, so lyrics that run() has set are part of it. Saving
            // twice adds the song twice. If the store can't take it, it leaves the list again.
            AMIDlet.savedLyrics.addElement(song);
            boolean saved = AMIDlet.saveLyrics();
            if(!saved) AMIDlet.savedLyrics.removeElementAt(AMIDlet.savedLyrics.size() - 1);
            alert = new Alert(null, saved ? "Saved to My Lyrics!" : "Could not save to My Lyrics!",
                    null, null);
            // FOREVER keeps the alert until the user dismisses it; Display then returns to the
            // screen that was current before the alert, this form.
            alert.setTimeout(Alert.FOREVER);
            alert.setType(AlertType.WARNING);
            app.display.setCurrent(alert);
        }
    }

    public void run() {
        // loading routine
        while(loading) {
            long start = System.currentTimeMillis();
            // lyricText is null only until the first fetch, so the download happens once and later
            // passes only sleep.
            if(lyricText == null) {
                lyricText = fetchLyric(song.id);
                song.lyrics = lyricText;
                // Item 0 is the details text added in the constructor; the lyrics, or an error
                // message, replace it.
                this.set(0, new StringItem(null, lyricText));
            }
            long diff = System.currentTimeMillis() - start;
            // Each pass lasts at least one second: a fetch of 300 ms is followed by a 700 ms
            // sleep, so the loop idles this way until a command clears loading.
            if(diff < 1000) {
                // delay for a while
                try {
                    Thread.sleep(1000 - diff);
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Returns the response body as text only for HTTP 200. Any other status gives "Connection
     * error: " plus the code, and so does an IOException before the status is read, e.g.
     * "Connection error: 0".
     */
    private static String fetchLyric(String id) {
        HttpConnection connection = null;
        InputStream in = null;
        StringBuffer buffer = new StringBuffer();
        String requestString = "cln=lyrictracker&clv=3.1.1&act=detail&id=" + id;
        int code = 0;
        try {
            connection = (HttpConnection) Connector.open("http://lyrictracker.com/soap.php?" +
                    requestString);
            connection.setRequestMethod(HttpConnection.GET);
            // The status is read before the body; if the connection fails first, code stays 0.
            code = connection.getResponseCode();
            in = connection.openInputStream();
            int ch;
            while((ch = in.read()) != -1) {
               // Each byte becomes one char, so the text is read as single-byte characters.
               buffer.append((char)ch);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if( connection != null ) {
                try { connection.close(); } catch(IOException ex) {}
            }
            if( in != null ) {
                try { in.close(); } catch(IOException ex) {}
            }
         }
        String respond = "";
        if(code == HttpConnection.HTTP_OK) {
            respond = buffer.toString();
        } else {
            respond = "Connection error: " + code;
        }
        return respond;
    }

    private Command saveCommand = new Command("Save", Command.OK, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Alert alert = null;
}
