/*
 * Runs Main.run, the command-line entry, for upload and download of the example process. A fresh
 * ServerStandIn starts before each test on a free port with the examples/server data and stops
 * after it. The args helper puts the command and file paths first, then the server options, then
 * any extra arguments. The tests read Main's return codes: 0 for success, 1 for a failed upload,
 * and 2 when only a command and an input file are given.
 */
package ucd.pacc.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucd.pacc.stubs.ServerStandIn;

/**
 * Runs the README's example through the start, against the server stand-in.
 */
public class MainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        Path data = Paths.get("examples/server");
        server = ServerStandIn.start(0, "admin", "secret", data.resolve("resource-tags.json"),
                data.resolve("component-tags.json"), data.resolve("scripts"));
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Extra arguments are appended after the nine fixed ones, so args("upload", in, out,
     * "--comment", "first try") gives an array of 11.
     */
    private String[] args(String command, String input, String output, String... more) {
        String[] withServer = {command, input, output, "--url", url, "--username", "admin", "--password", "secret"};
        String[] all = new String[withServer.length + more.length];
        System.arraycopy(withServer, 0, all, 0, withServer.length);
        System.arraycopy(more, 0, all, withServer.length, more.length);
        return all;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void uploadsThenDownloadsTheExample() throws Exception {
        File serverJson = new File(folder.getRoot(), "server.json");
        // The --comment value goes into the "comment" key of the uploaded JSON, which is written
        // with a space after the colon.
        assertEquals(0, Main.run(args("upload", "examples/process.json", serverJson.getPath(), "--comment", "first try")));
        String uploaded = read(serverJson);
        assertTrue(uploaded.contains("\"comment\": \"first try\""));
        assertTrue(uploaded.contains("3f2b8c1e-6d4a-4e7b-9a15-2c8d0f6e1b73"));
        // Quotes inside the script body are escaped as backslash-quote in the written JSON, which
        // is why the Java literal needs three backslashes.
        assertTrue(uploaded.contains("properties.put(\\\"Status\\\", \\\"Failure\\\")"));

        File userJson = new File(folder.getRoot(), "process.json");
        assertEquals(0, Main.run(args("download", serverJson.getPath(), userJson.getPath())));
        String downloaded = read(userJson);
        assertTrue(downloaded.contains("\"web-servers\""));
        assertTrue(downloaded.contains("\"frontend\""));
        assertTrue(downloaded.contains("\"exitCodeCheck\""));
    }

    @Test
    public void failingUploadExitsWithOne() throws Exception {
        File input = folder.newFile("orphan.json");
        // The step "lost" is never started, since start leads only to finish, so the upload must
        // fail on it.
        Files.write(input.toPath(), ("{\"start\": {\"type\": \"start\", \"start\": [\"finish\"]},"
                + " \"lost\": {\"type\": \"release-lock\", \"lock\": \"L\", \"on\": {}}}").getBytes(StandardCharsets.UTF_8));
        // With every argument given, the failing upload yields 1.
        assertEquals(1, Main.run(args("upload", input.getPath(), new File(folder.getRoot(), "out.json").getPath())));
        // Only a command and an input file give 2, a code distinct from a failed upload.
        assertEquals(2, Main.run(new String[] {"upload", input.getPath()}));
    }
}
