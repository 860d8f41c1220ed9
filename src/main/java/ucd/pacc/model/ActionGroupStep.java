/*
 * Gives a step one ActionGroup, empty by default and replaceable as a whole, and answers
 * getAllActions from it.
 */
package ucd.pacc.model;

import java.util.List;

/**
 * A step whose actions are grouped by outcome.
 */
public abstract class ActionGroupStep extends Step {
    private ActionGroup actionGroup = new ActionGroup();

    protected ActionGroupStep(ParseSourcePosition position, StepName name) {
        super(position, name);
    }

    public ActionGroup getActionGroup() {
        return actionGroup;
    }

    /**
     * Replacing the group discards every action held by the old one.
     */
    public void setActionGroup(ActionGroup actionGroup) {
        this.actionGroup = actionGroup;
    }

    @Override
    public List<StepAction> getAllActions() {
        return actionGroup.getAllActions();
    }
}
