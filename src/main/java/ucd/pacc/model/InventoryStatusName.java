package ucd.pacc.model;

/**
 * The name of an inventory status.
 */
public class InventoryStatusName extends Stringish {
    public InventoryStatusName(String value) {
        super(value);
    }
}
