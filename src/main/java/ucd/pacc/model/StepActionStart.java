package ucd.pacc.model;

/**
 * Starts the step of the given name.
 */
public class StepActionStart extends StepAction {
    private final StepName target;

    public StepActionStart(StepName target) {
        this.target = target;
    }

    @Override
    public StepName getTarget() {
        return target;
    }
}
