/*
 * Prints startup diagnostics when Spring hands this bean the servlet context: a start message,
 * whether data authority is enabled, and the JVM and OS properties from getProperty. The two other
 * static methods each print one fixed multi-line picture to standard output. The class keeps no
 * state, and all output goes through System.out rather than a logger.
 */
package ths.project.datacenter.init;

import java.util.Properties;

import javax.servlet.ServletContext;

import org.springframework.stereotype.Repository;
import org.springframework.web.context.ServletContextAware;

import ths.project.datacenter.consts.StaticSession;

/**
 * Registers the class as a Spring bean; because it implements ServletContextAware, a web
 * application context calls setServletContext once while initializing it, and that call triggers
 * the output.
 */
@Repository
public class StartInit implements ServletContextAware {
    
    /**
     * 打印系统属性
     */
    public static void getProperty(){
        // System.getProperties returns the JVM's live property set; the six keys read below are
        // standard ones the JVM defines at startup, so each line normally shows a real value
        // rather than null.
        Properties props=System.getProperties();
        System.out.println("================****************================");
        System.out.println("Java的运行环境版本："+props.getProperty("java.version"));
        System.out.println("操作系统的名称："+props.getProperty("os.name"));
        System.out.println("操作系统的构架："+props.getProperty("os.arch"));
        System.out.println("操作系统的版本："+props.getProperty("os.version"));
        System.out.println("用户的账户名称："+props.getProperty("user.name"));
        System.out.println("用户的当前工作目录："+props.getProperty("user.dir"));
        System.out.println("================****************================");
    }

    /**
     * 图案
     */
    public static void tu(){
    	// One string literal holds the whole picture, its rows separated by \r\n so it prints as
    	// several lines in a single println call.
    	String s = "       \u25e2\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u25e3\u3000\u3000\u3000      \r\n\u3000\u3000\u3000\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u3000\u3000\u3000\u3000\u3000\u3000\u3000 \r\n\u3000\u3000\u3000\u2588\u2588\u3000\u3000\u3000\u25e5\u2588\u2588\u25e4\u3000\u3000\u3000\u2588\u2588\u3000\u3000\u3000\u3000\u3000\u3000\u3000 \r\n\u3000\u25e2\u2588\u2588\u2588\u3000\u3000\u3000\u3000\u25e5\u25e4\u3000\u3000\u3000\u3000\u2588\u2588\u25e3\u3000\u3000\u3000\u3000\u3000\u3000 \r\n\u3000\u258a\u258e\u2588\u2588\u25e3\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u25e2\u2588\u258a\u258a\u3000\u3000\u3000\u3000\u3000\u3000 \r\n\u3000\u258a\u258e\u2588\u2588\u25e4\u3000\u3000\u25cf\u3000\u3000\u25cf\u3000\u3000\u25e5\u2588\u258a\u258a\u3000\u3000\u3000\u3000\u3000 \r\n\u3000\u258a\u3000\u2588\u2588\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u2588\u258a\u258a\u3000\u3000\u3000\u3000\u3000\u3000 \r\n\u3000\u25e5\u2587\u2588\u2588\u3000\u258a\u3000\u3000\u3000\u3000\u3000\u3000\u258a\u3000\u2588\u2587\u25e4\u3000\u3000\u3000\u3000\u3000\u3000 \r\n\u3000\u3000\u3000\u2588\u2588\u3000\u25e5\u2586\u2584\u2584\u2584\u2584\u2586\u25e4\u3000\u2588\u258a\u3000\u3000\u3000\u25e2\u2587\u2587\u25e3 \r\n\u25e2\u2588\u2588\u25e5\u25e5\u2586\u2585\u2584\u2582\u2582\u2582\u2582\u2584\u2585\u2586\u2588\u2588\u2588\u25e3\u3000\u258a\u25e2\u3000\u2588 \r\n\u2588\u2573\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u2573\u2588\u3000\u25e5\u25e4\u25e2\u25e4 \r\n\u25e5\u2588\u25e3\u3000\u3000\u3000\u02d9\u3000\u3000\u3000\u3000\u3000\u02d9\u3000\u3000\u3000\u25e2\u2588\u25e4\u3000\u3000\u25e2\u25e4\u3000 \r\n\u3000\u3000\u258a\u3000   DataCenter\u3000\u3000\u3000 \u258a\u3000\u3000\u3000\u3000\u2588\u3000\u3000 \r\n\u3000\u3000\u258a\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u258a\u3000\u3000\u3000\u25e2\u25e4\u3000\u3000 \r\n\u3000\u3000\u258a\u3000\u3000\u3000\u3000\u3000\u3000\u2295\u3000\u3000\u3000\u3000\u3000\u3000\u2588\u2587\u2587\u2587\u25e4\u3000\u3000 \r\n\u3000\u25e2\u2588\u2587\u2586\u2586\u2586\u2585\u2585\u2585\u2585\u2586\u2586\u2586\u2587\u2588\u25e3\u3000\u3000\u3000\u3000\u3000\u3000 \r\n\u3000\u258a\u3000\u2582\u3000\u258a\u3000\u3000\u3000\u3000\u3000\u3000\u258a\u3000\u2582\u3000\u258a";
    	System.out.println(s);
    }
    
    
    /**
     * 鸡
     */
    public static void ji(){
    	// Same approach as tu: the picture is a single literal with \r\n row breaks, and its
    	// quotes and backslashes are escaped so they print literally.
    	String s = "\t  .=\"\"=.                        \r\n     / _  _ \\                         \r\n    |  d  b  |                        \r\n    \\   /\\   /             ,          \r\n   ,/'-=\\/=-'\\,    |\\   /\\/ \\/|   ,_  \r\n  / /        \\ \\   ; \\/`     '; , \\_',\r\n | /          \\ |   \\        /        \r\n \\/ \\        / \\/    '.    .'    /`.  \r\n     '.    .'          `~~` , /\\ `\"`  \r\n     _|`~~`|_              .  `\"      \r\n     /|\\  /|\\                         \r\n";
    	System.out.println(s);
    }
    
    @Override
    public void setServletContext(ServletContext servletContext) {
        System.out.println("系统启动了！");
        System.out.println("【初始化配置】");
        // The flag is read from StaticSession at the moment this runs, so the printed value is
        // whatever that class holds during bean setup.
        System.out.println("是否开启数据权限：" + StaticSession.DATA_AUTHORITY_IS_OPEN);
        
        //打印系统属性
        getProperty();
    }
}
