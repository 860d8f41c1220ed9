/*
 * Reads a rollback-component step. The removal type is resolved by passing RollbackRemovalType's
 * keyword lookup to the base's getRemovalType, the same keyword GraphJsonBuilder writes as
 * "removalType", and the shared settings are applied before the step is returned.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.RollbackComponentStep;
import ucd.pacc.model.RollbackRemovalType;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link RollbackComponentStep}.
 */
class StepExtractorRollbackComponent extends StepExtractorAppProcess<RollbackComponentStep> {

    StepExtractorRollbackComponent(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "rollback component step", jsonUtil);
    }

    @Override
    public RollbackComponentStep extract() {
        return setCommonSettings(new RollbackComponentStep(position, getStepName(), getComponentName(), getProcessName(),
                getRemovalType(RollbackRemovalType::getForJsonKeyword), getInventoryStatus()));
    }
}
