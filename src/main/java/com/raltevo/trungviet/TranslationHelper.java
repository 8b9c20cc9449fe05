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

/**
 * Runs on-device ML Kit translation between en and ja and writes the outcome into outputView.
 */
public class TranslationHelper {

    Activity activity;
    TextView outputView;

    public TranslationHelper(Activity activity, TextView outputView) {
        this.activity = activity;
        this.outputView = outputView;
    }

    //Quá trình dịch ngôn ngữ
    private void translateWithModel(final Translator translator, final String input, final Object conditions) {
        // Listeners on these tasks run on the main thread, so they can update outputView directly.
        translator.translate(input)
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String translatedText) {
                        TranslationHelper.this.showResult(translatedText);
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

    /**
     * Fetches the en/ja model ahead of use. A failure is only logged, and translate() requests the
     * model again if it is still needed.
     */
    public void downloadModel() {
        // No conditions are set, so the download may run on any network.
        DownloadConditions conditions = new DownloadConditions.Builder()
                .build();

        Translator goEnglishJapaneseModel =
                Translation.getClient(
                        new TranslatorOptions.Builder()
                                .setSourceLanguage("en")
                                .setTargetLanguage("ja")
                                .build());

        goEnglishJapaneseModel.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // Model was successfully downloaded
                        goEnglishJapaneseModel.close();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("Error", "Model could n’t be downloaded " + e);
                        goEnglishJapaneseModel.close();
                    }
                });

    }

    //Load quá trình dịch
    public void translate(final String input, final boolean english) {

        TranslatorOptions.Builder goEnglishJapaneseModel = new TranslatorOptions.Builder()
                .setSourceLanguage("en")
                .setTargetLanguage("ja");
        // english keeps the en, ja order; otherwise the same two codes are given in reverse.
        if (!english) {
            goEnglishJapaneseModel = new TranslatorOptions.Builder()
                    .setSourceLanguage("ja")
                    .setTargetLanguage("en");
        }

        final Translator englishJapaneseTranslator =
                Translation.getClient(
                        goEnglishJapaneseModel.build());
        DownloadConditions conditions = new DownloadConditions.Builder()
                .build();

        // Translation starts only once the model is available; a download failure shows the error
        // notice instead.
        englishJapaneseTranslator.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        translateWithModel(englishJapaneseTranslator, input, result);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("Error", "Model could n’t be downloaded " + e);
                        outputView.setText(activity.getString(R.string.error_notify));
                        englishJapaneseTranslator.close();
                    }
                });

    }

    private void showResult(Object result) {
        // Clearing then appending replaces any earlier text. result must be a String, which
        // translateWithModel passes.
        outputView.setText("");
        outputView.append((String) result);
        Log.i("TAG", "Translation is " + (String) result);
    }

}
