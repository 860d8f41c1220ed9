/*
 * Reads a run-process-for-each-version step from its component and process names; all other
 * settings come from the app-process base's setCommonSettings, applied to the new step before it
 * is returned.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.RunProcessForEachVersionStep;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link RunProcessForEachVersionStep}.
 */
class StepExtractorRunProcessForEachVersion extends StepExtractorAppProcess<RunProcessForEachVersionStep> {

    StepExtractorRunProcessForEachVersion(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "run process for each version step", jsonUtil);
    }

    @Override
    public RunProcessForEachVersionStep extract() {
        return setCommonSettings(new RunProcessForEachVersionStep(position, getStepName(), getComponentName(), getProcessName()));
    }
}
