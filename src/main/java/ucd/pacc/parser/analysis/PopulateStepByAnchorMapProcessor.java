package ucd.pacc.parser.analysis;

import ucd.pacc.model.Step;
import ucd.pacc.util.StepGraphProcessor;

/**
 * Fills each graph's map of steps by anchor with the steps that have one.
 */
public class PopulateStepByAnchorMapProcessor extends StepGraphProcessor<PopulateStepByAnchorMapProcessor> {

    @Override
    protected void processStep(Step step) {
        step.getAnchor().ifPresent(anchor -> getStepGraph().getStepsByAnchor().put(anchor, step));
    }

    @Override
    protected PopulateStepByAnchorMapProcessor createNestedInstance() {
        return new PopulateStepByAnchorMapProcessor();
    }
}
