/*
 * 替身（stand-in）：代替平台的 websocket 推送 ths.jdp.eform.service.components.websocket.WebSocketPool
 * （平台自有，注册中心不提供）。不连接任何客户端，只记录并打印每条要推送给该客户端的消息。
 */
package ths.jdp.eform.service.components.websocket;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.eform.model.components.websocket.SocketMessage;

public class WebSocketPool {

    private static final Logger logger = LoggerFactory.getLogger(WebSocketPool.class);

    /** 每个客户端收到的消息 */
    public static final Map<String, List<SocketMessage>> SENT = new ConcurrentHashMap<String, List<SocketMessage>>();

    public static void operateUserClient(String clientCode, SocketMessage message) {
        SENT.computeIfAbsent(clientCode, k -> new CopyOnWriteArrayList<SocketMessage>()).add(message);
        logger.info("推送消息到客户端[" + clientCode + "]：" + message.getType() + " " + message.getMessage());
    }
}
