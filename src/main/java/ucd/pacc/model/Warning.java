package ucd.pacc.model;

/**
 * The message of a process warning.
 */
public class Warning extends Stringish {
    public Warning(String value) {
        super(value);
    }
}
