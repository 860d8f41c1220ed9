package ucd.pacc.model;

/**
 * The name of a user.
 */
public class UserName extends Stringish {
    public UserName(String value) {
        super(value);
    }
}
