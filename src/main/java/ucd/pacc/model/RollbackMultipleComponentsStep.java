/*
 * Models a rollback across several components rather than one named component. Position, name and
 * process go to AppMultiComponentStep, and the removal type and target inventory status are kept
 * here, fixed at construction. The keyword getters return the same PacKeywords constants as the
 * single-component rollback step, so only the step keyword tells the two apart.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Rolls back the versions that carry an inventory status, for every tagged component.
 */
public class RollbackMultipleComponentsStep extends AppMultiComponentStep implements InventoryStep, AppRemovalProcessStep<RollbackRemovalType> {
    private final RollbackRemovalType removalType;
    private final InventoryStatusName targetInventoryStatus;

    public RollbackMultipleComponentsStep(ParseSourcePosition position,
            StepName name,
            ProcessName process,
            RollbackRemovalType removalType,
            InventoryStatusName targetInventoryStatus) {
        // No component name is passed, since the superclass takes only position, name and process.
        super(position, name, process);
        this.removalType = removalType;
        this.targetInventoryStatus = targetInventoryStatus;
    }

    @Override
    public String getPacRemovalTypeKeyword() {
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
        return PacKeywords.ROLLBACK_MULTIPLE_COMPONENTS;
    }
}
