/*
 * Holds one shared server url and set of credentials, and fetches text over HTTP GET with them.
 * getServerDataGetter overwrites the shared settings and returns the single instance.
 * getDataGetter returns that same instance without changing anything, so without an earlier
 * configuration getDataFromServer fails for lack of a url. Each failure, whether a missing url, a
 * status outside 2xx or an I/O error, surfaces as the checked MissingDataException.
 */
package ucd.pacc.main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import ucd.pacc.util.Util;

/**
 * Reads data from the deployment server. There is one instance; getServerDataGetter sets its
 * url and credentials, replacing any earlier ones.
 */
public class ServerDataGetter {
    /**
     * Created eagerly and shared by all callers, so the fields below act as global mutable state.
     */
    private static final ServerDataGetter INSTANCE = new ServerDataGetter();

    private String username;
    private String password;
    private String url;

    private ServerDataGetter() {
    }

    public static ServerDataGetter getServerDataGetter(String username, String password, String url) {
        INSTANCE.username = username;
        INSTANCE.password = password;
        INSTANCE.url = url;
        return INSTANCE;
    }

    public static ServerDataGetter getDataGetter() {
        return INSTANCE;
    }

    /**
     * GETs url + path with basic auth and returns the body as UTF-8 text.
     */
    public String getDataFromServer(String path) throws MissingDataException {
        // A missing url is rejected before any connection is made. The url and path are then
        // joined as plain text, with no separator added.
        if (!Util.isNotEmpty(url)) {
            throw new MissingDataException("No server url configured; give --url to reach the server for " + path);
        }
        String address = url + path;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Basic auth is sent only when a username is set. A null password becomes an empty
            // one, so username N is encoded as "N:".
            if (username != null) {
                String credentials = username + ":" + (password == null ? "" : password);
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            int status = connection.getResponseCode();
            // Only statuses 200 through 299 count as success; any other status throws.
            if (status < 200 || status > 299) {
                throw new MissingDataException("GET " + address + " answered " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new MissingDataException("GET " + address + " failed: " + e, e);
        }
    }

    public static class MissingDataException extends Exception {
        public MissingDataException(String message) {
            super(message);
        }

        public MissingDataException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
