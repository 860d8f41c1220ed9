/*
 * Fills one property definition's user JSON entry by dispatching on the definition's type to a
 * per-type method. Text, text-area and secure types write an escaped "default" when one is
 * present. Checkbox always writes a boolean "default", and date-time writes its default as
 * formatted local text. Select and multi-select write a "values" array of objects, marking the
 * defaults with "selected". All of them add label, description and required from the common
 * options, and all but secure also add pattern. Every key goes through addKeyValueToJson.
 */
package ucd.pacc.download;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

import ucd.pacc.model.CheckboxPropertyDefinitionOptions;
import ucd.pacc.model.CommonPropertyDefinitionOptions;
import ucd.pacc.model.DateTimePropertyDefinitionOptions;
import ucd.pacc.model.MultiSelectPropertyDefinitionOptions;
import ucd.pacc.model.MultiValuedPropertyDefinitionOptions;
import ucd.pacc.model.PropertyDefinition;
import ucd.pacc.model.PropertyDefinitionOptions;
import ucd.pacc.model.SecurePropertyDefinitionOptions;
import ucd.pacc.model.SelectPropertyDefinitionOptions;
import ucd.pacc.model.TextAreaPropertyDefinitionOptions;
import ucd.pacc.model.TextPropertyDefinitionOptions;

/**
 * Writes the options of one property definition, by its type, into its user JSON entry.
 */
class PropertyDefinitionToUserJsonConvertor {

    /**
     * The options object must match the declared type, or the cast fails.
     */
    void addAppropriatePropertyTypeDefinitionToUserJson(PropertyDefinition propdef, PropertyDefinitionOptions options,
        JSONObject propJson) {
        // The cast in each case depends on the options matching this type. Any type without a case
        // here ends in the RuntimeException below.
        switch(propdef.getType()) {
            case TEXT:
                processTextPropertyDefinitionOptions(propdef, (TextPropertyDefinitionOptions) options, propJson);
                break;
            case TEXT_AREA:
                processTextAreaPropertyDefinitionOptions(propdef, (TextAreaPropertyDefinitionOptions) options, propJson);
                break;
            case SECURE:
                processSecurePropertyDefinitionOptions(propdef, (SecurePropertyDefinitionOptions) options, propJson);
                break;
            case CHECKBOX:
                processCheckboxPropertyDefinitionOptions(propdef, (CheckboxPropertyDefinitionOptions) options, propJson);
                break;
            case DATE_TIME:
                processDateTimePropertyDefinitionOptions(propdef, (DateTimePropertyDefinitionOptions) options, propJson);
                break;
            case MULTI_SELECT:
                processMultiSelectPropertyDefinitionOptions(propdef, (MultiSelectPropertyDefinitionOptions) options, propJson);
                break;
            case SELECT:
                processSelectPropertyDefinitionOptions(propdef, (SelectPropertyDefinitionOptions) options, propJson);
                break;
            default:
                throw new RuntimeException("unimplemented propdef type: "+propdef.getType());
        }
    }

    protected void processTextPropertyDefinitionOptions(
        PropertyDefinition propdef, TextPropertyDefinitionOptions options, JSONObject propJson) {
        options.getCommonOptions().ifPresent(option -> processCommonPropertyDefinitionOptions(option, propJson));
        // An absent default writes no "default" key at all.
        options.getDefaultValue().ifPresent(value ->
            addKeyValueToJson("default", value.escape(), propJson));
    }

    protected void processTextAreaPropertyDefinitionOptions(
        PropertyDefinition propdef, TextAreaPropertyDefinitionOptions options,
        JSONObject propJson) {
        options.getCommonOptions().ifPresent(option -> processCommonPropertyDefinitionOptions(option, propJson));
        options.getDefaultValue().ifPresent(value -> addKeyValueToJson("default", value.escape(), propJson));
    }

    protected void processSecurePropertyDefinitionOptions(
        PropertyDefinition propdef, SecurePropertyDefinitionOptions options,
        JSONObject propJson) {
        // The argument is CommonPropertyDefinitionOptions, so this resolves to the two-argument
        // overload below, which leaves out pattern.
        options.getCommonOptions().ifPresent(option -> processSecurePropertyDefinitionOptions(option, propJson));
        options.getDefaultValue().ifPresent(value -> addKeyValueToJson("default", value.escape(), propJson));
    }

    protected void processCheckboxPropertyDefinitionOptions(
        PropertyDefinition propdef, CheckboxPropertyDefinitionOptions options,
        JSONObject propJson) {
        options.getCommonOptions().ifPresent(option -> processCommonPropertyDefinitionOptions(option, propJson));
        // Unlike the other types, this always writes "default". An unset checkbox gives false,
        // because the field starts false.
        addKeyValueToJson("default", options.getDefaultValue(), propJson);
    }

