package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only users who hold one of the roles, in the environment, application or component, may approve.
 */
public class RoleBasedTaskApprovalRestriction extends TaskApprovalRestriction {
    private final RoleBasedTaskApprovalType type;
    private final List<RoleRestriction> restrictions = new ArrayList<>();

    public RoleBasedTaskApprovalRestriction(RoleBasedTaskApprovalType type) {
        this.type = type;
    }

    public String getJsonKeyword() {
        return type.getJsonKeyword();
    }

    public void addRestriction(RoleRestriction restriction) {
        restrictions.add(restriction);
    }

    public List<RoleRestriction> getRestrictions() {
        return restrictions;
    }
}
