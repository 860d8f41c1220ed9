package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a multi-select property definition: any of the values may be defaults.
 */
public class MultiSelectPropertyDefinitionOptions extends MultiValuedPropertyDefinitionOptions {
    private final List<SelectPropertyValue> defaultValues = new ArrayList<>();

    public void addDefaultValue(SelectPropertyValue value) {
        defaultValues.add(value);
    }

    public List<SelectPropertyValue> getDefaultValues() {
        return defaultValues;
    }
}
