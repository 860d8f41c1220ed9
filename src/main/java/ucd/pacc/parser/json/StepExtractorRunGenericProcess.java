/*
 * Reads a run-generic-process step directly through StepExtractor, so none of the app-process
 * settings apply; it reads the process name, an optional resource path, the child-warning flag and
 * the properties.
 */
package ucd.pacc.parser.json;

import java.util.Optional;

import javax.json.JsonObject;

import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.ProcessName;
import ucd.pacc.model.ResourcePath;
import ucd.pacc.model.RunGenericProcessStep;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link RunGenericProcessStep}.
 */
class StepExtractorRunGenericProcess extends StepExtractor<RunGenericProcessStep> {

    StepExtractorRunGenericProcess(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "run generic process step", jsonUtil);
    }

    @Override
    public RunGenericProcessStep extract() {
        RunGenericProcessStep step = new RunGenericProcessStep(position, getStepName(), getProcessName());
        step.setResourcePath(getResourcePath());
        // Defaults to false when "ignoreChildWarnings" is absent; GraphJsonBuilder always writes
        // the flag back.
        step.setIgnoreChildWarnings(object.getBoolean("ignoreChildWarnings", false));
        findProperties().forEach(step::addProperty);
        return step;
    }

    private ProcessName getProcessName() {
        return parse(ProcessName::new, mustGetString("processName"));
    }

    private Optional<ResourcePath> getResourcePath() {
        // An absent "resourcePath" gives an empty Optional, and the writer then omits the key.
        return findString(new JsonKey("resourcePath"), BASE).map(createParser(ResourcePath::new));
    }
}
