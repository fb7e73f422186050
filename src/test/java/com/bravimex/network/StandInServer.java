/*
 * Launches a Java source file as a child JVM, using the current JVM's java binary and its
 * hosts-file property. The child's combined output goes to a temporary log. start() polls that log
 * and restarts a process that dies, all within one minute. close() destroys the process and waits
 * for it to exit.
 */
package com.bravimex.network;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a stand-in server of stubs/ (a single-file Java program) in its own JVM for a test, e.g.
 * {@code StandInServer.start("stubs/cdn-server/CdnServer.java", folder.getPath())}, and stops it on
 * close(). It waits until the server says it is serving (its first output line contains
 * "serving"); a server that exits first (its address is busy, e.g. another build's run) is
 * started again for up to a minute.
 */
public final class StandInServer implements Closeable {
    private final Process process;

    private StandInServer(Process process) {
        this.process = process;
    }

    public static StandInServer start(String source, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), source));
        command.addAll(Arrays.asList(args));
        // One log file serves every attempt. redirectOutput to a File truncates it on each start,
        // so the check reads only the current attempt's output.
        File log = File.createTempFile("stand-in", ".log");
        log.deleteOnExit();
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(log).start();
            // Polls every 100 ms. Leaving this loop means the process died or the deadline passed;
            // either way it is destroyed, and after 500 ms it is started again if time remains.
            while (process.isAlive() && System.currentTimeMillis() < deadline) {
                // The whole log is reread each time, so "serving" anywhere in the output counts,
                // not just in the first line.
                if (new String(Files.readAllBytes(log.toPath())).contains("serving")) {
                    return new StandInServer(process);
                }
                Thread.sleep(100);
            }
            process.destroy();
            Thread.sleep(500);
        }
        // The last attempt's output goes into the message to show why the server did not start.
        throw new IllegalStateException("stand-in did not start: " + new String(Files.readAllBytes(log.toPath())));
    }

    @Override
    public void close() {
        process.destroy();
        try {
            // close() returns only after the process has ended. An interrupt ends the wait early
            // and keeps the thread's interrupt flag set.
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
