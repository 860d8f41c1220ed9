/*
 * Models a step where parallel branches meet; its outgoing actions are appended in order and
 * reported both by getActions and by getAllActions.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Waits for every step that starts it, then takes its actions.
 */
public class JoinStep extends Step {
    private final List<StepAction> actions = new ArrayList<>();

    public JoinStep(ParseSourcePosition position, StepName name) {
        super(position, name);
    }

    public void addAction(StepAction action) {
        actions.add(action);
    }

    public List<StepAction> getActions() {
        return actions;
    }

    @Override
    public List<StepAction> getAllActions() {
        // Returns the same list as getActions, so both views change together.
        return actions;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.JOIN;
    }
}
