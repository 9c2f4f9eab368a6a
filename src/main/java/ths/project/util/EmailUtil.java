package ths.project.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 类功能描述：Email发送工具类，通过ApiHandler调用远程邮箱服务
 *  
 */
public class EmailUtil {

    /**
     * 功能方法描述：远程邮箱服务访问
     * @param emailServer 邮箱服务地址
     * @param receives 收件人
     * @param theme 邮件主题
     * @param content 邮件内容
     * @param ccReceives 抄送人
     * @param personal 用于显示别名
     * @return String 发送结果
     */
    public static String sendMailByServer(String emailServer, String receives, String theme, String content, String ccReceives, String personal) {
        ApiHandler api = new ApiHandler();
        Map<String, Object> params = new HashMap<String, Object>();
        // Null arguments go into the map as they are.
        params.put("receives",receives);
        params.put("theme", theme);
        params.put("content", content);
        params.put("ccReceives", ccReceives);
        params.put("personal", personal);
        // A slash is added only when the base lacks one, so a server base with or without a
        // trailing slash ends in exactly one slash before sendEmail. A null emailServer throws
        // NullPointerException here.
        return api.httpPost(emailServer + (emailServer.endsWith("/") ? "" : "/") + "sendEmail", params);
    }
    
    /**
     * 功能方法描述：远程邮箱服务访问
     * @param emailId 发件邮箱标识
     * @param emailServer 邮箱服务地址
     * @param receives 收件人
     * @param theme 邮件主题
     * @param content 邮件内容
     * @param ccReceives 抄送人
     * @param personal 用于显示别名
     * @return String 发送结果
     */
    public static String sendMailByServer(String emailId,String emailServer, String receives, String theme, String content, String ccReceives, String personal) {
        ApiHandler api = new ApiHandler();
        Map<String, Object> params = new HashMap<String, Object>();
        // This overload adds the emailId parameter; the other overload leaves that key out
        // entirely.
        params.put("emailId", emailId);
        params.put("receives",receives);
        params.put("theme", theme);
        params.put("content", content);
        params.put("ccReceives", ccReceives);
        params.put("personal", personal);
        return api.httpPost(emailServer + (emailServer.endsWith("/") ? "" : "/") + "sendEmail", params);
    }
}
