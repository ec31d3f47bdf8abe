package com.cyroren.gallery.service.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the app's background pools, named "gallery-worker-<n>" so they can be told apart in
 * logs and dumps.
 */
public class NamedThreadFactory implements ThreadFactory {
    private static final AtomicInteger threadCount = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "gallery-worker-" + threadCount.incrementAndGet());
    }
}
