/*
 * Turns each PropertyDefinition into a javax.json object whose keys depend on the definition's
 * type. createPropertyDefinition picks a builder for the type. Every builder first writes the
 * shared keys (index, name, type, flags, label, description), all but the secure one add a
 * pattern, and each then writes a type-specific value; the select types also get an allowedValues
 * array. The index field is shared state that grows by one with every object built, so one
 * instance numbers definitions from 0 in call order, and reusing an instance continues the count.
 */
package ucd.pacc.upload;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import ucd.pacc.model.CheckboxPropertyDefinitionOptions;
import ucd.pacc.model.DateTimePropertyDefinitionOptions;
import ucd.pacc.model.MultiSelectPropertyDefinitionOptions;
import ucd.pacc.model.PropertyDefinition;
import ucd.pacc.model.PropertyDefinitionOptions;
import ucd.pacc.model.PropertyExpressionPropertyDefinitionOptions;
import ucd.pacc.model.SecurePropertyDefinitionOptions;
import ucd.pacc.model.SelectPropertyDefinitionOptions;
import ucd.pacc.model.SelectPropertyValue;
import ucd.pacc.model.Stringish;
import ucd.pacc.model.TextAreaPropertyDefinitionOptions;
import ucd.pacc.model.TextPropertyDefinitionOptions;
import ucd.pacc.util.Util;

public class PropertyDefinitionToJsonBuilder {
    /**
     * Index for the next definition; it starts at 0 and only configurePropertyDefinitionSettings
     * advances it.
     */
    private int index;

    /**
     * Dispatches on getType. For the first five types, absent options are passed on as an empty
     * Optional, and the cast throws ClassCastException if the options object is of another kind.
     * Select and multi-select require options: options.get() throws NoSuchElementException when
     * they are absent. Any type not listed ends in the RuntimeException.
     */
    public JsonObject createPropertyDefinition(PropertyDefinition propdef) {
        Optional<PropertyDefinitionOptions> options = propdef.getOptions();
        switch (propdef.getType()) {
        case TEXT:
            return createTextPropertyDefinition(propdef, options.map(TextPropertyDefinitionOptions.class::cast));

        case TEXT_AREA:
            return createTextAreaPropertyDefinition(propdef, options.map(TextAreaPropertyDefinitionOptions.class::cast));

        case SECURE:
            return createSecurePropertyDefinition(propdef, options.map(SecurePropertyDefinitionOptions.class::cast));

        case CHECKBOX:
            return createCheckboxPropertyDefinition(propdef, options.map(CheckboxPropertyDefinitionOptions.class::cast));

        case DATE_TIME:
            return createDateTimePropertyDefinition(propdef, options.map(DateTimePropertyDefinitionOptions.class::cast));

        case MULTI_SELECT:
            return createMultiSelectPropertyDefinition(propdef, (MultiSelectPropertyDefinitionOptions)options.get());

        case SELECT:
            return createSelectPropertyDefinition(propdef, (SelectPropertyDefinitionOptions)options.get());

        default:
            throw new RuntimeException("unimplemented propdef type: " + propdef.getType());
        }
    }

    protected JsonObject createTextPropertyDefinition(PropertyDefinition propdef,
                                                    Optional<TextPropertyDefinitionOptions> options) {
        JsonObjectBuilder builder = Json.createObjectBuilder();

        configureCommonPropertyDefinitionSettings(propdef, options, builder);
        configurePropertyExpressionDefinitionSettings(options, builder);

        return builder.build();
    }

    protected JsonObject createTextAreaPropertyDefinition(PropertyDefinition propdef,
                                                        Optional<TextAreaPropertyDefinitionOptions> options) {
        JsonObjectBuilder builder = Json.createObjectBuilder();

        configureCommonPropertyDefinitionSettings(propdef, options, builder);
        configurePropertyExpressionDefinitionSettings(options, builder);

        return builder.build();
    }

    /**
     * Unlike the other builders, this one skips the common settings, so secure definitions get no
     * pattern key.
     */
    protected JsonObject createSecurePropertyDefinition(PropertyDefinition propdef,
                                                        Optional<SecurePropertyDefinitionOptions> options) {
        JsonObjectBuilder builder = Json.createObjectBuilder();

        configurePropertyDefinitionSettings(propdef, options, builder);
        configurePropertyExpressionDefinitionSettings(options, builder);

        return builder.build();
    }

    protected JsonObject createCheckboxPropertyDefinition(PropertyDefinition propdef,
                                                        Optional<CheckboxPropertyDefinitionOptions> options) {
        JsonObjectBuilder builder = Json.createObjectBuilder();

        configureCommonPropertyDefinitionSettings(propdef, options, builder);

        // The default boolean is written as the string "true" or "false", and as "false" when
        // there are no options.
        builder.add("value",
                    options
                        .map(CheckboxPropertyDefinitionOptions::getDefaultValue)
                        .map(String::valueOf)
                        .orElse("false"));

        return builder.build();
    }

