/*
 * Maps each end status of a process to the word the server uses and to its PAC keyword, and looks
 * the constant up again from the server word.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * The status a process ends with.
 */
public enum FinalStatus {
    SUCCESS("SUCCESS", PacKeywords.SUCCESS),
    FAILURE("FAILURE", PacKeywords.FAILURE);

    private final String jsonKeyword;
    private final String pacKeyword;

    FinalStatus(String jsonKeyword, String pacKeyword) {
        this.jsonKeyword = jsonKeyword;
        this.pacKeyword = pacKeyword;
    }

    public String getJsonKeyword() {
        return jsonKeyword;
    }

    public String getPacKeyword() {
        return pacKeyword;
    }

    /**
     * The constant the server names so; any other name is rejected.
     */
    public static FinalStatus getForJsonKeyword(String jsonKeyword) {
        // Compares case-sensitively with each constant, so "success" matches nothing; a null
        // argument matches nothing too and reaches the throw below.
        for (FinalStatus value : values()) {
            if (value.jsonKeyword.equals(jsonKeyword)) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unknown FinalStatus: " + jsonKeyword);
    }
}
