/*
 * Reads a component-level run-component-process step. It extends StepExtractor directly, so no
 * app-process settings are read: only the name, the process name and the step's properties.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.ComponentRunComponentProcessStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.ProcessName;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link ComponentRunComponentProcessStep}.
 */
class StepExtractorComponentRunComponentProcess extends StepExtractor<ComponentRunComponentProcessStep> {

    StepExtractorComponentRunComponentProcess(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "component run component process step", jsonUtil);
    }

    @Override
    public ComponentRunComponentProcessStep extract() {
        ComponentRunComponentProcessStep step =
                new ComponentRunComponentProcessStep(position, getStepName(), getProcessName());
        // Properties are added to the step in the order findProperties yields them, with no
        // common-settings pass before or after.
        findProperties().forEach(step::addProperty);
        return step;
    }

    private ProcessName getProcessName() {
        return parse(ProcessName::new, mustGetString("processName"));
    }
}
