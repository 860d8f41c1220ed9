package ucd.pacc.parser.json;

/**
 * A JsonPath expression, run through {@link ucd.pacc.util.JsonUtil}.
 */
class JsonPath {
    private final String path;

    JsonPath(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
