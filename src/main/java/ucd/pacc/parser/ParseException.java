package ucd.pacc.parser;

import ucd.pacc.model.ParseSourcePosition;

/**
 * A fault in the input, at a position in the source. The message starts with the position.
 */
public class ParseException extends Exception {
    private final ParseSourcePosition position;

    public ParseException(ParseSourcePosition position, String message) {
        super(position + ": " + message);
        this.position = position;
    }

    public ParseSourcePosition getPosition() {
        return position;
    }
}
