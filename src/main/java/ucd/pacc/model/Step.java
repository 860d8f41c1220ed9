package ucd.pacc.model;

import java.util.List;
import java.util.Optional;

/**
 * One step of a process: its name, where it was read and what it starts when it ends.
 */
public abstract class Step {
    private final ParseSourcePosition position;
    private final StepName name;

    protected Step(ParseSourcePosition position, StepName name) {
        this.position = position;
        this.name = name;
    }

    public ParseSourcePosition getPosition() {
        return position;
    }

    public StepName getName() {
        return name;
    }

    /**
     * The anchor that a text-format source may give a step. No source read here gives one.
     */
    public Optional<String> getAnchor() {
        return Optional.empty();
    }

    /**
     * The step's type as the user JSON names it.
     */
    public abstract String getPacStepKeyword();

    /**
     * Every action of the step, whatever the event or case it belongs to.
     */
    public abstract List<StepAction> getAllActions();
}
