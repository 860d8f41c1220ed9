/*
 * Runs one upload translation. StepGraphBuilder reads the user's JSON into a StepGraph,
 * GraphJsonBuilder turns that graph into JSON, and the result is pretty-printed to the sink's
 * writer followed by a newline. When the options are UploaderOptions, their comment goes to the
 * graph builder, and their username, password and URL go to ServerDataGetter before the step graph
 * is built. Other options skip both steps.
 */
package ucd.pacc.upload;

import static java.util.Objects.requireNonNull;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.stream.JsonGenerator;

import ucd.pacc.main.ServerDataGetter;
import ucd.pacc.model.StepGraph;
import ucd.pacc.parser.ParseException;
import ucd.pacc.parser.ParseSink;
import ucd.pacc.parser.ParseSource;

public class Uploader implements Translator{
    private final ParseSource source;
    private final ParseSink sink;
    private final TranslatorOptions options;

    /**
     * All three arguments must be non-null; requireNonNull throws NullPointerException otherwise.
     */
    public Uploader(ParseSource source, ParseSink sink, TranslatorOptions options) {
        this.source = requireNonNull(source);
        this.sink = requireNonNull(sink);
        this.options = requireNonNull(options);
    }

    @Override
    public void translate() throws IOException, ParseException {
        GraphJsonBuilder graphBuilder = new GraphJsonBuilder();
        if (options instanceof UploaderOptions){
            graphBuilder.setComment(((UploaderOptions)options).getComment());
            String url = ((UploaderOptions)options).getUrl();
            String password = ((UploaderOptions)options).getPassword();
            String username = ((UploaderOptions)options).getUsername();
            // The return value is discarded; the call is made only for its effect.
            ServerDataGetter.getServerDataGetter(username, password, url);
        }
        // The server settings are in place before the builder looks tag names up.
        StepGraphBuilder builder = new StepGraphBuilder(source);
        StepGraph graph = builder.buildStepGraphFromUserJsonFormat();
        graphBuilder.process(graph);
        JsonObject json = graphBuilder.getJson();
        Writer out = sink.getWriter();
        // The presence of the PRETTY_PRINTING key turns on indented output.
        Json.createWriterFactory(Collections.singletonMap(JsonGenerator.PRETTY_PRINTING, null))
            .createWriter(out)
            .writeObject(json);
        out.write("\n");
    }
}
