// Stand-in for the traceback SDK's entry point: keeps the tag set that the game adds to and removes from.
package com.dralatec.traceback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class DralatecTraceback {
    private static final DralatecTraceback INSTANCE = new DralatecTraceback();

    private final Set<String> tags = new LinkedHashSet<String>();

    private DralatecTraceback() {
    }

    public static DralatecTraceback getInstance() {
        return INSTANCE;
    }

    public synchronized void addTags(Collection<String> added) {
        if (added == null) {
            return;
        }
        for (String tag : added) {
            if (tag != null) {
                tags.add(tag);
            }
        }
    }

    public synchronized void removeTags(Collection<String> removed) {
        if (removed != null) {
            tags.removeAll(removed);
        }
    }

    /** The tags kept so far, in the order they were first added. */
    public synchronized List<String> getTags() {
        return Collections.unmodifiableList(new ArrayList<String>(tags));
    }
}
