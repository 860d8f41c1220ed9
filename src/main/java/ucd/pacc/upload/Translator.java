/*
 * Contract for converting parsed input to output, reporting I/O and parse failures.
 */
package ucd.pacc.upload;

import java.io.IOException;

import ucd.pacc.parser.ParseException;

public interface Translator {
    void translate() throws IOException, ParseException;
}
