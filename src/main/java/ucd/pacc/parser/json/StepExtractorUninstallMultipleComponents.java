/*
 * Reads an uninstall-multiple-components step, which is the same as uninstall-component except
 * that no component name is read. The constructor takes the name, process, the removal type
 * resolved through UninstallRemovalType's keyword lookup, and the inventory status.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.UninstallMultipleComponentsStep;
import ucd.pacc.model.UninstallRemovalType;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link UninstallMultipleComponentsStep}.
 */
class StepExtractorUninstallMultipleComponents extends StepExtractorAppProcess<UninstallMultipleComponentsStep> {

    StepExtractorUninstallMultipleComponents(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "uninstall multiple components step", jsonUtil);
    }

    @Override
    public UninstallMultipleComponentsStep extract() {
        return setCommonSettings(new UninstallMultipleComponentsStep(position, getStepName(), getProcessName(),
                getRemovalType(UninstallRemovalType::getForJsonKeyword), getInventoryStatus()));
    }
}
