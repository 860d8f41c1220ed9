/*
 * Adds an optional default moment, held as an Instant, to the shared definition options; when no
 * default is set, getDefaultValue returns empty.
 */
package ucd.pacc.model;

import java.time.Instant;
import java.util.Optional;

/**
 * Options of a date-time property definition.
 */
public class DateTimePropertyDefinitionOptions extends PropertyDefinitionOptions {
    private Optional<Instant> defaultValue = Optional.empty();

    public Optional<Instant> getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Optional<Instant> defaultValue) {
        this.defaultValue = defaultValue;
    }
}
