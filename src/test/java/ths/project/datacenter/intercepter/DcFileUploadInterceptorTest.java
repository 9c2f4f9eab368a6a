/*
 * Checks the upload guard by sending multipart requests through the deployed Spring MVC setup,
 * built from the webapp directory so the real interceptor, multipart resolver and handler all run
 * in order. A request that reaches the handler comes back as 204 with an empty body. A rejected
 * upload comes back as 200 with a JSON body whose `_code` is -1 and whose `_msg` names the allowed
 * types or the size cap. The tests cover extension and size rules, several files in one field,
 * requests without files, and turning the guard off by removing a setting.
 */
package ths.project.datacenter.intercepter;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

import ths.jdp.core.context.PropertyConfigure;

/** 通过 web.xml 所用的 Spring 配置（拦截器、上传解析、处理器）发请求 */
public class DcFileUploadInterceptorTest {

    /**
     * Exact rejection body for a disallowed extension; the bracketed list is the set of accepted
     * types the tests rely on.
     */
    private static final String TYPES = "{\"_code\":-1,\"_msg\":\"请选择【jpg,png,gif,doc,docx,xls,xlsx,pdf,txt,zip】类型文档！\"}";
    /**
     * 10 * 1024 * 1024 bytes, so the size tests sit exactly on the 10MB cap and one byte above it.
     */
    private static final int MAX = 10485760;

    private static XmlWebApplicationContext ctx;
    private static MockMvc mvc;

    @BeforeClass
    public static void start() {
        // The context is built once for the class, from src/main/webapp and the same
        // spring-mvc.xml, so every test sees the production filter chain.
        ctx = new XmlWebApplicationContext();
        ctx.setServletContext(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
        ctx.setConfigLocation("/WEB-INF/spring-mvc.xml");
        ctx.refresh();
        mvc = MockMvcBuilders.webAppContextSetup(ctx).build();
    }

    @AfterClass
    public static void stop() {
        ctx.close();
    }

    /** 返回「状态 响应体」；204 为请求到达处理器 */
    private static String call(RequestBuilder request) throws Exception {
        // Joining status and body lets each test compare both in one assertion.
        MockHttpServletResponse r = mvc.perform(request).andReturn().getResponse();
        return r.getStatus() + " " + r.getContentAsString();
    }

    private static String upload(String name, int size) throws Exception {
        // A null content type and a zero-filled array of the given length mean only the file name
        // and byte count can decide the outcome.
        return call(multipart("/upload").file(new MockMultipartFile("file", name, null, new byte[size])));
    }

    @Test
    public void rawMultipartBodyIsParsedAndRejectedType() throws Exception {
        // A hand-written body with boundary B makes the multipart resolver parse real wire format
        // instead of receiving a prebuilt file object.
        String body = "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"setup.exe\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nMZ\r\n--B--\r\n";
        assertEquals("200 " + TYPES, call(post("/upload").contentType("multipart/form-data; boundary=B")
                .content(body.getBytes("UTF-8"))));
    }

    @Test
    public void extensionRules() throws Exception {
        // Rejections: a.exe has a disallowed extension, README has none, and "a." has an empty
        // one.
        assertEquals("200 " + TYPES, upload("a.exe", 3));
        assertEquals("200 " + TYPES, upload("README", 3));
        assertEquals("200 " + TYPES, upload("a.", 3));
        // A.PDF passes, so the extension check ignores case.
        assertEquals("204 ", upload("A.PDF", 3));
        assertEquals("204 ", upload("a.txt", 5));
    }

    @Test
    public void sizeLimitInBytesIsInclusive() throws Exception {
        // Exactly MAX bytes passes and MAX + 1 is rejected, so the limit is inclusive.
        assertEquals("204 ", upload("a.pdf", MAX));
        assertEquals("200 {\"_code\":-1,\"_msg\":\"文档最大允许10MB！\"}", upload("a.pdf", MAX + 1));
    }

    @Test
    public void everyFileOfOneFieldIsChecked() throws Exception {
        MockMultipartFile txt = new MockMultipartFile("file", "a.txt", null, new byte[3]);
        // The allowed a.txt comes first, so the later bad file in the same field must still be
        // checked for the request to fail.
        assertEquals("200 " + TYPES, call(multipart("/upload").file(txt)
                .file(new MockMultipartFile("file", "setup.exe", null, new byte[3]))));
        assertEquals("200 {\"_code\":-1,\"_msg\":\"文档最大允许10MB！\"}", call(multipart("/upload").file(txt)
                .file(new MockMultipartFile("file", "big.pdf", null, new byte[MAX + 1]))));
    }

    @Test
    public void requestsWithoutFilePass() throws Exception {
        // A plain form post, and a file part with an empty name and no bytes, both pass untouched.
        assertEquals("204 ", call(post("/upload").param("name", "x")));
        assertEquals("204 ", call(multipart("/upload").file(new MockMultipartFile("file", "", null, new byte[0]))));
    }

    @Test
    public void guardIsOffWhenEitherSettingIsMissing() throws Exception {
        // The test mutates the shared property map and expects the guard to read it on each
        // request.
        Map<String, Object> props = PropertyConfigure.getCtxPropertiesMap();
        for (String key : new String[] {"dcp.fixed.uploader.mimeTypes", "dcp.fixed.uploader.maxUploadSize"}) {
            Object saved = props.remove(key);
            try {
                // With either key removed, even a.exe reaches the handler; the key is the
                // assertion message so a failure names the missing setting.
                assertEquals(key, "204 ", upload("a.exe", 3));
            } finally {
                // Restored in finally so later tests in the class still see both settings.
                props.put(key, saved);
            }
        }
    }
}
