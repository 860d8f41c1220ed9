/*
 * Models a rollback of one named component's versions. Position, name, component and process go to
 * AppComponentProcessStep, while the removal type and target inventory status are kept here, fixed
 * at construction. Each keyword getter pairs a PacKeywords constant with the matching value, so
 * code holding an InventoryStep or AppRemovalProcessStep can name and read these fields without
 * knowing the concrete class.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Rolls back the versions of a component that carry an inventory status.
 */
public class RollbackComponentStep extends AppComponentProcessStep implements InventoryStep, AppRemovalProcessStep<RollbackRemovalType> {
    private final RollbackRemovalType removalType;
    private final InventoryStatusName targetInventoryStatus;

    public RollbackComponentStep(ParseSourcePosition position,
            StepName name,
            ComponentName component,
            ProcessName process,
            RollbackRemovalType removalType,
            InventoryStatusName targetInventoryStatus) {
        super(position, name, component, process);
        this.removalType = removalType;
        this.targetInventoryStatus = targetInventoryStatus;
    }

    @Override
    public String getPacRemovalTypeKeyword() {
        // The inventory-status keyword is shared with the uninstall steps, but this removal-type
        // keyword differs from the SELECT_VERSIONS they return.
        return PacKeywords.ROLLBACK_TYPE;
    }

    @Override
    public RollbackRemovalType getRemovalType() {
        return removalType;
    }

    @Override
    public String getPacTargetInventoryStatusKeyword() {
        return PacKeywords.SELECT_VERSIONS_WITH_INVENTORY_STATUS;
    }

    @Override
    public InventoryStatusName getTargetInventoryStatus() {
        return targetInventoryStatus;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.ROLLBACK_COMPONENT;
    }
}
