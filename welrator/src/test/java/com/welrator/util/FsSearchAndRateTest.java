/*
 * Checks file search with separate directory and file patterns, the semaphore's timed wait, and
 * the token bucket's send delay.
 */
package com.welrator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FsSearchAndRateTest {

    @Test
    void fileSearchKeepsDirectoryAndFilePatternsApart(@TempDir Path root) throws Exception {
        Files.createDirectories(root.resolve("conf"));
        Files.createDirectories(root.resolve("logs"));
        Files.write(root.resolve("conf/a.xml"), new byte[0]);
        Files.write(root.resolve("conf/b.txt"), new byte[0]);
        Files.write(root.resolve("logs/c.xml"), new byte[0]);
        List<String> found = new ArrayList<String>();
        // c.xml fails because its directory is logs, and b.txt fails the file pattern, so only
        // a.xml remains.
        Enumeration e = FsSearch.searchFile(root.toFile(), Pattern.compile(".*/conf"), Pattern.compile(".*\\.xml"));
        while (e.hasMoreElements())
            found.add(((File) e.nextElement()).getName());
        assertEquals(java.util.Collections.singletonList("a.xml"), found);
    }

    @Test
    void semaphoreWaitsItsTimeThroughWakeups() throws Exception {
        Semaphore sem = new Semaphore(false);
        Thread t = new Thread(() -> {
            try {
                for (int i = 0; i < 4; i++) {
                    Thread.sleep(100);
                    // Setting true and then false while holding the lock wakes the waiter without
                    // leaving the value true. waitFor must keep waiting through four such wakeups
                    // and succeed at about 600 ms, within its 1000 ms limit.
                    synchronized (sem) {
                        sem.set(true);
                        sem.set(false);
                    }
                }
                Thread.sleep(200);
                sem.set(true);
            } catch (InterruptedException ie) {
            }
        });
        t.start();
        assertTrue(sem.waitFor(true, 1000));
        t.join();
    }

    @Test
    void tokenBucketDelaysOnceTheBucketIsEmpty() {
        TokenBucket bucket = new TokenBucket(200, 1000);
        long now = System.currentTimeMillis();
        // A fresh bucket allows a 200 send at once.
        assertEquals(0, bucket.getSendDelay(now, 200));
        for (int i = 0; i < 5; i++)
            bucket.onSend(now, 200);
        long delay = bucket.getSendDelay(now, 200);
        assertTrue(delay >= 190 && delay <= 210, "delay " + delay);
        assertEquals(0, bucket.getSendDelay(now + delay, 200));
    }
}
