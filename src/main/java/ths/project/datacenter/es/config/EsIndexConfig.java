/*
 * Keeps a fixed registry of index settings per log type, built once in a static block and looked
 * up by the type constants. Each entry holds an index prefix, comma-separated lists of fields to
 * return, to search and to highlight, and a result window. buildIndexQueryArgs turns the prefix
 * into a wildcard pattern covering every index that shares it. The registry map is static, and
 * getEsIndexConfigByType returns the stored instance itself, so a setter called on it changes what
 * every later caller sees.
 */
package ths.project.datacenter.es.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置索引基本信息以及字段
 */
public class EsIndexConfig {


    /**
     * 访问日志类型值
     */
    public static final String INDEX_ACCESS = "access";
    /**
     * 目录日志类型值
     */
    public static final String INDEX_RESOURCE_CATALOG = "resource-catalog";

    /**
     * 接口服务日志类型值
     */
    public static final String INDEX_SERVICE = "service";

    /**
     * lts作业日志类型值
     */
    public static final String INDEX_LST = "light-task-scheduler";

    /**
     * 服务器监控类型
     */
    public static final String INDEX_METRIC = "metricbeat";

    /**
     * 产品访问日志类型
     */
    public static final String INDEX_TAG = "tag";

    /**
     * 配置日志根据类型
     */
    private static Map<String, EsIndexConfig> ES_INDEX_CONFIG;


    /**
     * 初始化各类型日志的索引配置
     */
    static {

        // Filled once during class initialization and never changed by the shown code afterwards.
        ES_INDEX_CONFIG = new HashMap<>();

        //访问日志
        EsIndexConfig accessLog = new EsIndexConfig();
        accessLog.setIndexPrefix("ths-access-log-");
        accessLog.setIncludeFields("restype,resname,serverip,request,response,bytes,referrer,duration,sessionid,serverport,clientip,timestamp,deptid,agent,deptname,username,loginname,userid,logdate");
        accessLog.setQueryFields("resname,serverip,request,response,referrer,sessionid,serverport,clientip,agent,deptname,username,loginname");
        // Highlight fields reuse the query-field string, so the two lists name exactly the same
        // fields. The same holds for every entry built below.
        accessLog.setHighlightFields(accessLog.getQueryFields());

        //目录日志
        EsIndexConfig resourceCatalogLog = new EsIndexConfig();
        resourceCatalogLog.setIndexPrefix("ths-resource-catalog-log-");
        resourceCatalogLog.setIncludeFields("logdate,logtype,clientip,dataset_id,user_id,user_name,login_name,dept_id,dept_name,datasetname,provider,syscode,sysname,catalog_id,catalog_name");
        resourceCatalogLog.setQueryFields("clientip,user_name,login_name,dept_name,datasetname,provider,sysname,catalog_name");
        resourceCatalogLog.setHighlightFields(resourceCatalogLog.getQueryFields());

        //服务日志
        EsIndexConfig serviceLog = new EsIndexConfig();
        serviceLog.setIndexPrefix("ths-service-log-");
        serviceLog.setIncludeFields("logdate,interfaceId,logResponseCode,interfaceName,appCode,appName,logStartTime,logEndTime,logRequestIp,logErrorMessage,logErrorDetail,logResponseNum,appId,castTime");
        serviceLog.setQueryFields("interfaceName,appName,logRequestIp,logErrorMessage");
        serviceLog.setHighlightFields(serviceLog.getQueryFields());

        //Lts作业日志
        EsIndexConfig ltsLog = new EsIndexConfig();
        ltsLog.setIndexPrefix("ths-lts-log-");
        ltsLog.setIncludeFields("nodecode,lines_updated,object_id,repository_directory,lines_output,errors,lines_input,logdate,nodename,jobname,tasktrackernodegroup");
        ltsLog.setQueryFields("repository_directory,nodename,jobname,lines_updated,lines_input,lines_output,errors");
        ltsLog.setHighlightFields(ltsLog.getQueryFields());

        //产品访问日志
        EsIndexConfig tagLog = new EsIndexConfig();
        tagLog.setIndexPrefix("ths-tag-log-");
        tagLog.setIncludeFields("VisitSource,UserName,UserCode,VisitIP,TagCode,logdate,VisitDate");
        tagLog.setQueryFields("VisitSource,UserName,UserCode,VisitIP");
        tagLog.setHighlightFields(tagLog.getQueryFields());

        //服务器监控
        EsIndexConfig metricLog = new EsIndexConfig();
        // The metricbeat entry sets only a prefix, so its include, query and highlight field lists
        // stay null.
        metricLog.setIndexPrefix("metricbeat-");

        // Six types are registered, keyed by the public constants; lookups must use these exact,
        // case-sensitive strings.
        ES_INDEX_CONFIG.put(INDEX_ACCESS, accessLog);
        ES_INDEX_CONFIG.put(INDEX_RESOURCE_CATALOG, resourceCatalogLog);
        ES_INDEX_CONFIG.put(INDEX_SERVICE, serviceLog);
        ES_INDEX_CONFIG.put(INDEX_LST, ltsLog);
        ES_INDEX_CONFIG.put(INDEX_METRIC, metricLog);
        ES_INDEX_CONFIG.put(INDEX_TAG, tagLog);

    }

    /**
     * 根据日志类型获取日志索引配置对象
     *
     * @param type
     * @return
     */
    public static EsIndexConfig getEsIndexConfigByType(String type) {
        // Returns null for any type not registered above, including null.
        return ES_INDEX_CONFIG.get(type);
    }

    /**
     * 索引前缀
     */
    private String indexPrefix;

    /**
     * es查询指定返回字段
     */
    private String includeFields;

    /**
     * es查询指定查询字段
     */
    private String queryFields;

    /**
     * 前端高亮字段 ，一般与querFields一致
     */
    private String highlightFields;

    /**
     * 最大返回数据条数
     */
    private int maxResultWindow = 1000000;

    /**
     * 构建查询索引参数
     *
     * @return
     */
    public String buildIndexQueryArgs() {
        // For example, prefix "ths-access-log-" gives "ths-access-log-*", which matches every
        // index whose name starts with that prefix.
        return this.getIndexPrefix() + "*";
    }

    public String getIndexPrefix() {
        return indexPrefix;
    }

    public void setIndexPrefix(String indexPrefix) {
        this.indexPrefix = indexPrefix;
    }

    public String getIncludeFields() {
        return includeFields;
    }

    public void setIncludeFields(String includeFields) {
        this.includeFields = includeFields;
    }

    public String getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(String queryFields) {
        this.queryFields = queryFields;
    }

    public String getHighlightFields() {
        return highlightFields;
    }

    public void setHighlightFields(String highlightFields) {
        this.highlightFields = highlightFields;
    }

    /**
     * Stays at its default of 1000000 for every registered type, since the static block never sets
     * it.
     */
    public int getMaxResultWindow() {
        return maxResultWindow;
    }

    public void setMaxResultWindow(int maxResultWindow) {
        this.maxResultWindow = maxResultWindow;
    }


}
