package ucd.pacc.model;

/**
 * The name of a step, unique within its graph.
 */
public class StepName extends Stringish {
    public StepName(String value) {
        super(value);
    }
}
