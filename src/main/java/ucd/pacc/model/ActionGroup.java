/*
 * Keeps a step's actions split by outcome into three optional slots, each empty until set.
 * getAllActions flattens the present slots into one new list in a fixed order, and ActionGroupStep
 * answers its own getAllActions from it.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A step's actions on success, on failure and on any outcome; each may be absent.
 */
public class ActionGroup {
    private Optional<ActionsOnEvent> actionsOnSuccess = Optional.empty();
    private Optional<ActionsOnEvent> actionsOnFailure = Optional.empty();
    private Optional<ActionsOnEvent> actionsOnComplete = Optional.empty();

    public Optional<ActionsOnEvent> getActionsOnSuccess() {
        return actionsOnSuccess;
    }

    /**
     * The setters take an Optional. Passing null instead of Optional.empty() makes getAllActions
     * throw a NullPointerException.
     */
    public void setActionsOnSuccess(Optional<ActionsOnEvent> actionsOnSuccess) {
        this.actionsOnSuccess = actionsOnSuccess;
    }

    public Optional<ActionsOnEvent> getActionsOnFailure() {
        return actionsOnFailure;
    }

    public void setActionsOnFailure(Optional<ActionsOnEvent> actionsOnFailure) {
        this.actionsOnFailure = actionsOnFailure;
    }

    public Optional<ActionsOnEvent> getActionsOnComplete() {
        return actionsOnComplete;
    }

    public void setActionsOnComplete(Optional<ActionsOnEvent> actionsOnComplete) {
        this.actionsOnComplete = actionsOnComplete;
    }

    /**
     * The actions of every present event, success first, then failure, then complete.
     */
    public List<StepAction> getAllActions() {
        // A new list is built on each call, so adding to it leaves the slots unchanged. For
        // example, two success actions and one complete action give three entries, with the
        // success ones first.
        List<StepAction> all = new ArrayList<>();
        actionsOnSuccess.ifPresent(actions -> all.addAll(actions.getActions()));
        actionsOnFailure.ifPresent(actions -> all.addAll(actions.getActions()));
        actionsOnComplete.ifPresent(actions -> all.addAll(actions.getActions()));
        return all;
    }
}
