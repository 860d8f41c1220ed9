/*
 * Maps each rollback removal type between the text the server's JSON uses and the matching
 * PacKeywords constant.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * How a rollback step removes versions.
 */
public enum RollbackRemovalType implements RemovalType {
    /**
     * The JSON keyword equals the constant's own name here, but it is kept in a separate field, so
     * lookups use that field rather than valueOf.
     */
    UNDESIRED("UNDESIRED", PacKeywords.REMOVE_UNDESIRED_INCREMENTAL_VERSIONS),
    LAST_DEPLOYED("LAST_DEPLOYED", PacKeywords.REPLACE_WITH_LAST_DEPLOYED);

    private final String jsonKeyword;
    private final String pacKeyword;

    RollbackRemovalType(String jsonKeyword, String pacKeyword) {
        this.jsonKeyword = jsonKeyword;
        this.pacKeyword = pacKeyword;
    }

    @Override
    public String getJsonKeyword() {
        return jsonKeyword;
    }

    @Override
    public String getPacKeyword() {
        return pacKeyword;
    }

    /**
     * The constant the server names so; any other name is rejected.
     */
    public static RollbackRemovalType getForJsonKeyword(String jsonKeyword) {
        // The loop compares with case-sensitive equals over both constants, so "LAST_DEPLOYED"
        // returns LAST_DEPLOYED while "last_deployed" falls through and throws. A null argument
        // matches nothing and throws with "null" in the message.
        for (RollbackRemovalType value : values()) {
            if (value.jsonKeyword.equals(jsonKeyword)) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unknown RollbackRemovalType: " + jsonKeyword);
    }
}
