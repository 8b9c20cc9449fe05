/*
 * Exercises MainActivity under Robolectric against the local server from WithLocalService. It
 * covers translation both ways, speech with its cache file, the start extra, the clipboard switch
 * with its preference, service and overlay dialog, the drawer links and the toolbar toggle. Each
 * test gets a fresh activity already through setup(), so it has been created, started and resumed.
 * The speech tests wait on the speak button's drawable: it shows the on icon while speech is
 * handled and turns back to the off icon when the task ends.
 */
package com.raltevo.trungviet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bktranslator.enlishjapanese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithLocalService {
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();

    private String translate(String text) {
        activity.inputView.setText(text);
        activity.findViewById(R.id.bt_main_translate).performClick();
        // No polling here: the result must be posted within one idle of the main looper, unlike in
        // the speech tests.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.outputView.getText().toString();
    }

    @Test
    public void startShowsScreenWithClosedDrawer() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("English Japanese Translator", toolbar.getTitle());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // Unchecked is the starting direction, English to Japanese.
        assertFalse(activity.japaneseToEnglish.isChecked());
    }

    @Test
    public void translatesEnglishToJapaneseAndBack() {
        assertEquals("良い 朝, 世界!", translate("Good morning, world!"));
        activity.japaneseToEnglish.setChecked(true);
        // Checking the box reverses only the next click's direction; nothing else is called.
        assertEquals("hello world", translate("こんにちは世界"));
    }

    @Test
    public void speakFetchesSpeechOnceIntoCache() throws Exception {
        final ImageButton speak = (ImageButton) activity.findViewById(R.id.ib_input_speak);
        activity.inputView.setText("good day");
        speak.performClick();
        // The icon switches to on at the click itself, before any background work ends.
        assertEquals(R.drawable.ic_speaker_on, shadowOf(speak.getDrawable()).getCreatedFromResId());
        waitUntil(() -> shadowOf(speak.getDrawable()).getCreatedFromResId() == R.drawable.ic_speaker_off);
        // The cache name is the escaped text followed by the language code and .mp3. The content
        // is whatever the server sent, here a WAV, so it starts with RIFF.
        Path cached = new File(activity.getCacheDir(), "good+day%0Aen.mp3").toPath();
        assertEquals("RIFF", new String(Files.readAllBytes(cached), "ISO-8859-1").substring(0, 4));

        // A second speak of the same text plays the cached file and fetches nothing.
        Files.write(cached, new byte[] {1, 2, 3});
        // A second download would overwrite the three marker bytes.
        speak.performClick();
        waitUntil(() -> shadowOf(speak.getDrawable()).getCreatedFromResId() == R.drawable.ic_speaker_off);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(cached));
    }

    @Test
    public void failedSpeechFetchLeavesNoCacheFile() throws Exception {
        final ImageButton speak = (ImageButton) activity.findViewById(R.id.ib_input_speak);
        // Requests to a path the server does not serve get a non-200 status, so the download
        // throws and must leave no file behind.
        AppConfig.encryptedF = AppConfig.encryptedF.replace("/speech", "/missing");
        activity.inputView.setText("good day");
        speak.performClick();
        waitUntil(() -> shadowOf(speak.getDrawable()).getCreatedFromResId() == R.drawable.ic_speaker_off);
        assertFalse(new File(activity.getCacheDir(), "good+day%0Aen.mp3").exists());
    }

    @Test
    public void speakReleasesItsPlayerAfterPlaying() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source lasts 1000 ms, so two seconds of looper time let playback finish and the
        // completion listener release the player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final ImageButton speak = (ImageButton) activity.findViewById(R.id.ib_input_speak);
        activity.inputView.setText("good day");
        speak.performClick();
        waitUntil(() -> shadowOf(speak.getDrawable()).getCreatedFromResId() == R.drawable.ic_speaker_off);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Keeps the loop below from passing when no player was created at all.
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void speakSendsJapaneseOutputIntactInItsLanguage() throws Exception {
        translate("good day");
        activity.findViewById(R.id.ib_output_speak).performClick();
        // The output is spoken in Japanese, and the cache name keeps the Japanese unescaped.
        final File cached = new File(activity.getCacheDir(), "良い+日%0Aja.mp3");
        // Polls on the file length rather than the icon; length() is 0 while the file does not
        // exist yet.
        waitUntil(() -> cached.length() > 0);
        // The stand-in's speech lasts 800 samples for each character of "良い 日\n", after a 44-byte header.
        assertEquals(44 + 800 * 5, cached.length());
    }

    @Test
    public void extraQShowsInInput() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("Q", "猫");
        // A separate activity is built with this intent, because the one in the field was started
        // without the extra.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("猫", opened.inputView.getText().toString());
    }

    @Test
    public void clipboardSwitchSavesStartsAndStopsService() {
        SwitchCompat clipboardSwitch = (SwitchCompat) activity.findViewById(R.id.tv_clipboard);
        ShadowApplication shadowApp = shadowOf(app);
        // First click without overlay permission: it saves true, starts the service and shows a
        // dialog.
        clipboardSwitch.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(AppConfig.clipboardPrefKey, false));
        assertEquals(ClipboadListenerService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // android.R.id.button1 is the dialog's positive button, which here opens the overlay
        // permission settings.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // The second click turns the switch off, saving false and stopping the service.
        clipboardSwitch.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(AppConfig.clipboardPrefKey, true));
        assertEquals(ClipboadListenerService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

        // Clearing the earlier dialog lets getLatestDialog return null. With overlay drawing
        // allowed, turning the switch on starts the service and shows no dialog.
        ShadowDialog.reset();
        ShadowSettings.setCanDrawOverlays(true);
        clipboardSwitch.performClick();
        assertNotNull(shadowApp.getNextStartedService());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resumeFollowsSavedPreference() {
        // The saved value is changed while the activity is paused, so onResume must read the
        // preference, check the switch and start the service.
        controller.pause();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppConfig.clipboardPrefKey, true).commit();
        controller.resume();
        assertTrue(((SwitchCompat) activity.findViewById(R.id.tv_clipboard)).isChecked());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    private String linkOf(int id) {
        activity.findViewById(id).performClick();
        // Each drawer item starts a view intent, and only its data address is compared.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void drawerLinksStartTheirPages() {
        assertEquals("market://details?id=com.bktranslator.enlishjapanese", linkOf(R.id.menu_rate));
        assertEquals("market://details?id=com.example.japanese.learnenglish", linkOf(R.id.menu_english));
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=com.bktranslator.enlishjapanese", linkOf(R.id.menu_share_book));
        assertEquals("market://search?q=pub:Sample+Publisher", linkOf(R.id.menu_store));
        assertEquals("http://translator.example/privacy-policy/en.html", linkOf(R.id.tv_privacy));
        assertEquals("Privacy Policy", ((TextView) activity.findViewById(R.id.tv_privacy)).getText().toString());
    }

    @Test
    public void rateFallsBackToWebPageWithoutStoreApp() {
        String web = "https://play.google.com/store/apps/details?id=com.bktranslator.enlishjapanese";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web address has a handler, and checkActivities(true) makes starting an
        // unresolved intent fail, so the rate item has to fall back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        assertEquals(web, linkOf(R.id.menu_rate));
    }

    /** Robolectric draws no frames, so the drawer's slide is run to its end here. */
    private static void settle(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the clock jump, computeScroll moves the drawer to where its scroller has finished,
        // and the last idle delivers the resulting callbacks.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toolbarToggleOpensAndClosesDrawer() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Takes child 0 when it is an ImageButton, and otherwise child 1.
        View toggle = toolbar.getChildAt(toolbar.getChildAt(0) instanceof ImageButton ? 0 : 1);
        toggle.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        toggle.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }
}
