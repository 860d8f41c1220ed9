/*
 * Base for application process steps that act on many components, optionally chosen by a component
 * tag, with a limit on how many run at once.
 */
package ucd.pacc.model;

import java.util.Optional;

/**
 * An application process step that runs a process of every component with a component tag.
 */
public abstract class AppMultiComponentStep extends AppProcessResourceStep implements MultiComponentStep {
    private Optional<ComponentTagName> byComponentTag = Optional.empty();
    /**
     * Starts from the JSON string "-1", the same starting value AppProcessStep uses for its
     * process limit. Its meaning is left to Concurrency.
     */
    private Concurrency maxConcurrentComponents = Concurrency.createFromJsonString("-1");

    protected AppMultiComponentStep(ParseSourcePosition position, StepName name, ProcessName process) {
        super(position, name, process);
    }

    @Override
    public Optional<ComponentTagName> getByComponentTag() {
        return byComponentTag;
    }

    @Override
    public void setByComponentTag(Optional<ComponentTagName> byComponentTag) {
        this.byComponentTag = byComponentTag;
    }

    @Override
    public Concurrency getMaxConcurrentComponents() {
        return maxConcurrentComponents;
    }

    @Override
    public void setMaxConcurrentComponents(Concurrency maxConcurrentComponents) {
        this.maxConcurrentComponents = maxConcurrentComponents;
    }
}
