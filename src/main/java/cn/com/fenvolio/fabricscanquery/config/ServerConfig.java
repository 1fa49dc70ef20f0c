package cn.com.fenvolio.fabricscanquery.config;

public class ServerConfig {

    /**
     * Base URL. Paths such as "/fabric" are appended directly. The system property fabric.domain
     * overrides it.
     */
    public static final String DOMAIN = System.getProperty("fabric.domain", "https://api-host.example/api");
}
