package ucd.pacc.parser.analysis;

import java.util.HashSet;
import java.util.Set;

import ucd.pacc.model.Step;
import ucd.pacc.model.StepName;
import ucd.pacc.parser.ParseException;
import ucd.pacc.util.StepGraphProcessor;

/**
 * Fails on a step whose name an earlier step of the same graph, start and finish included, has.
 */
public class CheckStepNameUniquenessProcessor extends StepGraphProcessor<CheckStepNameUniquenessProcessor> {
    private final Set<StepName> names = new HashSet<>();

    @Override
    protected void processStep(Step step) throws ParseException {
        if (!names.add(step.getName())) {
            throw new ParseException(step.getPosition(), "Duplicate step name " + step.getName());
        }
    }

    @Override
    protected CheckStepNameUniquenessProcessor createNestedInstance() {
        return new CheckStepNameUniquenessProcessor();
    }
}
