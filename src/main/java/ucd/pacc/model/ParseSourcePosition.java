package ucd.pacc.model;

/**
 * Where a step was read: the source's name, a line and a column.
 */
public class ParseSourcePosition {
    private final ParseSourceName name;
    private final int line;
    private final int column;

    public ParseSourcePosition(ParseSourceName name, int line, int column) {
        this.name = name;
        this.line = line;
        this.column = column;
    }

    @Override
    public String toString() {
        return name + ":" + line + ":" + column;
    }
}
