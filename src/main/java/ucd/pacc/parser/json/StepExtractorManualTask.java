/*
 * Subclasses build their step and pass it through setCommonSettings before returning it. That
 * method reads the optional template and definitions from top-level keys and picks at most one
 * approval restriction, using a key precedence that matches what GraphJsonBuilder writes.
 */
package ucd.pacc.parser.json;

import java.util.Optional;

import javax.json.JsonObject;

import ucd.pacc.model.AbstractManualTaskStep;
import ucd.pacc.model.AnyUserTaskApprovalRestriction;
import ucd.pacc.model.DeployingUserTaskApprovalRestriction;
import ucd.pacc.model.GroupName;
import ucd.pacc.model.IdentityBasedTaskApprovalRestriction;
import ucd.pacc.model.NotificationTemplateName;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.RoleBasedTaskApprovalRestriction;
import ucd.pacc.model.RoleBasedTaskApprovalType;
import ucd.pacc.model.RoleName;
import ucd.pacc.model.RoleRestriction;
import ucd.pacc.model.TaskApprovalRestriction;
import ucd.pacc.model.UserName;
import ucd.pacc.util.JsonUtil;

/**
 * The reading the application and generic manual tasks share: notification template, property
 * definitions and approval restriction.
 */
abstract class StepExtractorManualTask<T extends AbstractManualTaskStep> extends StepExtractor<T> {

    StepExtractorManualTask(ParseSourcePosition position, JsonObject object, String description, JsonUtil jsonUtil) {
        super(position, object, description, jsonUtil);
    }

    protected T setCommonSettings(T step) {
        // An absent "notificationTemplate" key sets an empty template.
        step.setNotificationTemplate(findString(new JsonKey("notificationTemplate"), BASE)
                .map(createParser(NotificationTemplateName::new)));
        if (object.containsKey("propertyDefinitions")) {
            // Each array element is read as a JsonObject and given its own
            // PropertyDefinitionExtractor that shares this step's position; definitions are added
            // in array order.
            object.getJsonArray("propertyDefinitions").getValuesAs(JsonObject.class).stream()
                    .map(definition -> new PropertyDefinitionExtractor(position, definition, jsonUtil).extract())
                    .forEach(step::addPropertyDefinition);
        }
        // With no restriction keys the step keeps its default restriction.
        findApprovalRestriction().ifPresent(step::setApprovalRestriction);
        return step;
    }

    private Optional<TaskApprovalRestriction> findApprovalRestriction() {
        // The checks run in a fixed order and the first match wins: a true deployingUserOnly beats
        // any role or identity data, role data beats identities, and a false deployingUserOnly on
        // its own means any user. For example, {"deployingUserOnly": false, "identities": {...}}
        // passes the first check, fails the second and yields an identity-based restriction, which
        // is how GraphJsonBuilder writes one.
        if (object.getBoolean("deployingUserOnly", false))
            return Optional.of(new DeployingUserTaskApprovalRestriction());
        if (object.containsKey("roleRestrictionData"))
            return Optional.of(getRoleBasedRestriction());
        if (object.containsKey("identities"))
            return Optional.of(getIdentityBasedRestriction());
        if (object.containsKey("deployingUserOnly"))
            return Optional.of(new AnyUserTaskApprovalRestriction());
        return Optional.empty();
    }

    private RoleBasedTaskApprovalRestriction getRoleBasedRestriction() {
        // contextType is looked up inside roleRestrictionData and parsed by enum valueOf, so it
        // must equal a constant name exactly; a missing key throws the exception that fail builds.
        RoleBasedTaskApprovalType type = findString(new JsonKey("contextType"), new JsonPath("$.roleRestrictionData"))
                .map(createParser(RoleBasedTaskApprovalType::valueOf))
                .orElseThrow(() -> fail("missing string \"roleRestrictionData.contextType\""));
        RoleBasedTaskApprovalRestriction restriction = new RoleBasedTaskApprovalRestriction(type);
        // Role names are read in array order, and each is wrapped as a RoleRestriction.
        findStrings(new JsonPath("$.roleRestrictionData.roleRestrictions[*]"), "roleRestrictions")
                .map(createParser(RoleName::new))
                .map(RoleRestriction::new)
                .forEach(restriction::addRestriction);
        return restriction;
    }

    private IdentityBasedTaskApprovalRestriction getIdentityBasedRestriction() {
        IdentityBasedTaskApprovalRestriction restriction = new IdentityBasedTaskApprovalRestriction();
        // Users are added before groups, each list in array order.
        findStrings(new JsonPath("$.identities.users[*]"), "users")
                .map(createParser(UserName::new))
                .forEach(restriction::addUser);
        findStrings(new JsonPath("$.identities.groups[*]"), "groups")
                .map(createParser(GroupName::new))
                .forEach(restriction::addGroup);
        return restriction;
    }
}
