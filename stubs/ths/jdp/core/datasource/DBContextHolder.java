/*
 * 替身（stand-in）：代替平台类 ths.jdp.core.datasource.DBContextHolder（平台自有，注册中心不提供）。
 * 当前数据源的方言取自配置项 jdp.datasource.dialet（oracle、mysql、db2、sqlserver）。
 */
package ths.jdp.core.datasource;

import ths.jdp.core.context.PropertyConfigure;

public class DBContextHolder {

    /** 当前数据源的数据库方言 */
    public static String getDialet() {
        Object dialet = PropertyConfigure.getProperty("jdp.datasource.dialet");
        return dialet == null ? null : dialet.toString();
    }
}
