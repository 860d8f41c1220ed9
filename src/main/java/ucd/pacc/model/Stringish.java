package ucd.pacc.model;

import static java.util.Objects.requireNonNull;

import ucd.pacc.util.Util;

/**
 * A value that is a piece of text: names, expressions, messages. Two values are equal when they
 * are of the same class and hold the same text.
 */
public abstract class Stringish {
    private final String value;

    protected Stringish(String value) {
        this.value = requireNonNull(value);
    }

    public String getValue() {
        return value;
    }

    /**
     * The value as it is, for a JSON writer to escape; see Util.escape.
     */
    public String escape() {
        return Util.escape(value);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((Stringish) obj).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
