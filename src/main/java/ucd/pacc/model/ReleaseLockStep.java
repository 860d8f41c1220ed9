/*
 * Holds a release-lock step whose lock name, which may hold property references, is fixed at
 * construction and read back through getLock.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Releases a lock the process holds.
 */
public class ReleaseLockStep extends ActionGroupStep {
    private final LockExpression lock;

    public ReleaseLockStep(ParseSourcePosition position, StepName name, LockExpression lock) {
        super(position, name);
        this.lock = lock;
    }

    public LockExpression getLock() {
        return lock;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.RELEASE_LOCK;
    }
}
