/*
 * Sends requests to the addresses that StringDecoder.decode gives for AppConfig.encryptedC and
 * encryptedF. A translation query returns the raw answer body as a string, a download streams a
 * reply into a file, and speech is handed to MediaPlayer as a URL. The two HTTP methods block on
 * the network, so Android requires them to run off the main thread. speak returns before any audio
 * starts, and its listeners finish the work.
 */
package com.raltevo.trungviet;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Talks to the online translation and speech service.
 */
public class TranslatorUtils {

    /**
     * Returns the service's answer for text, translated from sourceLang to targetLang when english,
     * the other way round otherwise, or exactly AppConfig.connectionError when it fails.
     */
    public static String requestTranslation(String text, boolean english) {
        try {
            String base = StringDecoder.decode(AppConfig.encryptedC);
            // Uses & when the decoded base already has a query, and otherwise starts one with ?.
            // Example: a base ending in /translate with text "a b" and english true gives
            // /translate?sl=<sourceLang>&tl=<targetLang>&q=a+b, because URLEncoder turns spaces
            // into +.
            String url = base + (base.contains("?") ? "&" : "?")
                    + "sl=" + (english ? AppConfig.sourceLang : AppConfig.targetLang)
                    + "&tl=" + (english ? AppConfig.targetLang : AppConfig.sourceLang)
                    + "&q=" + URLEncoder.encode(text, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 gives the same marker as an IOException, so callers
                // can tell failure only by equality with AppConfig.connectionError.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return AppConfig.connectionError;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(connection.getInputStream(), body);
                // The whole body is decoded as UTF-8 and returned unparsed; reading the JSON is
                // left to the caller.
                return body.toString("UTF-8");
            } finally {
                // Runs on every path, including the early error return.
                connection.disconnect();
            }
        } catch (IOException e) {
            return AppConfig.connectionError;
        }
    }

    /**
     * Saves what url answers into file. Characters outside ASCII in url are sent percent-encoded
     * as UTF-8. A failure deletes file, so that no empty or partial file is taken for the answer.
     */
    public static void downloadFile(String url, File file) throws IOException {
        // Only runs of non-ASCII characters are encoded, while ASCII, including %, + and reserved
        // characters, passes through, so an address that is already escaped is not escaped twice.
        // Example: q=良い+日%0A becomes q=%E8%89%AF%E3%81%84+%E6%97%A5%0A. URLEncoder output never
        // contains $ or \, so appendReplacement needs no quoting.
        Matcher nonAscii = Pattern.compile("[^\\x00-\\x7F]+").matcher(url);
        StringBuffer encoded = new StringBuffer();
        while (nonAscii.find()) {
            nonAscii.appendReplacement(encoded, URLEncoder.encode(nonAscii.group(), "UTF-8"));
        }
        nonAscii.appendTail(encoded);
        HttpURLConnection connection = (HttpURLConnection) new URL(encoded.toString()).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // This throw is caught just below, so a failed status also deletes file, even one
                // left by an earlier download.
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                copy(connection.getInputStream(), out);
            }
        } catch (IOException e) {
            // Also removes a file that was only partly written when the copy fails midway; the
            // exception still reaches the caller.
            file.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Plays the speech of text in langCode, fetched from the address that SpeakTask builds. The
     * player is released when it completes; a failure releases it and is otherwise silent.
     */
    public static void speak(Context context, String text, String langCode) {
        // Spaces become +, newlines become dots, and %0A is appended. Example: "good day" becomes
        // good+day%0A, which is 11 characters, so the address ends &tl=en&textlen=11. textlen
        // counts the escaped string, so %0A adds 3. Non-ASCII text is left unescaped here.
        String utext = text.replace(' ', '+').replace('\n', '.') + "%0A";
        String url = StringDecoder.decode(AppConfig.encryptedF) + utext + "&tl=" + langCode + "&textlen=" + utext.length();
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Playback must start here, because prepareAsync returns before the source is ready, and
        // calling start before then is an illegal state for MediaPlayer.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                player.release();
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion on the player that was just released.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // When setup fails, no listener ever fires, because preparation never began, so the
            // player is released here.
            mediaPlayer.release();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // Stops at end of stream, where read returns -1. A 0 is returned only for an empty
            // buffer, which cannot happen with 8192 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closes only the input stream; out belongs to the caller.
            in.close();
        }
    }
}
