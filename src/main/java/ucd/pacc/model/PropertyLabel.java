package ucd.pacc.model;

/**
 * The label of a property definition or of a select value.
 */
public class PropertyLabel extends Stringish {
    public PropertyLabel(String value) {
        super(value);
    }
}
