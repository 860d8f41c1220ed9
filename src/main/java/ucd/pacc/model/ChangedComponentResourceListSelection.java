/*
 * Pairs a fixed selection mode with a list of component names that callers fill one at a time
 * through addComponent.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses resources by a list of components whose versions changed.
 */
public class ChangedComponentResourceListSelection {
    private final ChangedComponentResourceSelectionMode mode;
    /**
     * Starts empty and keeps insertion order and duplicates; getComponents returns this same list,
     * so changes made through it show here.
     */
    private final List<ComponentName> components = new ArrayList<>();

    public ChangedComponentResourceListSelection(ChangedComponentResourceSelectionMode mode) {
        this.mode = mode;
    }

    public ChangedComponentResourceSelectionMode getMode() {
        return mode;
    }

    public void addComponent(ComponentName component) {
        components.add(component);
    }

    public List<ComponentName> getComponents() {
        return components;
    }
}
