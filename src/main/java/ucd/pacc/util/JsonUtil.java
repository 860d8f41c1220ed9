/*
 * Runs JsonPath queries against javax.json structures and returns javax.json results. Each query
 * serializes the structure, parses it with JsonPath's own provider, caches that parse per
 * structure and reads the path with exceptions suppressed. translate then rebuilds lists and maps
 * as JsonArray and JsonObject, while scalars pass through. findUnique also collapses a one-element
 * result list to its element. The cache is an unsynchronized WeakHashMap, so concurrent use of one
 * instance needs outside locking.
 */
package ucd.pacc.util;

import static java.util.Objects.requireNonNull;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.ParseContext;
import com.jayway.jsonpath.Predicate;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonStructure;
import javax.json.JsonValue;
import javax.json.spi.JsonProvider;

public class JsonUtil { 
    /**
     * Keyed by JsonValue equality, which JSON-P defines structurally, so equal structures share
     * one parsed tree.
     */
    private final WeakHashMap<JsonValue, Object> parsedJsonCache = new WeakHashMap<>();
    private final JsonProvider jsonProvider = JsonProvider.provider();
    private final com.jayway.jsonpath.spi.json.JsonProvider jsonPathProvider;
    private final ParseContext jsonPathContext;
    
    /**
     * SUPPRESS_EXCEPTIONS makes a missing path yield null, or an empty list for indefinite paths,
     * instead of throwing. The parse provider comes from the same configuration, so parsing and
     * reading agree.
     */
    public JsonUtil() {
        Configuration conf =
            Configuration.
                defaultConfiguration().
                addOptions(Option.SUPPRESS_EXCEPTIONS);

        jsonPathProvider = conf.jsonProvider();
        jsonPathContext = JsonPath.using(conf);
    }
    
    public JsonObject readJsonObject(String json) {
        return jsonProvider.createReader(new StringReader(json)).readObject();
    }

    /**
     * T is unchecked: a wrong T shows up as ClassCastException at the caller.
     */
    public <T> T find(JsonStructure root, String path) {
        return translate(read(root, path));
    }

    /**
     * Empty when the path matches nothing, matches an empty list, or yields JSON null.
     */
    public <T> Optional<T> findUnique(JsonStructure root, String path) {
        return Optional.ofNullable(translate(getSingleton(read(root, path))));
    }

    public <T> Optional<T> findUnique(JsonStructure root, String path, Class<T> klass) {
        return findUnique(root, path).flatMap(Util.asInstanceofOptional(klass));
    }

    /**
     * Throws RuntimeException whenever findUnique is empty, including when the value at the path
     * is JSON null.
     */
    public <T> T mustFindUnique(JsonStructure root, String path) {
        Optional<T> opt = findUnique(root, path);

        if (!opt.isPresent())
            throw new RuntimeException("unique path not found: " + path);

        return opt.get();
    }
    
    /**
     * No extra filter predicates are passed; filters written inside the path still apply.
     */
    private Object read(JsonStructure root, String path) {
        return jsonPathContext.parse(getParsedJson(root))
                              .read(path, new Predicate[0]);
    }

    // A weak hash map is used for the cache since JsonValues are immutable
    // and cannot contain cycles, so there is no risk of the cache holding
    // on to values (the parsed JSON object trees) after JsonValues become
    // strongly unreachable.
    private Object getParsedJson(JsonValue value) {
        requireNonNull(value);

        // A cache miss parses once and stores the tree; later queries on an equal structure reuse
        // it.
        Object parsedJson = parsedJsonCache.get(value);

        if (parsedJson == null) {
            parsedJson = parse(value);
            parsedJsonCache.put(value, parsedJson);
        }

        return parsedJson;
    }

    /**
     * Round-trips through text: toString gives the JSON text, which JsonPath's provider parses
     * again.
     */
    private Object parse(JsonValue value) {
        return jsonPathProvider.parse(value.toString());
    }

    @SuppressWarnings("unchecked")
	private <T> T getSingleton(Object object) {
        if (object instanceof Collection<?>) {
            Collection<?> list = (Collection<?>)object;
            Iterator<?> iterator = list.iterator();
            if(!iterator.hasNext()){
        		return null;
        	}
            T result = (T) iterator.next();
            if(iterator.hasNext()){
            	ErrorHandler.printErrorAndExit("This process has multiple finish steps.\n Currently PAAC doesn't support the scenario.\n Please modify the process in the UI");
            }
            return result;
        } else {
            return (T)object;
        }
    }

