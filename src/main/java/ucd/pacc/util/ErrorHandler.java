package ucd.pacc.util;

/**
 * Stops the run with a message for the user. The message is printed to stderr and an
 * ExitException is thrown, which Main turns into exit code 1.
 */
public class ErrorHandler {

    public static void printErrorAndExit(String message) {
        System.err.println(message);
        throw new ExitException(message);
    }
}
