package ucd.pacc.model;

/**
 * Any user may approve.
 */
public class AnyUserTaskApprovalRestriction extends TaskApprovalRestriction {
}
