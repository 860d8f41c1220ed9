/*
 * Model step naming one inventory status, fixed at construction, to add. Its actions are grouped
 * by outcome, and it reports the pac keyword for adding an inventory status.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Adds an inventory status to the deployed versions.
 */
public class AddInventoryStatusStep extends ActionGroupStep {
    private final InventoryStatusName status;

    public AddInventoryStatusStep(ParseSourcePosition position, StepName name, InventoryStatusName status) {
        super(position, name);
        this.status = status;
    }

    public InventoryStatusName getStatus() {
        return status;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.ADD_INVENTORY_STATUS;
    }
}
