/*
 * Rejects a step whose anchor an earlier visited step already has. The anchors set belongs to the
 * instance, so it spans every step this processor sees, while createNestedInstance starts nested
 * graphs with an empty set.
 */
package ucd.pacc.parser.analysis;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import ucd.pacc.model.Step;
import ucd.pacc.parser.ParseException;
import ucd.pacc.util.StepGraphProcessor;

/**
 * Fails on a step whose anchor an earlier step of the same graph has.
 */
public class CheckStepAnchorUniquenessProcessor extends StepGraphProcessor<CheckStepAnchorUniquenessProcessor> {
    /**
     * Holds every anchor seen so far by this instance; a nested instance gets its own.
     */
    private final Set<String> anchors = new HashSet<>();

    @Override
    protected void processStep(Step step) throws ParseException {
        Optional<String> anchor = step.getAnchor();
        // Steps without an anchor are skipped, and add runs only when an anchor is present.
        if (anchor.isPresent() && !anchors.add(anchor.get())) {
            throw new ParseException(step.getPosition(),
                    "Duplicate anchor " + anchor.get() + " on step " + step.getName());
        }
    }

    @Override
    protected CheckStepAnchorUniquenessProcessor createNestedInstance() {
        return new CheckStepAnchorUniquenessProcessor();
    }
}
