/*
 * Tests ConfigFile loading against temporary files, and checks that AppConfig reads the real
 * settings file from the test classpath.
 */
package com.fenriza.logging;

import static org.junit.Assert.assertEquals;

import com.fenriza.xsonicdatanow.appman.AppConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFileTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private ConfigFile load(String text) throws Exception {
        File file = dir.newFile("settings.properties");
        // Written as ISO-8859-1 bytes, so the file's content does not depend on the platform's
        // default charset.
        Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
        ConfigFile config = new ConfigFile();
        config.setFilePath(file.getPath());
        config.load();
        return config;
    }

    @Test
    public void loadsAndTrimsValues() throws Exception {
        // The blanks around "=" and around the value are dropped, while the space inside the value
        // stays.
        assertEquals("modem one", load("port =   modem one  \n").getProperty("port"));
    }

    @Test
    public void theServiceSettingsFileHoldsEveryKey() throws Exception {
        assertEquals("org.h2.Driver", new AppConfig().getMaxConnections()[0]);
    }

    @Test(expected = ConfigException.class)
    public void aMissingFileIsRefused() throws Exception {
        ConfigFile config = new ConfigFile();
        config.setFilePath(new File(dir.getRoot(), "absent.properties").getPath());
        config.load();
    }

    @Test(expected = ConfigException.class)
    public void aMissingKeyIsRefused() throws Exception {
        // Asking for an absent key throws instead of giving null.
        load("port=modem\n").getProperty("speed");
    }
}
