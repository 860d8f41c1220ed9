package ucd.pacc.model;

import java.util.Optional;

/**
 * Chooses resources by whether the tagged components changed. The component tag itself is held by
 * the step, so this selection's own tag is never set by a source read here.
 */
public class ChangedComponentResourceTagSelection {
    private final ChangedComponentResourceSelectionMode mode;

    public ChangedComponentResourceTagSelection(ChangedComponentResourceSelectionMode mode) {
        this.mode = mode;
    }

    public ChangedComponentResourceSelectionMode getMode() {
        return mode;
    }

    public Optional<ComponentTagName> getByComponentTag() {
        return Optional.empty();
    }
}
