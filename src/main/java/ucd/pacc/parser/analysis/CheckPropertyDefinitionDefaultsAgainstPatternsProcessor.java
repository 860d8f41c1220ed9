/*
 * Walks every step of a graph and looks only at manual tasks. For each property definition that
 * has a pattern, it collects the defaults that options of its kind can hold and matches each one
 * against the pattern. The first mismatch throws a ParseException at the step's position.
 * Definitions with no options, no pattern or no defaults pass unchecked.
 */
package ucd.pacc.parser.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import ucd.pacc.model.AbstractManualTaskStep;
import ucd.pacc.model.MultiSelectPropertyDefinitionOptions;
import ucd.pacc.model.PropertyDefinition;
import ucd.pacc.model.PropertyDefinitionOptions;
import ucd.pacc.model.PropertyExpressionPropertyDefinitionOptions;
import ucd.pacc.model.PropertyPattern;
import ucd.pacc.model.SelectPropertyDefinitionOptions;
import ucd.pacc.model.Step;
import ucd.pacc.model.Stringish;
import ucd.pacc.parser.ParseException;
import ucd.pacc.util.StepGraphProcessor;

/**
 * Fails on a manual task's property definition whose default does not match, as a whole, the
 * definition's pattern. Text, text-area, secure, select and multi-select defaults are checked.
 */
public class CheckPropertyDefinitionDefaultsAgainstPatternsProcessor
        extends StepGraphProcessor<CheckPropertyDefinitionDefaultsAgainstPatternsProcessor> {

    @Override
    protected void processStep(Step step) throws ParseException {
        if (!(step instanceof AbstractManualTaskStep)) {
            return;
        }
        for (PropertyDefinition definition : ((AbstractManualTaskStep) step).getPropertyDefinitions()) {
            Optional<PropertyDefinitionOptions> options = definition.getOptions();
            // flatMap gives empty both when there are no options and when the options have no
            // pattern. When a pattern is present the options are present too, so options.get()
            // below always finds a value.
            Optional<PropertyPattern> pattern = options.flatMap(PropertyDefinitionOptions::getPattern);
            if (!pattern.isPresent()) {
                continue;
            }
            for (Stringish defaultValue : getDefaults(options.get())) {
                // Pattern.matches needs the whole default to match. With pattern [0-9]+, the
                // default "12" passes, while "12a" fails even though it starts with digits.
                if (!Pattern.matches(pattern.get().getValue(), defaultValue.getValue())) {
                    throw new ParseException(step.getPosition(), "Default " + defaultValue + " of property definition "
                            + definition.getName() + " in step " + step.getName() + " does not match pattern " + pattern.get());
                }
            }
        }
    }

    private List<Stringish> getDefaults(PropertyDefinitionOptions options) {
        List<Stringish> defaults = new ArrayList<>();
        // The text, text-area and secure options all extend
        // PropertyExpressionPropertyDefinitionOptions, so the first branch covers all three. Any
        // options of another kind yield an empty list, so nothing is checked for them.
        if (options instanceof PropertyExpressionPropertyDefinitionOptions) {
            ((PropertyExpressionPropertyDefinitionOptions) options).getDefaultValue().ifPresent(defaults::add);
        } else if (options instanceof SelectPropertyDefinitionOptions) {
            ((SelectPropertyDefinitionOptions) options).getDefaultValue().ifPresent(defaults::add);
        } else if (options instanceof MultiSelectPropertyDefinitionOptions) {
            // Every default of a multi-select is checked on its own, and an empty list means
            // nothing is checked.
            defaults.addAll(((MultiSelectPropertyDefinitionOptions) options).getDefaultValues());
        }
        return defaults;
    }

    @Override
    protected CheckPropertyDefinitionDefaultsAgainstPatternsProcessor createNestedInstance() {
        // Returns a fresh instance of this processor, which carries no state of its own.
        return new CheckPropertyDefinitionDefaultsAgainstPatternsProcessor();
    }
}
