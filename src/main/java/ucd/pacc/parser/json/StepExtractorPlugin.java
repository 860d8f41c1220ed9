/*
 * Builds a PluginStep from a JSON step object. The step name, "pluginName" and "commandName" are
 * read first because the constructor needs them. The precondition script, working directory,
 * properties and post-processing property name are then set on the created step.
 */
package ucd.pacc.parser.json;

import java.util.Optional;

import javax.json.JsonObject;

import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.PluginCommandName;
import ucd.pacc.model.PluginName;
import ucd.pacc.model.PluginStep;
import ucd.pacc.model.WorkingDirectory;
import ucd.pacc.util.JsonUtil;
import ucd.pacc.util.Util;

/**
 * Extractor for {@link PluginStep}
 */
class StepExtractorPlugin extends StepExtractor<PluginStep> {

    StepExtractorPlugin(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "plugin step", jsonUtil);
    }

    @Override
    public PluginStep extract() {
        PluginStep step = new PluginStep(position, getStepName(), getPluginName(), getPluginCommandName());
        step.setPreconditionScript(getPreconditionScript());
        step.setWorkingDirectory(getWorkingDirectory());
        findProperties().forEach(step::addProperty);
        step.setPostProcessingPropertyName(findPostProcessingScriptName());
        return step;
    }

    private PluginName getPluginName() {
        return parse(PluginName::new, mustGetString("pluginName"));
    }

    private PluginCommandName getPluginCommandName() {
        return parse(PluginCommandName::new, mustGetString("commandName"));
    }

    private Optional<WorkingDirectory> getWorkingDirectory() {
        // An empty "workingDir" string is dropped by the filter, so "" and a missing key both give
        // an empty Optional; only a non-empty value becomes a WorkingDirectory.
        return findString(new JsonKey("workingDir"), BASE).filter(Util::isNotEmpty)
                .map(createParser(WorkingDirectory::new));
    }
}
