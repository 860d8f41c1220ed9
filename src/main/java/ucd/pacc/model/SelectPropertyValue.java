package ucd.pacc.model;

import java.util.Optional;

/**
 * One value that a select or multi-select property definition offers, with an optional label.
 */
public class SelectPropertyValue extends Stringish {
    private Optional<PropertyLabel> label = Optional.empty();

    public SelectPropertyValue(String value) {
        super(value);
    }

    public Optional<PropertyLabel> getLabel() {
        return label;
    }

    public void setLabel(Optional<PropertyLabel> label) {
        this.label = label;
    }
}
