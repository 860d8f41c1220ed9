/*
 * Uploads a process file that uses every step type, downloads the result again, and compares the
 * two as JSON trees with Jackson, so key order and whitespace do not count. Both translations run
 * against one ServerStandIn started on a free port, and the same UploaderOptions give both the
 * server url and login.
 */
package ucd.pacc.download;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucd.pacc.parser.FileParseSink;
import ucd.pacc.parser.FileParseSource;
import ucd.pacc.stubs.ServerStandIn;
import ucd.pacc.upload.UploaderFactory;
import ucd.pacc.upload.UploaderOptions;

/**
 * A process that uses every step type, written as download writes it, comes back the same after
 * an upload and a download.
 */
public class RoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void everyStepTypeComesBackTheSame() throws Exception {
        // These paths are relative to the working directory, so the test expects to run from the
        // project root.
        Path data = Paths.get("examples/server");
        HttpServer server = ServerStandIn.start(0, "u", "p", data.resolve("resource-tags.json"),
                data.resolve("component-tags.json"), Paths.get("src/test/resources/roundtrip/scripts"));
        try {
            UploaderOptions options = new UploaderOptions(null, "http://127.0.0.1:" + server.getAddress().getPort(), "u", "p");
            File original = new File("src/test/resources/roundtrip/process.json");
            File serverJson = new File(folder.getRoot(), "server.json");
            File back = new File(folder.getRoot(), "back.json");

            FileParseSink uploaded = new FileParseSink(serverJson);
            new UploaderFactory().create(new FileParseSource(original), uploaded, options).translate();
            // Closing the writer flushes it, so server.json is complete before the download reads
            // it back.
            uploaded.getWriter().close();
            FileParseSink downloaded = new FileParseSink(back);
            new DownloaderFactory().create(new FileParseSource(serverJson), downloaded, options).translate();
            // Closed for the same reason, before back.json is read for the comparison.
            downloaded.getWriter().close();

            ObjectMapper mapper = new ObjectMapper();
            // readTree compares structure and values, so a change in key order alone between the
            // original and the round trip does not fail the test.
            assertEquals(mapper.readTree(original), mapper.readTree(back));
        } finally {
            server.stop(0);
        }
    }
}