    protected JsonObject createDateTimePropertyDefinition(PropertyDefinition propdef,
                                                        Optional<DateTimePropertyDefinitionOptions> options) {
        JsonObjectBuilder builder = Json.createObjectBuilder();

        configureCommonPropertyDefinitionSettings(propdef, options, builder);

        // The default Instant is written as epoch milliseconds in a string, e.g.
        // 1970-01-01T00:00:01Z becomes "1000"; missing options or no default give "".
        builder.add("value",
                    options
                        .flatMap(DateTimePropertyDefinitionOptions::getDefaultValue)
                        .map(Instant::toEpochMilli)
                        .map(String::valueOf)
                        .orElse(""));

        return builder.build();
    }

    protected JsonObject createSelectPropertyDefinition(PropertyDefinition propdef,
                                                        SelectPropertyDefinitionOptions options) {
        JsonObjectBuilder builder = Json.createObjectBuilder();

        configureCommonPropertyDefinitionSettings(propdef, Optional.of(options), builder);

        // Both select types list their choices under allowedValues, one object per value, in list
        // order.
        builder.add("allowedValues",
                    createAllowedValues(options.getValues()));

        builder.add("value",
                    options
                        .getDefaultValue()
                        .map(Stringish::getValue)
                        .orElse(""));

        return builder.build();
    }

    protected JsonObject createMultiSelectPropertyDefinition(PropertyDefinition propdef,
                                                            MultiSelectPropertyDefinitionOptions options) {
        JsonObjectBuilder builder = Json.createObjectBuilder();

        configureCommonPropertyDefinitionSettings(propdef, Optional.of(options), builder);

        builder.add("allowedValues",
                    createAllowedValues(options.getValues()));

        // Default values are joined with commas in list order, e.g. defaults a and b give "a,b";
        // an empty list gives "".
        builder.add("value",
                    options
                        .getDefaultValues()
                        .stream()
                        .map(Stringish::getValue)
                        .collect(Collectors.joining(",")));

        return builder.build();
    }

    /**
     * Shared settings plus pattern, used by every builder except the secure one; pattern defaults
     * to "".
     */
    protected void configureCommonPropertyDefinitionSettings(PropertyDefinition propdef,
                                                             Optional<? extends PropertyDefinitionOptions> options,
                                                             JsonObjectBuilder builder) {
        configurePropertyDefinitionSettings(propdef, options, builder);
        builder.add("pattern", options
                                .flatMap(PropertyDefinitionOptions::getPattern)
                                .map(Stringish::getValue)
                                .orElse(""));
    }

    /**
     * Writes the keys every definition carries. inherited and isHidden are always false and
     * required defaults to false. label falls back to the name, so a property named port with no
     * label gets label port. description defaults to "".
     */
    private void configurePropertyDefinitionSettings(PropertyDefinition propdef,
                                                     Optional<? extends PropertyDefinitionOptions> options,
                                                     JsonObjectBuilder builder) {
        // Post-increment: the first definition built gets index 0, the next 1, and so on.
        builder.add("index", index++);
        builder.add("name", propdef.getName().getValue());
        builder.add("type", propdef.getJsonKeyword());
        builder.add("inherited", false);
        builder.add("isHidden", false);
        builder.add("required", options.map(PropertyDefinitionOptions::isRequired).orElse(false));
        builder.add("label", options
                            .flatMap(PropertyDefinitionOptions::getLabel)
                            .map(Stringish::getValue)
                            .orElse(propdef.getName().getValue()));
        builder.add("description", options
                                    .flatMap(PropertyDefinitionOptions::getDescription)
                                    .map(Stringish::getValue)
                                    .orElse(""));
    }

    /**
     * Writes the value key for text, text-area and secure definitions from their string default,
     * or "" if there is none.
     */
    protected void configurePropertyExpressionDefinitionSettings(Optional<? extends PropertyExpressionPropertyDefinitionOptions> options,
                                                                 JsonObjectBuilder builder) {
        builder.add("value",
                    options
                        .flatMap(PropertyExpressionPropertyDefinitionOptions::getDefaultValue)
                        .map(Stringish::getValue)
                        .orElse(""));
    }

    private JsonArray createAllowedValues(List<SelectPropertyValue> values) {
        JsonArrayBuilder builder = Json.createArrayBuilder();

        values.stream().map(this::createSelectPropertyValue).forEach(builder::add);

        return builder.build();
    }

    /**
     * Builds one {value, label} entry. The label comes from getLabel when present and otherwise
     * repeats the value, so a choice "dev" without a label yields label "dev".
     */
    protected JsonObject createSelectPropertyValue(SelectPropertyValue selectPropertyValue) {
        JsonObjectBuilder builder = Json.createObjectBuilder();

        String value = selectPropertyValue.getValue();

        builder.add("value", value);
        Util.ifPresentOrElse(selectPropertyValue.getLabel(),
                        label -> builder.add("label", label.getValue()),
                        () -> builder.add("label", value));

        return builder.build();
    }
}
