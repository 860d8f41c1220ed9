package ucd.pacc.model;

/**
 * A step that runs a nested process.
 */
public interface StepGraphContainer {
    StepGraph getGraph();
}
