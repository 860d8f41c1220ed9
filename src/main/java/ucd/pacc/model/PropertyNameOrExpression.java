package ucd.pacc.model;

/**
 * What a switch step evaluates: a property name or an expression over properties.
 */
public class PropertyNameOrExpression extends Stringish {
    private PropertyNameOrExpression(String value) {
        super(value);
    }

    public static PropertyNameOrExpression create(String value) {
        return new PropertyNameOrExpression(value);
    }
}
