package com.google.mlkit.nl.translate;

/**
 * Stand-in for ML Kit's entry point to on-device translation.
 */
public class Translation {

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }
}
