package ucd.pacc.model;

/**
 * Only the user who started the deployment may approve.
 */
public class DeployingUserTaskApprovalRestriction extends TaskApprovalRestriction {
}
