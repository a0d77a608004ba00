/*
 * Builds fixtures for Robolectric tests: a local HTTP server that answers each path with the
 * same-named file under stubs/audio, whole or dropped halfway; mp3 files under LES/ in external
 * storage, registered with the shadow media player; a switch to no network; a filled options menu;
 * and a wait that drives the main looper. The server binds a fixed port, so the caller must stop
 * it before another server can bind there.
 */
package prinonix.learnenglishspeaking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The audio host of the sample db (stubs/audio on localhost:8765), audio files, network, menus. */
final class TestSupport {
    static HttpServer serveAudio() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> send(exchange, false));
        server.start();
        return server;
    }

    /** Sends the requested file; cut short, the connection drops halfway through it. */
    static void send(HttpExchange exchange, boolean cutShort) throws IOException {
        // The request path is appended to stubs/audio, so /3.mp3 reads stubs/audio/3.mp3; a
        // missing file throws before any response is sent.
        byte[] body = Files.readAllBytes(new File("stubs/audio" + exchange.getRequestURI().getPath()).toPath());
        // A length of 0 asks for a chunked response, so the client does not know the full size in
        // advance.
        exchange.sendResponseHeaders(200, cutShort ? 0 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body, 0, cutShort ? body.length / 2 : body.length);
        out.flush();
        if (cutShort) {
            // Throwing before close leaves the chunked body without its final chunk, so the client
            // gets half the file and then a broken connection.
            throw new IOException("dropped");
        }
        out.close();
    }

    static File audioFile(String thread, int conversation) {
        File file = new File(Environment.getExternalStorageDirectory(), "LES/" + thread + " - " + conversation + ".mp3");
        // Duration 1000 ms and no preparation delay; without this info ShadowMediaPlayer cannot
        // prepare the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    static void putAudioFile(String thread, int conversation) throws IOException {
        File file = audioFile(thread, conversation);
        file.getParentFile().mkdirs();
        // The copy throws if the file already exists, so each thread and conversation pair can be
        // put only once per test.
        Files.copy(new File("stubs/audio/" + conversation + ".mp3").toPath(), file.toPath());
    }

    /** The player's options menu, as the action bar holds it. */
    static Menu menu(ConversationsAtivity activity) {
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.txtcontent)).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static void goOffline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until done holds, while background tasks work. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times, 25 ms apart, about 10 seconds, before the assertion below
        // fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            java.lang.Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private TestSupport() {
    }
}
