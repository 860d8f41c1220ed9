package ucd.pacc.parser.analysis;

import ucd.pacc.model.Step;
import ucd.pacc.util.StepGraphProcessor;

/**
 * Fills each graph's map of steps by name, start and finish steps included.
 */
public class PopulateStepByNameMapProcessor extends StepGraphProcessor<PopulateStepByNameMapProcessor> {

    @Override
    protected void processStep(Step step) {
        getStepGraph().getStepsByName().put(step.getName(), step);
    }

    @Override
    protected PopulateStepByNameMapProcessor createNestedInstance() {
        return new PopulateStepByNameMapProcessor();
    }
}
