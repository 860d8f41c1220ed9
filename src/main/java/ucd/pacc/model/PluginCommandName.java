package ucd.pacc.model;

/**
 * The name of a plugin command.
 */
public class PluginCommandName extends Stringish {
    public PluginCommandName(String value) {
        super(value);
    }
}
