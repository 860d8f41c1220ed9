package ucd.pacc.model;

/**
 * The value that a switch case matches.
 */
public class CaseMatch extends Stringish {
    public CaseMatch(String value) {
        super(value);
    }
}
