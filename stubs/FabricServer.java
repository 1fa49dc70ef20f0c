/*
 * Stand-in for the company's fabric server, which can't be had here; the JDK's own HTTP server.
 * Run: java stubs/FabricServer.java PORT DATAFILE (for example 8642 stubs/fabrics.tsv).
 * It answers GET <base>/fabric?yblsh=...&lang=... (any path alike) on 127.0.0.1 with {"Code":...,"Result":...},
 * looking the (yblsh, lang) pair up in DATAFILE: one fabric a line, yblsh, lang and the Result as
 * JSON text, tab-separated. Found -> Code "0000" and that Result; not found -> Code "1001", Result "".
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class FabricServer {

    public static void main(String[] args) throws IOException {
        Map<String, String> results = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", 3);
            results.put(fields[0] + "\t" + fields[1], fields[2]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
            String result = results.get(query.get("yblsh") + "\t" + query.get("lang"));
            String body = result == null ? "{\"Code\":\"1001\",\"Result\":\"\"}"
                    : "{\"Code\":\"0000\",\"Result\":" + result + "}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }
}
