package ucd.pacc.model;

import java.util.Optional;

/**
 * An application process step whose resources may be chosen by a resource tag.
 */
public abstract class AppProcessResourceStep extends AppProcessStep implements ResourceStep {
    private Optional<ResourceTagName> byResourceTag = Optional.empty();

    protected AppProcessResourceStep(ParseSourcePosition position, StepName name, ProcessName process) {
        super(position, name, process);
    }

    @Override
    public Optional<ResourceTagName> getByResourceTag() {
        return byResourceTag;
    }

    @Override
    public void setByResourceTag(Optional<ResourceTagName> byResourceTag) {
        this.byResourceTag = byResourceTag;
    }
}
