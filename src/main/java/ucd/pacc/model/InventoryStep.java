package ucd.pacc.model;

/**
 * A step that chooses versions by their inventory status.
 */
public interface InventoryStep {
    /**
     * The user JSON key that holds the status.
     */
    String getPacTargetInventoryStatusKeyword();

    InventoryStatusName getTargetInventoryStatus();
}
