package ucd.pacc.parser.json;

/**
 * The name of a key in a JSON object.
 */
class JsonKey {
    private final String name;

    JsonKey(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
