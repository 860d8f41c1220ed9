package ucd.pacc.model;

/**
 * Options of a checkbox property definition; unchecked unless set.
 */
public class CheckboxPropertyDefinitionOptions extends PropertyDefinitionOptions {
    private boolean defaultValue;

    public boolean getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}
