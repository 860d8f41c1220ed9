/*
 * Holds the description, label, pattern and required flag a property definition can carry; each
 * optional field starts empty and the flag starts false until a setter changes it.
 */
package ucd.pacc.model;

import java.util.Optional;

/**
 * The options every type of property definition has.
 */
public class CommonPropertyDefinitionOptions {
    /**
     * Empty Optionals rather than null let PropertyDefinitionOptions chain these getters with
     * flatMap.
     */
    private Optional<PropertyDescription> description = Optional.empty();
    private Optional<PropertyLabel> label = Optional.empty();
    private Optional<PropertyPattern> pattern = Optional.empty();
    /**
     * Defaults to false, the same value PropertyDefinitionOptions.isRequired reports when no
     * common options are set at all.
     */
    private boolean required;

    public Optional<PropertyDescription> getDescription() {
        return description;
    }

    public void setDescription(Optional<PropertyDescription> description) {
        this.description = description;
    }

    public Optional<PropertyLabel> getLabel() {
        return label;
    }

    public void setLabel(Optional<PropertyLabel> label) {
        this.label = label;
    }

    public Optional<PropertyPattern> getPattern() {
        return pattern;
    }

    public void setPattern(Optional<PropertyPattern> pattern) {
        this.pattern = pattern;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
