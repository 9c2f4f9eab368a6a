/*
 * Builds and holds one process-wide Elasticsearch low-level RestClient, set up with fixed
 * timeouts, connection-pool limits and optional basic authentication. Callers go through
 * getClient, which calls the synchronized init only while no client is held. init takes the scheme
 * and a comma-separated host:port list from its arguments, or reads them from PropertyConfigure
 * properties when either is blank. close shuts the client down and clears the static field, so the
 * next getClient builds a fresh one. The builder and the client are static state shared by all
 * callers.
 */
package ths.project.datacenter.es;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;

import ths.jdp.core.context.PropertyConfigure;
import ths.project.util.MapUtil;

/**
 * Description: es rest客户端工厂
 */
public class EsRestClientFactory {

    // 最大重试时间：600秒
    private static final int MAX_RETRY_TIMEOUT_MILLIS = 600000;
    // 连接超时时间:10秒
    private static final int CONNECT_TIME_OUT = 10000;
    // socket超时时间:30分钟
    private static final int SOCKET_TIME_OUT = 1800000;
    // 连接请求超时时间:5秒
    private static final int CONNECTION_REQUEST_TIME_OUT = 5000;
    // 最大连接数
    private static final int MAX_CONNECT_NUM = 100;
    // 每个路由的最大连接数
    private static final int MAX_CONNECT_PER_ROUTE = 100;
    // restClient构建器
    private static RestClientBuilder builder;
    // rest客户端
    private static RestClient restClient;

    /**
     * 初始化es rest客户端
     */
    public synchronized static void init(String esSchema, String esHost, String es_is_Credential, String es_user_name, String es_user_password) {
        // Once a client exists, a later call does nothing, so different hosts or credentials
        // passed afterwards are ignored until close clears the field.
        if (restClient != null) {
            return;
        }
        String[] esHosts;
        // The arguments are used only when both scheme and host are non-blank. Otherwise all five
        // settings, credentials included, come from properties, so credentials passed with a blank
        // host are discarded.
        if(StringUtils.isNotBlank(esSchema) && StringUtils.isNotBlank(esHost)){
            esHosts = esHost.split(",");
        }else{
            // es http 前缀，必选参数，可选项：http/https
            esSchema = (String) PropertyConfigure.getProperty("spring.ths.nacos.es.schema");
            // es节点地址，多个以逗号分隔，格式为host:port
            esHosts = ((String) PropertyConfigure.getProperty("spring.ths.nacos.es.hosts")).split(",");
            // 是否需要认证
            es_is_Credential = (String) PropertyConfigure.getProperty("jdp.elasticsearch.credential");
            // es用户名
            es_user_name = (String) PropertyConfigure.getProperty("spring.ths.nacos.es.userName");
            // es密码
            es_user_password = (String) PropertyConfigure.getProperty("spring.ths.nacos.es.password");
        }
        HttpHost[] hosts = new HttpHost[esHosts.length];
        for (int i = 0; i < esHosts.length; i++) {
            // Each entry must be host:port. For example, "es1:9200" gives HttpHost("es1", 9200,
            // scheme). An entry without a colon fails on hostAddr[1], and a non-numeric port
            // throws NumberFormatException.
            String[] hostAddr = esHosts[i].split(":");
            hosts[i] = new HttpHost(hostAddr[0], Integer.parseInt(hostAddr[1]), esSchema);
        }
        // builder must be assigned before the two helpers below, because both read the static
        // builder field.
        builder = RestClient.builder(hosts).setMaxRetryTimeoutMillis(MAX_RETRY_TIMEOUT_MILLIS);
        setConnectTimeOutConfig();
        setMutiConnectConfig();
        // Only the exact lowercase string "true" turns authentication on; null, "TRUE" or anything
        // else leaves it off.
        if ("true".equals(es_is_Credential)) {
            // 如果集群需要账号密码 就需要进行认证
            final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            // AuthScope.ANY offers the same user and password to every host and realm in the list.
            credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(es_user_name, es_user_password));
            // 此回调会替换并发连接数的回调，因此在此一并设置
            builder.setHttpClientConfigCallback(httpClientBuilder -> httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider)
                    .setMaxConnTotal(MAX_CONNECT_NUM)
                    .setMaxConnPerRoute(MAX_CONNECT_PER_ROUTE));
        }

        // The high-level client is built only to obtain its low-level RestClient, which is what
        // the factory stores and hands out.
        RestHighLevelClient restHighLevelClient = new RestHighLevelClient(builder);
        restClient = restHighLevelClient.getLowLevelClient();
    }

    /**
     * Overload without credentials. When either argument is blank, the whole configuration,
     * credentials included, is still read from properties.
     */
    public synchronized static void init(String esSchema, String esHost) {
        init(esSchema, esHost, null, null,null);
    }

    /**
     * 配置连接,socket超时时间
     */
    public static void setConnectTimeOutConfig() {
        // This is a precondition: it needs init to have assigned builder first, or it throws
        // NullPointerException.
        builder.setRequestConfigCallback(requestConfigBuilder -> {
            requestConfigBuilder.setConnectTimeout(CONNECT_TIME_OUT);
            requestConfigBuilder.setSocketTimeout(SOCKET_TIME_OUT);
            requestConfigBuilder.setConnectionRequestTimeout(CONNECTION_REQUEST_TIME_OUT);
            return requestConfigBuilder;
        });
    }

    /**
     * @Description //使用异步httpclient时设置并发连接数
     */
    public static void setMutiConnectConfig() {
        // With authentication on, init later replaces this callback, so any change to the pool
        // limits has to be made in both places.
        builder.setHttpClientConfigCallback(httpClientBuilder -> {
            httpClientBuilder.setMaxConnTotal(MAX_CONNECT_NUM);
            httpClientBuilder.setMaxConnPerRoute(MAX_CONNECT_PER_ROUTE);
            return httpClientBuilder;
        });
    }

    /**
     * Initializes from configuration on first use; later calls return the same instance.
     */
    public static RestClient getClient() {
        if (restClient == null) {
            init(null, null);
        }
        return restClient;
    }

    /**
     * The arguments count only while no client is held; otherwise the existing client is returned
     * whatever scheme or host is passed.
     */
    public static RestClient getClient(String esSchema, String esHost) {
        if (restClient == null) {
            init(esSchema, esHost);
        }
        return restClient;
    }


    /**
     * 关闭客户端
     */
    public static void close() {
        // 关闭后置空，之后的 getClient 重新创建客户端
        if (restClient != null) {
            // A failure while closing is printed and swallowed, and the field is still reset.
            try {
                restClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            restClient = null;
        }
    }

    public static void main(String[] args) {
        // 地址与索引取自配置 es.main.hosts、es.main.index
        String host = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(), "es.main.hosts", "192.168.0.144:9900");
        // Manual check: sends GET /<index>, which returns the index's metadata, and prints the raw
        // JSON body. Both host and index fall back to built-in defaults when the properties are
        // missing.
        RestClient restClient = getClient("http", host);
        Request request = new Request("GET", "/" + MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(), "es.main.index", "tag_yztgdy_1615269827902"));
        try {
            Response response = restClient.performRequest(request);
            String jsonData = EntityUtils.toString(response.getEntity());
            System.out.println(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
