/*
 * Marker type for translator settings; none() returns a shared, empty instance.
 */
package ucd.pacc.upload;

public interface TranslatorOptions {
    static TranslatorOptions none() {
        return TranslatorOptionsNone.NONE;
    }
}
