package ucd.pacc.model;

/**
 * What a step does when it ends: start another step or finish the process.
 */
public abstract class StepAction {
    /**
     * The name of the step this action leads to.
     */
    public abstract StepName getTarget();
}
