/*
 * 替身（stand-in）：代替平台类 ths.jdp.cloud.config.nacos.condition.ConditionalOnNacosConfigContext
 * （平台自有，注册中心不提供）。配置了 Nacos 服务地址 nacos.config.server-addr 时才匹配。
 */
package ths.jdp.cloud.config.nacos.condition;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

import ths.jdp.core.context.PropertyConfigure;

public class ConditionalOnNacosConfigContext implements Condition {

    /** Nacos 服务地址的配置项 */
    public static final String SERVER_ADDR = "nacos.config.server-addr";

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        Object addr = PropertyConfigure.getProperty(SERVER_ADDR);
        return addr != null && !addr.toString().trim().isEmpty();
    }
}
