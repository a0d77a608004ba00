package prinonix.learnenglishspeaking;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

/** Each test runs on a device with mounted storage, network, and the audio host on localhost:8765. */
public abstract class DeviceTest {
    protected HttpServer server;

    @Before
    public void setUpDevice() throws Exception {
        TestSupport.setUpDevice();
        server = TestSupport.serveAudio();
    }

    @After
    public void stopAudioHost() {
        server.stop(0);
    }
}
