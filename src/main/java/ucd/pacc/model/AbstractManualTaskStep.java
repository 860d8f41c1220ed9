/*
 * Base for manual task steps. To the outcome-grouped action steps it adds an approval restriction,
 * an optional notification template and an ordered list of property definitions. Until they are
 * set, approval is open to any user and no template is named.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A step that waits for a person to approve it, who may be asked for property values.
 */
public abstract class AbstractManualTaskStep extends ActionGroupStep {
    private TaskApprovalRestriction approvalRestriction = new AnyUserTaskApprovalRestriction();
    private Optional<NotificationTemplateName> notificationTemplate = Optional.empty();
    private final List<PropertyDefinition> propertyDefinitions = new ArrayList<>();

    protected AbstractManualTaskStep(ParseSourcePosition position, StepName name) {
        super(position, name);
    }

    public TaskApprovalRestriction getApprovalRestriction() {
        return approvalRestriction;
    }

    public void setApprovalRestriction(TaskApprovalRestriction approvalRestriction) {
        this.approvalRestriction = approvalRestriction;
    }

    public Optional<NotificationTemplateName> getNotificationTemplate() {
        return notificationTemplate;
    }

    public void setNotificationTemplate(Optional<NotificationTemplateName> notificationTemplate) {
        this.notificationTemplate = notificationTemplate;
    }

    public void addPropertyDefinition(PropertyDefinition propertyDefinition) {
        propertyDefinitions.add(propertyDefinition);
    }

    /**
     * Returns the live list rather than a copy. addPropertyDefinition keeps insertion order and
     * allows duplicates.
     */
    public List<PropertyDefinition> getPropertyDefinitions() {
        return propertyDefinitions;
    }
}
