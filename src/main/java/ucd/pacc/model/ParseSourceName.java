package ucd.pacc.model;

/**
 * The name of the source a step was read from.
 */
public class ParseSourceName extends Stringish {
    public ParseSourceName(String value) {
        super(value);
    }
}
