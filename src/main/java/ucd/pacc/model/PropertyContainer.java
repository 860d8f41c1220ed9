package ucd.pacc.model;

import java.util.List;

/**
 * A step that sets properties.
 */
public interface PropertyContainer {
    void addProperty(Property property);

    List<Property> getProperties();
}
