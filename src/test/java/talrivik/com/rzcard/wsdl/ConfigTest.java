/*
 * Calls Config.generateOrderNum from four threads, 500 rounds each, in both its forms (time only,
 * and phone plus time) with one fixed time. It then checks that all 4000 results differ and that
 * each is the phone if one was given, then the time, then six digits.
 */
package talrivik.com.rzcard.wsdl;

import org.junit.Test;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Order numbers: the service keys pay orders, refunds and applications on them. */
public class ConfigTest {

    @Test
    public void orderNumbersAreUniqueEvenInTheSameSecondAndAcrossThreads() throws Exception {
        final String time = "20240501120000";
        final Set<String> seen = Collections.synchronizedSet(new HashSet<String>());
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 500; i++) {
                        seen.add(Config.generateOrderNum(time));
                        seen.add(Config.generateOrderNum("13800000001", time));
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // 4 threads × 500 rounds × 2 calls gives 4000, so a single repeated number would leave the
        // set smaller.
        assertEquals(4000, seen.size());
        for (String no : seen) {
            assertTrue(no, no.matches("(13800000001)?" + time + "\\d{6}"));
        }
    }
}
