/*
 * Runs the two task thread classes against a simple target whose method records what it received
 * and returns a result map. Each item map carries the method name to call, a client code and a
 * `_key`. The log thread only runs the method. The socket thread also marks `_key` as "on" in the
 * servlet context and pushes the result, or an error message, to `WebSocketPool.SENT` under the
 * client code.
 */
package ths.project.datacenter.thread;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

import ths.jdp.eform.model.components.websocket.SocketMessage;
import ths.jdp.eform.service.components.websocket.WebSocketPool;

public class ThsDcTaskThreadTest {

    /** 被线程调用的目标 */
    public static class Task {
        /**
         * Records each item's "n", so the test can tell how many times work was actually called.
         */
        final List<Object> seen = new java.util.ArrayList<>();

        public Map<String, Object> work(Map<String, Object> item) {
            seen.add(item.get("n"));
            Map<String, Object> r = new HashMap<>();
            // `_code` "1" is the value the socket test later reads back from the pushed JSON.
            r.put("_code", "1");
            r.put("n", item.get("n"));
            return r;
        }
    }

    private static Map<String, Object> item(String method, String client) {
        Map<String, Object> item = new HashMap<>();
        item.put("_methodName", method);
        item.put("_clientCode", client);
        // `_key` is "job-" plus the client code; the socket test reads that context attribute.
        item.put("_key", "job-" + client);
        item.put("n", 7);
        return item;
    }

    @Test
    public void logThreadRunsNamedMethodAndLogsBadNames() throws Exception {
        Task t = new Task();
        // The first thread is started and joined, so its call has finished before seen is checked.
        Thread th = new ThsDcTaskLogThread(t, item("work", "c0"));
        th.start();
        th.join();
        // run() is called directly here; a null or unknown method name must not reach work, so
        // seen keeps exactly one entry, the 7.
        new ThsDcTaskLogThread(t, item(null, "c0")).run();
        new ThsDcTaskLogThread(t, item("nope", "c0")).run();
        assertEquals(1, t.seen.size());
        assertEquals(7, t.seen.get(0));
    }

    @Test
    public void socketThreadPushesResultAndSetsKey() throws Exception {
        MockServletContext ctx = new MockServletContext();
        Thread th = new ThsDcTaskSocketThread(ctx, new Task(), item("work", "task-c1"));
        th.start();
        th.join();
        // The context attribute named by `_key` is set to "on" once the task finishes.
        assertEquals("on", ctx.getAttribute("job-task-c1"));
        // Messages are collected per client code; the first message for task-c1 is the work result
        // serialized as JSON.
        SocketMessage msg = WebSocketPool.SENT.get("task-c1").get(0);
        assertEquals("message", msg.getType());
        JSONObject json = JSONObject.fromObject(msg.getMessage());
        assertEquals("1", json.getString("_code"));
        assertEquals(7, json.getInt("n"));

        // With no method name, the key is still set and the pushed message carries `_code` "0" and
        // the parameter error text.
        th = new ThsDcTaskSocketThread(ctx, new Task(), item(null, "task-c2"));
        th.start();
        th.join();
        assertEquals("on", ctx.getAttribute("job-task-c2"));
        json = JSONObject.fromObject(WebSocketPool.SENT.get("task-c2").get(0).getMessage());
        assertEquals("0", json.getString("_code"));
        assertEquals("参数异常，未检出执行方法！", json.getString("_msg"));
    }
}
