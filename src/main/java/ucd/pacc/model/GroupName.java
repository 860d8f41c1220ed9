package ucd.pacc.model;

/**
 * The name of a user group.
 */
public class GroupName extends Stringish {
    public GroupName(String value) {
        super(value);
    }
}
