/*
 * Builds a ForEachResourceTagStep from one JSON step object, in the same order as the
 * for-each-agent extractor: step name, the graph child passed to a GraphExtractor, optional
 * "maxIteration" concurrency, then tags. Tags come only from the "tags" array, ids first and names
 * second, so an entry with both fields contributes two tags.
 */
package ucd.pacc.parser.json;

import java.util.Optional;
import java.util.stream.Stream;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonString;

import ucd.pacc.model.Concurrency;
import ucd.pacc.model.ForEachResourceTagStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.ResourceTagName;
import ucd.pacc.model.StepGraph;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link ForEachResourceTagStep}.
 */
class StepExtractorForEachResourceTag extends StepExtractor<ForEachResourceTagStep> {

    StepExtractorForEachResourceTag(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "for each resource tag step", jsonUtil);
    }

    @Override
    public ForEachResourceTagStep extract() {
        ForEachResourceTagStep step = new ForEachResourceTagStep(position, getStepName());
        step.setGraph(getGraph());
        getMaxConcurrentTags().ifPresent(step::setMaxConcurrentTags);
        findTags().forEach(step::addTag);
        findTagsForNewAPI().forEach(step::addTag);
        return step;
    }

    private StepGraph getGraph() {
        return new GraphExtractor(findGraph(), position, jsonUtil).extract();
    }

    private Optional<Concurrency> getMaxConcurrentTags() {
        // A missing "maxIteration" yields an empty Optional, so max concurrent tags is left unset
        // on the step.
        return findString(new JsonKey("maxIteration"), BASE).map(createParser(Concurrency::createFromJsonString));
    }

    private JsonObject findGraph() {
        // The filter expression selects the child whose "type" equals 'graph'.
        return mustFindJsonObjectNode(new JsonPath("$.children[?(@.type == 'graph')]"));
    }

    private Stream<ResourceTagName> findTags() {
        // Each id must be a JSON string, checked in peek before the cast, then parsed into a
        // ResourceTagName through createParser; {"tags":[{"id":"a"},{"id":"b"}]} yields a then b.
        return ((JsonArray) jsonUtil.find(object, "$.tags[*].id")).stream().peek(id -> checkIsJsonString("id", id))
                .map(JsonString.class::cast)
                .map(JsonString::getString)
                .map(createParser(ResourceTagName::new));
    }

    private Stream<ResourceTagName> findTagsForNewAPI() {
        // Names skip createParser and build ResourceTagName directly; they are added after all
        // ids.
        return ((JsonArray) jsonUtil.find(object, "$.tags[*].name")).stream()
                .peek(name -> checkIsJsonString("name", name)).map(JsonString.class::cast).map(JsonString::getString)
                .map(ResourceTagName::new);
    }
}
