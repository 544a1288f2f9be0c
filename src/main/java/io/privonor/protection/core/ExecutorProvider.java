/*
 * Hands out one executor each for main-thread, network and io work.
 */
package io.privonor.protection.core;

import java.util.concurrent.ExecutorService;

public interface ExecutorProvider {
    ExecutorService mainExecutor();

    ExecutorService networkExecutor();

    ExecutorService ioExecutor();
}
