/*
 * Tests the downloader, which reads a server-format process JSON and writes the user format. Each
 * test runs against a ServerStandIn HTTP server on a free local port that serves tag and script
 * data from test resources. The download helper runs DownloaderFactory into a StringWriter. The
 * first test checks the output JSON step by step, and the second checks that a process with two
 * finish steps ends in an ExitException.
 */
package ucd.pacc.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.StringWriter;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import ucd.pacc.parser.FileParseSource;
import ucd.pacc.stubs.ServerStandIn;
import ucd.pacc.upload.UploaderOptions;
import ucd.pacc.util.ExitException;

public class DownloadTest {

    /**
     * Files come from the /download/ folder on the test classpath; for a missing name getResource
     * gives null, so toURI then throws a NullPointerException.
     */
    private static File resource(String name) throws Exception {
        return new File(DownloadTest.class.getResource("/download/" + name).toURI());
    }

    private static String download(String file, String url) throws Exception {
        StringWriter out = new StringWriter();
        // The sink is a lambda that gives the same StringWriter each time it is asked, so all
        // output lands in out; the username and password match those the first test starts its
        // server with.
        new DownloaderFactory().create(new FileParseSource(resource(file)), () -> out,
                new UploaderOptions(null, url, "admin", "secret")).translate();
        return out.toString();
    }

    @Test
    public void downloadWritesEveryStepWithTheServersData() throws Exception {
        // The same tags.json file serves both resource and component tags; port 0 takes a free
        // port, which getAddress reports below.
        HttpServer server = ServerStandIn.start(0, "admin", "secret", resource("tags.json").toPath(),
                resource("tags.json").toPath(), resource("scripts").toPath());
        String text;
        try {
            text = download("process.json", "http://127.0.0.1:" + server.getAddress().getPort());
        } finally {
            // Stopping in finally frees the port and the server threads even when the download or
            // its parse throws.
            server.stop(0);
        }
        // The text must end with the closing brace followed by a newline.
        assertTrue(text.endsWith("}\n"));
        JSONObject json = new JSONObject(text);
        // The start step lists the steps it starts in an array under "start", here only "Run
        // script".
        assertEquals("Run script", json.getJSONObject("start").getJSONArray("start").getString(0));

        JSONObject plugin = json.getJSONObject("Run script");
        assertEquals("Shell", plugin.getString("plugin"));
        JSONObject script = plugin.getJSONObject("postProcessingScript");
        assertEquals("exit check", script.getString("name"));
        assertEquals("properties.put(\"Status\", \"Success\");\n", script.getString("body"));
        // Outcome branches are written under "on", keyed by outcome ("success", "failure",
        // "complete"), each naming the steps it starts.
        assertEquals("Each agent", plugin.getJSONObject("on").getJSONObject("success").getJSONArray("start").getString(0));
        assertEquals("Fail", plugin.getJSONObject("on").getJSONObject("failure").getJSONArray("start").getString(0));

        JSONObject forEach = json.getJSONObject("Each agent");
        assertEquals("web-servers", forEach.getJSONArray("tag").getString(0));
        JSONObject unlock = forEach.getJSONObject("child-process").getJSONObject("Unlock");
        assertEquals("deploy-lock", unlock.getString("lock"));
        // An empty "finish" string marks a branch that leads to the finish step.
        assertEquals("", unlock.getJSONObject("on").getJSONObject("success").getString("finish"));
        // A nested step is written inside its parent's "child-process" object and not again at the
        // top level.
        assertFalse(json.has("Unlock"));

        JSONObject cases = json.getJSONObject("Pick").getJSONObject("case");
        assertEquals("Uninstall", cases.getJSONObject("fast").getJSONArray("start").getString(0));
        assertEquals("Fail", cases.getJSONObject("slow").getJSONArray("start").getString(0));
        // Switch cases are keyed by value, with "DEFAULT" for the default branch, whose "finish"
        // array holds an empty string.
        assertEquals("", cases.getJSONObject("DEFAULT").getJSONArray("finish").getString(0));

        assertEquals("failure", json.getJSONObject("Fail").getString("status"));
        assertEquals("", json.getJSONObject("Fail").getJSONObject("on").getJSONObject("complete").getString("finish"));
        JSONObject uninstall = json.getJSONObject("Uninstall");
        assertEquals("uninstall-component", uninstall.getString("type"));
        assertEquals("web", uninstall.getString("component"));
        assertEquals("selected-with-process", uninstall.getString("select-versions"));
        JSONObject ask = json.getJSONObject("Ask");
        assertTrue(ask.getBoolean("comment-required"));
        assertEquals("Why?", ask.getString("comment-prompt"));
    }

    @Test
    public void twoFinishStepsEndTheDownload() throws Exception {
        try {
            download("two-finish.json", null);
            fail();
        } catch (ExitException e) {
            // The message is matched by substring, so the text around "multiple finish steps" may
            // change.
            assertTrue(e.getMessage().contains("multiple finish steps"));
        }
    }
}
