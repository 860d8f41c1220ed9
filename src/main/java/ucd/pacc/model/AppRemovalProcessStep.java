package ucd.pacc.model;

/**
 * A step that removes versions, in the way its removal type says.
 */
public interface AppRemovalProcessStep<T extends RemovalType> {
    /**
     * The user JSON key that holds the removal type.
     */
    String getPacRemovalTypeKeyword();

    T getRemovalType();
}
