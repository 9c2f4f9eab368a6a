/*
 * Runs a method named in the item map on the target object in its own thread, then sends the
 * result map as JSON over a WebSocket to the client named by "_clientCode". The method must be
 * declared on the target's runtime class with a single Map parameter, and it receives the item map
 * itself. After the call, a ServletContext attribute named by "_key" is set to "on" whether or not
 * the call succeeded. Other code that shares the context can read this attribute.
 */
package ths.project.datacenter.thread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.eform.model.components.websocket.SocketMessage;
import ths.jdp.eform.service.components.websocket.WebSocketPool;
import ths.project.util.StringUtil;

/**
 * 异步执行方法-SOCKET
 */
public class ThsDcTaskSocketThread extends Thread {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    private Map<String, Object> item;
    private ServletContext context;
    private Object clazz;

    public ThsDcTaskSocketThread(ServletContext context, Object clazz, Map<String, Object> item) {
        this.context = context;
        this.item = item;
        this.clazz = clazz;
    }

    public void run() {
        // The default reply is {_code: "0"}. It is what gets sent when lookup or invocation fails,
        // since only a successful call replaces it.
        Map<String, Object> rdata = new HashMap<String, Object>();
        rdata.put("_code", "0");
        if (!StringUtil.isEmpty(item.get("_methodName"))) {
            try {
                Method method = clazz.getClass().getDeclaredMethod(String.valueOf(item.get("_methodName")), Map.class);
                // The invoked method must return a Map, and that map is sent as is in place of the
                // default.
                rdata = (Map<String, Object>) method.invoke(clazz, item);
                log.info("线程[ThsDcTaskSocketThread.run]执行结果：" + rdata);
            } catch (NoSuchMethodException e) {
                log.error("线程执行异常，异常原因【执行方法未找到】");
                log.error("Runnable-error【log】:" + e.getMessage());
                e.printStackTrace();
            } catch (SecurityException e) {
                log.error("线程执行异常，异常原因【权限被拒绝】");
                log.error("Runnable-error【log】:" + e.getMessage());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                log.error("线程执行异常，异常原因【没有访问权限】");
                log.error("Runnable-error【log】:" + e.getMessage());
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                log.error("线程执行异常，异常原因【执行invoke参数异常】");
                log.error("Runnable-error【log】:" + e.getMessage());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                log.error("线程执行异常，异常原因【接收被调用方法内部未被捕获的异常】");
                log.error("Runnable-error【log】:" + e.getTargetException());
                e.printStackTrace();
                log.error("Runnable-error【log】:" + e.getMessage());
            }
        } else {
            try {
                throw new Exception("参数异常，未检出执行方法！");
            } catch (Exception e1) {
                // A missing method name adds an "_msg" text to the default reply and keeps "_code"
                // at "0".
                rdata.put("_code", "0");
                rdata.put("_msg", "参数异常，未检出执行方法！");
            }
        }
        if (!StringUtil.isEmpty(item.get("_key"))) {
            context.setAttribute(String.valueOf(item.get("_key")), "on");
        }
        if (!StringUtil.isEmpty(item.get("_clientCode"))) {
            WebSocketPool.operateUserClient(String.valueOf(item.get("_clientCode")), new SocketMessage("message", JSONObject.fromObject(rdata).toString()));
        }
    }
}
