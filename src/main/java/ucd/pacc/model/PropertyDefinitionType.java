/*
 * Lists the kinds of value a property definition can ask for, each with its PAC keyword, and
 * converts both from PAC keywords and from the server's names.
 */
package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * The kind of value a property definition asks for.
 */
public enum PropertyDefinitionType {
    TEXT(PacKeywords.TEXT),
    TEXT_AREA(PacKeywords.TEXT_AREA),
    SECURE(PacKeywords.SECURE),
    CHECKBOX(PacKeywords.CHECKBOX),
    DATE_TIME(PacKeywords.DATE_TIME),
    SELECT(PacKeywords.SELECT),
    MULTI_SELECT(PacKeywords.MULTI_SELECT);

    private final String pacKeyword;

    PropertyDefinitionType(String pacKeyword) {
        this.pacKeyword = pacKeyword;
    }

    public String getPacKeyword() {
        return pacKeyword;
    }

    /**
     * The server names a type by the constant's name.
     */
    public String getJsonKeyword() {
        // For example, TEXT_AREA is named "TEXT_AREA" to the server, whatever its PAC keyword is.
        return name();
    }

    public static PropertyDefinitionType getForPacKeyword(String pacKeyword) {
        for (PropertyDefinitionType type : values()) {
            // Exact, case-sensitive match; an unknown or null keyword ends in the exception below.
            if (type.pacKeyword.equals(pacKeyword)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown property type: " + pacKeyword);
    }

    public static PropertyDefinitionType getForJsonKeyword(String jsonKeyword) {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null.
        return valueOf(jsonKeyword);
    }
}
