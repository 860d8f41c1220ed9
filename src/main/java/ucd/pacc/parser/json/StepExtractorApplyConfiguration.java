/*
 * Reads an apply-configuration step, which needs component and process names; everything else
 * comes from the app-process base's setCommonSettings, applied to the new step before it is
 * returned.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.ApplyConfigurationStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link ApplyConfigurationStep}.
 */
class StepExtractorApplyConfiguration extends StepExtractorAppProcess<ApplyConfigurationStep> {

    StepExtractorApplyConfiguration(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "apply configuration step", jsonUtil);
    }

    @Override
    public ApplyConfigurationStep extract() {
        return setCommonSettings(new ApplyConfigurationStep(position, getStepName(), getComponentName(), getProcessName()));
    }
}
