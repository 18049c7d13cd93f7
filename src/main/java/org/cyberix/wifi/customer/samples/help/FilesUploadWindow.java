/*
 * Shows attached files as a two-column grid, with the file name on the left and a remove button on
 * the right. Each attachment is mapped to its grid row, so a button's click handler can find its
 * own row and delete that attachment. Adding an attachment is skipped when its file name is
 * already listed. The owning form reads the live map through getInfos to count and clear
 * attachments.
 */
package org.cyberix.wifi.customer.samples.help;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.softwlc.notification.EmailAttachment;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MGridLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class FilesUploadWindow extends VerticalLayout {
    public static final String ID = "upload-files";
    private final MGridLayout container;
    /**
     * Maps each listed attachment to the label and button of its row. The click handlers, update
     * and delete all reach rows through this map.
     */
    private Map<EmailAttachment, GridRow> infos = new HashMap<>();

    FilesUploadWindow(EmailAttachment atLeastOneReport) {
        setId(ID);

        // Two columns, name then button; the grid grows by a row each time a pair is appended. The
        // 0.9 expand ratio gives the name column nearly all of the 350px.
        container = (MGridLayout) new MGridLayout(2, 1).withWidth("350px").withSpacing(false).withMargin(false);
        container.setColumnExpandRatio(0, 0.9f);

        addComponent(
            new MVerticalLayout().withDefaultComponentAlignment(Alignment.MIDDLE_CENTER).withSpacing(false).withMargin(false)
                .with(container)
                .alignAll(Alignment.TOP_LEFT)
        );

        setSpacing(false);
        setMargin(false);

        // The constructor requires a first attachment, so a window is never created without a row.
        addItem(atLeastOneReport);
    }

    /**
     * @param info Item info
     */
    public void addItem(EmailAttachment info) {
        // Duplicates are detected by file name only, so a second file with the same name adds no
        // row.
        final boolean isExist = alreadyExists(info);
        if (!isExist) {

            final MLabel label = new MLabel(info.getFileName());

            final Button downloadButton = new Button();
            downloadButton.setIcon(FontAwesome.CLOSE);
            downloadButton.setStyleName("upload-dialog-button");
            // The intersection cast makes the lambda Serializable, as Vaadin listeners must be.
            // The handler looks up the entry whose button is this exact instance instead of
            // capturing info, so after update() moves the row to a new key, a click deletes the
            // current key. Null rows are skipped.
            downloadButton.addClickListener((Button.ClickListener & Serializable)
                click -> infos.entrySet().stream()
                    .filter(e -> e.getValue() != null && e.getValue().dynamicWidget == click.getButton())
                    .findFirst()
                    .ifPresent(e -> delete(e.getKey())));

            addItem(downloadButton, label);

            // The map entry is made after the components are placed, so getInfos().size() counts
            // only rows that are visible.
            infos.put(info, new GridRow(label, downloadButton));
        }
    }

    /**
     * Item update
     */
    public void update(EmailAttachment updated, EmailAttachment old) {
        // Moves the row from old to updated without touching the label text, so the button now
        // deletes the new key.
        GridRow tmp = infos.get(old);
        infos.put(updated, tmp);
        infos.remove(old);
    }

    /**
     * @param deleted Delete item
     */
    public void delete(EmailAttachment deleted) {
        // Precondition: deleted must be a key in the map, or tmp is null and removing its
        // components fails.
        GridRow tmp = infos.get(deleted);
        infos.remove(deleted);
        container.removeComponent(tmp.dynamicWidget);
        container.removeComponent(tmp.label);
    }

    /**
     * Build grid layout row.
     *
     * @param downloadButton Button
     */
    public void addItem(Component downloadButton, MLabel mLabel) {
        // The label is added before the button so the pair fills column 0 then column 1 of the
        // same row.
        container
            .add(mLabel)
            .add(downloadButton);

        container.setComponentAlignment(mLabel, Alignment.MIDDLE_LEFT);
        container.setComponentAlignment(downloadButton, Alignment.MIDDLE_RIGHT);
    }

    @SuppressWarnings("SimplifyStreamApiCallChains")
    private boolean alreadyExists(EmailAttachment info) {
        // Compares by getFileName(), so every listed attachment must have a non-null name.
        return infos.keySet().stream().anyMatch(i -> i.getFileName().equals(info.getFileName()));
    }

    /**
     * Keeps both components of a row together so delete can remove the pair from the grid.
     */
    private class GridRow {
        private Label label;
        private Component dynamicWidget;

        GridRow(Label label, Component dynamicWidget) {
            this.label = label;
            this.dynamicWidget = dynamicWidget;
        }
    }

    /**
     * Returns the map itself, not a copy; callers that change it change what delete and the
     * handlers see.
     */
    public Map<EmailAttachment, GridRow> getInfos() {
        return this.infos;
    }
}
