// Part of the stand-in back end for tests and runs.
package stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the stand-in back end once per test JVM (named as a surefire listener in the pom). */
public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StubServer.ensureStarted();
    }
}
