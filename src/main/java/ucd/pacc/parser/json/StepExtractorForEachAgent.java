/*
 * Builds a ForEachAgentStep from one JSON step object. extract creates the step from the position
 * and step name. It attaches the graph child, run through a GraphExtractor, and applies
 * "maxIteration" as the agent concurrency when present. Tags are added in two passes: first the
 * ids, taken from "tagIds" or from the ids inside "tags", then the names inside "tags". All
 * lookups read the same object and jsonUtil held by StepExtractor, so the only order that matters
 * is ids before names.
 */
package ucd.pacc.parser.json;

import java.util.Optional;
import java.util.stream.Stream;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

import ucd.pacc.model.Concurrency;
import ucd.pacc.model.ForEachAgentStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.ResourceTagName;
import ucd.pacc.model.StepGraph;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link ForEachAgentStep}.
 */
class StepExtractorForEachAgent extends StepExtractor<ForEachAgentStep> {

    StepExtractorForEachAgent(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "for each resource tag step", jsonUtil);
    }

    @Override
    public ForEachAgentStep extract() {
        ForEachAgentStep step = new ForEachAgentStep(position, getStepName());
        step.setGraph(getGraph());
        getMaxConcurrentAgents().ifPresent(step::setMaxConcurrentAgents);
        // Both passes run on every call, so a "tags" entry carrying both fields gives two tags,
        // e.g. {"tags":[{"id":"t1","name":"web"}]} adds t1 and then web.
        findTags().forEach(step::addTag);
        findTagsForNewAPI().forEach(step::addTag);
        return step;
    }

    private StepGraph getGraph() {
        return new GraphExtractor(findGraph(), position, jsonUtil).extract();
    }

    private Optional<Concurrency> getMaxConcurrentAgents() {
        // A missing "maxIteration" gives an empty Optional and extract never calls the setter; a
        // present string is turned into a Concurrency by createFromJsonString through
        // createParser.
        return findString(new JsonKey("maxIteration"), BASE).map(createParser(Concurrency::createFromJsonString));
    }

    private JsonObject findGraph() {
        return mustFindJsonObjectNode(new JsonPath("$.children[?(@.type == 'graph')]"));
    }

    private Stream<ResourceTagName> findTags() {
        // JsonObject.get returns null for an absent key, which the null check below treats like a
        // non-array value.
        JsonValue tagIds = object.get("tagIds");
        Stream<JsonValue> ids;
        // Prefer the "tagIds" array; otherwise fall back to the ids of the "tags" objects
        if (tagIds != null && tagIds.getValueType() == JsonValue.ValueType.ARRAY)
            ids = ((JsonArray) tagIds).stream().peek(id -> checkIsJsonString("tagIds", id));
        else
            ids = ((JsonArray) jsonUtil.find(object, "$.tags[*].id")).stream()
                    .peek(id -> checkIsJsonString("id", id));
        // peek runs each string check as the element flows through, before the cast, so a
        // non-string id reaches checkIsJsonString first; {"tagIds":["a","b"]} yields a then b.
        return ids.map(JsonString.class::cast)
                .map(JsonString::getString)
                .map(createParser(ResourceTagName::new));
    }

    private Stream<ResourceTagName> findTagsForNewAPI() {
        // Unlike the ids, names are turned into ResourceTagName directly rather than through
        // createParser.
        return ((JsonArray) jsonUtil.find(object, "$.tags[*].name")).stream()
                .peek(name -> checkIsJsonString("name", name)).map(JsonString.class::cast).map(JsonString::getString)
                .map(ResourceTagName::new);
    }
}
