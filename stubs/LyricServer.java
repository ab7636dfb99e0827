/*
 * Stands in for the lyrictracker.com server, which can't be had here. It answers the two requests
 * that the app sends to /soap.php, from the song table in stubs/songs.txt:
 *   act=query   the songs whose artist and title each contain ar and ti, as result lines;
 *   act=detail  the lyric of song id, or 404 for an unknown id.
 * Start it from the project's root with: java stubs/LyricServer.java 8080
 * The emulator reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LyricServer {
    private static final String[] FIELDS = {"id", "artist", "title", "album", "year", "views", "composer", "info"};
    private static final int LYRIC = FIELDS.length;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /**
     * Serves stubs/songs.txt on the given port of this machine; 0 picks a free one.
     */
    public static HttpServer start(int port) throws IOException {
        List<String[]> songs = new ArrayList<>();
        for(String line : Files.readAllLines(Paths.get("stubs", "songs.txt"), StandardCharsets.UTF_8)) {
            if(!line.isEmpty() && !line.startsWith("#")) songs.add(line.split("\t", -1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/soap.php", exchange -> answer(exchange, songs));
        server.start();
        System.out.println("LyricServer on port " + server.getAddress().getPort());
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> songs) throws IOException {
        Map<String, String> params = new HashMap<>();
        read(params, exchange.getRequestURI().getRawQuery());
        try(InputStream in = exchange.getRequestBody()) {
            read(params, new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
        int status = 200;
        StringBuilder body = new StringBuilder();
        if("query".equals(params.get("act"))) {
            String artist = params.getOrDefault("ar", "").toLowerCase();
            String title = params.getOrDefault("ti", "").toLowerCase();
            for(String[] song : songs) {
                if(song[1].toLowerCase().contains(artist) && song[2].toLowerCase().contains(title)) {
                    body.append("<result");
                    for(int i = 0; i < FIELDS.length; i++) {
                        body.append(' ').append(FIELDS[i]).append("=\"")
                                .append(song[i].replace("'", "\\'")).append('"');
                    }
                    body.append("/>\n");
                }
            }
        } else {
            status = 404;
            for(String[] song : songs) {
                if(song[0].equals(params.get("id"))) {
                    status = 200;
                    body.append(song[LYRIC].replace('|', '\n'));
                }
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try(OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void read(Map<String, String> params, String form) {
        if(form == null) return;
        for(String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if(eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
            }
        }
    }
}
