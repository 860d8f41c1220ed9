/*
 * Checks the validation that StepGraphBuilder runs while it turns a user-format process into a
 * StepGraph. Each broken case must throw a ParseException whose message matches the given pattern,
 * and a larger valid process must build. Inputs are assembled from small helpers: START starts
 * step a, lock writes an acquire-lock step with the given outcomes, and ask writes a manual task
 * with the given property definitions.
 */
package ucd.pacc.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;

import ucd.pacc.model.StepGraph;
import ucd.pacc.parser.ParseException;
import ucd.pacc.parser.ParseSource;

public class ValidationTest {
    private static final String START = "'start': {'type': 'start', 'start': ['a']}, ";
    /**
     * The success outcome leads to finish, given as an empty string.
     */
    private static final String FINISH = "'on': {'success': {'finish': ''}}";

    private static String lock(String name, String on) {
        return "'" + name + "': {'type': 'acquire-lock', 'lock': 'L', 'on': " + on + "}";
    }

    private static String ask(String definitions) {
        return START + "'a': {'type': 'application-manual-task', 'notification-template': 't', " + FINISH
                + ", 'property-definition': [" + definitions + "]}";
    }

    private static StepGraph build(String json) throws ParseException {
        ParseSource source = new ParseSource() {
            public Reader getReader() {
                // The outer braces are added here, so build takes only the members of the
                // top-level object.
                return new StringReader("{" + json.replace('\'', '"') + "}");
            }

            public String getName() {
                return "test";
            }
        };
        return new StepGraphBuilder(source).buildStepGraphFromUserJsonFormat();
    }

    @Test
    public void brokenProcessesFailNamingTheStep() {
        // Each row holds an input and a regex; "Step [ab] is in a cycle" matches whichever of a
        // and b the builder reports, and "12a" fails the pattern [0-9]+.
        String[][] cases = {
            {START + lock("a", "{'success': {'start': ['nowhere']}}"), "Step a starts nowhere"},
            {START + lock("a", "{'success': {'finish': ''}}") + ", " + lock("lonely", "{'always': {'finish': ''}}"),
                "Step lonely is never started"},
            {START + lock("a", "{'success': {'start': ['b']}}") + ", " + lock("b", "{'failure': {'start': ['a']}}"),
                "Step [ab] is in a cycle"},
            {ask("{'property-type': 'text', 'property-name': 'p', 'pattern': '[0-9]+', 'default': '12a'}"),
                "Default 12a of property definition p in step a"},
            {ask("{'property-type': 'text', 'property-name': 'p'}, {'property-type': 'secure', 'property-name': 'p'}"),
                "Duplicate property definition p in step a"},
            {START + lock("a", "{'success': {'finish': ''}}") + ", " + lock("finish", "{'success': {'finish': ''}}"),
                "Duplicate step name finish"},
        };
        for (String[] c : cases) {
            try {
                build(c[0]);
                fail("no ParseException for " + c[0]);
            } catch (ParseException e) {
                // Wrapping the regex in .* lets the message only contain a match, but as . does
                // not match a line break, the match must lie within one line.
                assertTrue(e.getMessage(), e.getMessage().matches(".*" + c[1] + ".*"));
            }
        }
    }

    @Test
    public void validProcessPasses() throws ParseException {
        String child = "'child-process': {" + START + lock("a", "{'success': {'finish': ''}}") + "}";
        // a starts b and c, both start d and c also starts e; the default 12 fits [0-9]+ and both
        // selected values xy and xz fit x.
        StepGraph graph = build(START
                + lock("a", "{'success': {'start': ['b', 'c']}, 'failure': {'finish': ''}}") + ", "
                + lock("b", "{'success': {'start': ['d']}}") + ", "
                + lock("c", "{'success': {'start': ['d', 'e']}}") + ", "
                + "'d': {'type': 'for-each-agent', 'tag': ['12345678-1234-1234-1234-123456789012'], " + FINISH
                + ", " + child + "}, "
                + "'e': {'type': 'application-manual-task', 'notification-template': 't', " + FINISH
                + ", 'property-definition': [{'property-type': 'text', 'property-name': 'p', 'pattern': '[0-9]+', "
                + "'default': '12'}, {'property-type': 'multi-select', 'property-name': 'q', 'pattern': 'x.', "
                + "'values': [{'value': 'xy', 'selected': true}, {'value': 'xz', 'selected': true}]}]}");
        // Six steps are named at the top level, start and a to e, so the map holds one name beyond
        // those keys.
        assertEquals(7, graph.getStepsByName().size());
    }
}
