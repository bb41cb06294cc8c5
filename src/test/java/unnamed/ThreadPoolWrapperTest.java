/*
 * Checks that ThreadPoolWrapper still runs every task when more are handed to it than its one
 * thread and queue can hold at once.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadPoolWrapperTest {

    @Test
    public void tasksBeyondTheQueueAndThreadsRunOnceThereIsRoom() throws Exception {
        ThreadPoolWrapper pool = ThreadPoolWrapper.create("test", 1, 1, 0, TimeUnit.SECONDS, false, null);
        CountDownLatch open = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(20); // one thread and 16 places hold 17
        for (int i = 0; i < 20; i++) {
            pool.execute(() -> {
                try {
                    // Each task blocks until open is counted down, so all 20 are submitted while
                    // the first one is still holding the only thread.
                    open.await();
                } catch (InterruptedException e) {
                    return;
                }
                done.countDown();
            });
        }
        open.countDown();
        // Waits at most 5 seconds. It fails if any of the 20 tasks, including those past the 17
        // places, never ran.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
