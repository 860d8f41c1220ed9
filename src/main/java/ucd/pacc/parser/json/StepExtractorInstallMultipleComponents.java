/*
 * Reads an install-multiple-components step. No component name is read or passed; the constructor
 * takes the name, process and inventory status, and setCommonSettings then fills in the shared
 * app-process settings.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.InstallMultipleComponentsStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link InstallMultipleComponentsStep}.
 */
class StepExtractorInstallMultipleComponents extends StepExtractorAppProcess<InstallMultipleComponentsStep> {

    StepExtractorInstallMultipleComponents(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "install multiple components step", jsonUtil);
    }

    @Override
    public InstallMultipleComponentsStep extract() {
        return setCommonSettings(new InstallMultipleComponentsStep(position, getStepName(), getProcessName(), getInventoryStatus()));
    }
}
