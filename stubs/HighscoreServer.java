/*
 * Stand-in for the game's high-score server (http://highscore.example/receiveHandy.php), which
 * can't be had here: a small HTTP server on this machine that speaks the game's protocol and
 * keeps players and scores in memory while it runs.
 *
 * Start:  java stubs/HighscoreServer.java [port [news text]]      (port 8080 if none)
 * and start the game with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class HighscoreServer {
    private final Map<String, String> nicknames = new HashMap<>(); // by player id
    private final List<String[]> scores = new ArrayList<>();        // player id, score
    private final String news;
    private int lastPid;

    private HighscoreServer(String news) {
        this.news = news;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("high-score stand-in on port " + server.getAddress().getPort());
    }

    /** Serves on localhost:port (0: any free port); news, where given, goes out with every answer. */
    public static HttpServer start(int port, String news) throws IOException {
        HighscoreServer game = new HighscoreServer(news);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/receiveHandy.php", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
            byte[] answer = game.answer(decode(body.substring(body.indexOf("c=") + 2))).getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            bytes.write(b);
        }
        return bytes.toByteArray();
    }

    /** The request as the phone sends it: hex, each printable Latin-1 character with its top bit flipped. */
    private static String decode(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            int code = Integer.parseInt(hex.substring(i, i + 2), 16);
            if ((code >= 0x20 && code < 0x7F) || code >= 0xA0) {
                code ^= 0x80;
            }
            text.append((char) code);
        }
        return text.toString();
    }

    /** Records, each a tag, its fields split by ';' and a tab at its end. */
    private synchronized String answer(String request) {
        Map<String, String> field = new HashMap<>();
        for (String pair : request.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                field.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        String nickname = field.getOrDefault("nick", "");
        if (nickname.isEmpty()) {
            return "FPlease choose a nickname in your profile first.\t";
        }
        StringBuilder answer = new StringBuilder();
        String pid = field.getOrDefault("pid", "");
        if (pid.isEmpty()) {
            pid = String.valueOf(++lastPid);
            answer.append('P').append(pid).append('\t');
        }
        nicknames.put(pid, nickname);
        // each part: ";:" the score and its 3 check digits
        for (String part : field.getOrDefault("score", "").split(";:")) {
            if (part.length() > 3) {
                scores.add(new String[] {pid, part.substring(0, part.length() - 3)});
            }
        }
        scores.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
        boolean ownMarked = false;
        for (int i = 0; i < scores.size() && i < 20; i++) {
            String[] row = scores.get(i);
            boolean own = !ownMarked && row[0].equals(pid);
            ownMarked |= own;
            answer.append('S').append(i + 1).append(';').append(row[1]).append(';').append(own ? 1 : 0).append(';')
                    .append(nicknames.get(row[0])).append(";\t");
        }
        if (news != null) {
            answer.append('N').append(1 + Math.abs(news.hashCode() % 1000)).append(';').append(news).append('\t');
        }
        return answer.toString();
    }
}
