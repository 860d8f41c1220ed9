package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.GenericManualTaskStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link GenericManualTaskStep}.
 */
class StepExtractorGenericManualTask extends StepExtractorManualTask<GenericManualTaskStep> {

    StepExtractorGenericManualTask(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "generic manual task step", jsonUtil);
    }

    @Override
    public GenericManualTaskStep extract() {
        return setCommonSettings(new GenericManualTaskStep(position, getStepName()));
    }
}
