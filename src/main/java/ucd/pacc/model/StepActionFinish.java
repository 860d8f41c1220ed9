/*
 * Models an action whose target is the name of the finish step it was given.
 */
package ucd.pacc.model;

/**
 * Leads to the graph's finish step.
 */
public class StepActionFinish extends StepAction {
    private final FinishStep finishStep;

    public StepActionFinish(FinishStep finishStep) {
        this.finishStep = finishStep;
    }

    @Override
    public StepName getTarget() {
        // The name is read from the finish step on each call rather than copied at construction.
        return finishStep.getName();
    }
}
