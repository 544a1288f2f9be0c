package io.privonor.protection.core;

/** The order is read by {@link TaskExecutor#getExecutor}: 0 main, 2 network, any other io. */
public enum ExecutorType {
    MAIN,
    IO,
    NETWORK
}
