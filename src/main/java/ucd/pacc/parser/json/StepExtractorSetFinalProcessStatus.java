/*
 * Builds a SetFinalProcessStatusStep from a JSON step object, taking the step name and mapping the
 * "status" string to a FinalStatus.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.FinalStatus;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.SetFinalProcessStatusStep;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link SetFinalProcessStatusStep}.
 */
class StepExtractorSetFinalProcessStatus extends StepExtractor<SetFinalProcessStatusStep> {

    StepExtractorSetFinalProcessStatus(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "set final process status step", jsonUtil);
    }

    /**
     * @see StepExtractor#extract()
     */
    @Override
    public SetFinalProcessStatusStep extract() {
        return new SetFinalProcessStatusStep(position, getStepName(), getFinalStatus());
    }

    private FinalStatus getFinalStatus() {
        // The status is looked up rather than constructed: parse applies
        // FinalStatus.getForJsonKeyword to the keyword read from "status".
        return parse(FinalStatus::getForJsonKeyword, mustGetString("status"));
    }
}
