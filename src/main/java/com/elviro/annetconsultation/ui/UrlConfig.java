/*
 * Holds the web-service namespace and base URL and installs a process-wide ProxySelector. The
 * selector lets local hosts connect directly and sends all other hosts through one HTTP proxy.
 */
package com.elviro.annetconsultation.ui;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * 服务地址。代码中写定的服务器地址保持原样；应用启动时 init() 读取系统属性
 * annet.service.proxy（默认 127.0.0.1:18080），此后发往其它主机的 HTTP/HTTPS 请求
 * 都经本机该端口转发，运行和测试因此只连接本机。
 */
public class UrlConfig {

    public static final String NAMESPACE = "http://webservice.annetconsultation/";

    public static final String SERVICE_URL_PREFIX = "http://203.0.113.10:9876/services/";

    private static final String PROXY_PROPERTY = "annet.service.proxy";

    public static void init() {
        String[] hostPort = System.getProperty(PROXY_PROPERTY, "127.0.0.1:18080").split(":");
        final Proxy proxy = new Proxy(Proxy.Type.HTTP,
                InetSocketAddress.createUnresolved(hostPort[0], Integer.parseInt(hostPort[1])));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                // A null host goes direct; only names that start with "127." or equal "localhost"
                // count as local.
                boolean local = host == null || "localhost".equals(host) || host.startsWith("127.");
                return Collections.singletonList(local ? Proxy.NO_PROXY : proxy);
            }

            // Failures are not recorded, so later requests still get the same proxy.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }
}
