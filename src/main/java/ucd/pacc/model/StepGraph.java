package ucd.pacc.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A process: its start and finish steps and the steps in between, in the order they were added.
 * The maps by name and by anchor are filled by the analysis processors.
 */
public class StepGraph {
    private static final ParseSourcePosition POSITION = new ParseSourcePosition(new ParseSourceName("TEXT"), 1, 1);

    private final StartStep startStep = new StartStep(POSITION);
    private final FinishStep finishStep = new FinishStep(POSITION);
    private final List<Step> steps = new ArrayList<>();
    private final Map<StepName, Step> stepsByName = new HashMap<>();
    private final Map<String, Step> stepsByAnchor = new HashMap<>();

    public StartStep getStartStep() {
        return startStep;
    }

    public FinishStep getFinishStep() {
        return finishStep;
    }

    public void addStep(Step step) {
        steps.add(step);
    }

    /**
     * The steps added, without the start and finish steps.
     */
    public List<Step> getSteps() {
        return steps;
    }

    public Map<StepName, Step> getStepsByName() {
        return stepsByName;
    }

    public Map<String, Step> getStepsByAnchor() {
        return stepsByAnchor;
    }
}
