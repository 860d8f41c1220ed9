package ucd.pacc.model;

/**
 * A component tag, as its id or its name.
 */
public class ComponentTagName extends Stringish {
    public ComponentTagName(String value) {
        super(value);
    }
}
