package ucd.pacc.parser;

import java.io.Writer;

/**
 * Where a translator writes its output. The caller flushes and closes the writer.
 */
public interface ParseSink {
    Writer getWriter();
}
