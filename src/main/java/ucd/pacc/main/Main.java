/*
 * Parses the command line, picks the upload or download translator factory from the first word,
 * and runs one translation from the input file to the output file. Options after the two paths
 * come in flag-value pairs, and giving any of them switches from empty options to UploaderOptions.
 * After translate returns, run flushes and closes the sink's writer, which the Downloader leaves
 * open. Every outcome maps to an exit code that main passes to System.exit.
 */
package ucd.pacc.main;

import java.io.File;
import java.io.Writer;

import ucd.pacc.download.DownloaderFactory;
import ucd.pacc.parser.FileParseSink;
import ucd.pacc.parser.FileParseSource;
import ucd.pacc.upload.TranslatorFactory;
import ucd.pacc.upload.TranslatorOptions;
import ucd.pacc.upload.UploaderFactory;
import ucd.pacc.upload.UploaderOptions;
import ucd.pacc.util.ExitException;

/**
 * The command line: upload turns user JSON into server JSON, download turns server JSON into
 * user JSON.
 */
public class Main {
    private static final String USAGE =
            "Usage: pacc upload <input> <output> [--url U] [--username N] [--password P] [--comment C]\n"
          + "       pacc download <input> <output> [--url U] [--username N] [--password P]";

    public static void main(String[] args) {
        System.exit(run(args));
    }

    /**
     * Returns the exit code: 0 on success, 1 on a failed translation, 2 on a usage error.
     */
    public static int run(String[] args) {
        // The command word plus the input and output paths are required, so anything shorter is a
        // usage error.
        if (args.length < 3) {
            return usage();
        }
        boolean upload = args[0].equals("upload");
        TranslatorFactory factory;
        if (upload) {
            factory = new UploaderFactory();
        } else if (args[0].equals("download")) {
            factory = new DownloaderFactory();
        } else {
            return usage();
        }

        String comment = null;
        String url = null;
        String username = null;
        String password = null;
        boolean anyOption = false;
        // Options are read in pairs starting at index 3. For example, in "upload a b --url U",
        // args[3] is --url and args[4] is U. A flag with no value after it, an unknown flag, or
        // --comment on download returns exit code 2.
        for (int i = 3; i < args.length; i += 2) {
            if (i + 1 >= args.length) {
                return usage();
            }
            String value = args[i + 1];
            switch (args[i]) {
            case "--url": url = value; break;
            case "--username": username = value; break;
            case "--password": password = value; break;
            case "--comment":
                if (!upload) {
                    return usage();
                }
                comment = value;
                break;
            default:
                return usage();
            }
            anyOption = true;
        }
        // Even one option, such as --url alone, yields UploaderOptions with the other three fields
        // null. With no options, TranslatorOptions.none() is used instead.
        TranslatorOptions options = anyOption
                ? new UploaderOptions(comment, url, username, password)
                : TranslatorOptions.none();

        FileParseSink sink = new FileParseSink(new File(args[2]));
        try {
            factory.create(new FileParseSource(new File(args[1])), sink, options).translate();
            // Flushing and closing happen only after translate has returned normally, so the
            // translator's output reaches the file.
            Writer writer = sink.getWriter();
            writer.flush();
            writer.close();
            return 0;
        } catch (ExitException e) {
            // ErrorHandler has already printed the message.
            return 1;
        } catch (Exception e) {
            // Falls back to toString when the exception has no message, so the class name is still
            // printed.
            System.err.println("Error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            return 1;
        }
    }

    private static int usage() {
        System.err.println(USAGE);
        return 2;
    }
}
