/*
 * Installs versions across several components through a named process, choosing them by the
 * inventory status given at construction. The InventoryStep methods expose that status and the PAC
 * key it is written under.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Installs the versions that lack an inventory status, for every tagged component.
 */
public class InstallMultipleComponentsStep extends AppMultiComponentStep implements InventoryStep {
    private final InventoryStatusName targetInventoryStatus;

    public InstallMultipleComponentsStep(ParseSourcePosition position,
            StepName name,
            ProcessName process,
            InventoryStatusName targetInventoryStatus) {
        super(position, name, process);
        this.targetInventoryStatus = targetInventoryStatus;
    }

    @Override
    public String getPacTargetInventoryStatusKeyword() {
        return PacKeywords.SELECT_VERSIONS_WITHOUT_INVENTORY_STATUS;
    }

    @Override
    public InventoryStatusName getTargetInventoryStatus() {
        return targetInventoryStatus;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.INSTALL_MULTIPLE_COMPONENTS;
    }
}
