/*
 * Custom field whose value is one AggregatedSmsStatus, or null for all statuses, shown as a link
 * button whose caption names the current choice. Clicking the button opens a modal dialog that
 * lists every group plus a show-all entry. Picking one closes the dialog and passes the choice
 * back through setValue, which refreshes the caption. The button is built lazily in initContent,
 * so caption updates made before then are skipped.
 */
package org.cyberix.wifi.customer.samples.smsstats.outgoinglist;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.ui.CustomField;

import java.io.Serializable;
import java.util.function.Consumer;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.samples.inherit.SimpleDialogComponent;

/**
 *
 * Control shows field, containing selected {@link AggregatedSmsStatus} for filtering SMS status, and clickable area,
 * which will open dialog with selection list.
 */
public class SmsStatusFilterField extends CustomField<AggregatedSmsStatus> {

    private Button selectorButton;

    @Override
    protected Component initContent() {
        selectorButton = LightUITools.createLinkButton();
        selectorButton.setIcon(FontAwesome.EXCHANGE);

        selectorButton.addClickListener((Button.ClickListener & Serializable) (clickEvent) -> {
            // The callback goes through this field's setValue, so a pick fires value change
            // listeners and updates the caption.
            SmsStatusSelectDialog dialog = new SmsStatusSelectDialog((value) -> setValue(value));

            dialog.setSizeUndefined();
            dialog.center();
            UI.getCurrent().addWindow(dialog);
        });

        // Sets the first caption, since values set before the button existed were not shown.
        updatePresentation();

        return selectorButton;
    }

    private void updatePresentation() {
        if (selectorButton == null) {
            return;
        }

        AggregatedSmsStatus value = getValue();

        // Null shows the none-selected text in angle brackets. A group shows the status label, a
        // colon and the group's own label.
        if (value == null) {
            selectorButton.setCaption("<" + Msg.getMessage("smsstats.filter.smsstatus.noneSelected") + ">");
        } else {
            selectorButton.setCaption(
                    Msg.getMessage("smsstats.filter.smsstatus.status") + " : " + Msg.getMessage(value.getDescriptionMsgKey())
            );
        }
    }

    @Override
    public void setValue(AggregatedSmsStatus newFieldValue) throws Property.ReadOnlyException, Converter.ConversionException {
        // Overridden so that every value change also refreshes the caption. updatePresentation
        // does nothing until initContent has built selectorButton.
        super.setValue(newFieldValue);
        updatePresentation();
    }

    @Override
    public Class<? extends AggregatedSmsStatus> getType() {
        return AggregatedSmsStatus.class;
    }

    private class SmsStatusSelectDialog extends SimpleDialogComponent {

        /**
         * Buttons follow enum declaration order (failed, sent, confirmed), with show all last.
         * Each one closes the dialog before handing its choice to the listener.
         */
        SmsStatusSelectDialog(Consumer<AggregatedSmsStatus> selectListener) {
            VerticalLayout vl = new VerticalLayout();

            for (AggregatedSmsStatus status : AggregatedSmsStatus.values()) {
                Component cmp = LightUITools.createLinkButton(Msg.getMessage(status.getDescriptionMsgKey()));
                vl.addComponent(cmp);

                cmp.addListener((Component.Listener & Serializable) (event) -> {
                    close();
                    selectListener.accept(status);
                });

                vl.setComponentAlignment(cmp, Alignment.MIDDLE_CENTER);
            }

            {
                Component cmp = LightUITools.createLinkButton(Msg.getMessage("smsstats.filter.smsstatus.dialog.showAll"));
                vl.addComponent(cmp);

                cmp.addListener((Component.Listener & Serializable) (event) -> {
                    close();
                    // Null is the show-all choice, which the panel turns into no status filter.
                    selectListener.accept(null);
                });

                vl.setComponentAlignment(cmp, Alignment.MIDDLE_CENTER);
            }

            vl.setMargin(true);

            this.setResizable(false);
            this.setDraggable(false);
            this.setResizeLazy(false);
            // The dialog is modal and cannot be closed, resized or dragged, so it is left only by
            // picking an entry.
            this.setClosable(false);

            this.setModal(true);
            this.getState().footerVisibility = false;

            this.setContent(vl);
        }
    }
}
