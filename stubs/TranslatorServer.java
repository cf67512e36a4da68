/*
 * Serves the translate call on a free loopback port and logs each call's form fields in requests.
 * Its reply is built from the text's code points rather than translated.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Yandex Translate API v1.5 JSON "translate" call (POST key, text, lang), which
 * can't be reached here. It serves on a loopback port and makes up its answer from the text:
 * into "zh" each Latin word becomes one ideograph and "." becomes "。"; into any other language
 * each ideograph becomes a short Latin syllable word and "。" a full stop. A missing key answers
 * 401 and a target that isn't a two-letter code 501, as the real service does.
 */
public class TranslatorServer {
    private static final String PATH = "/api/v1.5/tr.json/translate";
    private static final String CONSONANTS = "bdfgklmnprstvz";
    private static final String VOWELS = "aeiou";

    /**
     * The parameters of each call, in order.
     */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final HttpServer server;

    private TranslatorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public static TranslatorServer start() throws IOException {
        return new TranslatorServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String key = params.get("key");
        String lang = params.get("lang");
        String text = params.getOrDefault("text", "");
        requests.add(params);

        int code;
        String json;
        // Any non-empty key is accepted here, while the real service rejects keys it doesn't
        // recognise.
        if (key == null || key.isEmpty()) {
            code = 401;
            json = "{\"code\":401,\"message\":\"API key is invalid\"}";
        } else if (lang == null || !lang.matches("[a-z]{2}")) {
            code = 501;
            json = "{\"code\":501,\"message\":\"The specified translation direction is not supported\"}";
        } else {
            code = 200;
            String source = text.codePoints().anyMatch(Character::isIdeographic) ? "zh" : "en";
            String translated = lang.equals("zh") ? toIdeographs(text) : toSyllables(text);
            json = "{\"code\":200,\"lang\":\"" + source + "-" + lang + "\",\"text\":[\""
                    + translated.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]}";
        }

        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String toSyllables(String text) {
        StringBuilder sb = new StringBuilder();
        for (int cp : text.codePoints().toArray()) {
            if (cp == 0x3002) {
                sb.append('.');
            } else if (Character.isIdeographic(cp)) {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
                    sb.append(' ');
                }
                sb.append(CONSONANTS.charAt(cp % CONSONANTS.length()));
                sb.append(VOWELS.charAt(cp / CONSONANTS.length() % VOWELS.length()));
                if (cp % 3 == 0) {
                    sb.append(CONSONANTS.charAt(cp / 70 % CONSONANTS.length()));
                }
            } else {
                sb.appendCodePoint(cp);
            }
        }
        return sb.toString();
    }

    private static String toIdeographs(String text) {
        StringBuilder sb = new StringBuilder();
        StringBuilder word = new StringBuilder();
        for (int cp : (text + " ").codePoints().toArray()) {
            if (Character.isLetter(cp)) {
                word.appendCodePoint(cp);
                continue;
            }
            if (word.length() > 0) {
                sb.appendCodePoint(0x4E00 + Math.floorMod(word.toString().toLowerCase().hashCode(), 0x51C0));
                word.setLength(0);
            }
            if (cp == '.') {
                sb.append('。');
            } else if (cp != ' ') {
                sb.appendCodePoint(cp);
            }
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // A repeated field keeps only its last value, so several text fields give one
                // translation, where the real call returns one per text.
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
