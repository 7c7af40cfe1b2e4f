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
 * A test of the app on the phone. What the app set off posts its answer to the main thread from another thread:
 * the server calls (RxJava's io scheduler), the PDF engine's renders (its BackgroundThread) and the SMS code
 * countdowns (RxJava's computation scheduler, a tick a second for a minute). After each test the countdowns stop,
 * as with the app's process, and the test waits until the calls are back, the engine is done and the main thread
 * has run their answers: none is run in the next test's set-up, before it has an application.
 */
public abstract class AppTest {
    private static final AtomicInteger calls = new AtomicInteger();
    private static final ExecutorService threads = Executors.newCachedThreadPool();
    private static Scheduler timers = RxJavaPlugins.createComputationScheduler(Executors.defaultThreadFactory());

    static {
        // A call is counted before it reaches the pool and uncounted in finally. So the count is
        // above 0 from submission until the call ends, even when it throws.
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
        // The handler reads the field on every call, so each test gets the scheduler that was
        // current when it started.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> timers);
    }

    @After
    public void waitForTheAppsAnswers() {
        // Shutting down stops the running countdowns. A scheduler that has been shut down does not
        // run new work, so the next test gets a fresh one.
        timers.shutdown();
        timers = RxJavaPlugins.createComputationScheduler(Executors.defaultThreadFactory());
        Ui.waitFor("the app's server calls and the PDF engine",
                () -> calls.get() == 0 && Ui.engineDone() && shadowOf(Looper.getMainLooper()).isIdle());
    }
}
