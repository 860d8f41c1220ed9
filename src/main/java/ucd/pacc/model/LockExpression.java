package ucd.pacc.model;

/**
 * The name of a lock, which may hold property references.
 */
public class LockExpression extends Stringish {
    public LockExpression(String value) {
        super(value);
    }
}
