/*
 * Reads an install-component step; unlike apply-configuration it also passes the target inventory
 * status to the constructor, and the shared app-process settings are applied to the new step
 * before it is returned.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.InstallComponentStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link InstallComponentStep}.
 */
class StepExtractorInstallComponent extends StepExtractorAppProcess<InstallComponentStep> {

    StepExtractorInstallComponent(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "install component step", jsonUtil);
    }

    @Override
    public InstallComponentStep extract() {
        return setCommonSettings(new InstallComponentStep(position, getStepName(), getComponentName(), getProcessName(),
                getInventoryStatus()));
    }
}
