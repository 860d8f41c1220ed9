package ucd.pacc.model;

/**
 * The name of a role.
 */
public class RoleName extends Stringish {
    public RoleName(String value) {
        super(value);
    }
}
