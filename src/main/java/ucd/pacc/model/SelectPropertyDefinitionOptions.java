package ucd.pacc.model;

import java.util.Optional;

/**
 * Options of a select property definition: one value may be the default.
 */
public class SelectPropertyDefinitionOptions extends MultiValuedPropertyDefinitionOptions {
    private Optional<SelectPropertyValue> defaultValue = Optional.empty();

    public Optional<SelectPropertyValue> getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Optional<SelectPropertyValue> defaultValue) {
        this.defaultValue = defaultValue;
    }
}
