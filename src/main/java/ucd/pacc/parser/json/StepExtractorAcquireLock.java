/*
 * Reads an acquire lock step: the step name and the required "lockName" string, parsed as a
 * LockExpression, go straight into the AcquireLockStep constructor.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.AcquireLockStep;
import ucd.pacc.model.LockExpression;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link AcquireLockStep}.
 */
class StepExtractorAcquireLock extends StepExtractor<AcquireLockStep> {

    StepExtractorAcquireLock(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        // The description prefixes failures, for example "acquire lock step: missing string
        // "lockName"" after the position.
        super(position, object, "acquire lock step", jsonUtil);
    }

    @Override
    public AcquireLockStep extract() {
        return new AcquireLockStep(position, getStepName(), getLockExpression());
    }

    private LockExpression getLockExpression() {
        return parse(LockExpression::new, mustGetString("lockName"));
    }
}
