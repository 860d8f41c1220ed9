package ucd.pacc.model;

/**
 * How many runs may go at once; -1 is no limit.
 */
public class Concurrency {
    private final int value;

    private Concurrency(int value) {
        this.value = value;
    }

    /**
     * Reads the server's form: "-1" for no limit, or a whole number.
     */
    public static Concurrency createFromJsonString(String value) {
        return new Concurrency(Integer.parseInt(value.trim()));
    }

    public int getValue() {
        return value;
    }
}