    @SuppressWarnings("unchecked")
    private <T, I> T translate(I input) {
        switch (typeOf(input)) {
        case NULL:
        case STRING:
        case BOOLEAN:
        case CHARACTER:
        case BYTE:
        case SHORT:
        case INTEGER:
        case LONG:
        case FLOAT:
        case DOUBLE:
        case BIGINTEGER:
        case BIGDECIMAL:
        case JSONVALUE:
            return (T)input;
        case LIST:
            return (T)translateList((List<?>)input);
        case MAP:
            return (T)translateMap((Map<?, ?>)input);
        case COLLECTION:
            return (T)translateCollection((Collection<?>)input);
        default:
            throw new RuntimeException("unimplemented type: " + input.getClass().getName());
        }
    }

    
    /**
     * Byte and Short go through the int overload and Float through double, so 0.1f is stored as
     * 0.10000000149011612; a Character becomes a one-letter string.
     */
    private JsonArray translateList(List<?> input) {
        if (input == null)
            return null;

        if (input instanceof JsonArray)
            return (JsonArray)input;

        JsonArrayBuilder builder = jsonProvider.createArrayBuilder();

        for (Object val: input) {
            switch (typeOf(val)) {
            case NULL:      builder.addNull(); break;
            case STRING:    builder.add(val.toString()); break;
            case BOOLEAN:   builder.add((Boolean)val); break;
            case CHARACTER: builder.add(val.toString()); break;
            case BYTE:      builder.add((Byte)val); break;
            case SHORT:     builder.add((Short)val); break;
            case INTEGER:   builder.add((Integer)val); break;
            case LONG:      builder.add((Long)val); break;
            case FLOAT:     builder.add((Float)val); break;
            case DOUBLE:    builder.add((Double)val); break;
            case BIGINTEGER: builder.add((BigInteger)val); break;
            case BIGDECIMAL: builder.add((BigDecimal)val); break;
            case JSONVALUE: builder.add((JsonValue)val); break;
            case LIST:      builder.add(translateList((List<?>)val)); break;
            case MAP:       builder.add(translateMap((Map<?, ?>)val)); break;
            case COLLECTION: builder.add(translateCollection((Collection<?>)val)); break;
            default:
                throw new RuntimeException("unimplemented type: " + input.getClass().getName());
            }
        }

        return builder.build();
    }

    
    /**
     * Keys must be Strings, or the cast throws ClassCastException. Values are converted the same
     * way as list elements, with nested lists and maps handled recursively.
     */
    private JsonObject translateMap(Map<?, ?> input) {
        if (input == null)
            return null;

        if (input instanceof JsonObject)
            return (JsonObject)input;

        JsonObjectBuilder builder = jsonProvider.createObjectBuilder();

        input.forEach((keyobj, val) -> {
            String key = (String)keyobj;

            switch (typeOf(val)) {
            case NULL:      builder.addNull(key); break;
            case STRING:    builder.add(key, val.toString()); break;
            case BOOLEAN:   builder.add(key, (Boolean)val); break;
            case CHARACTER: builder.add(key, val.toString()); break;
            case BYTE:      builder.add(key, (Byte)val); break;
            case SHORT:     builder.add(key, (Short)val); break;
            case INTEGER:   builder.add(key, (Integer)val); break;
            case LONG:      builder.add(key, (Long)val); break;
            case FLOAT:     builder.add(key, (Float)val); break;
            case DOUBLE:    builder.add(key, (Double)val); break;
            case BIGINTEGER: builder.add(key, (BigInteger)val); break;
            case BIGDECIMAL: builder.add(key, (BigDecimal)val); break;
            case JSONVALUE: builder.add(key, (JsonValue)val); break;
            case LIST:      builder.add(key, translateList((List<?>)val)); break;
            case MAP:       builder.add(key, translateMap((Map<?, ?>)val)); break;
            case COLLECTION: builder.add(key, translateCollection((Collection<?>)val)); break;
            default:
                throw new RuntimeException("unimplemented type: " + input.getClass().getName());
            }
        });

        return builder.build();
    }

    /**
     * Copies into a list so any collection, e.g. a Set, becomes a JsonArray in its iteration
     * order.
     */
    private JsonArray translateCollection(Collection<?> input) {
        return translateList(new ArrayList<>(input));
    }

    /**
     * Check order matters: JsonValue is tested before List and Map because JsonArray is a List and
     * JsonObject is a Map. JSON-P values are therefore classified as JSONVALUE and left untouched.
     * Unknown classes throw RuntimeException.
     */
    private Type typeOf(Object obj) {
        if (obj == null) return Type.NULL;
        if (obj instanceof String) return Type.STRING;
        if (obj instanceof Boolean) return Type.BOOLEAN;
        if (obj instanceof Character) return Type.CHARACTER;
        if (obj instanceof Byte) return Type.BYTE;
        if (obj instanceof Short) return Type.SHORT;
        if (obj instanceof Integer) return Type.INTEGER;
        if (obj instanceof Long) return Type.LONG;
        if (obj instanceof Float) return Type.FLOAT;
        if (obj instanceof Double) return Type.DOUBLE;
        if (obj instanceof BigInteger) return Type.BIGINTEGER;
        if (obj instanceof BigDecimal) return Type.BIGDECIMAL;
        if (obj instanceof JsonValue) return Type.JSONVALUE;
        if (obj instanceof List) return Type.LIST;
        if (obj instanceof Map) return Type.MAP;
        if (obj instanceof Collection) return Type.COLLECTION;
        throw new RuntimeException("unimplemented type: " + obj.getClass().getName());
    }

    /**
     * Categories returned by typeOf, each handled by a branch in translate, translateList and
     * translateMap.
     */
    private enum Type {
        NULL,
        STRING,
        BOOLEAN,
        CHARACTER,
        BYTE,
        SHORT,
        INTEGER,
        LONG,
        FLOAT,
        DOUBLE,
        BIGINTEGER,
        BIGDECIMAL,
        JSONVALUE,
        LIST,
        MAP,
        COLLECTION
    }
}
