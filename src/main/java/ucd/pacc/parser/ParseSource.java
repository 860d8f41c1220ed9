package ucd.pacc.parser;

import java.io.Reader;

/**
 * Where a translator reads its input from.
 */
public interface ParseSource {
    Reader getReader();

    String getName();
}
