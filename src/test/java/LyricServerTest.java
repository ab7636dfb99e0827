/*
 * Runs the app's search, lyric, save and My Lyrics flows end to end against LyricServer, which is
 * started on a free port before each test and stopped after it. The http.proxyHost and
 * http.proxyPort properties route the emulator's HTTP there, so the app's own URLs stay as they
 * are. Helpers type into SearchForm's private text fields by reflection, fire its commands and
 * wait for the results list or the lyric detail. One test installs a record store manager whose
 * free space it controls, to make a save fail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import com.sun.net.httpserver.HttpServer;

/**
 * Search, lyric, save and My Lyrics, with the emulator's HTTP sent to the stand-in lyric server.
 */
public class LyricServerTest {
    /**
     * The lyric of Don't Wait Up as the server sends it, with each '|' in songs.txt turned into a
     * newline.
     */
    private static final String DONT_WAIT_UP = "Don't wait up, I'm out till dawn\n"
            + "Keep the porch light on\nI'll find my way back home";
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back from getAddress, so a server
        // already running on 8080 doesn't clash.
        server = LyricServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // Clearing the properties stops later tests from sending HTTP to a proxy port that is now
        // closed.
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void type(Displayable form, String fieldName, String text) throws Exception {
        // The field is looked up on SearchForm, so the form passed in has to be a SearchForm.
        Field field = SearchForm.class.getDeclaredField(fieldName);
        field.setAccessible(true);
        ((TextField) field.get(form)).setString(text);
    }

    private static List search(String artist, String title, String maxResults) throws Exception {
        // Opens the search form from a freshly started main menu.
        AMIDletTest.fire(AMIDletTest.start(), "searchCommand");
        return searchFrom(AMIDletTest.await(SearchForm.class), artist, title, maxResults);
    }

    private static List searchFrom(Displayable form, String artist, String title, String maxResults)
            throws Exception {
        type(form, "artistField", artist);
        type(form, "titleField", title);
        // An empty limit is typed as well; searchKeepsLimitAndLastQuery shows that an empty field
        // keeps the limit given before.
        type(form, "maxResultsField", maxResults);
        AMIDletTest.fire(form, "searchCommand");
        return (List) AMIDletTest.await(SearchResults.class);
    }

