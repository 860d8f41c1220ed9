package ucd.pacc.model;

/**
 * The script that decides whether a step runs.
 */
public class PreconditionScript extends Stringish {
    public PreconditionScript(String value) {
        super(value);
    }
}
