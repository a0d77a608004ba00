package prinonix.learnenglishspeaking;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Each test runs on a device with mounted storage and network, whose player can open every sample
 * URL, and with the audio host on localhost:8765.
 */
public abstract class DeviceTest {
    protected HttpServer server;

    @Before
    public void setUpDevice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int id = 1; id <= 36; id++) { // every conversation of the sample db
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8765/" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        server = TestSupport.serveAudio();
    }

    @After
    public void stopAudioHost() {
        server.stop(0);
    }
}
