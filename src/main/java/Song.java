/**
 * One song as the server describes it. The lyrics are filled in once fetched.
 */
public class Song {
    public String id;
    public String artist;
    public String title;
    public String album;
    public String year;
    public String views;
    public String composer;
    public String info;
    public String lyrics;
}
