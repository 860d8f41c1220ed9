/*
 * Models the entry step of a graph. Its name is built from PacKeywords.START, the same constant
 * that getPacStepKeyword returns.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * The step every graph starts with; its actions start the first steps.
 */
public class StartStep extends Step {
    private final List<StepAction> actions = new ArrayList<>();

    public StartStep(ParseSourcePosition position) {
        super(position, new StepName(PacKeywords.START));
    }

    public void addAction(StepAction action) {
        actions.add(action);
    }

    public List<StepAction> getActions() {
        return actions;
    }

    @Override
    public List<StepAction> getAllActions() {
        // Returns the same live list as getActions, so analysis processors see every action added
        // through addAction.
        return actions;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.START;
    }
}
