package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * A test of the app on the phone. The app's server calls run on RxJava's io scheduler and post their answers
 * to the main thread: after each test this waits until the calls are back and the main thread has run their
 * answers, so that no answer is run in the next test's set-up, before it has an application.
 */
public abstract class AppTest {
    private static final AtomicInteger calls = new AtomicInteger();
    private static final ExecutorService threads = Executors.newCachedThreadPool();

    static {
        Scheduler io = Schedulers.from(call -> {
            calls.incrementAndGet();
            threads.execute(() -> {
                try {
                    call.run();
                } finally {
                    calls.decrementAndGet();
                }
            });
        });
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
    }

    @After
    public void waitForTheAppsCalls() {
        Ui.waitFor("the app's server calls", () -> calls.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }
}
