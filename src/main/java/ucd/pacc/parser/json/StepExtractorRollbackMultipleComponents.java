/*
 * Reads a rollback-multiple-components step: like rollback-component but with no component name.
 * The constructor gets the name, process, the removal type resolved through RollbackRemovalType's
 * keyword lookup, and the inventory status, before setCommonSettings adds the shared app-process
 * settings.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.RollbackMultipleComponentsStep;
import ucd.pacc.model.RollbackRemovalType;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link RollbackMultipleComponentsStep}.
 */
class StepExtractorRollbackMultipleComponents extends StepExtractorAppProcess<RollbackMultipleComponentsStep> {

    StepExtractorRollbackMultipleComponents(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "rollback multiple components step", jsonUtil);
    }

    @Override
    public RollbackMultipleComponentsStep extract() {
        return setCommonSettings(new RollbackMultipleComponentsStep(position, getStepName(), getProcessName(),
                getRemovalType(RollbackRemovalType::getForJsonKeyword), getInventoryStatus()));
    }
}
