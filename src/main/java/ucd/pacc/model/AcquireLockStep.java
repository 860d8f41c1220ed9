package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Acquires a lock; the process waits until it holds it.
 */
public class AcquireLockStep extends ActionGroupStep {
    private final LockExpression lock;

    public AcquireLockStep(ParseSourcePosition position, StepName name, LockExpression lock) {
        super(position, name);
        this.lock = lock;
    }

    public LockExpression getLock() {
        return lock;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.ACQUIRE_LOCK;
    }
}
