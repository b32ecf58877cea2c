/*
 * Stable reordering of a group list by repeated passes; each pass moves out every group whose
 * parent is already placed or is outside the list.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Orders a list of groups so that each parent comes before its children, so a merge can link a
 * child to a parent it has already stored.
 */
public class ReorderGroupUtil<T extends IParentGroup> {

    /**
     * Reorders the list in place. A group whose parent is not in the list counts as a top group;
     * groups caught in a cycle keep their relative order at the end.
     */
    public <G extends T> void reorderGroupList(List<G> groups) {
        if (groups == null || groups.size() < 2) {
            return;
        }
        // These ids decide whether a parent is inside the list; a parent missing from this set
        // never blocks its child.
        Set<Long> ids = new HashSet<>();
        for (G group : groups) {
            ids.add(group.currentId());
        }
        List<G> ordered = new ArrayList<>(groups.size());
        Set<Long> placed = new HashSet<>();
        List<G> left = new ArrayList<>(groups);
        boolean progress = true;
        while (!left.isEmpty() && progress) {
            progress = false;
            for (int i = 0; i < left.size(); i++) {
                G group = left.get(i);
                Long parent = group.parentGroupId();
                // Example: for [C(3, parent 2), B(2, parent 1), A(1, no parent)], A is placed in
                // the first pass, B in the second and C in the third, giving [A, B, C].
                if (parent == null || !ids.contains(parent) || placed.contains(parent)) {
                    ordered.add(group);
                    placed.add(group.currentId());
                    // The decrement keeps the loop from skipping the element that shifts into slot
                    // i.
                    left.remove(i--);
                    progress = true;
                }
            }
        }
        // Only groups still left after a pass that placed nothing, such as cycles, reach this
        // line.
        ordered.addAll(left);
        groups.clear();
        groups.addAll(ordered);
    }
}
