package ucd.pacc.model;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Whether a step runs on all selected resources or only on those with a changed component.
 */
public enum ChangedComponentResourceSelectionMode {
    ALL(PacKeywords.ALL),
    WITH_CHANGED_COMPONENT(PacKeywords.WITH_CHANGED_COMPONENT);

    private final String pacKeyword;

    ChangedComponentResourceSelectionMode(String pacKeyword) {
        this.pacKeyword = pacKeyword;
    }

    public String getPacKeyword() {
        return pacKeyword;
    }
}
