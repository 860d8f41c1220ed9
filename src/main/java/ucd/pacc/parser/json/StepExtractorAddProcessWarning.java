/*
 * Reads an add process warning step: the step name and the required "message" string, parsed as a
 * Warning, go into the AddProcessWarningStep constructor.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.AddProcessWarningStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.Warning;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link AddProcessWarningStep}.
 */
class StepExtractorAddProcessWarning extends StepExtractor<AddProcessWarningStep> {

    StepExtractorAddProcessWarning(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        // The description appears in every failure message after the position.
        super(position, object, "add process warning step", jsonUtil);
    }

    @Override
    public AddProcessWarningStep extract() {
        return new AddProcessWarningStep(position, getStepName(), getWarning());
    }

    private Warning getWarning() {
        // Without a "message" key, extraction fails with a missing-string error.
        return parse(Warning::new, mustGetString("message"));
    }
}
