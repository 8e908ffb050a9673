/*
 * Loads the service's settings once, in the constructor, from the appman.properties resource at
 * the classpath root, and keeps them as parsed fields. The path must be set on ConfigFile before
 * load() reads it, and load() must run before any getProperty call. Only running can change
 * afterwards, and then only in memory.
 */
package com.fenriza.xsonicdatanow.appman;

import com.fenriza.logging.ConfigException;
import com.fenriza.logging.ConfigFile;

import java.io.File;

/**
 * Settings of the service, read from appman.properties beside the classes.
 */
public class AppConfig {

    private static final String FILE_NAME = "/appman.properties";

    private String serverUrl;
    private long pollInterval;
    private String[] maxConnections;
    private int minInterval;
    private int maxInterval;
    private int maxRetries;
    private boolean running;
    private boolean cacheEnabled;
    private boolean prefetchEnabled;
    private boolean sslEnabled;
    private int maxThreads;
    private long defaultTimeout;
    private long idleTimeout;
    private long refreshInterval;
    private int maxLimit;

    public AppConfig() throws ConfigException {
        ConfigFile file = new ConfigFile();
        try {
            // getResource gives null when the resource is absent, and File(URI) rejects a URI that
            // is not file:, as for a resource inside a jar. Both errors, and any other here,
            // become a ConfigException naming the file.
            file.setFilePath(new File(AppConfig.class.getResource(FILE_NAME).toURI()).getPath());
        } catch (Exception ex) {
            throw new ConfigException(FILE_NAME);
        }
        file.load();
        serverUrl = file.getProperty("serverUrl");
        // parseLong and parseInt throw NumberFormatException for a value that is not a number, and
        // that exception is not turned into a ConfigException.
        pollInterval = Long.parseLong(file.getProperty("pollInterval"));
        // Splits on commas and the blanks around them, so "org.h2.Driver , x.Driver" gives two
        // names without spaces. ConfigFileTest expects a driver class name as the first entry.
        maxConnections = file.getProperty("maxConnections").split("\\s*,\\s*");
        minInterval = Integer.parseInt(file.getProperty("minInterval"));
        maxInterval = Integer.parseInt(file.getProperty("maxInterval"));
        maxRetries = Integer.parseInt(file.getProperty("maxRetries"));
        // Boolean.valueOf is true only for "true" in any case. "yes", "1" or an empty value gives
        // false rather than an error.
        running = Boolean.valueOf(file.getProperty("running")).booleanValue();
        cacheEnabled = Boolean.valueOf(file.getProperty("cacheEnabled")).booleanValue();
        prefetchEnabled = Boolean.valueOf(file.getProperty("prefetchEnabled")).booleanValue();
        sslEnabled = Boolean.valueOf(file.getProperty("sslEnabled")).booleanValue();
        maxThreads = Integer.parseInt(file.getProperty("maxThreads"));
        defaultTimeout = Long.parseLong(file.getProperty("defaultTimeout"));
        idleTimeout = Long.parseLong(file.getProperty("idleTimeout"));
        refreshInterval = Long.parseLong(file.getProperty("refreshInterval"));
        maxLimit = Integer.parseInt(file.getProperty("maxLimit"));
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public long getPollInterval() {
        return pollInterval;
    }

    /**
     * Returns the stored array itself, so a caller that changes an entry changes it for every
     * later caller.
     */
    public String[] getMaxConnections() {
        return maxConnections;
    }

    public int getMinInterval() {
        return minInterval;
    }

    public int getMaxInterval() {
        return maxInterval;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public boolean getRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean getCacheEnabled() {
        return cacheEnabled;
    }

    public boolean getPrefetchEnabled() {
        return prefetchEnabled;
    }

    public boolean getSslEnabled() {
        return sslEnabled;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public long getDefaultTimeout() {
        return defaultTimeout;
    }

    public long getIdleTimeout() {
        return idleTimeout;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public int getMaxLimit() {
        return maxLimit;
    }
}
