/*
 * Ends a step graph with a step named by the finish keyword itself, so every such step carries the
 * same name.
 */
package ucd.pacc.model;

import java.util.Collections;
import java.util.List;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * The step every graph ends with. It starts nothing.
 */
public class FinishStep extends Step {
    public FinishStep(ParseSourcePosition position) {
        super(position, new StepName(PacKeywords.FINISH));
    }

    @Override
    public List<StepAction> getAllActions() {
        return Collections.emptyList();
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.FINISH;
    }
}
