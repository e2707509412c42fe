/*
 * Server endpoints: a fixed host and a reassignable API base URL.
 */
package com.taldavio.adcloudcp;

public class ServerConfig {
    public static final String HOST = "mqtt.sample-host.example";
    public static String BASE_URL = "https://a.sample-host.example/k/appMobile/";
}
