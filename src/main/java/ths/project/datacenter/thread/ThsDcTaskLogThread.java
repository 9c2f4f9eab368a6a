/*
 * Runs a method chosen by name from the item map against the given target object on its own
 * thread, passes the same map as the only argument, and logs the result. The method is looked up
 * with getDeclaredMethod on the target's runtime class. It must be declared there with a single
 * Map parameter, and inherited methods are not found.
 */
package ths.project.datacenter.thread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.project.util.StringUtil;

/**
 * 异步执行方法-LOG
 */
public class ThsDcTaskLogThread extends Thread {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    private Map<String, Object> item;
    private Object clazz;

    public ThsDcTaskLogThread(Object clazz, Map<String, Object> item) {
        this.item = item;
        this.clazz = clazz;
    }

    public void run() {
        // Every reflective failure, and a missing method name, is only logged; nothing is thrown
        // out of run.
        if (!StringUtil.isEmpty(item.get("_methodName"))) {
            try {
                Method method = clazz.getClass().getDeclaredMethod(String.valueOf(item.get("_methodName")), Map.class);
                log.info("线程[ThsDcTaskLogThread.run]执行结果：" + method.invoke(clazz, item));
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
                log.error("参数异常，未检出执行方法！");
            }
        }
    }
}