    private static String text(Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    /**
     * Waits for the fetched lyric, or the error, to replace the song details.
     */
    private static Form awaitLyric(Form detail) throws Exception {
        // Loops while the first item still starts with the wait notice, for about 10 seconds at
        // most. It returns the form either way, so a timeout shows up as a failed text assertion.
        for(int i = 0; i < 200 && text(detail).startsWith("Please wait"); i++) {
            Thread.sleep(50);
        }
        return detail;
    }

    private static Form showFirst(List results) throws Exception {
        // The show command acts on the selected entry, so the first result is selected before it
        // fires.
        results.setSelectedIndex(0, true);
        AMIDletTest.fire(results, "showLyricCommand");
        return awaitLyric((Form) AMIDletTest.await(LyricDetail.class));
    }

    @Test
    public void searchKeepsLimitAndLastQuery() throws Exception {
        // maxResults is static and may carry a limit from an earlier test, so it is reset to 10,
        // above the two matches.
        AMIDlet.maxResults = 10;
        // The server compares in lower case, so "paper LANTERNS" finds both Paper Lanterns songs,
        // in the order of songs.txt.
        List results = search("paper LANTERNS", "", "");
        assertEquals("2 lyrics found", results.getTitle());
        assertEquals("Harbour Lights", results.getString(0));
        assertEquals("Don't Wait Up", results.getString(1));

        AMIDletTest.fire(results, "backCommand");
        Displayable form = AMIDletTest.await(SearchForm.class);
        // Back returns to the form with the last query still typed: item 0 is the artist field,
        // item 1 the title field.
        assertEquals("paper LANTERNS", ((TextField) ((Form) form).get(0)).getString());
        assertEquals("", ((TextField) ((Form) form).get(1)).getString());
        // A limit of 1 cuts the two matches to one, and the next search with the limit left empty
        // still finds one.
        results = searchFrom(form, "paper", "", "1");
        assertEquals("1 lyrics found", results.getTitle());
        AMIDletTest.fire(results, "backCommand");
        results = searchFrom(AMIDletTest.await(SearchForm.class), "paper", "", "");
        assertEquals("1 lyrics found", results.getTitle());

        // &, + and an artist holding the word "title" reach the server and the list unchanged.
        AMIDletTest.fire(results, "backCommand");
        // Sent raw, '&' would split "reed" off as a parameter of its own and '+' would decode to a
        // space, and neither query would match.
        results = searchFrom(AMIDletTest.await(SearchForm.class), "untitled & reed", "salt + stone", "");
        assertEquals("1 lyrics found", results.getTitle());
        assertEquals("Salt + Stone", results.getString(0));
    }

    @Test
    public void showLyricFetchesItFromTheServer() throws Exception {
        List results = search("", "don't", "");
        Form detail = showFirst(results);
        assertEquals("Don't Wait Up", detail.getTitle());
        assertEquals(DONT_WAIT_UP, text(detail));

        // A server that takes the connection and never answers keeps the details on show.
        AMIDletTest.fire(detail, "backCommand");
        results = (List) AMIDletTest.await(SearchResults.class);
        // Stopping frees the port, so a plain ServerSocket can bind it; connections queue in its
        // backlog of 5 and get no reply.
        server.stop(0);
        try(ServerSocket silent = new ServerSocket(server.getAddress().getPort(), 5,
                InetAddress.getByName("127.0.0.1"))) {
            AMIDletTest.fire(results, "showLyricCommand");
            detail = (Form) AMIDletTest.await(LyricDetail.class);
            // While the request hangs, the form shows the wait notice above the song's artist and
            // title.
            assertEquals("Please wait, loading...\n\nSong details:\nArtist: The Paper Lanterns\n"
                    + "Title: Don't Wait Up\n", text(detail));
        }
        // Closing the socket at the end of the try block makes the pending request fail, and the
        // app puts its connection error in place of the details.
        assertEquals("Connection error: 0", text(awaitLyric(detail)));
    }

    @Test
    public void savedLyricIsReadBackAtTheNextStart() throws Exception {
        Form detail = showFirst(search("ada", "northern", ""));
        // A one-element array lets the anonymous manager read a value the test changes later;
        // MAX_VALUE keeps the store from ever looking full.
        final int[] spaceLeft = {Integer.MAX_VALUE};
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return spaceLeft[0];
            }
        });
        AMIDletTest.fire(detail, "saveCommand");
        assertEquals("Saved to My Lyrics!", ((Alert) AMIDletTest.await(Alert.class)).getString());
        AMIDletTest.fire(detail, "backCommand");
        AMIDletTest.fire(AMIDletTest.await(SearchResults.class), "backCommand");
        AMIDletTest.fire(AMIDletTest.await(SearchForm.class), "myLyricsCommand");
        assertEquals("Northern Line", ((List) AMIDletTest.await(SavedLyricsList.class)).getString(0));

        // Emptying the vector and initialising the MIDlet again shows that the song comes back
        // from the record store, not from memory.
        AMIDlet.savedLyrics.removeAllElements();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        AMIDletTest.await(MainMenu.class);
        assertEquals(1, AMIDlet.savedLyrics.size());
        Song song = (Song) AMIDlet.savedLyrics.elementAt(0);
        assertEquals("Northern Line", song.title);
        // What was stored is exactly the text shown in the detail form.
        assertEquals(text(detail), song.lyrics);
        assertTrue(song.lyrics.startsWith("Northern line at half past nine\n"));

        // A full store: the save is reported as failed and the song saved before stays stored.
        AMIDletTest.fire(AMIDletTest.await(MainMenu.class), "searchCommand");
        detail = showFirst(searchFrom(AMIDletTest.await(SearchForm.class), "", "don't", ""));
        // With no free space reported, the next record write fails.
        spaceLeft[0] = 0;
        AMIDletTest.fire(detail, "saveCommand");
        assertEquals("Could not save to My Lyrics!", ((Alert) AMIDletTest.await(Alert.class)).getString());
        assertEquals(1, AMIDlet.savedLyrics.size());
        AMIDlet.savedLyrics.removeAllElements();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        AMIDletTest.await(MainMenu.class);
        // After another restart the earlier song still loads, so the failed save left it in place.
        assertEquals("Northern Line", ((Song) AMIDlet.savedLyrics.elementAt(0)).title);
    }

    @Test
    public void myLyricsShowsStoredLyricAndDeletes() throws Exception {
        Displayable menu = AMIDletTest.start();
        Song song = new Song();
        song.id = "102";
        song.title = "Don't Wait Up";
        song.lyrics = "stored lyric";
        song.artist = song.album = song.year = song.views = song.composer = song.info = "";
        AMIDlet.savedLyrics.addElement(song);
        // Writes the song to the record store, which the check on record 1 below relies on.
        AMIDlet.saveLyrics();
        AMIDletTest.fire(menu, "myLyricsCommand");
        List list = (List) AMIDletTest.await(SavedLyricsList.class);
        list.setSelectedIndex(0, true);
        AMIDletTest.fire(list, "showLyricCommand");
        Form detail = (Form) AMIDletTest.await(LyricDetail.class);
        // A saved song shows its stored lyric as it is, not the server's lyric for the same title.
        assertEquals("stored lyric", text(detail));
        // The detail of a saved song carries only its back command, so it can't be saved again.
        assertEquals(1, AMIDletTest.commands(detail).size());

        AMIDletTest.fire(detail, "backCommand");
        list = (List) AMIDletTest.await(SavedLyricsList.class);
        list.setSelectedIndex(0, true);
        AMIDletTest.fire(list, "deleteCommand");
        assertEquals(0, list.size());
        assertEquals(0, AMIDlet.savedLyrics.size());
        // With false, opening doesn't create the store, so it must already exist from the save
        // above.
        RecordStore store = RecordStore.openRecordStore("lyrictracker", false);
        // The delete rewrites record 1 so that its first byte is 0.
        assertEquals(0, store.getRecord(1)[0]);
        store.closeRecordStore();
    }
}
