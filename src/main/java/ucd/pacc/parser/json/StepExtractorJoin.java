package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.JoinStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link JoinStep}. Its actions come from the graph's edges.
 */
class StepExtractorJoin extends StepExtractor<JoinStep> {

    StepExtractorJoin(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "join step", jsonUtil);
    }

    @Override
    public JoinStep extract() {
        return new JoinStep(position, getStepName());
    }
}
