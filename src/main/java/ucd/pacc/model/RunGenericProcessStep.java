/*
 * Models a step that runs a named generic process. The process is fixed at construction. The
 * properties, the optional resource path and the ignore-child-warnings flag are filled in
 * afterwards through the setters and addProperty. The step starts with no properties, an empty
 * resource path and the flag false.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Runs a generic process on a resource.
 */
public class RunGenericProcessStep extends ActionGroupStep implements PropertyContainer {
    private final ProcessName process;
    /**
     * getProperties hands out this list itself rather than a copy, so additions made through it
     * change the step.
     */
    private final List<Property> properties = new ArrayList<>();
    /**
     * Empty until setResourcePath is called; the setter stores whatever Optional it is given.
     */
    private Optional<ResourcePath> resourcePath = Optional.empty();
    private boolean ignoreChildWarnings;

    public RunGenericProcessStep(ParseSourcePosition position, StepName name, ProcessName process) {
        super(position, name);
        this.process = process;
    }

    public ProcessName getProcess() {
        return process;
    }

    public Optional<ResourcePath> getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(Optional<ResourcePath> resourcePath) {
        this.resourcePath = resourcePath;
    }

    public boolean isIgnoreChildWarnings() {
        return ignoreChildWarnings;
    }

    public void setIgnoreChildWarnings(boolean ignoreChildWarnings) {
        this.ignoreChildWarnings = ignoreChildWarnings;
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
        return PacKeywords.RUN_GENERIC_PROCESS;
    }
}
