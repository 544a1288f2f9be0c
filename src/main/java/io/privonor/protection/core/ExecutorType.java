package io.privonor.protection.core;

/** Names the executor that {@link TaskExecutor#getExecutor} selects. */
public enum ExecutorType {
    MAIN,
    IO,
    NETWORK
}
