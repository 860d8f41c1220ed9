package ucd.pacc.model;

/**
 * The path of a resource.
 */
public class ResourcePath extends Stringish {
    public ResourcePath(String value) {
        super(value);
    }
}
