package ucd.pacc.model;

/**
 * The name of a notification template.
 */
public class NotificationTemplateName extends Stringish {
    public NotificationTemplateName(String value) {
        super(value);
    }
}
