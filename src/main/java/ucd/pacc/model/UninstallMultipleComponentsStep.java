/*
 * Models an uninstall across several components rather than one named component. Position, name
 * and process go to AppMultiComponentStep, and the removal type and target inventory status are
 * kept here, fixed at construction. The keyword getters return the same PacKeywords constants as
 * the single-component uninstall step, so only the step keyword differs.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Uninstalls the versions that carry an inventory status, for every tagged component.
 */
public class UninstallMultipleComponentsStep extends AppMultiComponentStep implements InventoryStep, AppRemovalProcessStep<UninstallRemovalType> {
    private final UninstallRemovalType removalType;
    private final InventoryStatusName targetInventoryStatus;

    public UninstallMultipleComponentsStep(ParseSourcePosition position,
            StepName name,
            ProcessName process,
            UninstallRemovalType removalType,
            InventoryStatusName targetInventoryStatus) {
        // No component name is passed, since the superclass takes only position, name and process.
        super(position, name, process);
        this.removalType = removalType;
        this.targetInventoryStatus = targetInventoryStatus;
    }

    @Override
    public String getPacRemovalTypeKeyword() {
        return PacKeywords.SELECT_VERSIONS;
    }

    @Override
    public UninstallRemovalType getRemovalType() {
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
        return PacKeywords.UNINSTALL_MULTIPLE_COMPONENTS;
    }
}
