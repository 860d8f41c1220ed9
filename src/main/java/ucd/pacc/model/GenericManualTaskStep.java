/*
 * Extends a manual task with whether the approver must enter a comment and an optional prompt for
 * it; both start unset, as false and empty.
 */
package ucd.pacc.model;

import java.util.Optional;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * A manual task in a generic process. It may ask the approver for a comment.
 */
public class GenericManualTaskStep extends AbstractManualTaskStep {
    /**
     * Set apart from commentPrompt: nothing here requires a prompt when a comment is required, or
     * the reverse.
     */
    private boolean commentRequired;
    private Optional<CommentPrompt> commentPrompt = Optional.empty();

    public GenericManualTaskStep(ParseSourcePosition position, StepName name) {
        super(position, name);
    }

    public boolean isCommentRequired() {
        return commentRequired;
    }

    public void setCommentRequired(boolean commentRequired) {
        this.commentRequired = commentRequired;
    }

    public Optional<CommentPrompt> getCommentPrompt() {
        return commentPrompt;
    }

    public void setCommentPrompt(Optional<CommentPrompt> commentPrompt) {
        this.commentPrompt = commentPrompt;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.GENERIC_MANUAL_TASK;
    }
}
