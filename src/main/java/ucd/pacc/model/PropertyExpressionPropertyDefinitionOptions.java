package ucd.pacc.model;

import java.util.Optional;

/**
 * Options of a type whose default is a property expression.
 */
public abstract class PropertyExpressionPropertyDefinitionOptions extends PropertyDefinitionOptions {
    private Optional<PropertyExpression> defaultValue = Optional.empty();

    public Optional<PropertyExpression> getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Optional<PropertyExpression> defaultValue) {
        this.defaultValue = defaultValue;
    }
}
