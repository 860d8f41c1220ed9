package ucd.pacc.download;

import java.util.Optional;

import ucd.pacc.model.PropertyLabel;
import ucd.pacc.model.SelectPropertyValue;

/**
 * A select value together with whether it is one of the property's defaults. Not selected until
 * select is called.
 */
class SelectPropertyValueWithSelectedFlag {
    private final SelectPropertyValue value;
    private boolean selected;

    SelectPropertyValueWithSelectedFlag(SelectPropertyValue value) {
        this.value = value;
    }

    SelectPropertyValue getValue() {
        return value;
    }

    Optional<PropertyLabel> getLabel() {
        return value.getLabel();
    }

    boolean isSelected() {
        return selected;
    }

    void select() {
        selected = true;
    }
}
