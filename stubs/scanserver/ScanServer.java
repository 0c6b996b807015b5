// Stand-in for the desktop scan server that ScannerLocator finds: the real one drives scanner and
// printer devices, this one answers the same HTTP calls on port 2734 of a loopback address.
// Run: java stubs/scanserver/ScanServer.java ADDRESS NAME IMAGE PRINTFILE PRINTERNAME PRINTERCONFIG [ID,NAME,FEEDER,FLATBED ...]
//   GET /              the server's name as the first line
//   /capabilities      one line of JSON: server, rawPrint, rawPrintName, rawPrintConfig, scanners
//   POST /scanimage    {"scanner","source"}: the page (IMAGE as a data: URI) for a known scanner, else "fail"
//   POST /printraw     appends the body to PRINTFILE

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanServer {

    public static void main(String[] args) throws IOException {
        String name = args[1];
        Path image = Path.of(args[2]);
        Path printFile = Path.of(args[3]);

        List<String> scannerIds = new ArrayList<>();
        StringBuilder scanners = new StringBuilder();
        for (int i = 6; i < args.length; i++) {
            String[] s = args[i].split(",");
            scannerIds.add(s[0]);
            scanners.append(scanners.length() == 0 ? "" : ",")
                    .append("{\"name\":").append(quote(s[1])).append(",\"id\":").append(quote(s[0]))
                    .append(",\"hasFeeder\":").append(Boolean.parseBoolean(s[2]))
                    .append(",\"hasFlatbed\":").append(Boolean.parseBoolean(s[3])).append("}");
        }
        // rawPrint is always true here, whatever printer arguments are given.
        String capabilities = "{\"server\":" + quote(name) + ",\"rawPrint\":true,\"rawPrintName\":" + quote(args[4])
                + ",\"rawPrintConfig\":" + quote(args[5]) + ",\"scanners\":[" + scanners + "]}";

        HttpServer server = HttpServer.create(new InetSocketAddress(args[0], 2734), 0);
        server.createContext("/", ex -> reply(ex, name + "\n"));
        server.createContext("/capabilities", ex -> reply(ex, capabilities + "\n"));
        server.createContext("/scanimage", ex -> {
            Matcher m = Pattern.compile("\"scanner\"\\s*:\\s*\"([^\"]*)\"").matcher(body(ex));
            // Only the scanner id is read and the source is ignored, so every known scanner
            // returns the same IMAGE file; an unknown or missing id gives fail.
            if (m.find() && scannerIds.contains(m.group(1))) {
                String mime = URLConnection.guessContentTypeFromName(image.toString());
                reply(ex, "data:" + mime + ";base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(image)) + "\n");
            } else {
                reply(ex, "fail\n");
            }
        });
        server.createContext("/printraw", ex -> {
            // The job is appended to PRINTFILE as UTF-8 text rather than sent to a printer device,
            // and the reply is always ok.
            Files.writeString(printFile, body(ex), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            reply(ex, "ok\n");
        });
        server.start();
        System.out.println("ScanServer " + name + " listening on http://" + args[0] + ":2734");
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange ex, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
