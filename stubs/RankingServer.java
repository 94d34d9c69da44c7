/*
 * Stand-in for the game's ranking server, which is not part of this project: a small HTTP server
 * on this machine that keeps every record HttpRequest posts to it, per request code, and answers
 * each one with its rank among the records kept so far, as "rank/count".
 *   62077 (uploadRanking, "hon_ranking/<n>/<mode>/<seconds>/..."): fewer seconds rank higher.
 *   42020 (submitRecord, "<n>/<score>/..."): a higher score ranks higher.
 * Run: java stubs/RankingServer.java [port]   (port 8642 by default, bound to 127.0.0.1)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        Map<String, List<Long>> kept = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String code = exchange.getRequestURI().getPath().substring(1);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] fields = body.split("/");
            byte[] answer;
            int status = 200;
            try {
                boolean timed = code.equals("62077");
                if (!timed && !code.equals("42020")) {
                    throw new IllegalArgumentException("unknown code " + code);
                }
                long value = Long.parseLong(fields[timed ? 3 : 1]);
                int rank = 1;
                synchronized (kept) {
                    List<Long> records = kept.computeIfAbsent(code, c -> new ArrayList<>());
                    for (long other : records) {
                        if (timed ? other < value : other > value) {
                            rank++;
                        }
                    }
                    records.add(value);
                    answer = (rank + "/" + records.size()).getBytes(StandardCharsets.UTF_8);
                    System.out.println("kept " + code + " #" + records.size() + ": " + body + " -> rank " + rank);
                }
            } catch (RuntimeException e) {
                status = 400;
                answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("ranking stand-in listening on 127.0.0.1:" + port);
    }
}
