package io.privonor.protection.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.privonor.core.net.MainThreadExecutor;

/** Main posts to the main looper; network and io run on pools of their own. */
final class DefaultExecutorProvider implements ExecutorProvider {
    private final ExecutorService main = new MainThreadExecutor();
    private final ExecutorService network = Executors.newFixedThreadPool(4);
    private final ExecutorService io = Executors.newCachedThreadPool();

    @Override
    public ExecutorService mainExecutor() {
        return main;
    }

    @Override
    public ExecutorService networkExecutor() {
        return network;
    }

    @Override
    public ExecutorService ioExecutor() {
        return io;
    }
}
