/*
 * Holds a name with an integer score; both fields are public and final.
 */
package io.privonor.protection.core;

public class ScoredItem {
    public final String name;
    public final int score;

    public ScoredItem(String name, int score) {
        this.name = name;
        this.score = score;
    }
}
