/*
 * Unchecked exception that carries just a message and no cause.
 */
package ucd.pacc.util;

public class ExitException extends RuntimeException {
    public ExitException(String message) {
        super(message);
    }

}
