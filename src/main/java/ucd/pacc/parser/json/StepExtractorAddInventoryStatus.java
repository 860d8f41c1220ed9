/*
 * Reads an add inventory status step: the step name and the required "status" string, parsed as an
 * InventoryStatusName, go into the AddInventoryStatusStep constructor.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.AddInventoryStatusStep;
import ucd.pacc.model.InventoryStatusName;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link AddInventoryStatusStep}.
 */
class StepExtractorAddInventoryStatus extends StepExtractor<AddInventoryStatusStep> {

    StepExtractorAddInventoryStatus(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        // The description appears in every failure message after the position.
        super(position, object, "add inventory status step", jsonUtil);
    }

    @Override
    public AddInventoryStatusStep extract() {
        return new AddInventoryStatusStep(position, getStepName(), getStatusName());
    }

    private InventoryStatusName getStatusName() {
        // A missing "status" fails through mustGetString, and a rejected value fails through
        // parse.
        return parse(InventoryStatusName::new, mustGetString("status"));
    }
}
