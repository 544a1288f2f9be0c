/*
 * Merges scored items from several iterators into one collection holding a single item per name.
 */
package io.privonor.protection.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class ItemMerger  {


    @SafeVarargs
    public static Collection<? extends ScoredItem> mergeByKey(Iterator<? extends ScoredItem>... sources) {
        HashMap<String,ScoredItem> map = new HashMap<>();
        for (Iterator<? extends ScoredItem> source : sources) {
            while (source.hasNext()) {
                ScoredItem entry = source.next();
                // The key is the trimmed, lower-cased name, so " Foo" and "foo" collide; on a
                // collision the item with the higher score stays.
                map.merge(entry.name.trim().toLowerCase(), entry, ItemMerger::larger);
            }
        }
        return map.values();
    }

    private static ScoredItem larger(ScoredItem first, ScoredItem second) {
        // On equal scores the item already in the map wins, so the earlier source is kept.
        return first.score < second.score ? second : first;
    }

}
