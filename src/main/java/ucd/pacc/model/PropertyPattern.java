package ucd.pacc.model;

/**
 * The regular expression that a property definition's value must match.
 */
public class PropertyPattern extends Stringish {
    public PropertyPattern(String value) {
        super(value);
    }
}
