package com.cyroren.gallery.service.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the photo service's pool, named "photo-service-<n>". They run at background
 * priority, so the service's checks do not compete with the screens.
 */
public class PhotoThreadFactory implements ThreadFactory {
    private static final AtomicInteger threadCount = new AtomicInteger(0);

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        }, "photo-service-" + threadCount.incrementAndGet());
    }
}
