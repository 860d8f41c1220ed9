package ucd.pacc.parser.analysis;

import ucd.pacc.model.Step;
import ucd.pacc.model.StepAction;
import ucd.pacc.parser.ParseException;
import ucd.pacc.util.StepGraphProcessor;

/**
 * Fails on an action that starts a step not in its graph. Needs the graph's by-name map filled.
 */
public class CheckMissingActionTargetProcessor extends StepGraphProcessor<CheckMissingActionTargetProcessor> {

    @Override
    protected void processStep(Step step) throws ParseException {
        for (StepAction action : step.getAllActions()) {
            if (!getStepGraph().getStepsByName().containsKey(action.getTarget())) {
                throw new ParseException(step.getPosition(),
                        "Step " + step.getName() + " starts " + action.getTarget() + ", which is not a step of its process");
            }
        }
    }

    @Override
    protected CheckMissingActionTargetProcessor createNestedInstance() {
        return new CheckMissingActionTargetProcessor();
    }
}
