/*
 * Checks the error messages of GraphExtractor, which reads a server-format graph of children and
 * edges. Each message starts with the source position handed to the extractor, "TEXT:1:1", then
 * the kind of step and the fault found.
 */
package ucd.pacc.parser.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import ucd.pacc.model.ParseSourceName;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.util.JsonUtil;

public class ExtractorRulesTest {
    private static final String FINISH = "{'name': 'finish', 'type': 'finish'}";

    /**
     * Extracts a graph of the given children, with quotes written as ', and gives the failure.
     */
    private static RuntimeException extractFails(String children) {
        JsonUtil jsonUtil = new JsonUtil();
        // Single quotes turn into double quotes, so the test JSON needs no escaping; no value here
        // may hold a quote of its own.
        String json = ("{'children': [" + children + "], 'edges': []}").replace('\'', '"');
        try {
            new GraphExtractor(jsonUtil.readJsonObject(json), new ParseSourcePosition(new ParseSourceName("TEXT"), 1, 1),
                    jsonUtil).extract();
        } catch (RuntimeException e) {
            // Any RuntimeException counts, so the tests check only its message and not its class.
            return e;
        }
        fail("extracted " + json);
        // Not reached, as fail throws; the return lets the method compile.
        return null;
    }

    @Test
    public void aMissingRequiredKeyFailsNamingIt() {
        assertEquals("TEXT:1:1: plugin step: missing string \"pluginName\"",
                extractFails("{'name': 'run', 'type': 'plugin', 'commandName': 'Shell'}, " + FINISH).getMessage());
    }

    @Test
    public void aTagIdThatIsNoStringFails() {
        // The nested graph child holds only a finish step, so the failure comes from the tag id 5,
        // a number where a string is read.
        RuntimeException e = extractFails("{'name': 'each', 'type': 'for-each-resource-tag', 'tags': [{'id': 5}],"
                + " 'children': [{'type': 'graph', 'children': [" + FINISH + "], 'edges': []}]}");
        assertEquals("TEXT:1:1: for each resource tag step: \"id\" is not a string: 5", e.getMessage());
    }

    @Test
    public void anUnknownStepTypeFails() {
        RuntimeException e = extractFails("{'name': 'odd', 'type': 'teleport'}, " + FINISH);
        assertEquals("TEXT:1:1: step \"odd\" has unknown type \"teleport\"", e.getMessage());
    }
}
