package ucd.pacc.util;

import ucd.pacc.model.Step;
import ucd.pacc.model.StepGraph;
import ucd.pacc.model.StepGraphContainer;
import ucd.pacc.parser.ParseException;

/**
 * Walks a step graph: the start step, the steps in the order they were added, then the finish
 * step. A step that holds a nested graph is followed by processStepStart, the walk of its graph by
 * createNestedInstance(), then processStepEnd.
 */
public abstract class StepGraphProcessor<T extends StepGraphProcessor<T>> {
    private boolean executed;
    private StepGraph stepGraph;

    public void process(StepGraph graph) throws ParseException {
        StepGraph outer = stepGraph;
        stepGraph = graph;
        visit(graph.getStartStep());
        for (Step step : graph.getSteps()) {
            visit(step);
        }
        visit(graph.getFinishStep());
        stepGraph = outer;
        executed = true;
    }

    private void visit(Step step) throws ParseException {
        processStep(step);
        if (step instanceof StepGraphContainer) {
            processStepStart(step);
            createNestedInstance().process(((StepGraphContainer) step).getGraph());
            processStepEnd(step);
        }
    }

    /**
     * The graph being walked, while process runs.
     */
    protected StepGraph getStepGraph() {
        return stepGraph;
    }

    protected abstract void processStep(Step step) throws ParseException;

    /**
     * The processor that walks a nested graph.
     */
    protected abstract T createNestedInstance() throws ParseException;

    protected void processStepStart(Step step) throws ParseException {
    }

    protected void processStepEnd(Step step) throws ParseException {
    }

    /**
     * Fails when the results are asked for before process has run.
     */
    protected void checkExecuted() {
        if (!executed) {
            throw new IllegalStateException("process has not been run");
        }
    }
}
