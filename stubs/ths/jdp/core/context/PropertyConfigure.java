/*
 * 替身（stand-in）：代替平台类 ths.jdp.core.context.PropertyConfigure（平台自有，注册中心不提供）。
 * 只实现本项目调用的成员：配置从 classpath 中的 application.properties 加载一次，
 * 同名的 JVM 系统属性覆盖文件中的值；文件中没有的 nacos.* 配置也可由系统属性给出。
 */
package ths.jdp.core.context;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyConfigure {

    private static final Logger logger = LoggerFactory.getLogger(PropertyConfigure.class);

    /** 配置文件 */
    public static final String CONFIG_FILE = "application.properties";

    private static final Map<String, Object> CTX_PROPERTIES = new ConcurrentHashMap<String, Object>();

    static {
        Properties props = new Properties();
        try (InputStream in = PropertyConfigure.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            if (in != null) {
                props.load(new java.io.InputStreamReader(in, "UTF-8"));
            } else {
                logger.warn("未找到配置文件：" + CONFIG_FILE);
            }
        } catch (Exception e) {
            logger.error("加载配置文件失败：" + CONFIG_FILE, e);
        }
        for (String key : props.stringPropertyNames()) {
            CTX_PROPERTIES.put(key, System.getProperty(key, props.getProperty(key)));
        }
        // 例如 -Dnacos.config.server-addr=127.0.0.1:8848 开启 Nacos 配置监听
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("nacos.")) {
                CTX_PROPERTIES.putIfAbsent(key, System.getProperty(key));
            }
        }
    }

    /** 当前生效的配置（可修改，修改即生效） */
    public static Map<String, Object> getCtxPropertiesMap() {
        return CTX_PROPERTIES;
    }

    /** 配置值，不存在时为 null */
    public static Object getProperty(String key) {
        return key == null ? null : CTX_PROPERTIES.get(key);
    }
}
