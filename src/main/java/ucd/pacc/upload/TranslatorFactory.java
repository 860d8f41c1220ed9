/*
 * Creates a Translator bound to a source, a sink and options.
 */
package ucd.pacc.upload;

import ucd.pacc.parser.ParseSink;
import ucd.pacc.parser.ParseSource;

public interface TranslatorFactory {
    Translator create(ParseSource source, ParseSink sink, TranslatorOptions options);
}
