package ths.project.util;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.util.StreamUtils;

import com.sun.net.httpserver.HttpServer;

/**
 * 测试用的远程服务：127.0.0.1 随机端口，记录收到的请求（方法、原始查询串、Content-Type、请求体），
 * 按路径回答设定的状态码和 JSON，未设定的路径回答 404。
 */
class LocalHttpServer implements AutoCloseable {

    /** 收到的请求：{方法, 路径, 原始查询串, Content-Type, 请求体} */
    final List<String[]> got = new CopyOnWriteArrayList<>();
    /**
     * Maps a path to {status, JSON body, Location header or null}; the concurrent map is read by
     * the server's handler.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    LocalHttpServer() throws Exception {
        // Port 0 lets the OS choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The body is read before answering, so it is stored in the record for the request.
            String body = StreamUtils.copyToString(ex.getRequestBody(), StandardCharsets.UTF_8);
            // The request is recorded before the response is sent, so last() already shows it when
            // the client call returns.
            got.add(new String[]{ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body});
            Object[] a = answers.getOrDefault(ex.getRequestURI().getPath(), new Object[]{404, "", null});
            byte[] out = ((String) a[1]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            if (a[2] != null) {
                ex.getResponseHeaders().set("Location", (String) a[2]);
            }
            // For HttpServer, -1 means no response body, while 0 would mean chunked, so an empty
            // answer is sent with -1.
            ex.sendResponseHeaders((Integer) a[0], out.length == 0 ? -1 : out.length);
            // Closing the body stream completes the exchange.
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /** 路径 path 回答 status 和 json（location 不为空时带 Location 头） */
    LocalHttpServer answer(String path, int status, String json, String location) {
        answers.put(path, new Object[]{status, json, location});
        // Returns this so several answers can be chained.
        return this;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    String[] last() {
        // Throws if no request has been received yet.
        return got.get(got.size() - 1);
    }

    /** 解码 a=1&b=2 形式的查询串或表单体 */
    static Map<String, String> params(String encoded) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            // A repeated name keeps its last value; the insertion-ordered map keeps first-seen key
            // order.
            for (String pair : encoded.split("&")) {
                // The limit of 2 keeps any later '=' inside the value; a pair without '=' maps to
                // "".
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }

    @Override
    public void close() {
        // Stops with no delay for exchanges in progress.
        server.stop(0);
    }
}
