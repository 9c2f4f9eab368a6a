/*
 * Covers the lifecycle of the static client that EsRestClientFactory shares. The tests check a
 * client built from configuration, init being ignored while a client exists, close forcing a
 * rebuild, an explicit scheme and host, and Basic credentials. Each test closes the factory before
 * starting and again in finally, because any other test using the node would otherwise inherit its
 * client.
 */
package ths.project.datacenter.es;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RestClient;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class EsRestClientFactoryTest {

    @BeforeClass
    public static void node() throws Exception {
        EsTestNode.start();
    }

    /**
     * Fetches the root endpoint body as a string, which is enough to tell which server answered.
     */
    private static String root(RestClient c) throws Exception {
        return EntityUtils.toString(c.performRequest(new Request("GET", "/")).getEntity());
    }

    /** 配置建客户端；已有客户端时再次 init 不换；close 后 getClient 重建；显式地址 */
    @Test
    public void clientFromSettingsAndHosts() throws Exception {
        EsRestClientFactory.close();
        try {
            RestClient first = EsRestClientFactory.getClient();
            // The configured settings reach the test node, recognised here by the version it
            // reports.
            assertTrue(root(first).contains("\"number\" : \"6.8.9\""));
            EsRestClientFactory.init("http", "127.0.0.1:1");
            // While a client exists, both init and getClient with a different host return the
            // existing instance instead of connecting anywhere new.
            assertSame(first, EsRestClientFactory.getClient("http", "127.0.0.1:1"));
            EsRestClientFactory.close();
            // After close, the explicit host builds a new client aimed at the test node,
            // recognised by its cluster name.
            RestClient second = EsRestClientFactory.getClient("http", "127.0.0.1:9201");
            assertNotSame(first, second);
            assertTrue(root(second).contains("\"cluster_name\" : \"es-test\""));
            EsRestClientFactory.close();
            // Closing again makes the no-argument getClient rebuild from configuration.
            assertTrue(root(EsRestClientFactory.getClient()).contains("6.8.9"));
        } finally {
            EsRestClientFactory.close();
        }
    }

    /** credential 为 "true" 时带上用户名密码（Basic） */
    @Test
    public void credentials() throws Exception {
        AtomicReference<String> auth = new AtomicReference<>();
        // Port 0 lets the system choose a free port. The stub records the Authorization header of
        // the latest request and always answers with an empty JSON object.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            auth.set(ex.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "{}".getBytes();
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        EsRestClientFactory.close();
        try {
            // The credential flag "true" makes the factory attach the user and password to every
            // request.
            EsRestClientFactory.init("http", "127.0.0.1:" + server.getAddress().getPort(), "true", "u", "p");
            assertEquals("{}", root(EsRestClientFactory.getClient()));
            // The expected value is the Basic-scheme header built from user u and password p.
            assertEquals("Basic dTpw", auth.get());
        } finally {
            EsRestClientFactory.close();
            // stop(0) shuts the stub down without waiting for open exchanges.
            server.stop(0);
        }
    }
}
