package ucd.pacc.model;

/**
 * Which versions a removal step takes away.
 */
public interface RemovalType {
    String getPacKeyword();

    String getJsonKeyword();
}
