/*
 * Runs ApplicationManager's main in a separate JVM, using this test's classpath and an empty
 * temporary folder as working directory. It expects exit status 1 within 60 seconds and exactly
 * one file there holding one line.
 */
package com.fenriza.xsonicdatanow.appman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceStartTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void serviceStopsAtLicenceCheckAndLogsIt() throws Exception {
        Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), ApplicationManager.class.getName())
                .directory(dir.getRoot()).inheritIO().start();
        assertTrue(service.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, service.exitValue());
        File[] logs = dir.getRoot().listFiles();
        assertEquals(1, logs.length);
        assertEquals(1, Files.readAllLines(logs[0].toPath()).size());
    }
}
