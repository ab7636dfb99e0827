/*
 * Runs one search off the user interface thread. It posts the artist and title as a form-encoded
 * request and keeps each response line that contains "result id". It then pulls the quoted fields
 * of each line into a Song and stores up to maxResults of them in AMIDlet.searchResults. Last, it
 * calls the form's showResults, which replaces the screen with the result list. A network error
 * gives an empty vector, so the result screen still appears, showing 0 lyrics found.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class SearchThread extends Thread {
    private SearchForm form;
    private String artist;
    private String title;

    public SearchThread(SearchForm form, String artist, String title) {
        this.form = form;
        this.artist = artist;
        this.title = title;
    }

    public void run() {
        Vector respondResults = queryLyrics(artist, title);
        System.out.println("fetched " +
                respondResults.size() +
                "results");
        // searchResults is filled before showResults is called, the order SearchResults needs to
        // read it.
        AMIDlet.searchResults = new Vector();
        // Both limits apply: with 25 lines and maxResults 10, only the first 10 lines are parsed.
        for(int i = 0; i < respondResults.size() && i < AMIDlet.maxResults; i++) {
            // A line with an unclosed quote throws StringIndexOutOfBoundsException and is skipped;
            // a missing key only leaves that field null, and lyrics stay unset here.
            try {
                String result = (String) respondResults.elementAt(i);
                Song song = new Song();
                song.id = extractField(result, "id");
                song.artist = extractField(result, "artist");
                song.title = extractField(result, "title");
                song.album = extractField(result, "album");
                song.year = extractField(result, "year");
                song.views = extractField(result, "views");
                song.composer = extractField(result, "composer");
                song.info = extractField(result, "info");
                AMIDlet.searchResults.addElement(song);
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        form.showResults();
    }

    /**
     * Returns the text between the first two double quotes after the first occurrence of key and
     * '=', with every backslash removed. Returns null if key is absent. For example, key "id" in
     * result id="42" yields 42, and an empty pair "" yields "".
     */
    private static String extractField(String src, String key) {
        int idx = src.indexOf(key + "=");
        if(idx == -1) return null;
        while(src.charAt(idx++) != '"');
        int firstQ = idx;
        while(src.charAt(idx++) != '"');
        // The second loop also steps one past the closing quote; backing up makes idx that quote's
        // own index, which is the exclusive end for substring and equals firstQ when the quotes
        // are adjacent.
        idx--;
        if(firstQ == idx) {
            return "";
        } else {
            String rawData = src.substring(firstQ,idx);
            // filter \ characters
            StringBuffer result = new StringBuffer();
            for(int i = 0; i < rawData.length(); i++) {
                if(rawData.charAt(i) != '\\') result.append(rawData.charAt(i));
            }
            return result.toString();
        }
    }

    /**
     * Form-encodes value: letters and digits stay, a space becomes '+', and every other byte
     * becomes %XX. For example, "a & b" gives a+%26+b.
     */
    private static String encode(String value) {
        byte[] bytes = value.getBytes();
        StringBuffer result = new StringBuffer();
        for(int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so the shift and mask below
            // pick the right hex digits; '&' is 38, giving 2 and 6, so %26.
            int b = bytes[i] & 0xFF;
            if((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                result.append((char) b);
            } else if(b == ' ') {
                result.append('+');
            } else {
                result.append('%').append("0123456789ABCDEF".charAt(b >> 4))
                        .append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return result.toString();
    }

    private static Vector queryLyrics(String artist, String title) {
        Vector vResults = new Vector();
        HttpConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        StringBuffer buffer = new StringBuffer();
        // Only the artist and title values come from the user and are encoded; the other
        // parameters are fixed text.
        String requestString = "cln=lyrictracker&clv=3.1.1&act=query" +
                "&ar=" + encode(artist) + "&ti=" + encode(title) + "&and=1";
        try {
            System.out.print("Connecting..." + "(" + requestString + ")");
            connection = (HttpConnection) Connector.open("http://lyrictracker.com/soap.php");
            connection.setRequestMethod(HttpConnection.POST);
            // set request property
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Connection", "close");
            byte[] body = requestString.getBytes();
            // Content-Length is the byte length of the body that is written next.
            connection.setRequestProperty("Content-Length", "" + body.length);
            // open output stream and write request string
            out = connection.openOutputStream();
            out.write(body);
            System.out.print("Connected...");
            // Reading the status completes the request and waits for the reply; its value is not
            // checked, so the body is read whatever the status.
            connection.getResponseCode();
            in = connection.openInputStream();
            System.out.print("Incoming...");
            int ch;
            while((ch = in.read()) != -1) {
               // The body is split on newlines; each line is trimmed, which also drops a carriage
               // return before the newline, and is kept only if it contains "result id".
               if(ch == '\n') {
                   String record = buffer.toString().trim();
                   if(record.indexOf("result id") != -1) vResults.addElement(record);
                   buffer = new StringBuffer();
               } else {
                   buffer.append((char)ch);
               }
            }
            System.out.println("data fetched");
        } catch (IOException e) {
            // network problem!
            e.printStackTrace();
        } finally {
            if( connection != null ) {
                try { connection.close(); } catch(IOException ex) {}
            }
            if( in != null ) {
                try { in.close(); } catch(IOException ex) {}
            }
            if( out != null ) {
                try { out.close(); } catch(IOException ex) {}
            }
        }
        return vResults;
    }
}
