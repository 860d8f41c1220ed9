package ucd.pacc.model;

import java.util.Optional;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * A manual task in a generic process. No source read here asks for a comment.
 */
public class GenericManualTaskStep extends AbstractManualTaskStep {
    public GenericManualTaskStep(ParseSourcePosition position, StepName name) {
        super(position, name);
    }

    public boolean isCommentRequired() {
        return false;
    }

    public Optional<CommentPrompt> getCommentPrompt() {
        return Optional.empty();
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.GENERIC_MANUAL_TASK;
    }
}
