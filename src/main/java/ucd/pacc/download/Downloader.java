/*
 * Reads the whole source into one string, parses it as a JSON object and extracts a StepGraph from
 * it. It then converts that graph to user JSON and writes it to the sink. JsonUtil is created once
 * and is used both for the parse and by the GraphExtractor. The ServerDataGetter call runs only
 * for UploaderOptions, and it is made before the convertor is created or run.
 */
package ucd.pacc.download;

import static java.util.Objects.requireNonNull;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.json.JsonObject;

import org.codehaus.jettison.json.JSONException;

import ucd.pacc.main.ServerDataGetter;
import ucd.pacc.model.ParseSourceName;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.StepGraph;
import ucd.pacc.parser.ParseException;
import ucd.pacc.parser.ParseSink;
import ucd.pacc.parser.ParseSource;
import ucd.pacc.parser.json.GraphExtractor;
import ucd.pacc.upload.Translator;
import ucd.pacc.upload.TranslatorOptions;
import ucd.pacc.upload.UploaderOptions;
import ucd.pacc.util.JsonUtil;

/**
 * Reads a step graph from the server JSON format and writes it as pretty-printed user JSON to the
 * sink.
 */
public class Downloader implements Translator {
    private final ParseSource source;
    private final ParseSink sink;
    private final TranslatorOptions options;

    /**
     * All three arguments must be non-null. A null fails here with NullPointerException, not later
     * inside translate.
     */
    public Downloader(ParseSource source, ParseSink sink, TranslatorOptions options) {
        this.source = requireNonNull(source);
        this.sink = requireNonNull(sink);
        this.options = requireNonNull(options);
    }

    @Override
    public void translate() throws IOException, ParseException {
        JsonUtil jsonUtil = new JsonUtil();
        JsonObject json = jsonUtil.readJsonObject(readSource());
        // Every step gets the same position: line 1, column 1 of the source.
        ParseSourcePosition position = new ParseSourcePosition(new ParseSourceName(source.getName()), 1, 1);
        StepGraph graph = new GraphExtractor(json, position, jsonUtil).extract();
        // As for upload, only UploaderOptions carry server settings; tag names and
        // post-processing scripts are fetched with them.
        if (options instanceof UploaderOptions) {
            UploaderOptions serverOptions = (UploaderOptions) options;
            ServerDataGetter.getServerDataGetter(serverOptions.getUsername(), serverOptions.getPassword(),
                    serverOptions.getUrl());
        }
        UcdToUserJsonConvertor convertor = new UcdToUserJsonConvertor();
        convertor.process(graph);
        // The writer is taken from the sink and is not closed here, so closing it is left to
        // whoever owns the sink.
        Writer out = sink.getWriter();
        try {
            // toString(4) indents four spaces per nesting level. It declares Jettison's checked
            // JSONException, which translate does not declare, so the exception is wrapped
            // unchecked.
            out.write(convertor.getProcessJson().toString(4));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Makes the output end with a line break after the closing brace.
        out.write("\n");
    }

    /**
     * Each read may fill fewer than 8192 chars, so only the first n are appended. For example,
     * 10000 chars may arrive as 8192 and then 1808, and the loop stops at -1. Try-with-resources
     * closes the reader even when a read fails.
     */
    private String readSource() throws IOException {
        StringBuilder text = new StringBuilder();
        try (Reader reader = source.getReader()) {
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                text.append(buffer, 0, n);
            }
        }
        return text.toString();
    }
}
