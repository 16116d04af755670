package com.zaldaria.usebike;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * The tests' side of the server stand-in (stubs/server): started once per test JVM as its own process,
 * as the real server would run elsewhere, and asked things on its admin line.
 */
public class Server {
    private static final int ADMIN_PORT = 9444;

    /**
     * Starts a fresh stand-in for each test class, so that each begins from the seeded data; one that
     * somebody else started is used as it is.
     */
    public static synchronized void ensureRunning() {
        String pid = System.getProperty("stub.pid");
        if (pid != null)
            stop();
        else if (admin("user 0") != null)
            return;
        try {
            File log = new File(System.getProperty("stub.log", "target/stub-server.log"));
            Process server = new ProcessBuilder("java", "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                    "-cp", System.getProperty("java.class.path"), "server.StubServer")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
            System.setProperty("stub.pid", String.valueOf(server.pid()));
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 300 && admin("user 0") == null; i++) {
                if (!server.isAlive())
                    throw new IllegalStateException("the server stand-in stopped; see " + log);
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs `meanwhile` with the stand-in that this JVM started down, as when the network fails; then a fresh one starts from its seed. */
    public static void offline(Runnable meanwhile) {
        stop();
        try {
            meanwhile.run();
        } finally {
            ensureRunning();
        }
    }

    /** Stops the stand-in that this JVM started, and waits until it is gone. */
    private static void stop() {
        ProcessHandle.of(Long.parseLong(System.getProperty("stub.pid"))).ifPresent(server -> {
            server.destroy();
            server.onExit().join();
        });
    }

    /** The server's record of a user. */
    public static JSONObject user(String phone) {
        return JSON.parseObject(admin("user " + phone));
    }

    /** One admin command and its one-line answer; null when the server is not running. */
    public static String admin(String command) {
        try (Socket socket = new Socket("127.0.0.1", ADMIN_PORT)) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.println(command);
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
        } catch (Exception e) {
            return null;
        }
    }
}
