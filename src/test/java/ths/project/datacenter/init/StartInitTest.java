/*
 * Boots the Spring web context from the MVC configuration under a mock servlet context, with
 * System.out captured. It then checks the startup report, the output of the two banner methods,
 * and which project beans were registered. System.out is swapped only around refresh and the
 * banner calls, and it is restored in finally, so a failing refresh does not leave output
 * redirected.
 */
package ths.project.datacenter.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

import ths.project.datacenter.authority.AuthorityHandle;
import ths.project.datacenter.consts.StaticSession;
import ths.project.datacenter.listener.DcpNacosConfigListener;
import ths.project.util.RestClient;

public class StartInitTest {

    /** web.xml 中 DispatcherServlet 的配置启动的上下文（未配置 Nacos） */
    @Test
    public void webContextStartPrintsReportAndHoldsProjectBeans() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        XmlWebApplicationContext ctx = new XmlWebApplicationContext();
        // Resolves /WEB-INF paths against the webapp folder on disk, relative to the working
        // directory.
        ctx.setServletContext(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
        ctx.setConfigLocation("/WEB-INF/spring-mvc.xml");
        // An autoflushing UTF-8 stream lets the Chinese report text decode back intact from the
        // buffer.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            ctx.refresh();
            StartInit.tu();
            StartInit.ji();
        } finally {
            System.setOut(old);
        }
        try {
            String out = buf.toString("UTF-8");
            assertTrue(out, out.contains("系统启动了！"));
            // The report must echo the current data-authority switch value, whatever it is set to.
            assertTrue(out, out.contains("是否开启数据权限：" + StaticSession.DATA_AUTHORITY_IS_OPEN));
            assertTrue(out, out.contains("Java的运行环境版本：" + System.getProperty("java.version")));
            assertTrue(out, out.contains("用户的当前工作目录：" + System.getProperty("user.dir")));
            // tu() 与 ji() 的图案
            assertTrue(out, out.contains("DataCenter") && out.contains("|  d  b  |"));
            // Exactly one AuthorityHandle bean and one project RestClient bean must be registered.
            assertEquals(1, ctx.getBeansOfType(AuthorityHandle.class).size());
            assertEquals(1, ctx.getBeansOfType(RestClient.class).size());
            // 没有配置 Nacos 服务地址：不创建监听
            assertTrue(ctx.getBeansOfType(DcpNacosConfigListener.class).isEmpty());
        } finally {
            // Closing in finally releases the context even when an assertion fails.
            ctx.close();
        }
    }
}
