/*
 * Checks that a peak rate is consistent with its average rate. validateShaperPair works on live
 * editor fields and either throws or marks the peak field with an error. commitShaperPair reads
 * the fields from a FieldGroup and throws CommitException, so a grid editor save stops before it
 * writes. Both treat null and zero as unset, reject a set peak when the average is unset, and
 * reject a peak below the average; the error always goes on the peak field.
 */
package org.cyberix.wifi.customer.samples.domains.shaper;

import com.vaadin.server.UserError;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.fieldgroup.FieldGroup;
import com.vaadin.v7.ui.Field;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.ui.lang.SystemLangLabel;

public final class ShaperTools {

    private ShaperTools() {

    }

    /**
     * Worked cases: peak 500 and average 1000 gives CantBeLess; peak 500 with average 0 or null
     * gives CantBeAssigned; a peak of 0 or null passes whatever the average. With exc true a
     * failure throws a plain Exception carrying the localized text; otherwise it sets the error on
     * the peak field and returns false.
     */
    public static boolean validateShaperPair(ShaperEditField peakF, ShaperEditField averageF, boolean exc) throws Exception {
        Integer peak = peakF.getIntegerValue();
        Integer average = averageF.getIntegerValue();
        if (average != null && average != 0) {
            if (peak != null && peak != 0) {
                if (peak < average) {
                    String e = SystemLangLabel.CantBeLess.getName(new Object[]{peakF.getCaption(), averageF.getCaption()});
                    if (exc) {
                        throw new Exception(e);
                    }
                    peakF.setComponentError(new UserError(e));
                    return false;
                }
                // Clears an error left by an earlier failed check once the pair passes.
                peakF.setComponentError(null);
            }
        }
        if (average == null || average == 0) {
            if (peak != null && peak != 0) {
                String e = SystemLangLabel.CantBeAssigned.getName(new Object[]{peakF.getCaption(), averageF.getCaption()});
                if (exc) {
                    throw new Exception(e);
                }
                peakF.setComponentError(new UserError(e));
                return false;
            }
        }
        // Reached only when no rule failed, so any stale error on the peak field is removed.
        peakF.setComponentError(null);
        return true;
    }

    /**
     * peakKey and averageKey are FieldGroup property ids and must be bound to ShaperEditField for
     * the casts to succeed; peakName and averageName only fill the message text.
     */
    public static void commitShaperPair(String peakName, String peakKey, String averageName, String averageKey, FieldGroup fieldGroup) throws FieldGroup.CommitException {
        ShaperEditField pf = (ShaperEditField) fieldGroup.getField(peakKey);
        Integer peak = pf.getIntegerValue();
        ShaperEditField af = (ShaperEditField) fieldGroup.getField(averageKey);
        Integer average = af.getIntegerValue();
        // Keyed by field so the grid's editor error handler can match the entry to its column. The
        // two rule blocks exclude each other and both key on the peak field, so the map holds at
        // most one entry.
        final Map<Field<?>, Validator.InvalidValueException> invalidValueExceptions = new HashMap<>();
        if (average != null && average != 0) {
            if (peak != null && peak != 0) {
                if (peak < average) {
                    String e = SystemLangLabel.CantBeLess.getName(new Object[]{peakName, averageName});
                    invalidValueExceptions.put(fieldGroup.getField(peakKey), new Validator.InvalidValueException(e));
                }
            }
        }
        if (average == null || average == 0) {
            if (peak != null && peak != 0) {
                String e = SystemLangLabel.CantBeAssigned.getName(new Object[]{peakName, averageName});
                invalidValueExceptions.put(fieldGroup.getField(peakKey), new Validator.InvalidValueException(e));
            }
        }
        if (!invalidValueExceptions.isEmpty()) {
            throw new FieldGroup.CommitException("Commit failed", fieldGroup, new FieldGroup.FieldGroupInvalidValueException(invalidValueExceptions));
        }
    }
}
