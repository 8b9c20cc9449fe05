/*
 * Translates text between English and Japanese on the device through ML Kit and shows the outcome
 * in one TextView. translate picks the direction and makes sure the matching model is present. It
 * then hands the same client to translateWithModel, which writes the result or an error string.
 * Each Translator client is closed on its success and failure paths once its last task ends.
 * downloadModel only prefetches the English to Japanese model and reports nothing to the view.
 */
package com.raltevo.trungviet;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import com.bktranslator.enlishjapanese.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

public class TranslationHelper {

    Activity activity;
    TextView outputView;

    public TranslationHelper(Activity activity, TextView outputView) {
        this.activity = activity;
        this.outputView = outputView;
    }

    //Quá trình dịch ngôn ngữ
    private void translateWithModel(final Translator translator, final String input) {
        // Task listeners added without an executor run on the main thread, so setting the TextView
        // from them is allowed.
        translator.translate(input)
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String translatedText) {
                        showResult(translatedText);
                        // Closed here because the client is created per call and serves this one
                        // translation.
                        translator.close();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        outputView.setText(activity.getString(R.string.error_notify));
                        translator.close();
                    }
                });
    }

    public void downloadModel() {
        // Built with no constraints, so the model may download on any network.
        DownloadConditions conditions = new DownloadConditions.Builder()
                .build();

        Translator englishJapaneseTranslator =
                Translation.getClient(
                        new TranslatorOptions.Builder()
                                .setSourceLanguage("en")
                                .setTargetLanguage("ja")
                                .build());

        // A prefetch so that a later English to Japanese translate call finds the model ready;
        // failures are only logged.
        englishJapaneseTranslator.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // Model was successfully downloaded
                        englishJapaneseTranslator.close();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("Error", "Model could n’t be downloaded " + e);
                        englishJapaneseTranslator.close();
                    }
                });

    }

    //Load quá trình dịch
    public void translate(final String input, final boolean english) {

        // Defaults to English to Japanese; when english is false the pair becomes Japanese to
        // English.
        TranslatorOptions.Builder options = new TranslatorOptions.Builder()
                .setSourceLanguage("en")
                .setTargetLanguage("ja");
        if (!english) {
            options = new TranslatorOptions.Builder()
                    .setSourceLanguage("ja")
                    .setTargetLanguage("en");
        }

        final Translator englishJapaneseTranslator =
                Translation.getClient(
                        options.build());
        DownloadConditions conditions = new DownloadConditions.Builder()
                .build();

        // Translation starts only when this task succeeds, which happens without a download when
        // the model is already on the device.
        englishJapaneseTranslator.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        translateWithModel(englishJapaneseTranslator, input);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("Error", "Model could n’t be downloaded " + e);
                        outputView.setText(activity.getString(R.string.error_notify));
                        // Closed here because translateWithModel never runs on this path.
                        englishJapaneseTranslator.close();
                    }
                });

    }

    private void showResult(String result) {
        // Clearing then appending replaces any earlier text.
        outputView.setText("");
        outputView.append(result);
        Log.i("TAG", "Translation is " + result);
    }

}
