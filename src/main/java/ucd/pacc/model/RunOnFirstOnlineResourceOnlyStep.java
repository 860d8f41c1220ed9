package ucd.pacc.model;

/**
 * A step that may run on the first online resource alone.
 */
public interface RunOnFirstOnlineResourceOnlyStep {
    boolean isRunOnFirstOnlineResourceOnly();

    void setRunOnFirstOnlineResourceOnly(boolean runOnFirstOnlineResourceOnly);
}
