/*
 * Eagerly created singleton around a fixed pool of four daemon threads named RpcSDKSpeedTest;
 * tasks beyond four wait in the pool's unbounded queue.
 */
package com.wellebex.servicegmu.rpc.dns;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 测速任务的线程池（守护线程）
 */
public class RealTimeThreadPool {
    private static final RealTimeThreadPool INSTANCE = new RealTimeThreadPool();

    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RpcSDKSpeedTest");
            // Daemon threads do not keep the process alive, so queued tests are simply dropped at
            // exit; this class has no shutdown.
            t.setDaemon(true);
            return t;
        }
    });

    public static RealTimeThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
