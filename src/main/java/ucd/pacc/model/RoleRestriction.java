package ucd.pacc.model;

import java.util.Optional;

/**
 * One role that may approve. No source read here ties a role to a resource type.
 */
public class RoleRestriction {
    private final RoleName role;

    public RoleRestriction(RoleName role) {
        this.role = role;
    }

    public RoleName getRole() {
        return role;
    }

    public Optional<String> getResourceType() {
        return Optional.empty();
    }
}
