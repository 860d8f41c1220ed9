package ucd.pacc.parser.analysis;

import ucd.pacc.model.FinishStep;
import ucd.pacc.model.StartStep;
import ucd.pacc.model.Step;
import ucd.pacc.parser.ParseException;
import ucd.pacc.util.StepGraphProcessor;

/**
 * Fails on a step that no action of its graph starts. The start and finish steps are exempt.
 * Needs the graph's by-name map filled.
 */
public class CheckNoOrphansProcessor extends StepGraphProcessor<CheckNoOrphansProcessor> {

    @Override
    protected void processStep(Step step) throws ParseException {
        if (step instanceof StartStep || step instanceof FinishStep) {
            return;
        }
        boolean started = getStepGraph().getStepsByName().values().stream()
                .flatMap(other -> other.getAllActions().stream())
                .anyMatch(action -> action.getTarget().equals(step.getName()));
        if (!started) {
            throw new ParseException(step.getPosition(), "Step " + step.getName() + " is never started");
        }
    }

    @Override
    protected CheckNoOrphansProcessor createNestedInstance() {
        return new CheckNoOrphansProcessor();
    }
}
