package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the stub server before the first test (surefire's "listener" property names it). */
public class StubRunListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.startShared();
    }
}
