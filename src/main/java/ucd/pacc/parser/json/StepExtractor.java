package ucd.pacc.parser.json;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.PreconditionScript;
import ucd.pacc.model.Property;
import ucd.pacc.model.PropertyExpression;
import ucd.pacc.model.PropertyName;
import ucd.pacc.model.StepName;
import ucd.pacc.util.JsonUtil;

/**
 * Reads one object of the server JSON into a model object. Failures are unchecked and name the
 * position, the description and the key.
 */
abstract class StepExtractor<T> {
    /**
     * The object's own keys.
     */
    static final JsonPath BASE = new JsonPath("$");

    protected final ParseSourcePosition position;
    protected final JsonObject object;
    protected final JsonUtil jsonUtil;
    private final String description;

    StepExtractor(ParseSourcePosition position, JsonObject object, String description, JsonUtil jsonUtil) {
        this.position = position;
        this.object = object;
        this.description = description;
        this.jsonUtil = jsonUtil;
    }

    public abstract T extract();

    protected StepName getStepName() {
        return parse(StepName::new, mustGetString("name"));
    }

    protected String mustGetString(String key) {
        return findString(new JsonKey(key), BASE)
                .orElseThrow(() -> fail("missing string \"" + key + "\""));
    }

    /**
     * The string under key in the object that base finds; empty when either is absent.
     */
    protected Optional<String> findString(JsonKey key, JsonPath base) {
        return jsonUtil.findUnique(object, base.getPath(), JsonObject.class)
                .map(node -> node.get(key.getName()))
                .map(value -> {
                    checkIsJsonString(key.getName(), value);
                    return ((JsonString) value).getString();
                });
    }

    protected <R> R parse(Function<String, R> parser, String value) {
        return createParser(parser).apply(value);
    }

    protected <R> Function<String, R> createParser(Function<String, R> parser) {
        return value -> {
            try {
                return parser.apply(value);
            } catch (RuntimeException e) {
                throw new RuntimeException(position + ": " + description + ": cannot read \"" + value + "\": "
                        + e.getMessage(), e);
            }
        };
    }

    /**
     * The strings of the array that path finds, each checked to be a JSON string as the stream is
     * drained.
     */
    protected Stream<String> findStrings(JsonPath path, String key) {
        return ((JsonArray) jsonUtil.find(object, path.getPath())).stream()
                .peek(value -> checkIsJsonString(key, value))
                .map(JsonString.class::cast)
                .map(JsonString::getString);
    }

    protected void checkIsJsonString(String key, JsonValue value) {
        if (value.getValueType() != JsonValue.ValueType.STRING)
            throw fail("\"" + key + "\" is not a string: " + value);
    }

    protected JsonObject mustFindJsonObjectNode(JsonPath path) {
        return jsonUtil.findUnique(object, path.getPath(), JsonObject.class)
                .orElseThrow(() -> fail("missing object " + path));
    }

    protected Optional<PreconditionScript> getPreconditionScript() {
        return findString(new JsonKey("preconditionScript"), BASE).map(createParser(PreconditionScript::new));
    }

    /**
     * The entries of the "properties" object, name to value; none when it is absent.
     */
    protected Stream<Property> findProperties() {
        return Optional.ofNullable(object.getJsonObject("properties"))
                .map(properties -> properties.entrySet().stream()).orElseGet(Stream::empty)
                .peek(entry -> checkIsJsonString(entry.getKey(), entry.getValue()))
                .map(entry -> new Property(parse(PropertyName::new, entry.getKey()),
                        parse(PropertyExpression::new, ((JsonString) entry.getValue()).getString())));
    }

    /**
     * The name of the post-processing script, or null when there is none.
     */
    protected String findPostProcessingScriptName() {
        return findString(new JsonKey("name"), new JsonPath("$.postProcessingScript")).orElse(null);
    }

    protected RuntimeException fail(String message) {
        return new RuntimeException(position + ": " + description + ": " + message);
    }
}
