/*
 * Provides an editing panel for a single-column list of entries. It holds add, delete and import
 * controls, the grid's search field, a hint label and the grid itself. An imported text file is
 * written into an in-memory buffer that is reset at each upload start. After a successful upload
 * the user chooses to append or replace. Each non-blank line is then formatted and checked by the
 * grid, trimmed to the size limit, deduplicated and added. Every add, delete and import finishes
 * by recomputing which buttons are enabled.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import com.google.common.base.Charsets;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Upload;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.export.ui.scheduler.EmailFilterGrid;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.confirmationdlg.ConfirmDialog;

public class FilterEditPanel extends VerticalLayout implements Button.ClickListener, Upload.Receiver, Upload.StartedListener, Upload.FailedListener {

    /**
     * Upper bound on grid rows, used for both the add button and the import trimming.
     */
    private final static int MAX_MAC_LIST_SIZE = 5000;

    /**
     * Initial buffer capacity; reset() also shrinks the buffer back to this size.
     */
    private final static int BUFFER_SIZE = 256;

    private Button addButton;
    private Button deleteButton;
    private Upload upload;
    private ByteArrayOutputStream baos;

    private IFilterGrid grid;
    private String id;

    private final Label doubleclickLabel = new Label(Msg.getMessage("view.helper.doubleclick.title"));


    public FilterEditPanel(String id, IFilterGrid grid) {
        this.id = id;



        ButtonsLayout buttons = new ButtonsLayout();
        buttons.addComponent(LightUITools.createDivider(1));
        // This is an exact class match, so subclasses of EmailFilterGrid get the default captions.
        boolean isEmailGrid = grid.getClass().equals(EmailFilterGrid.class);
        if (isEmailGrid){
            this.addButton = LightUITools.createButton(Msg.getMessage("scheduler.button.add"));
            addButton.setDescription(Msg.getMessage("scheduler.button.add"));
        } else {
            this.addButton = LightUITools.createButton(Msg.getMessage("view.client.button.add"));
            addButton.setDescription(Msg.getMessage("view.client.button.add"));
        }
        this.addButton.setIcon(FontAwesome.PLUS_CIRCLE);
        this.addButton.setId(DomId.BUTTON_ADD.getId());
        this.addButton.addClickListener(this);
        buttons.addComponent(this.addButton);
        buttons.addComponent(LightUITools.createDivider(1));
        if (isEmailGrid) {
            this.deleteButton = LightUITools.createButton(Msg.getMessage("scheduler.button.delete"));
            deleteButton.setDescription(Msg.getMessage("scheduler.button.delete"));
        } else {
            this.deleteButton = LightUITools.createButton(Msg.getMessage("view.users.button.delete"));
            deleteButton.setDescription(Msg.getMessage("view.users.button.delete"));
        }

        this.deleteButton.setIcon(FontAwesome.MINUS_CIRCLE);
        this.deleteButton.setId(DomId.BUTTON_DELETE.getId());
        this.deleteButton.addClickListener(this);
        buttons.addComponent(this.deleteButton);
        buttons.addComponent(LightUITools.createDivider(1));


        // import button
        this.upload = new Upload(null, this);
        // The caption must be read as HTML so the icon markup and the non-breaking-space entity
        // render.
        upload.setButtonCaptionAsHtml(true);
        this.upload.setButtonCaption(VaadinIcons.UPLOAD.getHtml() + "&#160;"
                + Msg.getMessage("view.accesslist.import.short.label"));
        this.upload.setDescription(Msg.getMessage("view.accesslist.import.descr"));
        this.upload.addStartedListener(this);
        // A successful upload does not import directly; the user is first asked whether to append
        // to or replace the current rows.
        this.upload.addSucceededListener((Upload.SucceededListener & Serializable) succeededEvent -> {
            confirmOverwrite(succeededEvent.getFilename());
        });

        this.upload.addFailedListener(this);
        buttons.addComponent(this.upload);

        // Single buffer reused by every upload. When it has grown past BUFFER_SIZE, reset() swaps
        // in a fresh 256-byte array, so memory from a large earlier upload is not kept.
        baos = new ByteArrayOutputStream(BUFFER_SIZE) {
            @Override
            public synchronized void reset() {
                super.reset();
                if (this.buf.length > BUFFER_SIZE) {
                    this.buf = new byte[BUFFER_SIZE];
                }
            }
        };

        this.addComponent(buttons);
        this.addComponent(grid.getFilter());
        this.addComponent(this.doubleclickLabel);

        this.grid = grid;

        this.addComponent(this.grid);


    }

    public Button getAddButton() {
        return this.addButton;
    }

    public Button getDeleteButton() {
        return this.deleteButton;
    }

    public Upload getUpload() {
        return this.upload;
    }

    public Label getDoubleclickLabel() {
        return this.doubleclickLabel;
    }

    private void confirmOverwrite(String filename) {
        final ConfirmDialog confirmDialog = new ConfirmDialog();

        String message = Msg.getMessage("view.accesslist.import.dialog.message",filename);
        String addBtnTitle = Msg.getMessage("view.accesslist.import.dialog.addButton");
        String cancelBtnTitle = Msg.getMessage("view.accesslist.import.dialog.cancelButton");
        String replaceBtnTitle = Msg.getMessage("view.accesslist.import.dialog.replaceButton");

        // Button titles are passed in the order add, cancel, replace.
        ConfirmDialog.show(getUI(), "Overwrite?", message, addBtnTitle, cancelBtnTitle, replaceBtnTitle, new ConfirmDialog.Listener() {
            @Override
            public void onClose(final ConfirmDialog dialog) {
                // Confirmed appends, neither confirmed nor canceled replaces, and canceled imports
                // nothing.
                if (dialog.isConfirmed()) {
                    uploadSucceeded();
                } else if(!dialog.isCanceled()){
                    replaceUpload();
                }
            }
        });
    }

    /**
     * Stream.distinct keeps the first occurrence in the original order. For example, [a, b, a]
     * becomes [a, b]. Rows already in the grid are not compared.
     */
    public List<String> givenList(List<String> list) {
        return list.stream().distinct().collect(Collectors.toList());
    }


    public IFilterGrid getGrid() {
        return grid;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Resets the overall error indicator and the error indicator of the buttons.
     * Does not reset cell specific error indicators.
     */
    public void resetErrors() {
        // Errors set on the grid itself are ignored by IFilterGrid.setComponentError, so only the
        // buttons are reset here.
        this.deleteButton.setComponentError(null);
        this.addButton.setComponentError(null);
    }

    @Override
    public OutputStream receiveUpload(String filename, String mimeType) {
        // Every upload, whatever its name or MIME type, is written into the shared buffer.
        return baos;
    }

    @Override
    public void uploadStarted(Upload.StartedEvent event) {
        // Clears the previous upload's bytes so the contents of two files never mix.
        baos.reset();
    }

    public void replaceUpload(){
        // Removes all rows, including ones hidden by the search filter, before importing the
        // buffered file.
        grid.getContainerDataSource().removeAllItems();
        uploadSucceeded();
    }

    public void uploadSucceeded() {

        List<String> urls = new ArrayList<>();

        try {
            // Decodes the whole buffer as UTF-8 and then reads it line by line.
            final String fileContent = baos.toString(Charsets.UTF_8.name());
            BufferedReader bb = new BufferedReader(new StringReader(fileContent));

            int lineNum = 0;
            String line;

            while ((line = bb.readLine()) != null) {
                //for specified UTF-8 there is a letter \ufeff, remove it
                line = line.replace("\ufeff", "").trim();
                if (!StringTools.isEmpty(line)) {
                    String surl = grid.formatOne(line);
                    // checkOne returns null for a valid entry. On the first invalid line an error
                    // is shown and the import stops with nothing added.
                    String errMsg = grid.checkOne(surl);
                    if (errMsg != null) {
                        GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.error.incorrecturl", line, lineNum, errMsg));
                        return;
                    }
                    urls.add(surl);
                }
                // Counts every line, blank ones included, starting from 0. This count is the
                // number shown in the error message.
                lineNum++;
            }

            // Keeps only as many entries as the free room allows. With 4990 rows and 25 parsed
            // entries, 15 are reported as overflow and the first 10 are kept. Duplicates are
            // removed after this trim, so they still use up room.
            if (urls.size() > (MAX_MAC_LIST_SIZE - grid.size())) {
                Integer overflowCount = (urls.size() - (MAX_MAC_LIST_SIZE - grid.size()));
                urls = urls.subList(0, MAX_MAC_LIST_SIZE - grid.size());
                GuiTools.showNotification(Msg.getMessage("view.accesslist.import.overflow.notification", overflowCount, MAX_MAC_LIST_SIZE));
            }

            List<String> resultList = givenList(urls);
            Container.Indexed container = grid.getContainerDataSource();
            // Removes the last row when its string form is empty, so the imported entries don't
            // leave a blank row behind.
            Object lastItemId = container.lastItemId();
            if (lastItemId != null){
                if (container.getItem(lastItemId).toString().isEmpty()){
                    grid.getContainerDataSource().removeItem(lastItemId);
                }
             }
            grid.addNewItems(resultList);
            // The row count changed, so the add and delete buttons are updated.
            updateAddDelBtnsState();


        } catch (IOException e) {
            Log.FILE.error(Msg.getMessage("view.accesslist.import.failed", e.getMessage()), e);
            GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.failed", e.getMessage()));
        } catch (CyberixException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void uploadFailed(Upload.FailedEvent event) {
        Log.FILE.error(Msg.getMessage("view.accesslist.import.failed", event.getReason().getMessage()), event.getReason());
        GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.failed", event.getReason().getMessage()));
    }

    @Override
    public void buttonClick(final Button.ClickEvent event) {
        Object source = event.getSource();
        if (source == this.addButton) {
            // Adds only while the row count is at most the limit. addNewItem itself adds nothing
            // when the last row is empty.
            if (grid.size() <= MAX_MAC_LIST_SIZE) {
                grid.addNewItem();
            }
            updateAddDelBtnsState();
        } else if (source == this.deleteButton) {
            // Clears the search field and all container filters before deleting.
            grid.clearFilter();
            if (!grid.getSelectedRows().isEmpty()) {
                // Iterates over a copy, because deselecting and removing rows changes the grid's
                // selection collection.
                new ArrayList<>(grid.getSelectedRows()).forEach(row -> {
                    grid.deselect(row);
                    grid.getContainerDataSource().removeItem(row);
                });
            }
            updateAddDelBtnsState();
        }
    }

    /**
     * With no rows, only add is enabled. At or above MAX_MAC_LIST_SIZE, only delete is enabled.
     * Otherwise both are enabled.
     */
    public void updateAddDelBtnsState() {
        if ((float) grid.size() < 1) {
            addButton.setEnabled(true);
            deleteButton.setEnabled(false);
        } else {
            if ((float) grid.size() >= MAX_MAC_LIST_SIZE) {
                addButton.setEnabled(false);
                deleteButton.setEnabled(true);
            } else {
                addButton.setEnabled(true);
                deleteButton.setEnabled(true);
            }

        }
    }

    /**
     * Puts the panel into read-only mode by turning off selection, the row editor, the hint label
     * and all three controls.
     */
    public void disableEditing(){
        getGrid().setSelectionMode(Grid.SelectionMode.NONE);
        getGrid().setEditorEnabled(false);
        getDoubleclickLabel().setVisible(false);
        getAddButton().setEnabled(false);
        getDeleteButton().setEnabled(false);
        getUpload().setEnabled(false);
    }
}
