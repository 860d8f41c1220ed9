package ucd.pacc.download;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import ucd.pacc.model.SelectPropertyValue;

/**
 * Marks the values of a select or multi-select property that are among its defaults. Values are
 * compared by their text only, not by their labels.
 */
class DefaultValueSelector {
    private final List<SelectPropertyValue> defaultValues;

    DefaultValueSelector(Optional<SelectPropertyValue> defaultValue) {
        this(defaultValue.map(Collections::singletonList).orElse(Collections.emptyList()));
    }

    DefaultValueSelector(List<SelectPropertyValue> defaultValues) {
        this.defaultValues = defaultValues;
    }

    SelectPropertyValueWithSelectedFlag selectIfDefault(SelectPropertyValueWithSelectedFlag value) {
        if (defaultValues.contains(value.getValue())) {
            value.select();
        }
        return value;
    }
}
