/*
 * Uses reflection to check that every static int field of ViewIds equals the R.id field of the
 * same name. Code that reads view ids by number from ViewIds therefore matches the ids the
 * resource compiler assigned.
 */
package com.server.auditor.ssh.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/** The code reads view ids by number from ViewIds: the compiled resources must give R.id the same. */
public class ViewIdsTest {

    @Test
    public void everyViewIdHasItsValueInR() throws Exception {
        int checked = 0;
        for (Field field : ViewIds.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                continue;
            }
            // getField throws NoSuchFieldException when R.id has no field of that name, so a
            // missing id fails the test instead of being skipped.
            Field rField = R.id.class.getField(field.getName());
            assertEquals(field.getName(), field.getInt(null), rField.getInt(null));
            checked++;
        }
        assertTrue("ViewIds holds no ids", checked > 0);
    }
}
