/*
 * Checks both EmailUtil.sendMailByServer overloads against a LocalHttpServer. Each overload posts
 * a form to the base URL plus /sendEmail and returns the response body. Only the overload that
 * takes an id as its first argument sends an emailId field.
 */
package ths.project.util;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

public class EmailUtilTest {

    @Test
    public void bothOverloadsPostFormToSendEmail() throws Exception {
        try (LocalHttpServer srv = new LocalHttpServer()) {
            srv.answer("/mail/sendEmail", 200, "{\"status\":\"success\"}", null);
            // Six-argument form: receivers, theme, content, cc receivers and personal name are
            // sent as form fields.
            assertEquals("{\"status\":\"success\"}",
                    EmailUtil.sendMailByServer(srv.url("/mail"), "a@x.cn", "主题", "内容 正文", "c@x.cn", "别名"));
            assertEquals("/mail/sendEmail", srv.last()[1]);
            Map<String, String> f = LocalHttpServer.params(srv.last()[4]);
            assertEquals("a@x.cn", f.get("receives"));
            assertEquals("主题", f.get("theme"));
            assertEquals("内容 正文", f.get("content"));
            assertEquals("c@x.cn", f.get("ccReceives"));
            assertEquals("别名", f.get("personal"));
            // No emailId field is sent when the id argument is absent.
            assertFalse(f.containsKey("emailId"));

            assertEquals("{\"status\":\"success\"}",
                    EmailUtil.sendMailByServer("E1", srv.url("/mail/"), "b@x.cn", "t", "c", "d@x.cn", "p"));
            assertEquals("/mail/sendEmail", srv.last()[1]);
            f = LocalHttpServer.params(srv.last()[4]);
            assertEquals("E1", f.get("emailId"));
            assertEquals("b@x.cn", f.get("receives"));
            // Exactly six fields: emailId, receives, theme, content, ccReceives and personal.
            assertEquals(6, f.size());
        }
    }
}
