/*
 * Pairs one outcome with the ordered list of actions to run on it. Each outcome also carries the
 * keyword used for it in the pac text form.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * The actions a step takes on one outcome.
 */
public class ActionsOnEvent {
    /**
     * How a step ended. COMPLETE is any outcome.
     */
    public enum Event {
        SUCCESS(PacKeywords.SUCCESS),
        FAILURE(PacKeywords.FAILURE),
        COMPLETE(PacKeywords.COMPLETE);

        private final String pacKeyword;

        Event(String pacKeyword) {
            this.pacKeyword = pacKeyword;
        }

        public String getPacKeyword() {
            return pacKeyword;
        }
    }

    private final Event event;
    private final List<StepAction> actions = new ArrayList<>();

    public ActionsOnEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    public void addAction(StepAction action) {
        actions.add(action);
    }

    public List<StepAction> getActions() {
        // Returns the backing list itself, so callers see later additions and can change it.
        return actions;
    }
}
