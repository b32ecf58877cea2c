/*
 * Checks that ReorderGroupUtil sorts a list in place so every group comes after its parent. It
 * uses a minimal IParentGroup with an id and a nullable parent id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReorderGroupUtilTest {

    private static final class Group implements IParentGroup {
        final Long id;
        final Long parent;

        Group(Long id, Long parent) {
            this.id = id;
            this.parent = parent;
        }

        @Override
        public Long currentId() {
            return id;
        }

        @Override
        public Long parentGroupId() {
            return parent;
        }
    }

    @Test
    public void parentsComeBeforeTheirChildrenAndUnknownParentsCountAsTop() {
        Group grandchild = new Group(3L, 2L);
        Group child = new Group(2L, 1L);
        Group root = new Group(1L, null);
        Group orphan = new Group(4L, 99L);
        // The input starts with the deepest group and lists the root last, so every parent begins
        // after its child.
        List<Group> groups = new ArrayList<>(Arrays.asList(grandchild, child, orphan, root));

        new ReorderGroupUtil<>().reorderGroupList(groups);

        // Parent 99 is not in the list, so the orphan counts as top-level with the root. The two
        // top-level groups keep their input order, and each child follows its parent.
        assertEquals(Arrays.asList(orphan, root, child, grandchild), groups);
    }
}
