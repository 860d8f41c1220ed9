/*
 * Maps each uninstall removal type between the text the server's JSON uses and the matching
 * PacKeywords constant.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Which versions an uninstall step removes.
 */
public enum UninstallRemovalType implements RemovalType {
    /**
     * The JSON keyword matches the constant's name, but lookups go through the stored field, not
     * valueOf.
     */
    SELECTED("SELECTED", PacKeywords.SELECTED_WITH_PROCESS),
    ALL_EXISTING("ALL_EXISTING", PacKeywords.ALL);

    private final String jsonKeyword;
    private final String pacKeyword;

    UninstallRemovalType(String jsonKeyword, String pacKeyword) {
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
    public static UninstallRemovalType getForJsonKeyword(String jsonKeyword) {
        // The match is a case-sensitive equals over both constants, so "ALL_EXISTING" returns
        // ALL_EXISTING and "all_existing" throws. A null argument matches nothing and also throws.
        for (UninstallRemovalType value : values()) {
            if (value.jsonKeyword.equals(jsonKeyword)) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unknown UninstallRemovalType: " + jsonKeyword);
    }
}