    protected void processDateTimePropertyDefinitionOptions(
        PropertyDefinition propdef, DateTimePropertyDefinitionOptions options,
        JSONObject propJson) {
        options.getCommonOptions().ifPresent(option -> processCommonPropertyDefinitionOptions(option, propJson));
        options.getDefaultValue().ifPresent(value ->
            addKeyValueToJson("default",getReadableDateTimeFromEpoch(value), propJson));
    }

    /**
     * Uses the JVM's default zone, so the same instant can give different text on different
     * machines, and seconds are dropped. For example, Instant.EPOCH gives "01/01/1970 00:00" in
     * UTC but "01/01/1970 01:00" in UTC+1.
     */
    protected String getReadableDateTimeFromEpoch(Instant instant) {
        // Convert the Instant to a LocalDateTime using the system default zone
        LocalDateTime dateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
        // Define the desired format: "dd/MM/yyyy HH:mm"
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
        // Format the dateTime as a string
        return dateTime.format(formatter);
    }

    protected void processSelectPropertyDefinitionOptions(
        PropertyDefinition propdef, SelectPropertyDefinitionOptions options,
        JSONObject propJson) {
        // A select has at most one default, which becomes a list of zero or one for the selector.
        DefaultValueSelector selector = new DefaultValueSelector(options.getDefaultValue());
        processMultiValuedPropertyDefinitionOptions(options, selector, propJson);
    }

    protected void processMultiSelectPropertyDefinitionOptions(
        PropertyDefinition propdef, MultiSelectPropertyDefinitionOptions options,
        JSONObject propJson) {
        DefaultValueSelector selector = new DefaultValueSelector(options.getDefaultValues());
        processMultiValuedPropertyDefinitionOptions(options, selector, propJson);
    }

    protected void processMultiValuedPropertyDefinitionOptions(
        MultiValuedPropertyDefinitionOptions options, DefaultValueSelector selector,
        JSONObject propJson) {
        JSONArray jsonArray = new JSONArray();
        // The array is put into propJson before it is filled, and the entries added after that
        // still show up in the output. The values keep the order of options.getValues().
        addKeyValueToJson("values", jsonArray, propJson);
        options.getValues().stream()
            .map(SelectPropertyValueWithSelectedFlag::new)
            .map(selector::selectIfDefault)
            .forEach(value -> {
                JSONObject multiValueJson = new JSONObject();
                jsonArray.put(multiValueJson);
                processSelectPropertyValueWithSelectedFlag(value, multiValueJson);
            });
        options.getCommonOptions().ifPresent(commons -> processCommonPropertyDefinitionOptions(commons, propJson));
    }

    protected void processSelectPropertyValueWithSelectedFlag(
        SelectPropertyValueWithSelectedFlag value, JSONObject propJson) {
        // Only "value" is always written; "label" and "selected" are left out when there is no
        // label or the value is not selected. For example, value "a" with label "A" that is a
        // default gives {"label":"A","selected":true,"value":"a"}.
        final boolean hasLabel = value.getLabel().isPresent();
        final boolean isSelected = value.isSelected();
        if(hasLabel) {
            addKeyValueToJson("label", value.getLabel().get().escape(),propJson);
        }
        if(isSelected) {
            addKeyValueToJson("selected", true,propJson);
        }
        addKeyValueToJson("value", value.getValue().escape(),propJson);
    }

    protected void processCommonPropertyDefinitionOptions(CommonPropertyDefinitionOptions options,
        JSONObject propJson) {
        options.getLabel().ifPresent(label -> addKeyValueToJson("label", label.escape(),propJson));
        options.getDescription().ifPresent(description -> addKeyValueToJson("description",description.escape(),propJson));
        options.getPattern().ifPresent(pattern -> addKeyValueToJson("pattern", pattern.escape(),propJson));
        // A false required flag writes nothing, so only true ever appears.
        if(options.isRequired()) {
            addKeyValueToJson("required", options.isRequired(),propJson);
        }
    }

    /**
     * Matches processCommonPropertyDefinitionOptions except that it never writes "pattern".
     */
    protected void processSecurePropertyDefinitionOptions(CommonPropertyDefinitionOptions options,
        JSONObject propJson) {
        options.getLabel().ifPresent(label -> addKeyValueToJson("label", label.escape(),propJson));
        options.getDescription().ifPresent(description -> addKeyValueToJson("description",description.escape(),propJson));
        if(options.isRequired()) {
            addKeyValueToJson("required", options.isRequired(),propJson);
        }
    }

    /**
     * JSONObject.put declares a checked JSONException. Wrapping it here lets the ifPresent lambdas
     * above call this, because a lambda passed to ifPresent cannot throw checked exceptions.
     */
    protected void addKeyValueToJson(String key, Object value, JSONObject json) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
