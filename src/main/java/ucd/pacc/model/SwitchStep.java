/*
 * Models a switch step. It holds an expression, the match cases in the order they were added, and
 * an optional default case. Each case owns its own list of actions. getAllActions flattens all of
 * them into one list, so analysis code can follow every outgoing edge without knowing about cases.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Evaluates an expression and takes the actions of the case it matches, or of the default case.
 */
public class SwitchStep extends Step {
    /**
     * One case of a switch and its actions.
     */
    public abstract static class SwitchStepCase {
        private final List<StepAction> actions = new ArrayList<>();

        public void addAction(StepAction action) {
            actions.add(action);
        }

        public List<StepAction> getActions() {
            return actions;
        }
    }

    /**
     * The case taken when the expression equals its match value.
     */
    public static class SwitchStepMatchCase extends SwitchStepCase {
        private final CaseMatch match;

        public SwitchStepMatchCase(CaseMatch match) {
            this.match = match;
        }

        public CaseMatch getMatch() {
            return match;
        }
    }

    /**
     * The case taken when no other case matches.
     */
    public static class SwitchStepDefaultCase extends SwitchStepCase {
    }

    private final PropertyNameOrExpression expression;
    private final List<SwitchStepMatchCase> matchCases = new ArrayList<>();
    /**
     * Empty means the switch has no default case; the setter stores the Optional it is given.
     */
    private Optional<SwitchStepDefaultCase> defaultCase = Optional.empty();

    public SwitchStep(ParseSourcePosition position, StepName name, PropertyNameOrExpression expression) {
        super(position, name);
        this.expression = expression;
    }

    public PropertyNameOrExpression getExpression() {
        return expression;
    }

    public void addMatchCase(SwitchStepMatchCase matchCase) {
        matchCases.add(matchCase);
    }

    public List<SwitchStepMatchCase> getMatchCases() {
        return matchCases;
    }

    public Optional<SwitchStepDefaultCase> getDefaultCase() {
        return defaultCase;
    }

    public void setDefaultCase(Optional<SwitchStepDefaultCase> defaultCase) {
        this.defaultCase = defaultCase;
    }

    @Override
    public List<StepAction> getAllActions() {
        // A fresh list is built on each call, so changing the result leaves the cases untouched.
        List<StepAction> all = new ArrayList<>();
        // Match cases come first in the order they were added, then the default case's actions.
        // For example, cases with actions [A] and [B, C] and a default with [D] give [A, B, C, D].
        // Duplicates are kept, so two cases that both start A list A twice.
        matchCases.forEach(kase -> all.addAll(kase.getActions()));
        defaultCase.ifPresent(kase -> all.addAll(kase.getActions()));
        return all;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.SWITCH;
    }
}
