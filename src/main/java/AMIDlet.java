/*
 * Starts the application, loads two images and the saved song list once, then hands control to the
 * main menu screen. Its static fields hold the state every screen shares: the last search artist
 * and title, the result limit, the latest search results and the saved songs. The saved songs live
 * in a record store as one record. saveLyrics writes it and loadSavedLyrics reads it back in the
 * same field order, so the two methods must change together. Each screen gets this instance to
 * reach display and exitApp.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class AMIDlet extends MIDlet {
    /**
     * Shared by loadSavedLyrics and saveLyrics; each opens it, uses it and sets it back to null
     * once it is closed.
     */
    private static RecordStore recordStore = null;

    public AMIDlet() {
        display = Display.getDisplay(this);
    }

    public final void startApp() {
        System.out.println("MIDlet started.");
        // startApp can run again after the MIDlet resumes from pause, so this flag keeps images,
        // saved songs and the menu from being loaded and shown a second time.
        if(!started) {
            // load images
            try {
                logoImage = Image.createImage("/corpris.png");
                backgroundImage = Image.createImage("/bg.png");
            } catch (IOException e) {
                // A missing image only prints a stack trace, and startup goes on with that field
                // left null.
                e.printStackTrace();
            }
            loadSavedLyrics();
            display.setCurrent(new MainMenu(this));
            started = true;
        }
    }

    public final void pauseApp () {
    }

    public final void destroyApp (boolean arg) {
    }

    /**
     * notifyDestroyed ends the MIDlet without calling destroyApp.
     */
    public final void exitApp() {
        notifyDestroyed ();
    }

    public Display display = null;
    private boolean started = false;

    public static Image logoImage;
    public static Image backgroundImage;

    public static String defaultArtist = null;
    public static String defaultTitle = null;
    /**
     * Upper bound on how many search results SearchThread keeps; SearchForm shows and updates it.
     */
    public static int maxResults = 10;

    /**
     * Vector of Song
     */
    public static Vector searchResults = null;

    /**
     * Vector of Song
     */
    public static Vector savedLyrics = new Vector();

    private static void loadSavedLyrics() {
        try {
            // Opened without create only to test whether the store exists. If it does not,
            // saveLyrics creates it and writes the current list, which is still empty at startup,
            // so the open below finds record 1.
            recordStore = RecordStore.openRecordStore("lyrictracker", false);
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            saveLyrics();
        }

        try {
            recordStore = RecordStore.openRecordStore("lyrictracker", false);
            byte[] data = recordStore.getRecord(1);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            DataInputStream dataInput = new DataInputStream(inputStream);

            // Clears the list before reading so that songs are not doubled.
            savedLyrics.removeAllElements();
            // Layout: one unsigned byte with the song count, 0 to 255, then for each song nine UTF
            // strings in the order below, the same order saveLyrics writes them.
            int songCount = dataInput.readUnsignedByte();
            for(int idx = 0; idx < songCount; idx++) {
                Song song = new Song();
                song.id = dataInput.readUTF();
                song.artist = dataInput.readUTF();
                song.title = dataInput.readUTF();
                song.album = dataInput.readUTF();
                song.year = dataInput.readUTF();
                song.views = dataInput.readUTF();
                song.composer = dataInput.readUTF();
                song.info = dataInput.readUTF();
                song.lyrics = dataInput.readUTF();
                savedLyrics.addElement(song);
            }
            dataInput.close();
            inputStream.close();
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (RecordStoreException e) {
            // if failed, do nothing
        } catch (IOException e) {
            // if failed, do nothing
        }
    }

    /**
     * Rewrites the whole list as a single record, id 1, which loadSavedLyrics reads: added to a new
     * store, else replaced in place, so the old list stays stored if the write fails. Returns false
     * if the list could not be stored.
     */
    public static boolean saveLyrics() {
        try {
            recordStore = RecordStore.openRecordStore("lyrictracker", true);
        } catch (RecordStoreException e) {
            return false;
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(outputStream);

            // The count takes one byte, which loadSavedLyrics reads back with readUnsignedByte.
            dataOutput.writeByte(savedLyrics.size());
            for(int idx = 0; idx < savedLyrics.size(); idx++) {
                Song song = (Song) savedLyrics.elementAt(idx);
                dataOutput.writeUTF(song.id);
                dataOutput.writeUTF(song.artist);
                dataOutput.writeUTF(song.title);
                dataOutput.writeUTF(song.album);
                dataOutput.writeUTF(song.year);
                dataOutput.writeUTF(song.views);
                dataOutput.writeUTF(song.composer);
                dataOutput.writeUTF(song.info);
                dataOutput.writeUTF(song.lyrics);
            }

            dataOutput.close();
            outputStream.close();
            if(recordStore.getNumRecords() == 0) {
                recordStore.addRecord(outputStream.toByteArray(), 0, outputStream.toByteArray().length);
            } else {
                recordStore.setRecord(1, outputStream.toByteArray(), 0, outputStream.toByteArray().length);
            }
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (IOException e) {
            return false;
        } catch (RecordStoreException e) {
            return false;
        }
        return true;
    }
}
