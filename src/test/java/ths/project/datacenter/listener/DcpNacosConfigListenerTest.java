/*
 * Starts an in-process config server on a free port, then points the Spring context at it through
 * the shared property map so the listener bean connects during refresh. The test takes the
 * listener's own ConfigService by reflection and publishes a properties text to it. It then polls
 * until the listener has pushed the new values into StaticSession. The listener, the server and
 * StaticSession are shared state, so every run restores the properties, re-runs
 * StaticSession.setStaticValue, closes the context and stops the server, even after a failure.
 */
package ths.project.datacenter.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.alibaba.nacos.api.config.ConfigService;

import standin.nacos.NacosConfigServer;
import ths.jdp.core.context.PropertyConfigure;
import ths.project.datacenter.consts.StaticSession;

/** web.xml 所用的 Spring 配置 + nacos-client，连接进程内启动的 Nacos 配置中心替身 */
public class DcpNacosConfigListenerTest {

    /**
     * A nanoTime suffix gives each run its own dataIds, so an earlier publish cannot satisfy the
     * assertions.
     */
    private static final String ID = "t" + System.nanoTime();

    @Test
    public void publishedContextConfigReloadsStaticSession() throws Exception {
        // Only the service name is set, so the listener is expected to watch
        // "<service-name>_context" in DEFAULT_GROUP.
        assertReloadOn(ID + "_context", "DEFAULT_GROUP", "nacos.instance.service-name", ID);
    }

    @Test
    public void instanceMetadataNamesDataIdAndGroup() throws Exception {
        // The dataId and group settings override that default, here ID_meta in DCP_GROUP.
        assertReloadOn(ID + "_meta", "DCP_GROUP", "nacos.instance.service-name", ID,
                "nacos.instance.config.context", ID + "_meta", "nacos.instance.config.group", "DCP_GROUP");
    }

    private static void assertReloadOn(String dataId, String group, String... settings) throws Exception {
        Map<String, Object> props = PropertyConfigure.getCtxPropertiesMap();
        // A copy is taken so the finally block can put back exactly the original entries.
        Map<String, Object> saved = new HashMap<String, Object>(props);
        // Port 0 lets the server pick a free port, which is then written into
        // nacos.config.server-addr.
        NacosConfigServer server = new NacosConfigServer(0);
        XmlWebApplicationContext ctx = new XmlWebApplicationContext();
        try {
            props.put("nacos.config.server-addr", "127.0.0.1:" + server.getPort());
            // settings is read as key/value pairs; an odd count would overrun the array on the
            // last key.
            for (int i = 0; i < settings.length; i += 2) {
                props.put(settings[i], settings[i + 1]);
            }
            ctx.setServletContext(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
            ctx.setConfigLocation("/WEB-INF/spring-mvc.xml");
            ctx.refresh();
            // 监听在上下文启动时已创建（取已有的单例，不经 getBean 创建）
            Object listener = ctx.getBeanFactory().getSingleton("dcpNacosConfigListener");
            ConfigService configService = (ConfigService) ReflectionTestUtils.getField(listener, "configService");

            // 发布的配置内容本身即生效，测试不改配置
            boolean flip = !StaticSession.DATA_AUTHORITY_IS_OPEN;
            assertTrue(configService.publishConfig(dataId, group,
                    "DCP_DB_TMAIN_SCHEMA=" + dataId + "\ndata_authority_is_open=" + flip));
            // Polls every 50 ms for up to 20 s, because the listener applies the change
            // asynchronously.
            for (long end = System.currentTimeMillis() + 20000;
                    StaticSession.DATA_AUTHORITY_IS_OPEN != flip && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            assertEquals(flip, StaticSession.DATA_AUTHORITY_IS_OPEN);
            assertEquals(dataId, StaticSession.DCP_DB_TMAIN_SCHEMA);
        } finally {
            props.clear();
            props.putAll(saved);
            // Runs after the map is restored, so it works from the original settings and not the
            // published ones.
            StaticSession.setStaticValue();
            ctx.close();
            server.stop();
        }
    }
}
