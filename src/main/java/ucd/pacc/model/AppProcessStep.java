/*
 * Base for application process steps that run a named process. The process is fixed at
 * construction, while fail-fast, ignoring child warnings, the process concurrency limit and an
 * optional precondition script can be set later. It extends the outcome-grouped action steps, so
 * its actions come from its ActionGroup.
 */
package ucd.pacc.model;

import java.util.Optional;

/**
 * An application process step that runs a component process.
 */
public abstract class AppProcessStep extends ActionGroupStep {
    private final ProcessName process;
    /**
     * Both flags start false until set.
     */
    private boolean failFast;
    private boolean ignoreChildWarnings;
    private Concurrency maxConcurrentProcesses = Concurrency.createFromJsonString("-1");
    /**
     * Empty until set; the setter stores whatever Optional it is given.
     */
    private Optional<PreconditionScript> preconditionScript = Optional.empty();

    protected AppProcessStep(ParseSourcePosition position, StepName name, ProcessName process) {
        super(position, name);
        this.process = process;
    }

    public ProcessName getProcess() {
        return process;
    }

    public boolean isFailFast() {
        return failFast;
    }

    public void setFailFast(boolean failFast) {
        this.failFast = failFast;
    }

    public boolean isIgnoreChildWarnings() {
        return ignoreChildWarnings;
    }

    public void setIgnoreChildWarnings(boolean ignoreChildWarnings) {
        this.ignoreChildWarnings = ignoreChildWarnings;
    }

    public Concurrency getMaxConcurrentProcesses() {
        return maxConcurrentProcesses;
    }

    public void setMaxConcurrentProcesses(Concurrency maxConcurrentProcesses) {
        this.maxConcurrentProcesses = maxConcurrentProcesses;
    }

    public Optional<PreconditionScript> getPreconditionScript() {
        return preconditionScript;
    }

    public void setPreconditionScript(Optional<PreconditionScript> preconditionScript) {
        this.preconditionScript = preconditionScript;
    }
}
