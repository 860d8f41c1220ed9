/*
 * Models a manual task that belongs to an application process, adding to the parent step only the
 * keyword that marks this step kind in PAC text.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * A manual task in an application process.
 */
public class ApplicationManualTaskStep extends AbstractManualTaskStep {
    public ApplicationManualTaskStep(ParseSourcePosition position, StepName name) {
        super(position, name);
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.APPLICATION_MANUAL_TASK;
    }
}
