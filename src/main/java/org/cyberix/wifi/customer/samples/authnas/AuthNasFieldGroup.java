/*
 * Commits the form's buffered field values to the bound AuthNas properties as one unit: every
 * field's data source starts a transaction, then every field is committed and validation failures
 * are gathered. If any field fails, all transactions are rolled back and a CommitException lists
 * every failing field. Otherwise all transactions are committed together. When the group is not
 * buffered, commit() does nothing.
 */
package org.cyberix.wifi.customer.samples.authnas;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.fieldgroup.BeanFieldGroup;
import com.vaadin.v7.data.fieldgroup.FieldGroup;
import com.vaadin.v7.ui.Field;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.AuthNas;
import org.cyberix.wifi.customer.tools.DumpTools;

/**
 * Extends {@link BeanFieldGroup} with customized
 * {@link #commit()} methods
 * <p>
 *     Достигаем транзакционности
 */
public class AuthNasFieldGroup extends BeanFieldGroup<AuthNas> {

    public AuthNasFieldGroup() {
        super(AuthNas.class);
    }

    /**
     * {@inheritDoc}
     * <p>Repeats implementation of the super method,
     * changes exception type and message.
     */
    @Override
    public void commit() throws FieldGroup.CommitException {
        if (isBuffered()) {
            // This runs before the try block, so an unbound field's CommitException propagates
            // unwrapped and skips the rollback below.
            startTransactions();
            try {
                // Every field is tried, even after one fails, so the error message can report all
                // invalid fields at once.
                Map<Field<?>, Validator.InvalidValueException> invalidFields = commitFields();
                if (!invalidFields.isEmpty()) {
                    Log.L.error("Fields commit error. Fields error = %s", invalidFields);
                    // The catch below handles this exception, so a validation failure also rolls
                    // back every property and is rethrown wrapped as "Commit failed:\n" plus the
                    // field list.
                    throw new Exception(createErrorMsg(invalidFields));
                }
                // Commit the fields
                commitTransactions();
            } catch (Exception e) {
                Log.L.error("Error", e);
                // Let all the Fields and bound referenced objects
                // know that the values are reverted to ones read from
                // the datasource
                rollbackTransactions();
                // Wrap other exceptions and throw them forwards
                throw new FieldGroup.CommitException("Commit failed:\n" + e.getMessage(), this, e);
            }
        }
    }

    /**
     * Builds one line per invalid field, for example "- Error field 'ip' : <validator
     * message>.\n". The line order follows HashMap iteration, so it is not the form's field order.
     */
    private String createErrorMsg(Map<Field<?>, Validator.InvalidValueException> invalidFields) {
        StringBuilder result = new StringBuilder(512);
        for (Map.Entry<Field<?>, Validator.InvalidValueException> field: invalidFields.entrySet()) {
            result.append("- Error field '").append(field.getKey().getId()).append("' : ")
                    .append(field.getValue().getMessage()).append(".\n");
        }

        return result.toString();
    }

    /**
     * Only InvalidValueException is caught per field. Any other exception stops the loop and
     * reaches the catch in commit(), which triggers a rollback.
     */
    private Map<Field<?>, Validator.InvalidValueException> commitFields() {
        Map<Field<?>, Validator.InvalidValueException> invalidValueExceptions = new HashMap<>();

        // Commit the fields from UI to the data source
        Collection<Field<?>> fields = getFields();
        for (Field f : fields) {
            Log.L.info("--- Field: %s; %s", f, DumpTools.printField(f));
            try {
                f.commit();
            } catch (Validator.InvalidValueException ve) {
                invalidValueExceptions.put(f, ve);
                Log.L.error("Error: field = " + f, ve);
            }
        }

        return invalidValueExceptions;
    }

    private void startTransactions() throws FieldGroup.CommitException {
        Collection<Field<?>> fields = getFields();
        for (Field f : fields) {
            // Get the proxy
            Property.Transactional property = (Property.Transactional) ((Field) f).getPropertyDataSource();
            // Only a missing data source is checked here. A data source that is not
            // Property.Transactional fails on the cast above with ClassCastException instead.
            if (property == null) {
                throw new FieldGroup.CommitException(
                        "Property \"" + f + "\" not bound to datasource.");
            }
            property.startTransaction();
        }
    }

    /**
     * No per-field guard here; an exception from any field's commit reaches the catch in commit()
     * and rolls back every property.
     */
    private void commitTransactions() {
        Collection<Field<?>> fields = getFields();
        for (Field f : fields) {
            ((Property.Transactional)f.getPropertyDataSource()).commit();
        }
    }

    private void rollbackTransactions() {
        Collection<Field<?>> fields = getFields();
        for (Field f : fields) {
            // Each rollback failure is logged and swallowed, so the remaining fields are still
            // rolled back.
            try {
                ((Property.Transactional) f.getPropertyDataSource()).rollback();
            } catch (Exception e) {
                Log.L.error("error", e);
            }
        }
    }
}
