/*
 * Hands back a new Uploader for each call; the Uploader constructor rejects null arguments.
 */
package ucd.pacc.upload;

import ucd.pacc.parser.ParseSink;
import ucd.pacc.parser.ParseSource;

public class UploaderFactory implements  TranslatorFactory{

    @Override
    public Uploader create(ParseSource source, ParseSink sink, TranslatorOptions options) {
        return new Uploader(source, sink, options);
    }
}
