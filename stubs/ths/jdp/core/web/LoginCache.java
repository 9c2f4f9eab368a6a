/*
 * 替身（stand-in）：代替平台的登录服务 ths.jdp.core.web.LoginCache（平台自有，注册中心不提供）。
 * 不做登录，只返回当前请求的 HTTP 会话中属性 LOGIN_USER 保存的用户，没有则为 null。
 */
package ths.jdp.core.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import ths.jdp.core.model.LoginUserModel;

public class LoginCache {

    /** 会话中保存登录用户的属性名 */
    public static final String LOGIN_USER = "LOGIN_USER";

    public static LoginUserModel getLoginUser(HttpServletRequest request) {
        HttpSession session = request == null ? null : request.getSession(false);
        return session == null ? null : (LoginUserModel) session.getAttribute(LOGIN_USER);
    }

    /** 当前线程绑定的请求中的登录用户 */
    public static LoginUserModel getLoginUser() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return attributes == null ? null : getLoginUser(attributes.getRequest());
    }
}
