/*
 * Models a step that runs a process of one named component for each of its versions. All
 * construction arguments go to AppComponentProcessStep. The only state added here is the
 * run-on-first-online-resource-only flag, which starts false until the setter changes it.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Runs a component process once for each version of the component.
 */
public class RunProcessForEachVersionStep extends AppComponentProcessStep implements RunOnFirstOnlineResourceOnlyStep {
    private boolean runOnFirstOnlineResourceOnly;

    public RunProcessForEachVersionStep(ParseSourcePosition position,
            StepName name,
            ComponentName component,
            ProcessName process) {
        super(position, name, component, process);
    }

    @Override
    public boolean isRunOnFirstOnlineResourceOnly() {
        return runOnFirstOnlineResourceOnly;
    }

    @Override
    public void setRunOnFirstOnlineResourceOnly(boolean runOnFirstOnlineResourceOnly) {
        this.runOnFirstOnlineResourceOnly = runOnFirstOnlineResourceOnly;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.RUN_PROCESS_FOR_EACH_VERSION;
    }
}
