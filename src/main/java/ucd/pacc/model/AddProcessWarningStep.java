/*
 * Model step holding one warning, fixed at construction, to add to the process. Its
 * outcome-grouped actions come from its base class, and it reports its pac keyword.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Adds a warning to the process.
 */
public class AddProcessWarningStep extends ActionGroupStep {
    private final Warning warning;

    public AddProcessWarningStep(ParseSourcePosition position, StepName name, Warning warning) {
        super(position, name);
        this.warning = warning;
    }

    public Warning getWarning() {
        return warning;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.ADD_PROCESS_WARNING;
    }
}
