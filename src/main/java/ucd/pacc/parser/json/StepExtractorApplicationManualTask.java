/*
 * Builds an application manual task step from one step's JSON object; the constructor takes only
 * position and name, and setCommonSettings from StepExtractorManualTask then adds the notification
 * template, property definitions and approval restriction.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.ApplicationManualTaskStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link ApplicationManualTaskStep}.
 */
class StepExtractorApplicationManualTask extends StepExtractorManualTask<ApplicationManualTaskStep> {

    StepExtractorApplicationManualTask(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "application manual task step", jsonUtil);
    }

    @Override
    public ApplicationManualTaskStep extract() {
        return setCommonSettings(new ApplicationManualTaskStep(position, getStepName()));
    }
}
