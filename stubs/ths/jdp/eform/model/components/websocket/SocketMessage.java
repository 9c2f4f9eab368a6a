/*
 * 替身（stand-in）：代替平台类 ths.jdp.eform.model.components.websocket.SocketMessage（平台自有，注册中心不提供）。
 */
package ths.jdp.eform.model.components.websocket;

public class SocketMessage {

    private final String type;
    private final String message;

    public SocketMessage(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() { return type; }

    public String getMessage() { return message; }
}
