package ucd.pacc.model;

/**
 * A step that works on one named component.
 */
public interface ComponentStep {
    ComponentName getComponent();
}
