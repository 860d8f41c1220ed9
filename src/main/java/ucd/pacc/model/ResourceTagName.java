package ucd.pacc.model;

/**
 * A resource tag, as its id or its name.
 */
public class ResourceTagName extends Stringish {
    public ResourceTagName(String value) {
        super(value);
    }
}
