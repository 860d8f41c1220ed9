/*
 * Reads a switch step from its name and its expression alone.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.PropertyNameOrExpression;
import ucd.pacc.model.SwitchStep;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link SwitchStep}. Its cases come from the graph's edges, which
 * {@link GraphExtractor} adds.
 */
class StepExtractorSwitch extends StepExtractor<SwitchStep> {

    StepExtractorSwitch(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "switch step", jsonUtil);
    }

    @Override
    public SwitchStep extract() {
        return new SwitchStep(position, getStepName(), getExpression());
    }

    private PropertyNameOrExpression getExpression() {
        // The "expression" string is turned into a PropertyNameOrExpression by its create factory
        // rather than a constructor; GraphJsonBuilder writes its value back under the same key.
        return parse(PropertyNameOrExpression::create, mustGetString("expression"));
    }
}
