/*
 * Drives the real activities under Robolectric, starting from the launcher that the manifest
 * resolves. The tests tap list rows, menu items and download buttons, then check rows, started
 * intents, toasts, dialogs, files on disk and the database. Navigation follows one pattern: open
 * taps a row, takes the intent the source activity started, checks its target and builds that
 * screen from the very same intent. Each screen therefore gets the extras the app really sent.
 * DeviceTest provides the local audio server, and the expected names and counts come from the
 * sample database.
 */
package prinonix.learnenglishspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prinonix.learnenglishspeaking.TestSupport.string;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import prinonix.learnenglishspeaking.data.MyDatabase;

/** The app walked from its launcher: categories, threads, player and favorites. */
@RunWith(RobolectricTestRunner.class)
public class AppTest extends DeviceTest {
    /** The activity that the manifest declares as the launcher. */
    private static Activity launch() throws ClassNotFoundException {
        // setPackage restricts resolution to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Taken from the manifest, so the test follows whichever activity is declared as launcher
        // instead of naming one.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // The intent is pinned to the resolved component before setup runs the create, start and
        // resume steps.
        return Robolectric.buildActivity(launcher, main.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
    }

    /** Taps a row and starts the screen that it opens. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int position, Class<T> screen) {
        ListView list = (ListView) from.findViewById(R.id.list);
        // Fires the list's OnItemClickListener for that position, as a real tap would.
        shadowOf(list).performItemClick(position);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured intent means the new screen reads the extras the tapped row
        // put in.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Asks the adapter for a fresh, unrecycled row, so it shows the adapter's data as it is
        // now.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // Compares buttons by the drawable resource their background was created from, such as
        // icon_download against ic_download_active.
        return shadowOf(row.findViewById(R.id.btn_download).getBackground()).getCreatedFromResId();
    }

    private static Activity threadsOf(Activity main, int position) {
        return open(main, position, ThreadsActivity.class).get();
    }

    private static void favorite(int category1, int category2) {
        // Writes the flag through a separate MyDatabase on the application context; screens built
        // afterwards read it from there.
        new MyDatabase(RuntimeEnvironment.getApplication()).setFavorite(category1, category2);
    }

    @Test
    public void launcherShowsTheLevelOneCategories() throws Exception {
        Activity main = launch();
        // The sample data has three level-one categories; row 1 is the second of them.
        assertEquals(3, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
        View row = row(main, 1);
        assertEquals("Travel", text(row, R.id.title));
        assertEquals("2", text(row, R.id.cat_id));
        assertEquals("Lessons: 2", text(row, R.id.lessons));
        assertEquals(R.drawable.category_2, shadowOf(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuSwitchesLevelAndATapShowsThatCategorysThreads() throws Exception {
        Activity main = launch();
        // Switching to level 2 replaces the launcher's list, so row 0 is now a different category.
        shadowOf(main).clickMenuItem(R.id.level_2);
        assertEquals("Work", text(row(main, 0), R.id.title));
        assertEquals(R.drawable.category_4, shadowOf(((ImageView) row(main, 0).findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());

        // Row 1 at level 2 is "Health"; the threads screen's title comes from the title extra the
        // tap passed.
        Activity threads = threadsOf(main, 1);
        assertEquals("Health", threads.getTitle().toString());
        View row = row(threads, 0);
        assertEquals("At the Doctor", text(row, R.id.title));
        assertEquals("A: What seems to be the problem?\nB: I have a headache and a fever.", text(row, R.id.description));
        // No audio exists yet for this thread, so its row shows the plain download icon.
        assertEquals(R.drawable.icon_download, background(row));
    }

    @Test
    public void rowDownloadFetchesTheThreadAndOfflineAlerts() throws Exception {
        Activity threads = threadsOf(launch(), 0);
        View row = row(threads, 1);
        row.findViewById(R.id.btn_download).performClick();
        // The progress bar is already visible when the click returns, before the files arrive.
        assertEquals(View.VISIBLE, row.findViewById(R.id.progessbar).getVisibility());
        // Waits for the completion toast, since the files come in off the test thread.
        TestSupport.waitFor(() -> string(R.string.download_finished).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestSupport.audioFile("Asking the Time", 3).exists() && TestSupport.audioFile("Asking the Time", 4).exists());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.progessbar).getVisibility());
        // A new threads screen is opened to read the icon, because the row in hand was drawn
        // before the files existed.
        assertEquals(R.drawable.ic_download_active, background(row(threadsOf(launch(), 0), 1)));

        // With the network gone, the next row download must alert instead of fetching.
        TestSupport.goOffline();
        row(threads, 0).findViewById(R.id.btn_download).performClick();
        assertEquals(string(R.string.internet_disconnect_description),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Conversation 1 belongs to row 0 ("Greetings"), and nothing of it was saved.
        assertFalse(TestSupport.audioFile("Greetings", 1).exists());
    }

    @Test
    public void threadTapOpensThePlayerOnThatThread() throws Exception {
        // Category row 0, thread row 1 is "Asking the Time", whose first conversation holds the
        // asked phrase.
        ConversationsAtivity player = open(threadsOf(launch(), 0), 1, ConversationsAtivity.class).get();
        assertEquals("Asking the Time", player.title);
        assertEquals("Asking the Time", player.getSupportActionBar().getTitle().toString());
        assertTrue(((TextView) player.findViewById(R.id.txtcontent)).getText().toString().contains("what time is it?"));
    }

    @Test
    public void favoritesScreenReloadsAndDownloadsAndOpensThePlayer() throws Exception {
        Activity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_favorites);
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // No thread is a favorite yet, so the list starts empty.
        assertEquals(0, ((ListView) favorites.get().findViewById(R.id.list)).getAdapter().getCount());

        // Pausing here lets the later resume run loadThreads again, just as coming back to the
        // screen would.
        favorites.pause();
        ConversationsAtivity hotel = open(threadsOf(main, 1), 1, ConversationsAtivity.class).get();
        // Marks "Hotel Check In", row 1 of the Travel category, as a favorite from the player's
        // menu.
        hotel.onOptionsItemSelected(TestSupport.menu(hotel).findItem(R.id.menu_favorite));
        // The resume reloads the favorites, so the newly marked thread shows up without rebuilding
        // the screen.
        favorites.resume();
        View row = row(favorites.get(), 0);
        assertEquals("Hotel Check In", text(row, R.id.title));
        row.findViewById(R.id.btn_download).performClick();
        TestSupport.waitFor(() -> string(R.string.download_finished).equals(ShadowToast.getTextOfLatestToast()));
        // Conversations 7 and 8 are the two that belong to "Hotel Check In".
        assertTrue(TestSupport.audioFile("Hotel Check In", 7).exists() && TestSupport.audioFile("Hotel Check In", 8).exists());

        // A favorites row opens the player through the click listener inherited from the threads
        // screen.
        ConversationsAtivity player = open(favorites.get(), 0, ConversationsAtivity.class).get();
        assertEquals("Hotel Check In", player.title);
    }

    @Test
    public void failedRowDownloadLeavesTheFavoritesScreenRunning() throws Exception {
        // With the audio host down, the download cannot reach any file, and the test only waits
        // for some toast.
        server.stop(0);
        favorite(1, 1);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        row(favorites, 0).findViewById(R.id.btn_download).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(TestSupport.audioFile("Greetings", 1).exists());
        // Puts a server back, so that DeviceTest's stopAudioHost has one to stop.
        server = TestSupport.serveAudio();
    }

    @Test
    public void downloadsCutShortLeaveNoAudioFile() throws Exception {
        // The root handler is swapped for TestSupport.send with true, the cut-short response the
        // test is named for.
        server.removeContext("/");
        server.createContext("/", exchange -> TestSupport.send(exchange, true));
        favorite(1, 1);
        row(threadsOf(launch(), 0), 1).findViewById(R.id.btn_download).performClick();
        // Toast counts add up across the three download paths (threads row, favorites row, player
        // menu), so each is awaited as the total reaches 2, then 4, then 6.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        row(Robolectric.buildActivity(FavoritesActivity.class).setup().get(), 0).findViewById(R.id.btn_download).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 4);
        ConversationsAtivity player = open(threadsOf(launch(), 1), 0, ConversationsAtivity.class).get();
        player.onOptionsItemSelected(TestSupport.menu(player).findItem(R.id.menu_download));
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 6);
        // Ids 1 to 6 paired with the thread each belongs to: "Greetings" holds 1 and 2, "Asking
        // the Time" 3 and 4, "At the Airport" 5 and 6.
        String[] threads = {"Greetings", "Greetings", "Asking the Time", "Asking the Time", "At the Airport", "At the Airport"};
        for (int id = 1; id <= threads.length; id++) {
            assertFalse(threads[id - 1] + " - " + id, TestSupport.audioFile(threads[id - 1], id).exists());
        }
    }

    @Test
    public void multiSelectDeleteRemovesFavoritesFromScreenAndDb() throws Exception {
        favorite(1, 1);
        favorite(1, 2);
        favorite(3, 5);
        // Only "Greetings" has files on disk, so the row left after the delete should show the
        // plain icon of its own thread.
        TestSupport.putAudioFile("Greetings", 1);
        TestSupport.putAudioFile("Greetings", 2);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = (ListView) favorites.findViewById(R.id.list);
        // Checks rows 0 ("Greetings") and 2 (thread 3,5), which starts the modal mode, and leaves
        // "Asking the Time" between them.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // The ListView keeps its action mode in a private field, so reflection is used to read the
        // title and to run the delete item.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals("2 selected", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.delete, 0);

        // Only row 1 of the three survives, and it moves up to position 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Asking the Time", text(row(favorites, 0), R.id.title));
        assertEquals(R.drawable.icon_download, background(row(favorites, 0)));
        // One favorite is left in the database, not just on screen.
        assertEquals(1, new MyDatabase(favorites).getListFavoriteThread().size());
        // The delete finished the action mode, so the list no longer holds one.
        assertNull(ReflectionHelpers.getField(list, "mChoiceActionMode"));
    }
}
