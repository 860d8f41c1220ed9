/*
 * Models a step inside a component process that calls another process by name and passes it
 * properties. The process name is fixed at construction, while properties are appended through the
 * PropertyContainer methods.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * From a component process, runs another process of the same component.
 */
public class ComponentRunComponentProcessStep extends ActionGroupStep implements PropertyContainer {
    private final ProcessName process;
    /**
     * Keeps properties in the order added, duplicates included, and getProperties hands out this
     * same list.
     */
    private final List<Property> properties = new ArrayList<>();

    public ComponentRunComponentProcessStep(ParseSourcePosition position, StepName name, ProcessName process) {
        super(position, name);
        this.process = process;
    }

    public ProcessName getProcess() {
        return process;
    }

    @Override
    public void addProperty(Property property) {
        properties.add(property);
    }

    @Override
    public List<Property> getProperties() {
        return properties;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.COMPONENT_RUN_COMPONENT_PROCESS;
    }
}
