/*
 * Reads a generic manual task step: the shared manual-task settings come first, then the two
 * comment settings that only this step type carries.
 */
package ucd.pacc.parser.json;

import javax.json.JsonObject;

import ucd.pacc.model.CommentPrompt;
import ucd.pacc.model.GenericManualTaskStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.util.JsonUtil;

/**
 * Extractor for {@link GenericManualTaskStep}.
 */
class StepExtractorGenericManualTask extends StepExtractorManualTask<GenericManualTaskStep> {

    StepExtractorGenericManualTask(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil) {
        super(position, object, "generic manual task step", jsonUtil);
    }

    @Override
    public GenericManualTaskStep extract() {
        GenericManualTaskStep step = setCommonSettings(new GenericManualTaskStep(position, getStepName()));
        // getBoolean with a default gives false when "commentRequired" is absent, so the key is
        // optional.
        step.setCommentRequired(object.getBoolean("commentRequired", false));
        // A missing "commentPrompt" leaves the prompt empty.
        step.setCommentPrompt(findString(new JsonKey("commentPrompt"), BASE).map(createParser(CommentPrompt::new)));
        return step;
    }
}
