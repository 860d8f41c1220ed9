package ucd.pacc.model;

/**
 * The description of a property definition.
 */
public class PropertyDescription extends Stringish {
    public PropertyDescription(String value) {
        super(value);
    }
}
