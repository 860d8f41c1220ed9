/*
 * Builds a ReleaseLockStep from a JSON step object, using its step name and the lock given by
 * "lockName".
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.LockExpression;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.ReleaseLockStep;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link ReleaseLockStep}.
 */
class StepExtractorReleaseLock extends StepExtractor<ReleaseLockStep> {

    StepExtractorReleaseLock(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "release lock step", jsonUtil);
    }

    @Override
    public ReleaseLockStep extract() {
        return new ReleaseLockStep(position, getStepName(), getLockExpression());
    }

    private LockExpression getLockExpression() {
        // The "lockName" text is read with mustGetString and wrapped as a LockExpression through
        // parse.
        return parse(LockExpression::new, mustGetString("lockName"));
    }

}
