package ucd.pacc.model;

/**
 * The name of a plugin.
 */
public class PluginName extends Stringish {
    public PluginName(String value) {
        super(value);
    }
}
