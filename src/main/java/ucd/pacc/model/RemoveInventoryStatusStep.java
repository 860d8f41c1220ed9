/*
 * Models a step that carries one inventory status name, fixed at construction, for removal from
 * the deployed versions; getPacStepKeyword gives the keyword that marks this step kind in PAC
 * text.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Removes an inventory status from the deployed versions.
 */
public class RemoveInventoryStatusStep extends ActionGroupStep {
    private final InventoryStatusName status;

    public RemoveInventoryStatusStep(ParseSourcePosition position, StepName name, InventoryStatusName status) {
        super(position, name);
        this.status = status;
    }

    public InventoryStatusName getStatus() {
        return status;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.REMOVE_INVENTORY_STATUS;
    }
}
