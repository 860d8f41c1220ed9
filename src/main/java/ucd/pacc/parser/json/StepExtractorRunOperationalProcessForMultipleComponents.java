/*
 * Reads a run-operational-process-for-multiple-components step: the shared app-process settings
 * plus an optional selection by changed component tag.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.ChangedComponentResourceTagSelection;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.RunOperationalProcessForMultipleComponentsStep;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link RunOperationalProcessForMultipleComponentsStep}.
 */
class StepExtractorRunOperationalProcessForMultipleComponents
        extends StepExtractorAppProcess<RunOperationalProcessForMultipleComponentsStep> {

    StepExtractorRunOperationalProcessForMultipleComponents(ParseSourcePosition position, JsonObject object,
            JsonUtil jsonUtil) {
        super(position, object, "run operational process for multiple components step", jsonUtil);
    }

    @Override
    public RunOperationalProcessForMultipleComponentsStep extract() {
        RunOperationalProcessForMultipleComponentsStep step = setCommonSettings(
                new RunOperationalProcessForMultipleComponentsStep(position, getStepName(), getProcessName()));
        // Only the selection mode under "changedComponentTag" is kept; unlike changedComponents,
        // no component list is read, and GraphJsonBuilder writes back just the mode. With no mode
        // the selection stays empty.
        step.setByChangedComponent(
                findSelectionMode("changedComponentTag").map(ChangedComponentResourceTagSelection::new));
        return step;
    }
}
