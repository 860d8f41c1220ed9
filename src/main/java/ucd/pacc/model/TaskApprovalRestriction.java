package ucd.pacc.model;

/**
 * Who may approve a manual task.
 */
public abstract class TaskApprovalRestriction {
}
