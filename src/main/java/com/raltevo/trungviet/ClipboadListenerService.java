/*
 * Runs a background service that watches the clipboard and, for each new text clip, shows an
 * overlay at the bottom of the screen with the text and its translation. A listener registered on
 * the first start command passes each clip to showTranslationPopup. That method replaces any
 * earlier overlay, guesses the language from the characters, and starts a TranslateTask that fills
 * the translation view when the request finishes. The popup's buttons use the view fields bound
 * there: E/J re-translates in the other direction, the speak buttons follow the current direction,
 * and copy sets a shared flag so the listener skips the clipboard write it causes.
 */
package com.raltevo.trungviet;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bktranslator.enlishjapanese.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipboadListenerService extends Service {
    ClipboardManager clipboardManager;
    ClipboardManager.OnPrimaryClipChangedListener clipListener;
    /**
     * Text of the last clip shown. A clip equal to it is skipped and this resets to empty, so
     * copying "cat" twice in a row shows the popup once, and a third copy shows it again.
     */
    String lastClipText = "";
    WindowManager windowManager;
    /**
     * The overlay most recently attached; the view fields below are rebound to its children each
     * time a popup is built.
     */
    View popupView;
    TextView sourceView;
    TextView translationView;
    Button translateButton;
    ImageButton sourceSpeakButton;
    ImageButton translateSpeakButton;
    ImageButton copyButton;
    /**
     * True when the source text is treated as English; set by the character scan and flipped by
     * the E/J button.
     */
    boolean isEnglish = true;

    public static String apiKey = "abghdfhgjhdfdh123j";

    private void registerClipboardListener() {
        // Listeners are registered only above this API level; otherwise clipListener stays null
        // and each start command calls this again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            //new api
            clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {

                    @Override
                    public void onPrimaryClipChanged() {
                        // Skip the change caused by copying a translation from the popup
                        if (AppConfig.skipNextClipChange) {
                            AppConfig.skipNextClipChange = false;
                            return;
                        }

                        Log.d("PGPClipperService", "Clipboard data change detected!");
                        if (clipboardManager.hasPrimaryClip()) {
                            try {
                                // getText() is null for a clip item without text, so toString()
                                // throws and the catch retries with coerceToText, which converts
                                // such an item (a URI, for example) to text.
                                String newCopy = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                                if(newCopy.equals(lastClipText)){
                                    lastClipText = "";
                                    return;
                                }
                                Log.d("PGPClipperService", newCopy);
                                showTranslationPopup(newCopy);
                                lastClipText = newCopy;
                            } catch (NullPointerException exception) {
                                String newCopy = clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(getApplicationContext()).toString();
                                if(newCopy.equals(lastClipText)){
                                    lastClipText = "";
                                    return;
                                }
                                Log.d("PGPClipperService_E", newCopy);
                                showTranslationPopup(newCopy);
                                lastClipText = newCopy;
                            }
                        }

                    }
                };
                clipboardManager.addPrimaryClipChangedListener(clipListener);
            }
        }
    }

    public void showTranslationPopup(String source) {

        // Removes any earlier overlay so only one popup is attached; the removal can fail when a
        // button already detached it, so the exception is ignored.
        if (windowManager != null && popupView != null) {
            try {
                windowManager.removeView(popupView);
            } catch (Exception e) {
            }
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A system alert window draws over other apps, which needs the overlay permission that the
        // drawer switch sends the user to grant.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        popupView = View.inflate(getApplicationContext(), R.layout.content_view, null);
        sourceView = (TextView) popupView.findViewById(R.id.tv_source);
        translationView = (TextView) popupView.findViewById(R.id.tv_translate);
        ImageButton closeButton = (ImageButton) popupView.findViewById(R.id.ib_close);
        translateButton = (Button) popupView.findViewById(R.id.bt_translate);
        sourceSpeakButton = (ImageButton) popupView.findViewById(R.id.ib_source_speak);
        translateSpeakButton = (ImageButton) popupView.findViewById(R.id.ib_translate_speak);
        copyButton = (ImageButton) popupView.findViewById(R.id.ib_translate_copy);

        sourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the current translation as extra Q; NEW_TASK is needed because a Service
                // context has no task to start the activity in.
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                mainIntent.putExtra("Q",translationView.getText().toString());
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);

                if (windowManager != null && popupView != null) {
                    try {

                        windowManager.removeView(popupView);
                    } catch (Exception e) {
                    }
                }

            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below this API level the click does nothing.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    // Raised before setPrimaryClip so the listener, which fires for this write,
                    // opens no popup for the copied translation.
                    AppConfig.skipNextClipChange = true;
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", translationView.getText().toString()));
                    Toast.makeText(getApplicationContext(), getString(R.string.add_to_clipoad), Toast.LENGTH_LONG).show();

                    if (windowManager != null && popupView != null) {
                        try {

                            windowManager.removeView(popupView);
                        } catch (Exception e) {
                        }
                    }
                }

            }
        });

        sourceSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isEnglish is read at click time, so pressing the E/J button changes which
                // language is spoken.
                TranslatorUtils.speak(getApplicationContext(), sourceView.getText().toString(), isEnglish ? AppConfig.sourceLang : AppConfig.targetLang);
            }
        });

        translateSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TranslatorUtils.speak(getApplicationContext(), translationView.getText().toString(), isEnglish ? AppConfig.targetLang : AppConfig.sourceLang);
            }
        });

        // Reset for each popup, then cleared at the first character outside Basic Latin: "hello"
        // stays true, "café" turns false at é, and an empty source stays true.
        isEnglish = true;

        char[] inputText = source.toCharArray();
        for (char any_char : inputText) {
            Character.UnicodeBlock currentUnicodeBlock = Character.UnicodeBlock
                    .of(any_char);
            if (currentUnicodeBlock != Character.UnicodeBlock.BASIC_LATIN) {
                isEnglish = false;
                break;
            }
        }

        sourceView.setText(source);
        // execute() runs onPreExecute at once on this thread, so the translating placeholder is
        // set before the popup is added.
        new TranslateTask(source, isEnglish).execute();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowManager.removeView(popupView);
            }
        });

        // The label doubles as the direction state: E means English source. Each click flips the
        // label and isEnglish together and translates the same source again.
        translateButton.setText(isEnglish ? "E" : "J");
        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (translateButton.getText().toString().equals("E")) {
                    translateButton.setText("J");
                    isEnglish = false;
                    new TranslateTask(source, isEnglish).execute();
                } else {
                    translateButton.setText("E");
                    isEnglish = true;
                    new TranslateTask(source, isEnglish).execute();
                }
            }
        });


        // Added only after every child is bound and has its listener.
        windowManager.addView(popupView, params);


    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is started, not bound, so binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The listener is registered by the first start command only, and removed at destroy.
        if (clipListener == null) {
            registerClipboardListener();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // With no listener registered (an older device, or no start command yet) there is nothing
        // to remove.
        if (clipListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        super.onDestroy();
    }

    /**
     * Translates one source text off the main thread and renders the result into the popup; each
     * translation needs a new task because an AsyncTask runs only once.
     */
    class TranslateTask extends AsyncTask<Void, Void, String> {

        String sourceText = "";
        boolean english = true;

        TranslateTask(String source, boolean isEnglish) {
            sourceText = source;
            // Resets the source view, dropping any transliteration suffix a previous task
            // appended.
            sourceView.setText(source);
            english = isEnglish;
        }

        @Override
        protected String doInBackground(Void... voids) {

            // The raw response goes to onPostExecute, which first compares it with
            // AppConfig.connectionError.
            return TranslatorUtils.requestTranslation(sourceText, english);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                if (result.equals(AppConfig.connectionError)) {
                    translationView.setText(getString(R.string.error_notify));
                    return;
                }

                // Expects an object with a sentences array and concatenates each entry's trans, so
                // [{"trans":"Hello "},{"trans":"world"}] yields "Hello world". Entries without
                // trans add nothing; invalid JSON or a missing array goes to the catch.
                JSONObject jObj = new JSONObject(result);
                JSONArray sentences = jObj.getJSONArray("sentences");
                String resultText = "";
                for (int i = 0; i < sentences.length(); i++) {
                    JSONObject obTranslation = sentences.getJSONObject(i);
                    String trans = obTranslation.optString("trans");
                    if (trans.length() > 0) {
                        resultText += trans;
                    }
                    Log.e("TAG", resultText);

                    String src_translit = obTranslation.optString("src_translit");
                    // Each entry with a transliteration rewrites the source view as source plus
                    // the transliteration in parentheses, so the last such entry wins.
                    if (src_translit.length() > 0) {
                        sourceView.setText(this.sourceText + " (" + src_translit + ")");
                    }
                    Log.e("TAG", src_translit);
                }
                translationView.setText(resultText);

            } catch (JSONException e) {
                e.printStackTrace();
                translationView.setText(getString(R.string.error_notify));
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the calling main thread during execute(), so the placeholder stays until
            // onPostExecute replaces it.
            translationView.setText(getString(R.string.translating));
        }
    }


}
