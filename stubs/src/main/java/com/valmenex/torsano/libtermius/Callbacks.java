// Part of the stand-in for the native SSH library (libtermius): the shadows can't see the app's
// option interfaces at compile time, so they call the options' methods by name, as native code
// does.
package com.valmenex.torsano.libtermius;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class Callbacks {
    private Callbacks() {
    }

    @SuppressWarnings("unchecked")
    static <T> T call(Object target, String name, Object... args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return (T) m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No method " + name + " on " + target.getClass());
    }

    static String text(Object target, String name) {
        String value = call(target, name);
        return value == null ? "" : value;
    }
}
