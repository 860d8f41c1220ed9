/*
 * Opens a file as a character stream decoded as UTF-8. Its name is the path exactly as the File
 * was built with it.
 */
package ucd.pacc.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import ucd.pacc.util.ErrorHandler;

/**
 * Reads a UTF-8 file. Each call to getReader opens the file anew.
 */
public class FileParseSource implements ParseSource {
    private final File file;

    public FileParseSource(File file) {
        this.file = file;
    }

    @Override
    public Reader getReader() {
        try {
            // The caller owns each returned reader and must close it. Because a Charset is passed,
            // malformed bytes are replaced rather than raising an error.
            return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            // A missing, unreadable or directory path ends up here, and the message uses the same
            // path that getName reports.
            ErrorHandler.printErrorAndExit("Unable to read input file " + getName());
            // Java requires this path to return a value, so the catch ends with null.
            return null;
        }
    }

    @Override
    public String getName() {
        return file.getPath();
    }
}
