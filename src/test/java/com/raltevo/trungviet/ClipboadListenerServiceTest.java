/*
 * Drives the clipboard listener service under Robolectric against the local server. Each test
 * starts the service, sets the primary clip, then checks what follows: the popup window the
 * service adds, its source, translation and button texts, the intents and clips it produces, and
 * speech playback. copy() blocks until the translation view no longer shows the translating text,
 * so the assertions run after the background request has posted its result. The expected strings
 * are what the local server answers for these inputs.
 */
package com.raltevo.trungviet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bktranslator.enlishjapanese.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipboadListenerServiceTest extends WithLocalService {
    /**
     * JUnit builds a new test instance for each test method, so these fields are fresh every time.
     */
    Context app = RuntimeEnvironment.getApplication();
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipboadListenerService service;

    @Before
    public void startListener() {
        // Runs onCreate and then onStartCommand with start id 1, which is what the tests rely on
        // to start listening before any clip is set.
        service = Robolectric.buildService(ClipboadListenerService.class).create().startCommand(0, 1).get();
    }

    private List<View> popups() {
        // Lists every view added to the window manager, so an empty list means the popup was
        // removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Copies text and waits for the popup's translation. */
    private void copy(String text) throws Exception {
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        // Waits on the view's text instead of sleeping; a translation equal to the translating
        // text could never be told apart from waiting.
        waitUntil(() -> !service.translationView.getText().toString().equals(app.getString(R.string.translating)));
    }

    @Test
    public void newClipShowsPopupWithJoinedSentences() throws Exception {
        copy("Hello world. I like cat!");
        assertEquals(1, popups().size());
        assertSame(service.popupView, popups().get(0));
        assertEquals("Hello world. I like cat!", service.sourceView.getText().toString());
        // The server answers one trans entry per sentence, and this checks that the popup shows
        // both entries in order.
        assertEquals("こんにちは 世界. 私 好き 猫!", service.translationView.getText().toString());
        // The label names the source language of the translation shown: E here for English in, J
        // in the next test for Japanese in.
        assertEquals("E", service.translateButton.getText().toString());
    }

    @Test
    public void japaneseClipShowsTransliterationAfterSource() throws Exception {
        copy("猫が好き");
        // A Japanese source gets the server's src_translit added in parentheses, while the English
        // source above gets none.
        assertEquals("猫が好き (nekoが suki)", service.sourceView.getText().toString());
        assertEquals("catが like", service.translationView.getText().toString());
        assertEquals("J", service.translateButton.getText().toString());
    }

    @Test
    public void repeatedClipIsSkippedOnce() throws Exception {
        copy("good day");
        View first = service.popupView;
        // This does not go through copy(), because the view already shows a result and nothing
        // would be awaited; the popup must stay the very same object.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "good day"));
        assertSame(first, service.popupView);
        // The skip happens only once, so the same text again gets through and replaces the popup
        // with a new view.
        copy("good day");
        assertNotSame(first, service.popupView);
    }

    @Test
    public void translateButtonTranslatesTheOtherWay() throws Exception {
        copy("cat 猫");
        assertEquals("cat cat", service.translationView.getText().toString());
        // The first pass read the text as Japanese and gave cat cat. Each click reverses the
        // direction: first English to Japanese (猫 猫, with no reading on the source), then back
        // again (cat cat, with the reading added).
        service.translateButton.performClick();
        waitUntil(() -> service.translationView.getText().toString().equals("猫 猫"));
        assertEquals("E", service.translateButton.getText().toString());
        assertEquals("cat 猫", service.sourceView.getText().toString());
        service.translateButton.performClick();
        waitUntil(() -> service.translationView.getText().toString().equals("cat cat"));
        assertEquals("cat 猫 (cat neko)", service.sourceView.getText().toString());
    }

    @Test
    public void secondStartAddsNoListenerAndStopRemovesIt() throws Exception {
        // A second start with a null intent and start id 2. copy() then yields a popup that one
        // copy click removes entirely, so only one listener reacted.
        service.onStartCommand(null, 0, 2);
        copy("hello");
        service.copyButton.performClick();
        assertTrue(popups().isEmpty());
        // After onDestroy, a new clip must add no popup.
        service.onDestroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "cat"));
        assertTrue(popups().isEmpty());
    }

    @Test
    public void speakButtonsPlayTextInItsLanguage() throws Exception {
        final List<DataSource> played = new ArrayList<>();
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Static Robolectric hooks: one collects each player's shadow, and the other records each
        // data source and gives it 1000 ms of length with no preparation delay, so playback can
        // finish.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        copy("good day");
        service.sourceSpeakButton.performClick();
        service.translateSpeakButton.performClick();
        // textlen=11 is the length of good+day%0A, and the Japanese line counts 7 because 良い+日%0A
        // is not escaped before it reaches MediaPlayer.
        assertEquals(DataSource.toDataSource(AppConfig.encryptedF + "good+day%0A&tl=en&textlen=11"), played.get(0));
        assertEquals(DataSource.toDataSource(AppConfig.encryptedF + "良い+日%0A&tl=ja&textlen=7"), played.get(1));
        // Advancing the clock by 2 s lets both 1 s clips complete, so the completion listener has
        // released each player, and its state is END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void copyPutsTranslationOnClipboardAndCloses() throws Exception {
        copy("hello");
        View popup = service.popupView;
        service.copyButton.performClick();
        assertEquals("こんにちは", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.add_to_clipoad), ShadowToast.getTextOfLatestToast());
        assertTrue(popups().isEmpty());
        // The popup leaves the window, but the service keeps the same view object.
        assertSame(popup, service.popupView);
    }

    @Test
    public void closeRemovesPopup() throws Exception {
        copy("hello");
        service.popupView.findViewById(R.id.ib_close).performClick();
        assertTrue(popups().isEmpty());
    }

    @Test
    public void sourceTapOpensMainScreenWithTranslation() throws Exception {
        copy("hello");
        service.sourceView.performClick();
        // The main screen receives the translation, not the source, as extra Q.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("こんにちは", started.getStringExtra("Q"));
        assertTrue(popups().isEmpty());
    }

    @Test
    public void failedRequestShowsErrorNotice() throws Exception {
        copy("hello");
        // Feeds an answer without sentences straight into onPostExecute to reach the error path
        // without the network.
        service.new TranslateTask("hello", true).onPostExecute("{}");
        assertEquals(app.getString(R.string.error_notify), service.translationView.getText().toString());
        // Points requests at a path the server does not serve, so it answers 404.
        AppConfig.encryptedC = AppConfig.encryptedC.replace("/translate", "/missing");
        copy("hello");
        assertEquals(app.getString(R.string.error_notify), service.translationView.getText().toString());
        // With the server stopped, the connection itself fails, which is a third way to reach the
        // same notice.
        server.stop();
        copy("good");
        assertEquals(app.getString(R.string.error_notify), service.translationView.getText().toString());
    }

    @Test
    public void clipWithoutTextShowsItAsText() throws Exception {
        // A clip holding only a URI: its string form is expected to be translated, with cat
        // becoming 猫.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.org/cat")));
        waitUntil(() -> service.translationView.getText().toString().equals("https://example.org/猫"));
    }
}
