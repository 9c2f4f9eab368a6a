/*
 * Starts one embedded single-node cluster lazily for the whole test run. The static runner field
 * and the synchronized start method make repeated or concurrent calls from many test classes reuse
 * the first node. A shutdown hook stops the node and removes its files when the JVM exits.
 */
package ths.project.datacenter.es;

import static org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner.newConfigs;

import java.io.File;
import java.nio.file.Files;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;

/**
 * 整个测试运行共用一个 Elasticsearch 6.8 节点（127.0.0.1:9201，与 application.properties 一致），
 * 第一次调用 start() 时启动，JVM 退出时停止。
 */
public class EsTestNode {

    private static ElasticsearchClusterRunner runner;

    public static synchronized void start() throws Exception {
        if (runner != null) {
            return;
        }
        // A fresh temporary directory per JVM keeps data from earlier runs out of the node.
        File basePath = Files.createTempDirectory("es-test-node").toFile();
        runner = new ElasticsearchClusterRunner();
        runner.onBuild((number, settingsBuilder) -> {
            // Binds both HTTP and transport to the loopback interface only.
            settingsBuilder.put("http.host", "127.0.0.1");
            settingsBuilder.put("transport.host", "127.0.0.1");
        }).build(newConfigs().basePath(basePath.getAbsolutePath()).numOfNode(1).clusterName("es-test"));
        // Blocks until the cluster is at least yellow, so callers can create indices as soon as
        // start returns.
        runner.ensureYellow();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                // Closes the node first, then clean deletes its files; any failure is only
                // printed, because the JVM is already exiting.
                runner.close();
                runner.clean();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }
}
