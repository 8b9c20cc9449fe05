/*
 * Speaks text by playing an MP3 fetched from a decoded URL prefix, keeping each clip in the app
 * cache so a repeated text and language pair skips the download. The speaker button shows the on
 * icon before the work starts and the off icon after it.
 */
package com.raltevo.trungviet;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.ImageButton;

import com.bktranslator.enlishjapanese.R;

import java.io.File;
import java.io.IOException;

public class SpeakTask extends AsyncTask<Void, Void, Void> {

    Context context;
    ImageButton speakButton;
    String text, langCode;

    public SpeakTask(Context context, ImageButton speakButton, String text, String langCode) {
        this.context = context;
        this.speakButton = speakButton;
        this.text = text;
        this.langCode = langCode;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Spaces become +, newlines become periods, and %0A is appended: "hi there" gives
        // "hi+there%0A", whose length, 11, is sent as textlen.
        String utext = text.replace(' ', '+').replace('\n', '.') + "%0A";
        try {
            String url = StringDecoder.decode(AppConfig.encryptedF) + utext + "&tl=" + langCode + "&textlen=" + utext.length();

            File cacheDir = this.context.getCacheDir();
            // The file name is utext plus the language code, so "hi+there%0A" in en is stored as
            // "hi+there%0Aen.mp3".
            File mp3File = new File(cacheDir, utext+langCode + ".mp3");
            // Text containing path parts such as "../" could name a file outside the cache, so
            // such names are refused.
            if (!isInsideDirectory(cacheDir, mp3File)) {
                throw new IOException("File name outside of cache directory");
            }
            if (!mp3File.exists()) {
                mp3File.createNewFile();
                TranslatorUtils.downloadFile(url, mp3File);
            }

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mediaPlayer.setDataSource(mp3File.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            mediaPlayer.release();
        }
        // Runs even after an error, keeping the speaker icon on for at least three seconds before
        // onPostExecute resets it.
        SystemClock.sleep(3000);
        return null;
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        // The trailing separator stops a sibling such as cache2 from matching the cache prefix.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        speakButton.setImageResource(R.drawable.ic_speaker_off);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        speakButton.setImageResource(R.drawable.ic_speaker_on);
    }
}
