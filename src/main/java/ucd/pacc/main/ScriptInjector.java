package ucd.pacc.main;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import ucd.pacc.upload.StepGraphBuilder;
import ucd.pacc.util.ErrorHandler;

/**
 * Puts the text of a script file in place of a "scriptFile:<path>" value.
 */
public class ScriptInjector {

    /**
     * The path is what follows the prefix, relative to the working directory.
     */
    public String extractScriptBodyFromFile(String value) {
        String path = value.substring(StepGraphBuilder.FILENAME_BEGIN_INDEX);
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ErrorHandler.printErrorAndExit("Unable to read script file " + path);
            return null;
        }
    }
}
