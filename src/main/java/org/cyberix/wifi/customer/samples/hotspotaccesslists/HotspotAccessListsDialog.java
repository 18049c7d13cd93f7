/*
 * Lets a user create or edit a hotspot access list: a name, a service domain, a black or white
 * list type, and a grid of MAC entries that can be typed in row by row or imported from an
 * uploaded text file. setObject loads an item, or blanks the form for a new one, and records
 * isNewItem and oldDomain. validate and onClose later rely on those two fields. On OK, onClose
 * runs validate, builds the list with getObject and sends it to HotspotAccessListsDataService to
 * be created or edited. The three upload callbacks share one size-capped buffer: receiveUpload
 * hands it out, uploadStarted empties it and uploadSucceeded parses it into grid rows.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.UserError;
import com.vaadin.ui.Button;
import com.vaadin.ui.themes.ValoTheme;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.Upload;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.codec.Charsets;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.validation.CyberixValidation;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.accesslist.AccessListField;
import org.cyberix.wifi.customer.samples.b2bradiususers.controller.BlockHotspotUsersController;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;

/**
 * The dialog is its own listener for closing, the add and delete button clicks, and every upload
 * stage, so each handler tells its cases apart by event source or callback.
 */
public class HotspotAccessListsDialog extends LockingDialog<HotspotAccessList> implements SimpleDialog.Listener, Button.ClickListener, Upload.Receiver, Upload.StartedListener, Upload.FailedListener, Upload.SucceededListener {
    private Runnable onSave;//функция, исполняющаяся при сохранении
    private TextField nameField;//Поле имени
    private DomainWidget domainField; //Поле домена
    private ComboBox typeListField; //Поле типа списка
    private Button addUrlButton;//Кнопка добавления
    private Button deleteUrlButton;//Кнопка удаления
    /**
     * Holds the MAC rows; validate checks them and getObject copies them into the saved list.
     */
    private ListGrid listGrid;
    /**
     * Receives the non-empty result message that the data service returns after a create or an
     * edit.
     */
    private BlockHotspotUsersController.OperationFinishedListener finishedListener;
    /**
     * Upload size limit in bytes, 100000, compared with the content length declared in
     * uploadStarted and with the bytes written to the buffer.
     */
    private static final long MAX_FILE_SIZE = 100000L;
    /**
     * Starting capacity of baos, and the size its buffer shrinks back to on reset, so the memory
     * used by one large import is not kept for later uploads.
     */
    private static final int BUFFER_SIZE = 256;
    private Upload upload;
    /**
     * One buffer reused by every upload; it is only valid between uploadStarted, which resets it,
     * and uploadSucceeded, which reads it.
     */
    private ByteArrayOutputStream baos;
    /**
     * Set by setObject to true only when it is given null; validate uses it to decide which name
     * clash counts as an error.
     */
    private boolean isNewItem;
    /**
     * Domain of the item being edited, or null for a new one; it is passed to the edit call so the
     * stored list can be found under its old domain.
     */
    private String oldDomain;

