/*
 * Base for extractors of application process steps. The getters read required keys and fail when
 * they are missing. setCommonSettings first reads the optional settings shared by every
 * AppProcessStep, then uses instanceof to read those of the resource, multi-component,
 * first-online-resource and property container interfaces. Absent keys read as false for flags,
 * leave concurrency unset and give an empty tag.
 */
package ucd.pacc.parser.json;

import java.util.Optional;
import java.util.function.Function;

import javax.json.JsonObject;

import ucd.pacc.model.AppProcessStep;
import ucd.pacc.model.ChangedComponentResourceSelectionMode;
import ucd.pacc.model.ComponentName;
import ucd.pacc.model.ComponentTagName;
import ucd.pacc.model.Concurrency;
import ucd.pacc.model.InventoryStatusName;
import ucd.pacc.model.MultiComponentStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.ProcessName;
import ucd.pacc.model.PropertyContainer;
import ucd.pacc.model.ResourceStep;
import ucd.pacc.model.ResourceTagName;
import ucd.pacc.model.RunOnFirstOnlineResourceOnlyStep;
import ucd.pacc.util.JsonUtil;

/**
 * The reading the application process steps share. A subclass reads what its step's constructor
 * takes; {@link #setCommonSettings} reads the rest, by the interfaces the step implements.
 */
abstract class StepExtractorAppProcess<T extends AppProcessStep> extends StepExtractor<T> {

    StepExtractorAppProcess(ParseSourcePosition position, JsonObject object, String description, JsonUtil jsonUtil) {
        super(position, object, description, jsonUtil);
    }

    protected T setCommonSettings(T step) {
        // Missing flags read as false.
        step.setFailFast(object.getBoolean("failFast", false));
        step.setIgnoreChildWarnings(object.getBoolean("ignoreChildWarnings", false));
        // Concurrency is set only when the key is present; otherwise the step keeps whatever value
        // it already has.
        findConcurrency("maxConcurrentProcesses").ifPresent(step::setMaxConcurrentProcesses);
        step.setPreconditionScript(getPreconditionScript());
        // The interface checks are independent, so a step implementing several interfaces gets the
        // settings of each.
        if (step instanceof ResourceStep) {
            ((ResourceStep) step).setByResourceTag(
                    findString(new JsonKey("resourceTag"), BASE).map(createParser(ResourceTagName::new)));
        }
        // Both the component tag and the component concurrency come from keys of this same object.
        if (step instanceof MultiComponentStep) {
            MultiComponentStep multiStep = (MultiComponentStep) step;
            multiStep.setByComponentTag(
                    findString(new JsonKey("componentTag"), BASE).map(createParser(ComponentTagName::new)));
            findConcurrency("maxConcurrentComponents").ifPresent(multiStep::setMaxConcurrentComponents);
        }
        if (step instanceof RunOnFirstOnlineResourceOnlyStep) {
            ((RunOnFirstOnlineResourceOnlyStep) step).setRunOnFirstOnlineResourceOnly(
                    object.getBoolean("runOnFirstOnlineResourceOnly", false));
        }
        // A step without a "properties" object gets no properties; otherwise they are added in the
        // order of the JSON object's entries.
        if (step instanceof PropertyContainer) {
            findProperties().forEach(((PropertyContainer) step)::addProperty);
        }
        return step;
    }

    protected ComponentName getComponentName() {
        return parse(ComponentName::new, mustGetString("componentName"));
    }

    protected ProcessName getProcessName() {
        return parse(ProcessName::new, mustGetString("processName"));
    }

    protected InventoryStatusName getInventoryStatus() {
        return parse(InventoryStatusName::new, mustGetString("inventoryStatus"));
    }

    /**
     * @param parser the removal type's getForJsonKeyword
     */
    protected <R> R getRemovalType(Function<String, R> parser) {
        // Generic so that each step can pass its own removal type parser.
        return parse(parser, mustGetString("removalType"));
    }

    /**
     * The "mode" of the changed component selection under key; empty when there is no selection.
     */
    protected Optional<ChangedComponentResourceSelectionMode> findSelectionMode(String key) {
        // Example: key "selection" reads "$.selection.mode". The text must match a constant name
        // exactly, as valueOf requires, or the read fails with the position.
        return findString(new JsonKey("mode"), new JsonPath("$." + key))
                .map(createParser(ChangedComponentResourceSelectionMode::valueOf));
    }

    private Optional<Concurrency> findConcurrency(String key) {
        // Present values go through Concurrency.createFromJsonString, and a rejected value fails
        // with the position.
        return findString(new JsonKey(key), BASE).map(createParser(Concurrency::createFromJsonString));
    }
}
