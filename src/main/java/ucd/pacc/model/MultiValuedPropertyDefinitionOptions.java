package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a type that offers a list of values to choose from.
 */
public abstract class MultiValuedPropertyDefinitionOptions extends PropertyDefinitionOptions {
    private final List<SelectPropertyValue> values = new ArrayList<>();

    public void addValue(SelectPropertyValue value) {
        values.add(value);
    }

    public List<SelectPropertyValue> getValues() {
        return values;
    }
}
