package ucd.pacc.model;

/**
 * Where the roles of a role-based approval are looked up.
 */
public enum RoleBasedTaskApprovalType {
    ENVIRONMENT,
    APPLICATION,
    COMPONENT;

    public String getJsonKeyword() {
        return name();
    }
}
