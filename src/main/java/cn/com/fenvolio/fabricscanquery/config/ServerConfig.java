package cn.com.fenvolio.fabricscanquery.config;

public class ServerConfig {

    /**
     * Base URL. Paths such as "/fabric" are appended directly.
     */
    public static final String DOMAIN = "https://api-host.example/api";
}
