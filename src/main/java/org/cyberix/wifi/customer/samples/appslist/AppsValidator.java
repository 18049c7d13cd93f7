package org.cyberix.wifi.customer.samples.appslist;

import com.vaadin.server.UserError;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.validation.CyberixValidation;

/**
 * Returns every error found; an empty list means the name is valid.
 */
public class AppsValidator {
    /**
     * Валидация имени Apps.
     *
     * @param name имя для валидации
     * @return список ошибок валидации
     */
    public List<UserError> validateName(String name) {
        List<UserError> errors = new ArrayList<>();

        // Null or empty gives only the empty-name error, and the other checks are skipped.
        if (name == null || name.isEmpty()) {
            errors.add(new UserError(Msg.getMessage("bras.service.validation.emptyNameError")));
        } else {
            if (CyberixValidation.containsAnyOfSpecialCharacters(name)) {
                errors.add(new UserError(Msg.getMessage("bras.service.validation.specialCharsError")));
            }

            // The name is non-empty here, so with a minimum of 1 only the upper bound can fail.
            if ((name.length() < getMinNameLength()) || (name.length() > getMaxNameLength())) {
                errors.add(new UserError(Msg.getMessage("bras.service.validation.tooLong", getMinNameLength(), getMaxNameLength())));
            }
        }
        return errors;
    }

    /**
     * Возвращает максимальную длину имени Apps.
     * @return максимальная длина имени Apps
     */
    public static int getMaxNameLength() {
        final int maxLength = 253;

        // 253 - 18 - 27 = 208, leaving room for both attribute strings.
        return maxLength
                - "subscriber:apps-id".length()
                - "subscriber:apps-action=deny".length();
    }

    /**
     * Возвращает минимальную длину имени Apps.
     * @return минимальная длина имени Apps
     */
    public static int getMinNameLength() {
        return 1;
    }
}
