/*
 * Models a step that carries the final status it sets. The status is fixed at construction and has
 * no setter.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Sets the status the process ends with.
 */
public class SetFinalProcessStatusStep extends ActionGroupStep {
    private final FinalStatus status;

    public SetFinalProcessStatusStep(ParseSourcePosition position, StepName name, FinalStatus status) {
        super(position, name);
        this.status = status;
    }

    public FinalStatus getStatus() {
        return status;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.SET_FINAL_PROCESS_STATUS;
    }
}
