/*
 * Tests the uploader, which turns a user-format process into the server JSON of children and
 * edges, against a ServerStandIn serving tags and scripts from src/test/resources/upload. The
 * upload helper runs UploaderFactory into a StringWriter, child picks one step by name with a JSON
 * path filter, and json parses single-quoted expected JSON for comparison. stopServer calls
 * ServerDataGetter.getServerDataGetter with three nulls, as the failing test does before running
 * with no options.
 */
package ucd.pacc.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonStructure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ucd.pacc.main.ServerDataGetter;
import ucd.pacc.parser.FileParseSource;
import ucd.pacc.parser.ParseSource;
import ucd.pacc.stubs.ServerStandIn;
import ucd.pacc.util.JsonUtil;

public class UploadTest {
    /**
     * One folder supplies the tag files, the scripts and the process input.
     */
    private static final Path DATA = Paths.get("src/test/resources/upload");
    private final JsonUtil jsonUtil = new JsonUtil();
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = ServerStandIn.start(0, "u", "p", DATA.resolve("resource-tags.json"),
                DATA.resolve("component-tags.json"), DATA);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        ServerDataGetter.getServerDataGetter(null, null, null);
    }

    @Test
    public void uploadWritesTheServerJson() throws Exception {
        JsonObject json = jsonUtil.readJsonObject(upload(new FileParseSource(DATA.resolve("process.json").toFile()),
                new UploaderOptions("my comment", url, "u", "p")));

        assertEquals("my comment", json.getString("comment"));
        // The start step is no child; children keep the order shown and finish comes last.
        assertEquals(json("['run','choose','approve','confirm','each','install','join','finish']"),
                jsonUtil.find(json, "$.children[*].name"));
        // The start step becomes the edge with no "from" and type ALWAYS; switch cases become
        // VALUE edges carrying their value, and the default case a DEFAULT edge.
        assertEquals(json("[{'to':'run','type':'ALWAYS'},"
                + "{'from':'run','to':'choose','type':'SUCCESS'},{'from':'run','to':'finish','type':'FAILURE'},"
                + "{'from':'choose','to':'approve','type':'VALUE','value':'a'},"
                + "{'from':'choose','to':'each','type':'VALUE','value':'b'},"
                + "{'from':'choose','to':'install','type':'DEFAULT'},"
                + "{'from':'approve','to':'confirm','type':'SUCCESS'},{'from':'confirm','to':'join','type':'SUCCESS'},"
                + "{'from':'each','to':'join','type':'SUCCESS'},"
                + "{'from':'install','to':'join','type':'SUCCESS'},{'from':'join','to':'finish','type':'ALWAYS'}]"),
                json.get("edges"));

        JsonObject run = child(json, "run");
        assertEquals("Shell", run.getString("pluginName"));
        assertEquals("echo hi", run.getJsonObject("properties").getString("script"));
        assertEquals("s", run.getJsonObject("postProcessingScript").getString("name"));
        assertEquals("properties.put(\"Status\", \"Success\");\n",
                run.getJsonObject("postProcessingScript").getString("body"));
        // The expression is written as given, with the property reference left unexpanded.
        assertEquals("${p:mode}", child(json, "choose").getString("expression"));

        JsonArray definitions = child(json, "approve").getJsonArray("propertyDefinitions");
        assertEquals("me", definitions.getJsonObject(0).getString("value"));
        // Each allowed value is written as an object of value and label.
        assertEquals(json("[{'value':'x','label':'x'},{'value':'y','label':'Why'}]"),
                definitions.getJsonObject(1).get("allowedValues"));
        assertEquals("y", definitions.getJsonObject(1).getString("value"));
        // Default values are written as strings, so a boolean default comes out as "true".
        assertEquals("true", definitions.getJsonObject(2).getString("value"));
        // Property definitions are numbered by "index" from 0 in their order.
        assertEquals(json("[0,1]"), jsonUtil.find(child(json, "confirm"), "$.propertyDefinitions[*].index"));

        JsonObject each = child(json, "each");
        // Tags are written as objects holding only the id from the server's resource tag data.
        assertEquals(json("[{'id':'aaaaaaaa-0000-0000-0000-000000000001'}]"), each.get("tags"));
        // Counts are written as strings, like "3" for maxConcurrentComponents below.
        assertEquals("2", each.getString("maxIteration"));
        // A for-each step's nested graph has the same shape as the top level, with its own edge
        // without "from" for its start.
        assertEquals(json("[{'type':'graph',"
                + "'children':[{'name':'inner','type':'add-process-warning','message':'w'},{'name':'finish','type':'finish'}],"
                + "'edges':[{'to':'inner','type':'ALWAYS'},{'from':'inner','to':'finish','type':'SUCCESS'}]}]"),
                each.get("children"));

        JsonObject install = child(json, "install");
        // componentTag holds the id from the component tag data, not the tag name.
        assertEquals("cccccccc-0000-0000-0000-000000000002", install.getString("componentTag"));
        assertEquals("3", install.getString("maxConcurrentComponents"));
        assertEquals("Active", install.getString("inventoryStatus"));
    }

    @Test
    public void uploadStopsWithAMessageWhenATagNameCannotBeResolved() throws Exception {
        // The tag name "nope" is absent from the component tag data, so resolving it fails.
        ParseSource source = source("{'start':{'type':'start','start':['i']},"
                + "'i':{'type':'install-multiple-components','process':'p','max-concurrent-components':1,"
                + "'select-versions-without-inventory-status':'s','select-components-by-tag':'nope',"
                + "'on':{'success':{'finish':true}}}}");

        // Messages are matched by substring, and any Exception counts.
        assertFailsWith("Unknown tag nope", source, new UploaderOptions(null, url, "u", "p"));

        ServerDataGetter.getServerDataGetter(null, null, null);
        // After the reset and with no options there is no url, so the upload fails with that
        // message.
        assertFailsWith("No server url configured", source, TranslatorOptions.none());
    }

    private void assertFailsWith(String message, ParseSource source, TranslatorOptions options) {
        try {
            upload(source, options);
            fail("no exception");
        } catch (Exception e) {
            // String.valueOf turns a null message into "null", so the check fails as an assertion
            // and not with a NullPointerException; e.toString becomes the failure text.
            assertTrue(e.toString(), String.valueOf(e.getMessage()).contains(message));
        }
    }

    private static String upload(ParseSource source, TranslatorOptions options) throws Exception {
        StringWriter out = new StringWriter();
        // The sink is a lambda that gives the same writer on each call.
        new UploaderFactory().create(source, () -> out, options).translate();
        return out.toString();
    }

    private static ParseSource source(String singleQuotedJson) {
        return new ParseSource() {
            @Override
            public Reader getReader() {
                // Each call makes a new reader, so one source can be read by both failing uploads
                // above.
                return new StringReader(singleQuotedJson.replace('\'', '"'));
            }

            @Override
            public String getName() {
                return "test";
            }
        };
    }

    private JsonObject child(JsonObject graph, String name) {
        // The name is pasted between single quotes in the filter, so it must not contain a quote.
        return jsonUtil.mustFindUnique(graph, "$.children[?(@.name == '" + name + "')]");
    }

    private static JsonStructure json(String singleQuotedJson) {
        return Json.createReader(new StringReader(singleQuotedJson.replace('\'', '"'))).read();
    }
}
