/*
 * Models a step that runs an operational process across several components. Position, name and
 * process go to AppMultiComponentStep. Two settings are added afterwards through setters. One is
 * whether to run on the first online resource only, which starts false. The other is an optional
 * changed-component selection, which starts empty.
 */
package ucd.pacc.model;

import java.util.Optional;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Runs an operational process for every tagged component.
 */
public class RunOperationalProcessForMultipleComponentsStep extends AppMultiComponentStep implements RunOnFirstOnlineResourceOnlyStep {
    private boolean runOnFirstOnlineResourceOnly;
    /**
     * Stays empty until setByChangedComponent is called; the setter stores the Optional it is
     * given as is.
     */
    private Optional<ChangedComponentResourceTagSelection> byChangedComponent = Optional.empty();

    public RunOperationalProcessForMultipleComponentsStep(ParseSourcePosition position, StepName name, ProcessName process) {
        super(position, name, process);
    }

    @Override
    public boolean isRunOnFirstOnlineResourceOnly() {
        return runOnFirstOnlineResourceOnly;
    }

    @Override
    public void setRunOnFirstOnlineResourceOnly(boolean runOnFirstOnlineResourceOnly) {
        this.runOnFirstOnlineResourceOnly = runOnFirstOnlineResourceOnly;
    }

    public Optional<ChangedComponentResourceTagSelection> getByChangedComponent() {
        return byChangedComponent;
    }

    public void setByChangedComponent(Optional<ChangedComponentResourceTagSelection> byChangedComponent) {
        this.byChangedComponent = byChangedComponent;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.RUN_OPERATIONAL_PROCESS_FOR_MULTIPLE_COMPONENTS;
    }
}
