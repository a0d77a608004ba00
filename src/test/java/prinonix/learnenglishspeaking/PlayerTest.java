/*
 * Starts ConversationsAtivity directly, using the extras a thread row sends. The player is then
 * checked through the activity's private MediaPlayer field mp, its Robolectric shadow's data
 * source and state, and the main looper's clock. DeviceTest gives each sample URL a 1000 ms length
 * and no preparation delay. Idling the looper therefore lets prepared playback start and, past
 * 1000 ms, lets a conversation end. Preferences, the network state and audio files are set before
 * start, so onCreate and onResume read them.
 */
package prinonix.learnenglishspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prinonix.learnenglishspeaking.TestSupport.string;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import prinonix.learnenglishspeaking.data.MyDatabase;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends DeviceTest {
    /** The player on thread "Greetings" (category 1, thread 1), as a thread row starts it. */
    private ActivityController<ConversationsAtivity> start(int category1, int category2, String title) {
        // category1 and category2 pick the thread, and title becomes the screen's title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationsAtivity.class)
                .putExtra("category1", category1).putExtra("category2", category2).putExtra("title", title);
        ActivityController<ConversationsAtivity> controller = Robolectric.buildActivity(ConversationsAtivity.class, intent).setup();
        // Idling 200 ms of looper time lets the asynchronous prepare finish and playback begin
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    private static String content(ConversationsAtivity activity) {
        return ((TextView) activity.findViewById(R.id.txtcontent)).getText().toString();
    }

    private static MediaPlayer player(ConversationsAtivity activity) {
        // Found by field name, so renaming mp in the activity breaks these tests.
        return ReflectionHelpers.getField(activity, "mp");
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheThreadAndStepsThroughItsConversations() {
        ConversationsAtivity activity = start(1, 1, "Greetings").get();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        // "Greetings" has two conversations, and the spinner labels them by position, giving
        // "Conversation 2" at index 1.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Conversation 2", ((TextView) spinner.getAdapter().getView(1, null, spinner)).getText().toString());
        assertEquals("A: Hello, how are you?\nB: I am fine, thank you. And you?", content(activity));
        assertTrue(player(activity).isPlaying());
        // Conversation id 1 streams from the local audio host as 1.mp3.
        assertEquals(DataSource.toDataSource("http://localhost:8765/1.mp3"), shadowOf(player(activity)).getDataSource());

        activity.findViewById(R.id.play_next).performClick();
        assertTrue(content(activity).contains("Nice to meet you."));
        assertEquals(DataSource.toDataSource("http://localhost:8765/2.mp3"), shadowOf(player(activity)).getDataSource());
        // A second next at the last conversation leaves it in place.
        activity.findViewById(R.id.play_next).performClick();
        assertTrue(content(activity).contains("Nice to meet you."));
        activity.findViewById(R.id.play_pre).performClick();
        assertTrue(content(activity).contains("Hello, how are you?"));
        assertEquals(DataSource.toDataSource("http://localhost:8765/1.mp3"), shadowOf(player(activity)).getDataSource());

        spinner.setSelection(1);
        // The selection reaches the activity's listener only when the looper runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(content(activity).contains("Nice to meet you."));
        assertEquals(DataSource.toDataSource("http://localhost:8765/2.mp3"), shadowOf(player(activity)).getDataSource());
    }

    @Test
    public void withoutAutoPlayPlayPauseStartsAndSwitchesThePlayerAndItsIcon() {
        // Set before start, so the activity reads autoplay as off and leaves the player idle with
        // the play icon.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefAutoPlay", false).commit();
        ConversationsAtivity activity = start(1, 1, "Greetings").get();
        ImageView button = (ImageView) activity.findViewById(R.id.play_or_pause);
        assertFalse(player(activity).isPlaying());
        assertEquals(R.drawable.btn_playing_play, icon(button));
        button.performClick();
        // Lets the prepare started by the first click finish, so the player is playing afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player(activity).isPlaying());
        assertEquals(R.drawable.btn_playing_pause, icon(button));
        button.performClick();
        assertFalse(player(activity).isPlaying());
        assertEquals(R.drawable.btn_playing_play, icon(button));
        button.performClick();
        assertTrue(player(activity).isPlaying());
        assertEquals(R.drawable.btn_playing_pause, icon(button));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The media's 1000 ms length reads as "0:01" in m:ss.
        assertEquals("0:01", ((TextView) activity.findViewById(R.id.txt_total_time)).getText().toString());
    }

    @Test
    public void aSlowStreamPreparesWithoutHoldingTheScreen() {
        // Conversation 2 now needs 3000 ms to prepare, longer than the check below allows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8765/2.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 3000));
        ConversationsAtivity activity = start(1, 1, "Greetings").get();
        long clicked = SystemClock.uptimeMillis();
        activity.findViewById(R.id.play_next).performClick();
        // The click returns well within that 3000 ms, so preparation does not hold the main
        // thread.
        assertTrue(SystemClock.uptimeMillis() - clicked < 3000);
        assertFalse(player(activity).isPlaying());
        // Only after the delay passes on the looper does playback start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(player(activity).isPlaying());
    }

    @Test
    public void leavingReleasesAPausedPlayerAndAUserPauseOutlastsAReturn() {
        ActivityController<ConversationsAtivity> controller = start(1, 1, "Greetings");
        MediaPlayer player = player(controller.get());
        // A pause and resume with no user action leaves playback running.
        controller.pause().resume();
        assertTrue(player.isPlaying());
        controller.get().findViewById(R.id.play_or_pause).performClick();
        // A pause made by the user holds across a pause and resume of the screen.
        controller.pause().resume();
        assertFalse(player.isPlaying());

        controller.pause().stop().destroy();
        // END is the state a released MediaPlayer ends in.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void offlinePlaysFilesOnDiskAndAlertsForTheRest() throws Exception {
        TestSupport.goOffline();
        // Offline, with only conversation 1 on disk.
        TestSupport.putAudioFile("Greetings", 1);
        ConversationsAtivity activity = start(1, 1, "Greetings").get();
        // No offline alert appears, because the first conversation can play from its file.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(player(activity).isPlaying());
        // The player reads the local file path instead of the URL.
        assertEquals(DataSource.toDataSource(TestSupport.audioFile("Greetings", 1).getPath()), shadowOf(player(activity)).getDataSource());

        activity.findViewById(R.id.play_next).performClick();
        // Conversation 2 has no file and there is no network, so nothing plays and the disconnect
        // alert shows.
        assertFalse(player(activity).isPlaying());
        assertEquals(string(R.string.internet_disconnect_description),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void autoNextMovesOnWhenAConversationEnds() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefAutoNext", true).commit();
        ConversationsAtivity activity = start(1, 2, "Asking the Time").get();
        assertTrue(content(activity).contains("what time is it?"));
        // 1200 ms passes the 1000 ms length, so the completion fires and auto next moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(content(activity).contains("Thank you very much."));
        // Conversation 4 follows 3 in "Asking the Time".
        assertEquals(DataSource.toDataSource("http://localhost:8765/4.mp3"), shadowOf(player(activity)).getDataSource());
    }

    @Test
    public void favoriteItemStoresTheFlagAndSwitchesItsIcon() {
        ConversationsAtivity activity = start(2, 3, "At the Airport").get();
        MyDatabase db = new MyDatabase(activity);
        Menu menu = TestSupport.menu(activity);
        // Each press flips the stored flag for thread (2, 3) and swaps the menu icon to match.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_favorite));
        assertTrue(db.getThread(2, 3).getFavorite());
        assertEquals(R.drawable.ic_favorite_active, shadowOf(menu.findItem(R.id.menu_favorite).getIcon()).getCreatedFromResId());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_favorite));
        assertFalse(db.getThread(2, 3).getFavorite());
        assertEquals(R.drawable.ic_favorite_normal, shadowOf(menu.findItem(R.id.menu_favorite).getIcon()).getCreatedFromResId());
    }

    @Test
    public void downloadItemFetchesTheMissingFilesAndDeletesThemWhenChecked() throws Exception {
        ConversationsAtivity activity = start(1, 1, "Greetings").get();
        Menu menu = TestSupport.menu(activity);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_download));
        TestSupport.waitFor(() -> string(R.string.download_finished).equals(ShadowToast.getTextOfLatestToast()));
        File first = TestSupport.audioFile("Greetings", 1);
        File second = TestSupport.audioFile("Greetings", 2);
        // The saved file matches the stub the local host serves for 1.mp3 byte for byte in length.
        assertEquals(new File("stubs/audio/1.mp3").length(), first.length());
        assertTrue(second.exists());
        // No leftover ".temp" file named after the thread and conversation remains beside the
        // finished file.
        assertFalse(new File(first.getParent(), "Greetings - 1.temp").exists());

        // With both files present, the same item deletes them and reports a count of 2.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_download));
        assertEquals(string(R.string.delete_file_success, "2"), ShadowToast.getTextOfLatestToast());
        assertFalse(first.exists() || second.exists());
    }

    @Test
    public void settingsScreenOpensAndTheTextSizeAppliesOnResume() {
        ActivityController<ConversationsAtivity> controller = start(1, 1, "Greetings");
        ConversationsAtivity activity = controller.get();
        TextView text = (TextView) activity.findViewById(R.id.txtcontent);
        // With no stored preference, the text size is text_size_3.
        assertEquals(activity.getResources().getDimension(R.dimen.text_size_3), text.getTextSize(), 0.01);

        activity.onOptionsItemSelected(TestSupport.menu(activity).findItem(R.id.action_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        UserSettingActivity screen = Robolectric.buildActivity(UserSettingActivity.class, settings).setup().get();
        // The settings screen shares the default preferences, where the size is stored as the
        // string "3".
        assertEquals("3", screen.getPreferenceManager().getSharedPreferences().getString("prefTextSizeConversation", null));
        screen.findPreference("prefTextSizeConversation").getEditor().putString("prefTextSizeConversation", "5").commit();

        // The new size shows only once the activity passes through onResume again.
        controller.pause().resume();
        assertEquals(activity.getResources().getDimension(R.dimen.text_size_5), text.getTextSize(), 0.01);
    }
}
