/*
 * Options object with no settings; the private constructor keeps NONE the single instance.
 */
package ucd.pacc.upload;

final class TranslatorOptionsNone implements TranslatorOptions {
    static final TranslatorOptionsNone NONE = new TranslatorOptionsNone();

    private TranslatorOptionsNone() {
    }
}
