/*
 * Static-only; Validate.notNull throws a NullPointerException with the message "model is null"
 * when the row is missing.
 */
package core.util.model.validation;

import org.apache.commons.lang3.Validate;

/**
 * Checks a database row before a sync bulk item is built from it; a missing row throws and no
 * item is built.
 */
public final class ModelValidator {

    private ModelValidator() {
    }

    public static void validate(Object model) {
        Validate.notNull(model, "model is null");
    }
}