    /**
     * Конструктор диалога
     * @param dialogTitle - заголовок
     * @param finishedListener
     */
    public HotspotAccessListsDialog(String dialogTitle, BlockHotspotUsersController.OperationFinishedListener finishedListener) {
        super(dialogTitle, new VerticalLayout(), TabManId.accessList);
        this.finishedListener = finishedListener;
        //Устанавливаем размеры
        setHeight(595, Sizeable.Unit.PIXELS);
        //Поле название списка
        nameField = GuiTools.createSimpleTextItem(Msg.getMessage(AccessListField.fname.getLabelKey()), "", 255);
        nameField.setId(AccessListField.fname.getName());
        nameField.setRequired(true);
        getDialogContent().addComponent(nameField);
        new Hint().length(0, 255).restricted("=@+#$%^&*|'").addTo(nameField);
        domainField = new DomainWidget(true,false,false, DomainType.service);
        domainField.setId(AccessListField.domain.getName());
        domainField.setCaption(Msg.getMessage(AccessListField.domain.getLabelKey()));
        domainField.setRequired(true);
        getDialogContent().addComponent(domainField);
        //Поле типа списка
        List<FilterListType> typeList = Stream.of(FilterListType.values())
                .collect(Collectors.toList());
        typeListField = GuiTools.createComboBoxItem(Msg.getMessage(AccessListField.type.getLabelKey()), AccessListField.type.getName());
        // Empty selection and typed entries are refused and the first type is preselected, so
        // getObject can cast the value and call name() without meeting null.
        typeListField.setNullSelectionAllowed(false);
        typeListField.setNewItemsAllowed(false);
        typeListField.setTextInputAllowed(false);
        typeListField.addItems(typeList);
        typeListField.select(typeListField.getItemIds().iterator().next());
        getDialogContent().addComponent(typeListField);

        //Кнопки добавить/удалить узел
        ButtonsLayout buttons = new ButtonsLayout();

        addUrlButton = new Button();
        addUrlButton.setDescription(Msg.getMessage("view.hotspotaccesslist.dialog.create.button.descr"));
        addUrlButton.addStyleName(ValoTheme.BUTTON_PRIMARY);
        addUrlButton.setIcon(FontAwesome.PLUS_CIRCLE);
        addUrlButton.setId(DomId.BUTTON_ADD.getId());
        addUrlButton.addClickListener(this);
        buttons.addComponent(addUrlButton);

        deleteUrlButton = new Button();
        deleteUrlButton.setDescription(Msg.getMessage("view.hotspotaccesslist.dialog.delete.button.descr"));
        deleteUrlButton.addStyleName(ValoTheme.BUTTON_PRIMARY);
        deleteUrlButton.setIcon(FontAwesome.MINUS_CIRCLE);
        deleteUrlButton.setId(DomId.BUTTON_DELETE.getId());
        deleteUrlButton.addClickListener(this);
        buttons.addComponent(deleteUrlButton);



        // The dialog itself is the receiver; immediate mode starts sending as soon as a file is
        // picked.
        upload = new Upload(null, this);
        upload.setImmediate(true);
        upload.setButtonCaption(Msg.getMessage("view.accesslist.import.label"));
        upload.setDescription(Msg.getMessage("view.accesslist.import.descr"));
        upload.addStartedListener(this);
        upload.addSucceededListener(this);
        upload.addFailedListener(this);
        buttons.addComponent(upload);
        // The overrides enforce MAX_FILE_SIZE on the bytes actually written, because the length
        // declared at start may be unknown or wrong. Going over throws IllegalStateException with
        // the localized message.
        baos = new ByteArrayOutputStream(BUFFER_SIZE) {
            @Override
            public synchronized void reset() {
                super.reset();
                // After a large import the grown array is swapped for a fresh BUFFER_SIZE one;
                // smaller arrays are kept.
                if (buf.length > BUFFER_SIZE) {
                    buf = new byte[BUFFER_SIZE];
                }
            }

            @Override
            public synchronized void write(int b) {
                // With 100000 bytes already stored, the next single byte throws, so the buffer
                // never holds more than MAX_FILE_SIZE bytes.
                if (count >= MAX_FILE_SIZE) {
                    throw new IllegalStateException(Msg.getMessage("view.accesslist.import.error.bigfile"));
                }
                super.write(b);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                // The long cast keeps count plus len from overflowing int. Each chunk is all or
                // nothing: with count 99990 and len 20 the sum is 100010, so the call throws and
                // none of the chunk is written.
                if (count + (long) len > MAX_FILE_SIZE) {
                    throw new IllegalStateException(Msg.getMessage("view.accesslist.import.error.bigfile"));
                }
                super.write(b, off, len);
            }
        };
        getDialogContent().addComponent(buttons);
        getDialogContent().addComponent(new Label(Msg.getMessage("view.hotspot.access.list.mac.format.hint")));
        listGrid = new ListGrid();
        listGrid.setWidth(490, Sizeable.Unit.PIXELS);
        listGrid.setHeight(250, Sizeable.Unit.PIXELS);
        getDialogContent().addComponent(listGrid);
        // Registers onClose as the handler for the OK and Cancel buttons.
        setListener(this);
    }

