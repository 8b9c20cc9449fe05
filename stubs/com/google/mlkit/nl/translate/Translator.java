package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

import localservice.WordList;

/**
 * Stand-in for ML Kit's on-device translator: it has no model to download and translates word by
 * word with the word list in stubs/.
 */
public class Translator {
    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    /**
     * Completes at once without downloading anything, unlike ML Kit, which fetches the language
     * model when it is missing.
     */
    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        return Tasks.forResult(null);
    }

    public Task<String> translate(String text) {
        return Tasks.forResult(WordList.translate(text, options.sourceLanguage, options.targetLanguage));
    }

    /** Holds no model, so there is nothing to release. */
    public void close() {
    }
}
