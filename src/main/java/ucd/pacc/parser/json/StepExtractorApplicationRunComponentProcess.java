/*
 * Reads an application run-component-process step: the app-process base supplies the name,
 * component and process for the constructor plus the shared settings, and this class adds the
 * optional changed-component selection.
 */
package ucd.pacc.parser.json;

import java.util.Optional;

import javax.json.JsonObject;

import ucd.pacc.model.ApplicationRunComponentProcessStep;
import ucd.pacc.model.ChangedComponentResourceListSelection;
import ucd.pacc.model.ComponentName;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link ApplicationRunComponentProcessStep}.
 */
class StepExtractorApplicationRunComponentProcess extends StepExtractorAppProcess<ApplicationRunComponentProcessStep> {

    StepExtractorApplicationRunComponentProcess(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "application run component process step", jsonUtil);
    }

    @Override
    public ApplicationRunComponentProcessStep extract() {
        ApplicationRunComponentProcessStep step = setCommonSettings(
                new ApplicationRunComponentProcessStep(position, getStepName(), getComponentName(), getProcessName()));
        // Set after the shared settings; an empty Optional leaves the step with no
        // changed-component selection, and GraphJsonBuilder then writes no "changedComponents"
        // key.
        step.setByChangedComponent(findChangedComponents());
        return step;
    }

    private Optional<ChangedComponentResourceListSelection> findChangedComponents() {
        // A selection exists only if findSelectionMode yields a mode for the key; only then are
        // the strings under changedComponents.components read, each parsed to a ComponentName and
        // added in array order.
        return findSelectionMode("changedComponents").map(mode -> {
            ChangedComponentResourceListSelection selection = new ChangedComponentResourceListSelection(mode);
            findStrings(new JsonPath("$.changedComponents.components[*]"), "components")
                    .map(createParser(ComponentName::new))
                    .forEach(selection::addComponent);
            return selection;
        });
    }
}
