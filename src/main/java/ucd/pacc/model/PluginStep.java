/*
 * Holds a call of one plugin command: the plugin and command names fixed at construction, the
 * input properties, and an optional precondition script and working directory. Post-processing is
 * kept in two forms, a property list and a script name, which callers set separately. The lists
 * are filled by appending; the Optional fields start empty, while the script name starts null.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Runs one command of a plugin with the step's properties. Its post-processing script is held
 * either as properties (name, body) or, as read from the server, by the script's name.
 */
public class PluginStep extends ActionGroupStep implements PropertyContainer {
    private final PluginName plugin;
    private final PluginCommandName command;
    /**
     * Input properties in the order added; getProperties returns this list itself.
     */
    private final List<Property> properties = new ArrayList<>();
    /**
     * Filled only through addPostProcessingProperty; nothing here keeps it in step with
     * postProcessingPropertyName.
     */
    private final List<Property> postProcessingProperties = new ArrayList<>();
    /**
     * Null rather than an empty Optional when no script name is set, so callers must check for
     * null.
     */
    private String postProcessingPropertyName;
    /**
     * Empty means the step holds no precondition.
     */
    private Optional<PreconditionScript> preconditionScript = Optional.empty();
    private Optional<WorkingDirectory> workingDirectory = Optional.empty();

    public PluginStep(ParseSourcePosition position, StepName name, PluginName plugin, PluginCommandName command) {
        super(position, name);
        this.plugin = plugin;
        this.command = command;
    }

    public PluginName getPlugin() {
        return plugin;
    }

    public PluginCommandName getCommand() {
        return command;
    }

    @Override
    public void addProperty(Property property) {
        properties.add(property);
    }

    @Override
    public List<Property> getProperties() {
        return properties;
    }

    public void addPostProcessingProperty(Property property) {
        postProcessingProperties.add(property);
    }

    public List<Property> getPostProcessingProperties() {
        return postProcessingProperties;
    }

    /**
     * The name of the post-processing script, or null when there is none.
     */
    public String getPostProcessingPropertyName() {
        return postProcessingPropertyName;
    }

    public void setPostProcessingPropertyName(String postProcessingPropertyName) {
        this.postProcessingPropertyName = postProcessingPropertyName;
    }

    public Optional<PreconditionScript> getPreconditionScript() {
        return preconditionScript;
    }

    public void setPreconditionScript(Optional<PreconditionScript> preconditionScript) {
        this.preconditionScript = preconditionScript;
    }

    public Optional<WorkingDirectory> getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(Optional<WorkingDirectory> workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.PLUGIN;
    }
}
