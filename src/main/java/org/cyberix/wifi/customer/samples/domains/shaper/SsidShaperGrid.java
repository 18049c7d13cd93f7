/*
 * Multi-select, editable grid of SSID shaper rows whose columns are built from ShaperField, with
 * or without the merged columns. saveEditor runs the up and down peak/average checks from
 * ShaperTools before the normal save, and a failure raises CommitException instead of writing. The
 * editor error handler turns the invalid fields of that exception into highlighted columns and a
 * message; other errors go to the default error handler.
 */
package org.cyberix.wifi.customer.samples.domains.shaper;

import com.vaadin.server.ClientConnector;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.fieldgroup.FieldGroup;
import com.vaadin.v7.ui.Field;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.Renderer;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.ExportTools;

public class SsidShaperGrid extends Grid {

    public SsidShaperGrid(boolean merged) {

        setId(ExportTools.FileId.ssid_shapers.name());
        setCaption(SystemLangLabel.AddSsidShaperT.getName());
        setSizeFull();
        setColumnReorderingAllowed(false);
        setEditorEnabled(true);
        setSelectionMode(SelectionMode.MULTI);
        setEditorCancelCaption(SystemLangLabel.Cancel.getName());
        setEditorSaveCaption(SystemLangLabel.Save.getName());

        // Each column's property id is the enum name(). If reflective creation of a renderer or
        // editor field fails, the error is logged and the loop goes on to the next field.
        for (ShaperField field : ShaperField.getValues(merged)) {
            try {
                addColumn(field.name(), field.getClasse())
                        .setRenderer((Renderer) field.getRenderer().newInstance())
                        .setHeaderCaption(field.getName())
                        .setExpandRatio(field.getRatio())
                        .setEditable(field.isEditable())
                        .setEditorField((Field) field.getField().newInstance());
            } catch (InstantiationException | IllegalAccessException ie) {
                Log.L.error("Error on create SSID shaper grid", ie);
            }
        }

        // The intersection cast makes the lambda Serializable, so it can be stored with the
        // component.
        setEditorErrorHandler((EditorErrorHandler & Serializable) event -> {
            Map<Field<?>, Validator.InvalidValueException> invalidFields = event.getCause()
                    .getInvalidFields();
            if (!invalidFields.isEmpty()) {
                Object firstErrorPropertyId = null;
                Field<?> firstErrorField = null;

                // Mark all invalid fields as errors
                FieldGroup fieldGroup = event.getCause().getFieldGroup();
                // Columns are walked in grid order, so the first invalid column in that order
                // supplies the message. Every invalid column is still marked.
                for (Column column1 : (List<Column>) getColumns()) {
                    Object propertyId = column1.getPropertyId();
                    Field<?> field1 = fieldGroup.getField(propertyId);
                    if (invalidFields.containsKey(field1)) {
                        event.addErrorColumn(column1);

                        // Remember the first invalid field for the error message
                        if (firstErrorPropertyId == null) {
                            firstErrorPropertyId = propertyId;
                            firstErrorField = field1;
                        }
                    }
                }
                // With the checks in saveEditor this is the peak field's message, because
                // commitShaperPair records errors only against the peak field.
                String message = invalidFields.get(firstErrorField)
                        .getLocalizedMessage();
                event.setUserErrorMessage(message);
            } else {
                // Let's use the default handler for non-validation errors
                com.vaadin.server.ErrorEvent.findErrorHandler(this).error(
                        new ClientConnector.ConnectorErrorEvent(this, event.getCause()));
            }
        });

    }

    /**
     * The up pair is checked before the down pair. If up fails, down is never checked and only the
     * up error is shown. With no editor field group both checks are skipped and the normal save
     * runs directly.
     */
    @Override
    public void saveEditor() throws FieldGroup.CommitException {
        FieldGroup fieldGroup = getEditorFieldGroup();
        if (fieldGroup != null) {
            ShaperTools.commitShaperPair(ShaperField.peakUp.getName(), ShaperField.peakUp.name(), ShaperField.averageUp.getName(), ShaperField.averageUp.name(), fieldGroup);
            ShaperTools.commitShaperPair(ShaperField.peakDown.getName(), ShaperField.peakDown.name(), ShaperField.averageDown.getName(), ShaperField.averageDown.name(), fieldGroup);
        }
        super.saveEditor();
    }
}
