/*
 * Exercises helper calls that need no server: the sorted PacKeywords list, FileTypeConverter
 * between JSON and YAML, JsonDataFinder path lookups that give Jettison values, and JsonUtil path
 * lookups on javax.json values.
 */
package ucd.pacc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonString;

import org.codehaus.jettison.json.JSONArray;
import org.junit.Test;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * The calls that stand on their own, as the README shows them.
 */
public class PublicCallsTest {

    @Test
    public void keywordsAreEveryConstantSorted() {
        List<String> keywords = PacKeywords.getAllKeywords();
        List<String> sorted = new ArrayList<>(keywords);
        // sort with a null comparator uses natural String order, so the list must already come in
        // that order.
        sorted.sort(null);
        assertEquals(sorted, keywords);
        assertTrue(keywords.contains(PacKeywords.ACQUIRE_LOCK) && keywords.contains(PacKeywords.XML));
    }

    @Test
    public void yamlAndJsonConvertBothWays() throws Exception {
        String yaml = FileTypeConverter.jsonToYaml("{\"a\": [1, 2], \"b\": {\"c\": \"d\"}}");
        // The YAML starts with the "---" marker, puts list items at the key's indentation and
        // quotes strings but not numbers; converting back gives compact JSON without spaces.
        assertEquals("---\na:\n- 1\n- 2\nb:\n  c: \"d\"\n", yaml);
        assertEquals("{\"a\":[1,2],\"b\":{\"c\":\"d\"}}", FileTypeConverter.yamlToJson(yaml));
    }

    @Test
    public void jsonDataFinderLooksUpPathsIndexesAndKeys() throws Exception {
        String json = "{\"tags\": [{\"id\": \"1\"}, {\"id\": \"2\"}]}";
        // Both a missing path and a path to a JSON null give an empty Optional.
        assertEquals(Optional.empty(), JsonDataFinder.findDataInJson(json, "$.missing"));
        assertEquals(Optional.empty(), JsonDataFinder.findDataInJson("{\"a\": null}", "$.a"));
        // A wildcard path gives a JSONArray of the matches in document order, here ids "1" and
        // "2".
        JSONArray ids = (JSONArray) JsonDataFinder.findDataInJson(json, "$.tags[*].id").get();
        assertEquals("2", ids.getString(1));
        JSONArray tags = (JSONArray) JsonDataFinder.findDataInJson(json, "$.tags").get();
        // Index 1 takes the second tag, whose id is "2".
        assertEquals("2", JsonDataFinder.getStringFromJson(JsonDataFinder.getJsonFromJsonArray(tags, 1), "id"));
    }

    @Test
    public void jsonUtilFindsByPath() {
        JsonUtil jsonUtil = new JsonUtil();
        JsonObject root = jsonUtil.readJsonObject("{\"children\": [{\"type\": \"a\"}, {\"type\": \"finish\"}]}");
        JsonArray types = jsonUtil.find(root, "$.children[*].type");
        assertEquals("finish", types.getString(1));
        // The type argument sets the result type of mustFindUnique, here the one object whose type
        // is finish.
        assertEquals("finish", jsonUtil.<JsonObject>mustFindUnique(root, "$.children[?(@.type == 'finish')]").getString("type"));
        // No match gives an empty Optional.
        assertFalse(jsonUtil.findUnique(root, "$.children[?(@.type == 'b')]").isPresent());
        // children[0] is an object and not a JsonString, so the typed lookup is empty too.
        assertFalse(jsonUtil.findUnique(root, "$.children[0]", JsonString.class).isPresent());
    }
}
