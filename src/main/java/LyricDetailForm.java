/*
 * Shows one song's lyric on a form and lets the user save the song to the stored My Lyrics list.
 * When the constructor gets no text, it shows the song's details with a loading note, adds Save
 * and Back, and starts a thread whose run loop fetches the lyric over HTTP once, stores it on the
 * Song and puts it in place of the form's first item. When text is given, it is shown at once with
 * only Back. Any command clears the flag that keeps that loop alive, and Back rebuilds the screen
 * named by the origin code.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class LyricDetailForm extends Form implements CommandListener, Runnable {
  private final AMIDlet midlet;
  /**
   * Keeps run looping. It is set before the thread starts and cleared by any command.
   */
  private boolean running = false;
  /**
   * Null until the fetch fills it. run fetches only while it is null, so one request is made per
   * form.
   */
  private String lyricText = null;
  private Song entry = null;
  
  private Command saveCommand = new Command("Save", Command.OK, 1);
  private Command backCommand = new Command("Back", Command.BACK, 1);
  
  private Alert savedAlert = null;
  
  /**
   * MYLYRICS or SEARCH, and it picks the screen Back returns to. Any other value makes Back do
   * nothing.
   */
  private int origin = 0;
  
  public LyricDetailForm(AMIDlet midlet, Song song, String text, int origin) {
    super(song.title);
    this.midlet = midlet;
    this.entry = song;
    this.origin = origin;
    
    if(text == null) {
      StringBuffer sb = new StringBuffer();
      sb.append("Please wait, loading...\n\n");
      sb.append("Song details:\n");
      sb.append("Artist: " + entry.artist + "\n");
      sb.append("Title: " + entry.title + "\n");
      if(! "".equals(entry.album))
        sb.append("Album: " + entry.album + "\n");
      // Skips an empty year and a year of "0", so a Song with year "0" gets no Year line.
      if(! "".equals(entry.year) && ! "0".equals(entry.year))
        sb.append("Year: " + entry.year + "\n");
      if(! "".equals(entry.composer))
        sb.append("Composer: " + entry.composer + "\n");
      // This is item 0 of the form, which run later swaps out with set(0, ...).
      append(new StringItem(null, sb.toString()));
  
      addCommand(saveCommand);
      addCommand(backCommand);
      setCommandListener(this);
      
      // The flag must be true before the thread starts, or run would return without fetching.
      running = true;
      lyricText = text;
      new Thread(this).start();
    }
    else {
      running = false;
      append(new StringItem(null, text));
      addCommand(backCommand);
      setCommandListener(this);
    }
  }
  
  public final void commandAction(Command c, Displayable d) {
    // Save also stops the loop, but a fetch already under way still finishes and fills the form.
    running = false;
    if(c == backCommand) {
      if(origin == MYLYRICS) {
        Display.getDisplay(midlet).setCurrent(new MyLyricsList(midlet));
      }
      else if(origin == SEARCH) {
        Display.getDisplay(midlet).setCurrent(new SearchResultsList(midlet));
      }
    }
    else if(c == saveCommand) {
      // Each Save appends the same entry object again, so saving twice stores it twice. If the
      // store can't take it, it leaves the list again.
      AMIDlet.savedLyrics.addElement(entry);
      boolean saved = AMIDlet.saveLyrics();
      if(!saved) AMIDlet.savedLyrics.removeElementAt(AMIDlet.savedLyrics.size() - 1);
      savedAlert = new Alert(null, saved ? "Saved to My Lyrics!" : "Could not save to My Lyrics!",
          null, null);
      // With FOREVER the alert stays until the user dismisses it, and the display then goes back
      // to this form.
      savedAlert.setTimeout(Alert.FOREVER);
      savedAlert.setType(AlertType.WARNING);
      midlet.display.setCurrent(savedAlert);
    }
  }
  
  /**
   * The first pass fetches the lyric, writes it into the Song so a later save keeps it, and shows
   * it. Later passes only sleep until running is cleared. Pass time is taken off the sleep, e.g. a
   * 300 ms pass sleeps 700 ms, and a pass over 1000 ms does not sleep.
   */
  public final void run() {
    while(running) {
      long t0 = System.currentTimeMillis();
      if(lyricText == null) {
        lyricText = fetchLyric(entry.id);
        entry.lyrics = lyricText;
        set(0, new StringItem(null, lyricText));
      }
      long t = System.currentTimeMillis() - t0;
      if(t < 1000) {
        try { Thread.sleep(1000 - t); } catch(InterruptedException ie) {}
      }
    }
  }
  
  /**
   * Sends a GET with the id in the query string and reads the body byte by byte, each byte
   * becoming one char. If the response code can't be read it stays 0, and any status but HTTP_OK
   * gives "Connection error: " plus the code, e.g. "Connection error: 404" or "Connection error:
   * 0".
   */
  private static String fetchLyric(String id) {
    HttpConnection httpConnection = null;
    InputStream inputStream = null;
    
    StringBuffer stringBuffer = new StringBuffer();
    String content = "cln=lyrictracker&clv=3.1.1&act=detail&id=" + id;
    
    int responseCode = 0; 
    
    try {
      httpConnection = (HttpConnection)Connector.open("http://lyrictracker.com/soap.php?" + content);
      httpConnection.setRequestMethod(HttpConnection.GET);
      
      try {
        responseCode = httpConnection.getResponseCode();
      }
      catch(IOException ioException) {
        ioException.printStackTrace();
      }
      
      inputStream = httpConnection.openInputStream();
      int b;
      while((b = inputStream.read()) != -1) {
        stringBuffer.append((char)b);
      }
    }
    catch(IOException ioException) {
      ioException.printStackTrace();
    }
    finally {
      if(httpConnection != null) {
        try { httpConnection.close(); } catch(IOException ioException) { }
      }
      if(inputStream != null) {
        try { inputStream.close(); } catch(IOException ioException) { }
      }
    }
    
    if(responseCode != HttpConnection.HTTP_OK) {
      return "Connection error: " + responseCode;
    }
    return stringBuffer.toString();
  }
  
  /**
   * Origin codes passed to the constructor and checked by Back.
   */
  public static final int MYLYRICS = 1;
  public static final int SEARCH = 2;
}
