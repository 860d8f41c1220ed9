/*
 * Supplies the download side of the translator factory interface: each create call builds a new
 * Downloader over the given source, sink and options.
 */
package ucd.pacc.download;

import ucd.pacc.parser.ParseSink;
import ucd.pacc.parser.ParseSource;
import ucd.pacc.upload.TranslatorFactory;
import ucd.pacc.upload.TranslatorOptions;

/**
 * Creates a Downloader for each call.
 */
public class DownloaderFactory implements TranslatorFactory {

    @Override
    public Downloader create(ParseSource source, ParseSink sink, TranslatorOptions options) {
        return new Downloader(source, sink, options);
    }
}
