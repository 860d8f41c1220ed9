package ucd.pacc.parser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import ucd.pacc.util.ErrorHandler;

/**
 * Writes a UTF-8 file. The file is opened on the first call to getWriter, and every call returns
 * that same writer.
 */
public class FileParseSink implements ParseSink {
    private final File file;
    private Writer writer;

    public FileParseSink(File file) {
        this.file = file;
    }

    @Override
    public Writer getWriter() {
        if (writer == null) {
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
            } catch (FileNotFoundException e) {
                ErrorHandler.printErrorAndExit("Unable to write output file " + file.getPath());
            }
        }
        return writer;
    }
}
