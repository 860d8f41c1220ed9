/*
 * Builds a RemoveInventoryStatusStep from a JSON step object out of its step name and the
 * inventory status named by the "status" key.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.InventoryStatusName;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.RemoveInventoryStatusStep;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link RemoveInventoryStatusStep}.
 */
class StepExtractorRemoveInventoryStatus extends StepExtractor<RemoveInventoryStatusStep> {

    StepExtractorRemoveInventoryStatus(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "remove inventory status step", jsonUtil);
    }

    /**
     * @see ucd.pacc.parser.json.StepExtractor#extract()
     */
    @Override
    public RemoveInventoryStatusStep extract() {
        return new RemoveInventoryStatusStep(position, getStepName(), getStatusName());
    }

    private InventoryStatusName getStatusName() {
        // The "status" string is read with mustGetString before anything is built, then passed
        // through parse into an InventoryStatusName.
        return parse(InventoryStatusName::new, mustGetString("status"));
    }
}
