package ucd.pacc.model;

/**
 * The name of a process.
 */
public class ProcessName extends Stringish {
    public ProcessName(String value) {
        super(value);
    }
}
