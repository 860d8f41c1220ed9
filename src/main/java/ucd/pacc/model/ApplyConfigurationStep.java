/*
 * Models a step that applies a component's configuration through a named process; it differs from
 * its parent step only by the PAC keyword it reports.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Applies a component's configuration with one of its processes.
 */
public class ApplyConfigurationStep extends AppComponentProcessStep {
    public ApplyConfigurationStep(ParseSourcePosition position,
            StepName name,
            ComponentName component,
            ProcessName process) {
        super(position, name, component, process);
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.APPLY_CONFIGURATION;
    }
}
