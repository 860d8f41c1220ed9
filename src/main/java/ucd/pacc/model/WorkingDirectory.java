package ucd.pacc.model;

/**
 * The working directory of a plugin step.
 */
public class WorkingDirectory extends Stringish {
    public WorkingDirectory(String value) {
        super(value);
    }
}
