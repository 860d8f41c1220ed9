/*
 * Base for application process steps tied to one component. Besides the process, resource tag and
 * run settings it inherits, it holds the component name, fixed at construction, and an ordered
 * list of properties.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An application process step that runs a process of one component, with properties.
 */
public abstract class AppComponentProcessStep extends AppProcessResourceStep implements ComponentStep, PropertyContainer {
    private final ComponentName component;
    private final List<Property> properties = new ArrayList<>();

    protected AppComponentProcessStep(ParseSourcePosition position, StepName name, ComponentName component,
                                      ProcessName process) {
        super(position, name, process);
        this.component = component;
    }

    @Override
    public ComponentName getComponent() {
        return component;
    }

    @Override
    public void addProperty(Property property) {
        properties.add(property);
    }

    @Override
    public List<Property> getProperties() {
        // Returns the live list rather than a copy.
        return properties;
    }
}
