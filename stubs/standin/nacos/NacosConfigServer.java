/*
 * 替身（stand-in）：代替 Nacos 配置中心服务端（注册中心不提供 Nacos 服务端模块）。
 * 只提供 nacos-client 1.4.8 的配置功能调用的 HTTP 接口（上下文 /nacos），配置存在内存中：
 *   GET  /nacos/v1/cs/configs           读取配置（dataId、group、tenant），不存在时 404
 *   POST /nacos/v1/cs/configs           发布配置（dataId、group、content，可放在查询串或表单中），返回 true
 *   POST /nacos/v1/cs/configs/listener  长轮询：表单 Listening-Configs 为「dataId^2group^2md5[^2tenant]^1」列表，
 *        按内容 MD5 答出有变化的配置；都没有变化时挂起，直到有配置发布或到 Long-Pulling-Timeout（减 500ms）
 * 只绑定 127.0.0.1，端口取第一个参数，默认 8848；只用 JDK，可直接运行：
 *   java stubs/standin/nacos/NacosConfigServer.java 8848
 */
package standin.nacos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NacosConfigServer {

    private static final String LINE = "\u0001";
    private static final String WORD = "\u0002";

    /** 「dataId WORD group WORD tenant」 -> 配置内容；发布时 notifyAll 唤醒挂起的长轮询 */
    private final Map<String, String> store = new HashMap<String, String>();
    private final HttpServer server;
    private final ExecutorService executor;
    private volatile boolean stopped;

    public NacosConfigServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "nacos-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/nacos/v1/cs/configs", this::configs);
        server.createContext("/nacos/v1/cs/configs/listener", this::listener);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        stopped = true;
        synchronized (store) {
            store.notifyAll();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        NacosConfigServer s = new NacosConfigServer(args.length > 0 ? Integer.parseInt(args[0]) : 8848);
        System.out.println("Nacos 配置中心替身已启动：http://127.0.0.1:" + s.getPort() + "/nacos");
    }

    private void configs(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String key = key(p.get("dataId"), p.get("group"), p.get("tenant"));
        if (!"/nacos/v1/cs/configs".equals(ex.getRequestURI().getPath())) {
            reply(ex, 404, "not found");
        } else if (p.get("dataId") == null || p.get("dataId").isEmpty()) {
            reply(ex, 400, "dataId is required");
        } else if ("GET".equals(ex.getRequestMethod())) {
            String content;
            synchronized (store) {
                content = store.get(key);
            }
            reply(ex, content == null ? 404 : 200, content == null ? "config data not exist" : content);
        } else if ("POST".equals(ex.getRequestMethod()) && p.get("content") != null) {
            synchronized (store) {
                store.put(key, p.get("content"));
                store.notifyAll();
            }
            System.out.println("[nacos-stub] 发布配置 dataId=" + p.get("dataId") + ", group=" + key.split(WORD)[1]);
            reply(ex, 200, "true");
        } else {
            reply(ex, 400, "unsupported request");
        }
    }

    private void listener(HttpExchange ex) throws IOException {
        String probe = params(ex).get("Listening-Configs");
        if (!"POST".equals(ex.getRequestMethod()) || probe == null) {
            reply(ex, 400, "Listening-Configs is required");
            return;
        }
        String timeoutHeader = ex.getRequestHeaders().getFirst("Long-Pulling-Timeout");
        long deadline = System.currentTimeMillis()
                + Math.max(0, (timeoutHeader == null ? 30000 : Long.parseLong(timeoutHeader)) - 500);
        boolean hangUp = !"true".equals(ex.getRequestHeaders().getFirst("Long-Pulling-Timeout-No-Hangup"));
        String changed;
        synchronized (store) {
            changed = changed(probe);
            long wait;
            while (hangUp && changed.isEmpty() && !stopped && (wait = deadline - System.currentTimeMillis()) > 0) {
                try {
                    store.wait(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                changed = changed(probe);
            }
        }
        reply(ex, 200, URLEncoder.encode(changed, "UTF-8"));
    }

    /** 客户端给出的 MD5 与存储内容的 MD5（不存在为空串）不同的配置，按 nacos-client 解析的格式列出 */
    private String changed(String probe) {
        StringBuilder sb = new StringBuilder();
        for (String line : probe.split(LINE)) {
            String[] f = line.split(WORD, -1);
            if (f.length < 3) {
                continue;
            }
            String tenant = f.length > 3 ? f[3] : "";
            String content = store.get(key(f[0], f[1], tenant));
            if (!md5(content).equals(f[2])) {
                sb.append(f[0]).append(WORD).append(f[1]);
                sb.append(tenant.isEmpty() ? "" : WORD + tenant).append(LINE);
            }
        }
        return sb.toString();
    }

    private static String key(String dataId, String group, String tenant) {
        return dataId + WORD + (group == null || group.trim().isEmpty() ? "DEFAULT_GROUP" : group.trim()) + WORD
                + (tenant == null ? "" : tenant);
    }

    private static String md5(String content) {
        if (content == null) {
            return "";
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 查询串与 application/x-www-form-urlencoded 表单中的参数 */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        parse(body.toString("UTF-8"), p);
        return p;
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String name = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(name, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
