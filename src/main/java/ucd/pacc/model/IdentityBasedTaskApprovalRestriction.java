package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the named users and the members of the named groups may approve.
 */
public class IdentityBasedTaskApprovalRestriction extends TaskApprovalRestriction {
    private final List<UserName> users = new ArrayList<>();
    private final List<GroupName> groups = new ArrayList<>();

    public void addUser(UserName user) {
        users.add(user);
    }

    public List<UserName> getUsers() {
        return users;
    }

    public void addGroup(GroupName group) {
        groups.add(group);
    }

    public List<GroupName> getGroups() {
        return groups;
    }
}
