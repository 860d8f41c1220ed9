/*
 * Reads an uninstall-component step. The removal type is resolved by handing
 * UninstallRemovalType's keyword lookup to the base's getRemovalType, and the component, process
 * and inventory status complete the constructor before setCommonSettings adds the shared settings.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.UninstallComponentStep;
import ucd.pacc.model.UninstallRemovalType;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link UninstallComponentStep}.
 */
class StepExtractorUninstallComponent extends StepExtractorAppProcess<UninstallComponentStep> {

    StepExtractorUninstallComponent(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "uninstall component step", jsonUtil);
    }

    @Override
    public UninstallComponentStep extract() {
        return setCommonSettings(new UninstallComponentStep(position, getStepName(), getComponentName(), getProcessName(),
                getRemovalType(UninstallRemovalType::getForJsonKeyword), getInventoryStatus()));
    }
}
