package ucd.pacc.model;

/**
 * The prompt shown when a manual task asks for a comment.
 */
public class CommentPrompt extends Stringish {
    public CommentPrompt(String value) {
        super(value);
    }
}
