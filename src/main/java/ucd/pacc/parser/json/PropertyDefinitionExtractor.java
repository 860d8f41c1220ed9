/*
 * Turns one property definition object into a PropertyDefinition. "type" selects the definition
 * type and, with it, the options class; "name" gives the property name. getOptions fills in the
 * type-specific default and allowed values, and getCommonOptions adds the label, description,
 * pattern and required flag. Values pass through parse or createParser, so a failed conversion
 * names the position and the text. Empty strings for the default, label, description and pattern
 * count as absent.
 */
package ucd.pacc.parser.json;

import java.time.Instant;
import java.util.Arrays;
import java.util.Optional;

import javax.json.JsonObject;

import ucd.pacc.model.CheckboxPropertyDefinitionOptions;
import ucd.pacc.model.CommonPropertyDefinitionOptions;
import ucd.pacc.model.DateTimePropertyDefinitionOptions;
import ucd.pacc.model.MultiSelectPropertyDefinitionOptions;
import ucd.pacc.model.MultiValuedPropertyDefinitionOptions;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.PropertyDefinition;
import ucd.pacc.model.PropertyDefinitionOptions;
import ucd.pacc.model.PropertyDefinitionType;
import ucd.pacc.model.PropertyDescription;
import ucd.pacc.model.PropertyExpression;
import ucd.pacc.model.PropertyExpressionPropertyDefinitionOptions;
import ucd.pacc.model.PropertyLabel;
import ucd.pacc.model.PropertyName;
import ucd.pacc.model.PropertyPattern;
import ucd.pacc.model.SecurePropertyDefinitionOptions;
import ucd.pacc.model.SelectPropertyDefinitionOptions;
import ucd.pacc.model.SelectPropertyValue;
import ucd.pacc.model.TextAreaPropertyDefinitionOptions;
import ucd.pacc.model.TextPropertyDefinitionOptions;
import ucd.pacc.util.JsonUtil;
import ucd.pacc.util.Util;

/**
 * Reads back a manual task's property definition, as
 * {@link ucd.pacc.upload.PropertyDefinitionToJsonBuilder} writes it. A "value" of "" is no default.
 */
class PropertyDefinitionExtractor extends StepExtractor<PropertyDefinition> {

    PropertyDefinitionExtractor(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "property definition", jsonUtil);
    }

    @Override
    public PropertyDefinition extract() {
        // The type is read first because it decides which options class getOptions builds.
        PropertyDefinitionType type = parse(PropertyDefinitionType::getForJsonKeyword, mustGetString("type"));
        PropertyDefinition definition = new PropertyDefinition(type, parse(PropertyName::new, mustGetString("name")));
        PropertyDefinitionOptions options = getOptions(type);
        // Common options are set for every type, even when all of their values are empty.
        options.setCommonOptions(Optional.of(getCommonOptions()));
        definition.setOptions(Optional.of(options));
        return definition;
    }

    private PropertyDefinitionOptions getOptions(PropertyDefinitionType type) {
        switch (type) {
        case TEXT:
            // The three free-text types keep their default as a PropertyExpression.
            return setDefaultExpression(new TextPropertyDefinitionOptions());

        case TEXT_AREA:
            return setDefaultExpression(new TextAreaPropertyDefinitionOptions());

        case SECURE:
            return setDefaultExpression(new SecurePropertyDefinitionOptions());

        case CHECKBOX:
            CheckboxPropertyDefinitionOptions checkbox = new CheckboxPropertyDefinitionOptions();
            // Boolean.parseBoolean gives true only for "true", ignoring case, so other text such
            // as "yes" becomes false rather than failing. With no default, the checkbox default
            // stays unset.
            findDefault().map(Boolean::parseBoolean).ifPresent(checkbox::setDefaultValue);
            return checkbox;

        case DATE_TIME:
            DateTimePropertyDefinitionOptions dateTime = new DateTimePropertyDefinitionOptions();
            // The default is in epoch milliseconds. For example, "0" gives 1970-01-01T00:00:00Z,
            // and non-numeric text fails through createParser.
            dateTime.setDefaultValue(findDefault().map(createParser(millis -> Instant.ofEpochMilli(Long.parseLong(millis)))));
            return dateTime;

        case SELECT:
            SelectPropertyDefinitionOptions select = new SelectPropertyDefinitionOptions();
            // Allowed values must be added before the default is looked up, because the default is
            // matched against them.
            addAllowedValues(select);
            // A default that is not among the allowed values is dropped, leaving no default.
            select.setDefaultValue(findDefault().flatMap(value -> findAllowedValue(select, value)));
            return select;

        case MULTI_SELECT:
            MultiSelectPropertyDefinitionOptions multiSelect = new MultiSelectPropertyDefinitionOptions();
            addAllowedValues(multiSelect);
            // The default is a comma-separated list. For example, "a,c" with allowed values a, b
            // and c adds a and c. Parts that are not allowed values are skipped, and parts are not
            // trimmed, so " c" does not match c.
            findDefault().ifPresent(values -> Arrays.stream(values.split(","))
                    .map(value -> findAllowedValue(multiSelect, value))
                    .forEach(value -> value.ifPresent(multiSelect::addDefaultValue)));
            return multiSelect;

        default:
            // Any PropertyDefinitionType not listed above fails at this point.
            throw new RuntimeException("unimplemented propdef type: " + type);
        }
    }

    /**
     * Shared by the three expression types; the generic return type hands back the same object
     * with its concrete class.
     */
    private <O extends PropertyExpressionPropertyDefinitionOptions> O setDefaultExpression(O options) {
        options.setDefaultValue(findDefault().map(createParser(PropertyExpression::new)));
        return options;
    }

    /**
     * "value" holds the default for every type.
     */
    private Optional<String> findDefault() {
        return findNotEmptyString("value");
    }

    private void addAllowedValues(MultiValuedPropertyDefinitionOptions options) {
        // Values are added in array order; each entry's "value" is parsed into a
        // SelectPropertyValue.
        object.getJsonArray("allowedValues").getValuesAs(JsonObject.class).forEach(allowed -> {
            SelectPropertyValue value = parse(SelectPropertyValue::new, allowed.getString("value"));
            // A missing "label" becomes empty through Optional.ofNullable, but unlike the common
            // label, an empty string here still becomes a label.
            value.setLabel(Optional.ofNullable(allowed.getString("label", null)).map(createParser(PropertyLabel::new)));
            options.addValue(value);
        });
    }

    /**
     * Returns the first allowed value whose text equals value exactly, or empty when none does.
     */
    private Optional<SelectPropertyValue> findAllowedValue(MultiValuedPropertyDefinitionOptions options, String value) {
        return options.getValues().stream().filter(allowed -> allowed.getValue().equals(value)).findFirst();
    }

    private CommonPropertyDefinitionOptions getCommonOptions() {
        CommonPropertyDefinitionOptions common = new CommonPropertyDefinitionOptions();
        common.setLabel(findNotEmptyString("label").map(createParser(PropertyLabel::new)));
        common.setDescription(findNotEmptyString("description").map(createParser(PropertyDescription::new)));
        common.setPattern(findNotEmptyString("pattern").map(createParser(PropertyPattern::new)));
        // "required" defaults to false when absent.
        common.setRequired(object.getBoolean("required", false));
        return common;
    }

    private Optional<String> findNotEmptyString(String key) {
        // Reads the key from the object itself through findString, so a non-string value fails
        // there; strings that Util.isNotEmpty rejects are treated as absent.
        return findString(new JsonKey(key), BASE).filter(Util::isNotEmpty);
    }
}
