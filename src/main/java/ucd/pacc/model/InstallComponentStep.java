/*
 * Installs one component's versions through a named process, choosing them by the inventory status
 * given at construction. The InventoryStep methods expose that status and the PAC key it is
 * written under.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Installs the versions of a component that lack an inventory status.
 */
public class InstallComponentStep extends AppComponentProcessStep implements InventoryStep {
    private final InventoryStatusName targetInventoryStatus;

    public InstallComponentStep(ParseSourcePosition position,
            StepName name,
            ComponentName component,
            ProcessName process,
            InventoryStatusName targetInventoryStatus) {
        super(position, name, component, process);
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
        return PacKeywords.INSTALL_COMPONENT;
    }
}
