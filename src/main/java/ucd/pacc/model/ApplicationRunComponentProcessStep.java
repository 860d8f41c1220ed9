/*
 * Holds a step that runs a named process of a named component, with an optional choice of
 * resources by changed components. The component and process go to the parent constructor, while
 * the selection is set afterwards through its setter.
 */
package ucd.pacc.model;

import java.util.Optional;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Runs a component process on the resources the step selects.
 */
public class ApplicationRunComponentProcessStep extends AppComponentProcessStep {
    /**
     * Starts empty, so a step built without a changed-component selection reports none rather than
     * null.
     */
    private Optional<ChangedComponentResourceListSelection> byChangedComponent = Optional.empty();

    public ApplicationRunComponentProcessStep(ParseSourcePosition position,
            StepName name,
            ComponentName component,
            ProcessName process) {
        super(position, name, component, process);
    }

    public Optional<ChangedComponentResourceListSelection> getByChangedComponent() {
        return byChangedComponent;
    }

    public void setByChangedComponent(Optional<ChangedComponentResourceListSelection> byChangedComponent) {
        this.byChangedComponent = byChangedComponent;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.APPLICATION_RUN_COMPONENT_PROCESS;
    }
}
