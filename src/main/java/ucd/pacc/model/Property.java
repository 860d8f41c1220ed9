package ucd.pacc.model;

/**
 * A property a step sets: a name and its value.
 */
public class Property {
    private final PropertyName name;
    private final PropertyExpression expression;

    public Property(PropertyName name, PropertyExpression expression) {
        this.name = name;
        this.expression = expression;
    }

    public PropertyName getName() {
        return name;
    }

    public PropertyExpression getExpression() {
        return expression;
    }
}
