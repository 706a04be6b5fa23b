package com.melledor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs stubs/backend/AdminBackend.java as its own process on a free loopback port, as the README
 * says, and points the JVM's HTTP proxy at it so that the app's fixed URLs reach it.
 */
final class StandInBackend {

    private final Process process;
    private final List<String> output = new CopyOnWriteArrayList<>();

    private StandInBackend() throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/backend/AdminBackend.java", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = reader.readLine();
        if (first == null) {
            throw new IOException("the stand-in backend did not start");
        }
        proxyTo(Integer.parseInt(first.substring(first.lastIndexOf(':') + 1)));
        Thread pump = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.add(line);
                    }
                } catch (IOException ignored) {
                }
            }
        });
        pump.setDaemon(true);
        pump.start();
    }

    static StandInBackend start() throws IOException {
        return new StandInBackend();
    }

    /** Points the app's requests at a loopback port where nothing listens. */
    static void proxyToNothing() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            proxyTo(socket.getLocalPort());
        }
    }

    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Whether the backend printed this line, idling the main looper for a few seconds at most. */
    boolean printed(String line) throws InterruptedException {
        for (int i = 0; i < 100 && !output.contains(line); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return output.contains(line);
    }

    static void stop(StandInBackend backend) throws InterruptedException {
        if (backend != null) {
            backend.process.destroy();
            backend.process.waitFor();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
