package ucd.pacc.model;

/**
 * The name of a component.
 */
public class ComponentName extends Stringish {
    public ComponentName(String value) {
        super(value);
    }
}
