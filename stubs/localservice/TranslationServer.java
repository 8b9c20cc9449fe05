package localservice;

import com.raltevo.trungviet.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the online translation and speech service: an HTTP server on 127.0.0.1 at a free
 * port. /translate?sl=&tl=&q= answers {"sentences":[{"trans":...},...]} a sentence each, with
 * {"src_translit":...} added for Japanese; /speech?q=&tl= answers a WAV tone as long as the text.
 */
public class TranslationServer {
    private final HttpServer server;

    private TranslationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/translate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                String text = query.get("q"), sourceLanguage = query.get("sl");
                StringBuilder sentences = new StringBuilder();
                for (String sentence : text.split("(?<=[.!?。])")) {
                    String trans = WordList.translate(sentence, sourceLanguage, query.get("tl"));
                    sentences.append(sentences.length() > 0 ? "," : "").append("{\"trans\":").append(JSONObject.quote(trans)).append('}');
                }
                if ("ja".equals(sourceLanguage)) {
                    sentences.append(",{\"src_translit\":").append(JSONObject.quote(WordList.reading(text))).append('}');
                }
                reply(exchange, "application/json; charset=UTF-8", ("{\"sentences\":[" + sentences + "]}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/speech", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                int samples = 800 * query.get("q").length();
                double pitch = "ja".equals(query.get("tl")) ? 660 : 440;
                ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
                wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                        .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                        .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
                for (int i = 0; i < samples; i++) {
                    wav.put((byte) (128 + 40 * Math.sin(2 * Math.PI * pitch * i / 8000)));
                }
                reply(exchange, "audio/wav", wav.array());
            }
        });
        server.start();
    }

    /** Starts a server and points AppConfig's translation and speech addresses at it. */
    public static TranslationServer start() throws IOException {
        TranslationServer service = new TranslationServer();
        String address = "http://127.0.0.1:" + service.server.getAddress().getPort();
        AppConfig.encryptedC = address + "/translate";
        AppConfig.encryptedF = address + "/speech?q=";
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
