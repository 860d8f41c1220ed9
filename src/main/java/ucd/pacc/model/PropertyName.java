package ucd.pacc.model;

/**
 * The name of a property.
 */
public class PropertyName extends Stringish {
    public PropertyName(String value) {
        super(value);
    }
}
