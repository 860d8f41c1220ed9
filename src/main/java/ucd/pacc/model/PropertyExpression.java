package ucd.pacc.model;

/**
 * The value of a property, which may hold property references.
 */
public class PropertyExpression extends Stringish {
    public PropertyExpression(String value) {
        super(value);
    }
}