    /**
     * Функция вызова общей проверки и проверки полей
     * @return - возвращает true, если проверки пройдены, иначе false
     */
    @Override
    public boolean validate() {
        clearComponentErrors();
        // Empty rows are skipped, so the row editor, whose empty field is not valid, is closed first.
        listGrid.cancelEditor();
        boolean valid = super.validate();
        if (StringTools.isEmpty((String) nameField.getValue())) {//если нет значения
            String str = Msg.getMessage("view.accesslist.error.empty");
            nameField.setComponentError(new UserError(str));
            valid = false;
        }
        if (CyberixValidation.isContainCSVRestrictedChars((String) nameField.getValue())) {
            nameField.setComponentError(new UserError(Msg.getMessage("common.restricted.chars")));
            valid = false;
        }
        if (StringTools.isEmpty(domainField.getStringValue())) {//если нет значения
            String str = Msg.getMessage("view.accesslist.error.empty");
            domainField.setComponentError(new UserError(str));
            valid = false;
        }
        // A non-null result marks an invalid row. It is only reported when the field checks
        // passed, so at most one notification shows and it is not buried under field errors.
        Object id = listGrid.checkAll();
        if (id != null && valid) {
            listGrid.selectError();
            GuiTools.showErrorNotification(listGrid.getLastErrMsg());
            valid = false;
        }
        int total = listGrid.getUsers().size();
        if (valid) {
            // An empty list is reported only when everything else passed.
            if (total == 0) {
                GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.error.emptylist"));
                valid = false;
            }
        }
        // The uniqueness lookup runs only while the name has no error, which avoids a service
        // query with an empty or badly formed name.
        if (nameField.getComponentError()==null) {//если не стоит ошибка
            String name = (String) nameField.getValue();
            String domain = domainField.getStringValue();
            //проверим доступность имени в базе
            boolean listIsExist = HotspotAccessListsDataService.getInstance().checkFilterExisting(name, domain);
            // When editing, the name field is locked, so a match under the unchanged domain is the
            // list itself. A clash is counted only when the domain changed. Example: moving
            // "guests" from domain A to domain B fails if "guests" already exists in B.
            if (!isNewItem && listIsExist) { //если значение в базе и оно отлично от того, что редактируется
                if (!domain.equals(oldDomain)) {
                    String str = Msg.getMessage("view.hotspot.access.list.exist.error", name, domain);
                    domainField.setComponentError(new UserError(str));
                    valid = false;
                }
            }
            // When creating, any existing list with the same name and domain is a clash, and both
            // fields are marked.
            if (isNewItem && listIsExist) { //если создаем и имя занято
                String str = Msg.getMessage("view.hotspot.access.list.exist.error", name, domain);
                nameField.setComponentError(new UserError(str));
                domainField.setComponentError(new UserError(str));
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Заполнение объекта
     * @return - заполненный объект
     */
    @Override
    public HotspotAccessList getObject() {
        // Starts from the object held by the base dialog when there is one; otherwise a new list
        // is made. In both cases the name, domain, type and entries are then overwritten.
        HotspotAccessList result = super.getObject();
        if (result == null) {
            //если не была установлен
            result = new HotspotAccessList();
        }
        //Установка в него текущих значений полей
        result.setName((String) nameField.getValue());
        result.setDomain(domainField.getStringValue());
        result.setListType(((FilterListType)typeListField.getValue()).name());
        ArrayList<String> nbiStringList = new ArrayList<>();
        // The grid rows are copied into a new list, so later grid edits do not change the returned
        // object.
        nbiStringList.addAll(listGrid.getUsers());
        result.setList(nbiStringList);
        return result;
    }

    /**
     * Переопределение функции показа
     */
    @Override
    public void show() {
        clearComponentErrors();
        super.show();
    }

    /**
     * Сброс ошибок
     */
    private void clearComponentErrors() {
        nameField.setComponentError(null);
        domainField.setComponentError(null);
        typeListField.setComponentError(null);
        deleteUrlButton.setComponentError(null);
        addUrlButton.setComponentError(null);

        listGrid.setComponentError(null);
        getOkButton().setComponentError(null);
        getCancelButton().setComponentError(null);
    }

    /**
     * Действия на закрытие диалога
     * @param responseType - определяет какую из кнопок нажал пользователь (отмена или ок)
     * @return - возвращает false, если проверка полей не пройдена, иначе true
     */
    @Override
    public boolean onClose(SimpleDialog.ResponseType responseType) {
        // Cancel and any other response return true and close the dialog without saving.
        if (responseType == SimpleDialog.ResponseType.OK) {
            //если нажали ок
            if (!validate()) {
                listGrid.selectError();
                // Returning false keeps the dialog open so the user can correct the errors.
                return false;
            }
            //проверка
            HotspotAccessList hotspotAccessList = getObject();
            HotspotAccessListsDataService dataService;
            try {
                dataService = HotspotAccessListsDataService.getInstance();
                // setObject enables the name field only for a new item, so this branch is the same
                // test as isNewItem.
                if (nameField.isEnabled()) {
                    //запрос на создание фильтра в нби
                    String notif = dataService.createHotspotAccessList(hotspotAccessList);
                    if (!notif.isEmpty()) {
                        finishedListener.operationFinished(notif);
                    }
                } else {
                    //запрос на редактирование фильтра в нби
                    String notif = dataService.editHotspotAccessList(hotspotAccessList, oldDomain);
                    if (!notif.isEmpty()) {
                        finishedListener.operationFinished(notif);
                    }
                }

            } catch (CyberixException e) {
                Log.L.error(e);
                GuiTools.showErrorNotification(e.getMessage());
                // After a service failure the dialog stays open with its input intact, and onSave
                // is not run.
                return false;
            }
            if (onSave != null) {
                onSave.run();
            }
        }
        return true;
    }

    @Override
    public void buttonClick(Button.ClickEvent event) {
        Object source = event.getSource();
        if (source == addUrlButton) {
            listGrid.addNewItem();
            // A new row always leaves something to delete.
            deleteUrlButton.setEnabled(true);
        }
        else if (source == deleteUrlButton) {
            listGrid.removeSelectedItem();
            // Deleting the last row disables the button again.
            deleteUrlButton.setEnabled(listGrid.size()>0);
        }

    }

    @Override
    public void setObject(HotspotAccessList item) {
        clearRequiredFlds();
        // Grid rows and the grid filter are cleared before loading, so nothing from a previous
        // item remains.
        listGrid.getContainerDataSource().removeAllItems();
        listGrid.clearFilter();
        isNewItem = item==null;
        if (isNewItem) { //если новое правило
            setCaption(Msg.getMessage("view.hotspotaccesslist.create"));
            nameField.setValue("");
            typeListField.select(FilterListType.BLACK);//по дефолту блэк лист
            domainField.setValue(null);
            oldDomain = null;
        } else {
            setCaption(Msg.getMessage("view.hotspotaccesslist.edit"));
            nameField.setValue(item.getName());
            oldDomain = item.getDomain();
            if (StringTools.isEmpty(item.getDomain())) {
                domainField.setValue(null);
            } else {
                domainField.setValue(Collections.singleton(new Domain(item.getDomain())));
            }
            // The type is matched to WHITE ignoring case; any other value, including null, becomes
            // BLACK. Example: "white" gives WHITE, and "grey" gives BLACK.
            FilterListType type = FilterListType.WHITE.name().equalsIgnoreCase(item.getListType()) ? FilterListType.WHITE : FilterListType.BLACK;
            typeListField.select(type);
            if (item.getList() != null && !item.getList().isEmpty()) {
                List<Macs> macs = new ArrayList<>();
                item.getList().forEach(str -> {
                    macs.add(new Macs(str));
                });
                try {
                    // If filling the grid fails, the error is only logged and the dialog still
                    // opens, possibly with an incomplete list.
                    listGrid.fillGrid(macs);
                } catch (CyberixException e) {
                    Log.L.error(e);
                }
            }
        }
        // Locks the name when editing; validate and onClose both depend on this state.
        nameField.setEnabled(isNewItem);
        setStartControls();
        super.setObject(item);
    }

    private void clearRequiredFlds() {
        nameField.setComponentError(null);
        domainField.setComponentError(null);
    }

    /**
     * Стартовые параметры показа контролов
     */
    public void setStartControls() {
        deleteUrlButton.setEnabled(listGrid.size()>0);
    }


    @Override
    public OutputStream receiveUpload(String filename, String mimeType) {
        return baos;
    }

    @Override
    public void uploadStarted(Upload.StartedEvent event) {
        // A declared length over the limit stops the upload early. An unknown length passes this
        // check and is caught by the buffer's write limit instead.
        if (event.getContentLength() > MAX_FILE_SIZE) {
            GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.error.bigfile"));
            upload.interruptUpload();
        }
        // The reset runs in every case, so a new upload never sees bytes left from an earlier one.
        baos.reset();
    }


    @Override
    public void uploadSucceeded(Upload.SucceededEvent event) {
        int added = 0;
        List<Macs> macs = new ArrayList<>();
        try {
            // The file is decoded as UTF-8 and read line by line.
            String fileContent = baos.toString(Charsets.UTF_8.name());

            BufferedReader reader = new BufferedReader(new StringReader(fileContent));
            String line;
            int lineNum = 0;
            while ((line = reader.readLine()) != null) {
                // A byte-order mark character is removed and surrounding spaces trimmed, so files
                // saved with a BOM still parse; blank lines are skipped.
                line = line.replace("\ufeff", "").trim();
                if (!StringTools.isEmpty(line)) {
                    // Each line is normalized by formatOne before checkNbiMac runs, which returns
                    // an error message, or null when the entry is accepted.
                    String surl = listGrid.formatOne(line);
                        String errMsg;
                        errMsg = listGrid.checkNbiMac(surl);
                        if (errMsg != null) {
                            GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.error.incorrecturl", line, lineNum, errMsg));
                            // The first bad line ends the import and nothing from the file is
                            // added, because rows are only added after the loop. lineNum counts
                            // from 0 and includes blank lines: a blank line followed by a bad one
                            // reports 1.
                            return;
                        }
                    //проверки пройдены
                    macs.add(new Macs(surl));
                    added++;
                }
                ++lineNum;
            }
            // All accepted entries are added at once, and added reports how many non-blank lines
            // were taken.
            listGrid.addNewItems(macs);
            GuiTools.showNotification(Msg.getMessage("view.accesslist.import.stat.added", added));
        } catch (IOException e) {
            Log.FILE.error(Msg.getMessage("view.accesslist.import.failed", e.getMessage()), e);
            GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.failed", e.getMessage()));
        } catch(CyberixException e) {
            // A failure while formatting or adding rows is only logged; no notification is shown.
            Log.L.error(e);
        }
    }

    @Override
    public void uploadFailed(Upload.FailedEvent event) {
        // Both the log and the notification use the message of the exception that caused the
        // failure.
        Log.FILE.error(Msg.getMessage("view.accesslist.import.failed", event.getReason().getMessage()), event.getReason());
        GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.failed", event.getReason().getMessage()));
    }
}
