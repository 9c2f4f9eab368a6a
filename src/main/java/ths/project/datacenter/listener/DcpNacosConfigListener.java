/*
 * Once the bean is built, registers a Nacos listener that copies pushed configuration into the
 * platform property map and then reloads StaticSession's static values from it. The bean exists
 * only when the Nacos config context condition holds. The config data id and group come from the
 * Nacos instance metadata. If no data id is set there, one is derived from the service name.
 */
package ths.project.datacenter.listener;

import com.alibaba.nacos.api.annotation.NacosInjected;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.config.listener.Listener;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.pojo.Instance;

import java.io.StringReader;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

import ths.jdp.cloud.config.nacos.condition.ConditionalOnNacosConfigContext;
import ths.jdp.core.context.PropertyConfigure;
import ths.project.datacenter.consts.StaticSession;

/**
 * nacos 动态监听
 */
@Configuration
@Conditional(ConditionalOnNacosConfigContext.class)
public class DcpNacosConfigListener {

    protected final Logger log = LoggerFactory.getLogger(getClass());
    @NacosInjected
    private ConfigService configService;
    @Autowired
    private Instance nacosInstance;
    @Autowired
    private ApplicationContext applicationContext;

    @PostConstruct
    private void init() throws NacosException {
        listener();
    }

    public void listener() throws NacosException {
        String groupName = nacosInstance.getMetadata().get("ths.instance.config.group.name");
        String contextName = nacosInstance.getMetadata().get("ths.instance.config.context");
        // Fallback data id: if no service name is set either, the web context path without slashes
        // becomes the service name, so a path "/dc" yields the data id "dc_context". This also
        // changes the instance's service name.
        if (StringUtils.isEmpty(contextName)) {
            if (StringUtils.isEmpty(nacosInstance.getServiceName())) {
                String applicationName = applicationContext.getApplicationName().replace("/","");
                nacosInstance.setServiceName(applicationName);
            }
            contextName = nacosInstance.getServiceName() + "_context";
        }

        configService.addListener(contextName, groupName, new Listener() {
            @Override
            public Executor getExecutor() {
                // Null means no custom executor, so the callback runs on the Nacos client's own
                // thread.
                return null;
            }

            @Override
            public void receiveConfigInfo(String configInfo) {
                try{
                    // The pushed content (properties text) is put into the platform settings,
                    // then all StaticSession values are reloaded from them. Errors are caught so
                    // a failed reload is only logged.
                    if (configInfo != null) {
                        Properties props = new Properties();
                        props.load(new StringReader(configInfo));
                        // Pushed keys are added or overwritten; keys missing from the pushed text
                        // keep their old values in the map.
                        for (String key : props.stringPropertyNames()) {
                            PropertyConfigure.getCtxPropertiesMap().put(key, props.getProperty(key));
                        }
                    }
                    // This runs even when configInfo is null, and then re-reads the values already
                    // in the map.
                    StaticSession.setStaticValue();
                    log.info("【StaticSession】静态变量二次赋值完成！");
                } catch (Exception e) {
                    log.error("【StaticSession】静态变量二次赋值失败！");
                    e.printStackTrace();
                }
            }
        });
    }

}
