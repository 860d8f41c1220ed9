/*
 * Rejects a manual task step whose property definitions repeat a name. processStep looks only at
 * AbstractManualTaskStep instances and builds a new name set for each call, so names clash only
 * within one step; the first repeat throws a ParseException at that step's position.
 * createNestedInstance returns a new, stateless checker.
 */
package ucd.pacc.parser.analysis;

import java.util.HashSet;
import java.util.Set;

import ucd.pacc.model.AbstractManualTaskStep;
import ucd.pacc.model.PropertyDefinition;
import ucd.pacc.model.PropertyName;
import ucd.pacc.model.Step;
import ucd.pacc.parser.ParseException;
import ucd.pacc.util.StepGraphProcessor;

/**
 * Fails on a manual task that defines two properties of one name.
 */
public class CheckPropertyDefinitionNameUniquenessProcessor
        extends StepGraphProcessor<CheckPropertyDefinitionNameUniquenessProcessor> {

    @Override
    protected void processStep(Step step) throws ParseException {
        if (step instanceof AbstractManualTaskStep) {
            // A new set on each call lets two different tasks each define a property of the same
            // name.
            Set<PropertyName> names = new HashSet<>();
            for (PropertyDefinition definition : ((AbstractManualTaskStep) step).getPropertyDefinitions()) {
                // Set.add returns false when an equal PropertyName is already there. For example,
                // definitions a, b, a fail on the third, and the message names both the property
                // and the step.
                if (!names.add(definition.getName())) {
                    throw new ParseException(step.getPosition(),
                            "Duplicate property definition " + definition.getName() + " in step " + step.getName());
                }
            }
        }
    }

    /**
     * Nothing is held between calls, so the nested copy needs no state from this one.
     */
    @Override
    protected CheckPropertyDefinitionNameUniquenessProcessor createNestedInstance() {
        return new CheckPropertyDefinitionNameUniquenessProcessor();
    }
}
