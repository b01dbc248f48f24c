package com.sytatix.korna;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The host's part beside Robolectric: the stubs/ backend in a JVM of its own, and waiting for the app's requests. */
final class Host {

    /** Starts the backend once for this JVM; it ends with it. */
    static synchronized void startBackend() throws Exception {
        // The property lasts for the JVM, so several test classes share one backend.
        if (System.getProperty("backend.started") != null) {
            return;
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Needs the backend compiled into target/classes and the project root as working
        // directory, where stubs/ is found.
        Process backend = new ProcessBuilder(java, "-cp", "target/classes", "backend.Backend").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        // Blocks until the backend prints its first line, served or port taken, so no request
        // races its start.
        System.out.println(new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine());
        System.setProperty("backend.started", "true");
    }

    /** Runs the main looper until the condition holds: the app's requests finish on other threads. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep lets the request threads work; idleFor moves the paused main looper on by
            // the same 20 ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
