/*
 * Rejects a step that sets two properties of one name. Only steps implementing PropertyContainer
 * are checked, each against a set built fresh for that step, and the first repeated PropertyName
 * throws a ParseException at the step's position.
 */
package ucd.pacc.parser.analysis;

import java.util.HashSet;
import java.util.Set;

import ucd.pacc.model.Property;
import ucd.pacc.model.PropertyContainer;
import ucd.pacc.model.PropertyName;
import ucd.pacc.model.Step;
import ucd.pacc.parser.ParseException;
import ucd.pacc.util.StepGraphProcessor;

/**
 * Fails on a step that sets two properties of one name.
 */
public class CheckPropertyNameUniquenessProcessor extends StepGraphProcessor<CheckPropertyNameUniquenessProcessor> {

    @Override
    protected void processStep(Step step) throws ParseException {
        // Steps that carry no properties pass without a check.
        if (step instanceof PropertyContainer) {
            Set<PropertyName> names = new HashSet<>();
            for (Property property : ((PropertyContainer) step).getProperties()) {
                // add fails on an equal name already seen in this step. For example, properties x,
                // y, x fail on the second x.
                if (!names.add(property.getName())) {
                    throw new ParseException(step.getPosition(),
                            "Duplicate property " + property.getName() + " in step " + step.getName());
                }
            }
        }
    }

    /**
     * The checker keeps no state, so a plain new instance is enough.
     */
    @Override
    protected CheckPropertyNameUniquenessProcessor createNestedInstance() {
        return new CheckPropertyNameUniquenessProcessor();
    }
}
