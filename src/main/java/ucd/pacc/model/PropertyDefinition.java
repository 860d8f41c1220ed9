/*
 * Describes one property a manual task asks for: its type and name, fixed at construction, plus
 * type-specific options set later. The keyword getters pass through to the type, so the PAC and
 * server words always follow the type.
 */
package ucd.pacc.model;

import java.util.Optional;

/**
 * A property that a manual task asks for: its type, its name and the type's options.
 */
public class PropertyDefinition {
    private final PropertyDefinitionType type;
    private final PropertyName name;
    /**
     * Empty means the definition carries no options at all, not even the common ones.
     */
    private Optional<PropertyDefinitionOptions> options = Optional.empty();

    public PropertyDefinition(PropertyDefinitionType type, PropertyName name) {
        this.type = type;
        this.name = name;
    }

    public PropertyDefinitionType getType() {
        return type;
    }

    public PropertyName getName() {
        return name;
    }

    public Optional<PropertyDefinitionOptions> getOptions() {
        return options;
    }

    public void setOptions(Optional<PropertyDefinitionOptions> options) {
        this.options = options;
    }

    public String getPacKeyword() {
        return type.getPacKeyword();
    }

    public String getJsonKeyword() {
        return type.getJsonKeyword();
    }
}
