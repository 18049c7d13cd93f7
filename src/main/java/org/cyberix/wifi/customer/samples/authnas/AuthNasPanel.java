/*
 * Shows AuthNas records in a paged, sortable grid with reload, export, add, edit and delete
 * buttons, and edits one record at a time in a modal dialog. The AuthNasCrud instance receives
 * this panel and does the loading, saving and deleting. The four dialog text fields are created
 * once by createDialog, filled by editAuthNas, checked by validate and read by the dialog's close
 * listener, so createDialog must run before any edit. Button enabling is recomputed by applyRights
 * from the user's write right on this tab and the current grid selection.
 */
package org.cyberix.wifi.customer.samples.authnas;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.UserError;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.themes.ValoTheme;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.validation.CyberixValidation;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.OrderFilterParams;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.AttributeExtension;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.components.HtmlAttrCons;
import org.cyberix.wifi.customer.samples.components.HtmlInputAttr;
import org.cyberix.wifi.customer.samples.data.AuthNas;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;

/**
 * AuthNasPanel
 */
public class AuthNasPanel extends SimpleTableView<AuthNas> implements ITabbedView, ICsvFormatter {
  /**
   * Returned by getName and also used as the export worker's name.
   */
  private static final String VIEW_NAME = "Authnas";

  public static final String ID = "Cyberix-Tab-Settings-AuthNas";

  /**
   * Holds the current page and page length read by getPageNumber and getPageRowSize; showAuthNas
   * sets its total row count.
   */
  private VaadinPageWidget pageWidget;
  /**
   * Holds the sort field and direction read by getOrderFieldName and getOrderType; it is given
   * viewLogic::reloadData as its callback.
   */
  private final AuthNasItemSorter itemSorter;

  private Button reloadButton;
  private Button deleteButton;
  private Button newUserButton;
  private Button editButton;
  private Button exportBtn;

  /**
   * Initialised with the field declarations, before the constructor body runs, so the
   * viewLogic::reloadData references taken in the constructor are bound to a non-null object.
   */
  private final AuthNasCrud viewLogic = new AuthNasCrud(this);
  private SimpleDialog dialog;

  /**
   * Dialog inputs shared between createDialog, editAuthNas, validate and the dialog close
   * listener.
   */
  private TextField ip;
  private TextField name;
  private TextField descr;
  private TextField secret;

  /**
   * Sets an HTML attribute on the secret field so the browser renders it as a password input.
   */
  private AttributeExtension ae;

  /** Конструктор */
  public AuthNasPanel() {
    setSizeFull();
    setId(getTabManId().getId());
    addStyleName("user-view");

    pageWidget = new VaadinPageWidget((Runnable) viewLogic::reloadData);
    // A page change reloads the data and then redraws the view.
    pageWidget.getCurrentPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
      reload();
      rewrite();
    });

    itemSorter = new AuthNasItemSorter(viewLogic::reloadData);

    grid = new AuthNasGrid(itemSorter);
    // When the selection is not exactly one row, the CRUD logic is told nothing is selected; a
    // single row is passed on only through the edit button. applyRights runs on every selection
    // change so the edit and delete buttons follow the selection size.
    grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) event -> {
      List<AuthNas> selected = grid.getSelectedTypedRows();
      if (selected == null || selected.size() != 1) {
        viewLogic.rowSelected(null);
      }
      applyRights();
    });

    dialog = createDialog();
    addComponent(GuiTools.createGridTabLayout(null, createButtonsBar(), grid, pageWidget));

    // Changing the rows-per-page value reloads and redraws, the same way a page change does.
    pageWidget.getItemsPerPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
      reload();
      rewrite();
    });
  }

  /**
   * Вернуть диалоговое окно
   * @return - диалоговое окно
   */
  @SuppressWarnings({"serial", "PMD.AnonymousClassCreation"})
  private SimpleDialog createDialog() {
    // Builds the form once; the returned dialog is reused for every add and edit, and only its
    // caption, bound object and field values change.
    VerticalLayout vertPanel = new VerticalLayout();
    vertPanel.setMargin(true);

    ip = new TextField();
    vertPanel.addComponent(ip);
    // Hint only guides input; the IP format is actually enforced in validate through
    // Tools.checkIpMask.
    Hint.ipv4().addTo(ip);
    ip.setWidth("100%");
    ip.setCaption(Msg.getMessage("view.authnas.column.ip"));
    ip.setRequired(true);

    name = new TextField();
    Hint.alphanumeric().length(1, 32).special("-_").addTo(name);
    vertPanel.addComponent(name);
    name.setWidth("100%");
    name.setCaption(Msg.getMessage("view.authnas.column.name"));

    descr = new TextField();
    // These hints differ from the description rule in validate, which applies its own pattern and
    // length check on save.
    Hint.empty().length(0, 200).onlyLatin(true).restricted("=@+#$%^&*|'").addTo(descr);
    vertPanel.addComponent(descr);
    descr.setWidth("100%");
    descr.setCaption(Msg.getMessage("view.authnas.column.descr"));

    secret = new TextField();
    Hint.alphanumeric().length(1, 60).addTo(secret);
    vertPanel.addComponent(secret);
    secret.setWidth("100%");
    secret.setCaption(Msg.getMessage("view.authnas.column.secret"));
    secret.setRequired(true);

    ae = new AttributeExtension();
    ae.extend(secret);
    // Input type password masks the secret as it is typed.
    ae.setAttribute(HtmlInputAttr.type.name(), HtmlAttrCons.Type.password.name());

    SimpleDialog dialog = new LockingDialog<>("", vertPanel, TabManId.authNas);
    dialog.setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
    dialog.setCancelButtonName(Msg.getMessage("view.users.button.cancel"));

    dialog.setListener(new SimpleDialog.Listener() {

      @Override
      public boolean onClose(SimpleDialog.ResponseType responseType) {
        // The return value decides whether the dialog closes: Cancel always closes, OK closes only
        // after a successful validation and save.
        boolean needClose = true;
        Log.L.info("Close dialog: responseType = %s", responseType);

        if (responseType == SimpleDialog.ResponseType.OK) {
          // The record bound by editAuthNas; for a new entry its id is empty.
          AuthNas oldAuthNas = (AuthNas) dialog.getObject();

          Log.FILE.info("save user buttonClick: Start.");
          AuthNas newAuthNas = null;
          try {
            // validate appends one line per failed check, so an empty builder means every check
            // passed.
            StringBuilder validErrorMsg = new StringBuilder(128);
            validate(oldAuthNas, validErrorMsg);
            if (validErrorMsg.length() == 0) {
              // The new object is built from the field values only; the old object is passed
              // alongside so saveAuthNas also has the original record.
              newAuthNas = new AuthNas();
              newAuthNas.setIp(ip.getValue());
              newAuthNas.setName(name.getValue());
              newAuthNas.setDescr(descr.getValue());
              newAuthNas.setSecret(secret.getValue());

              Log.FILE.info("fieldGroup: oldAuthNas = %s; newAuthNas = %s", oldAuthNas, newAuthNas);
              viewLogic.saveAuthNas(oldAuthNas, newAuthNas);
              // Refreshes the grid so the saved values appear.
              reload();
            } else {
              needClose = false;
            }
          } catch (Exception e) {
            // A failed save keeps the dialog open with the user's input and shows the exception
            // message.
            Log.FILE.error("Save user error: oldAuthNas = " + oldAuthNas + "; newAuthNas = " + newAuthNas, e);
            GuiTools.showErrorNotification(e.getMessage());
            needClose = false;
          }
        }
        return needClose;
      }
    });

    // Fixed DOM ids let the dialog elements be located by id in the page.
    ip.setId(DomId.EDIT_AUTHNAS_DIALOG_IP.getId());
    name.setId(DomId.EDIT_AUTHNAS_DIALOG_NAME.getId());
    descr.setId(DomId.EDIT_AUTHNAS_DIALOG_DESCR.getId());
    secret.setId(DomId.EDIT_AUTHNAS_DIALOG_SECRET.getId());
    dialog.getOkButton().setId(DomId.EDIT_AUTHNAS_DIALOG_CONFIRM.getId());
    dialog.getCancelButton().setId(DomId.EDIT_AUTHNAS_DIALOG_CANCEL.getId());

    return dialog;
  }

  /** Очистить ошибки */
  private void clearComponentErrors() {
    // Called before each validation and when the dialog opens, so error markers from an earlier
    // attempt do not remain.
    ip.setComponentError(null);
    name.setComponentError(null);
    descr.setComponentError(null);
    secret.setComponentError(null);
  }

  /**
   * Проверить введённые значения
   * @param oldAuthNas - старые значения (может быть null)
   * @param validErrorMsg - текст ошибки (или пустой если все ок)
   */
  private void validate(AuthNas oldAuthNas, StringBuilder validErrorMsg) throws CyberixException {
    // Each check runs independently, so all failures are collected in one pass. When two checks
    // fail on the same field, the later setComponentError replaces the earlier marker while both
    // messages stay in validErrorMsg.
    Log.FILE.info("User Passwords validate:");

    clearComponentErrors();

    if (!Tools.checkIpMask(ip.getValue())) {
      String str = Msg.getMessage("view.authnas.ip.error");
      validErrorMsg.append("\nIP error = ").append(str);
      ip.setComponentError(new UserError(str));
    }

    if (name.isEmpty()) {
      String str = Msg.getMessage("view.authnas.name.error");
      validErrorMsg.append("\nNAME error = ").append(str);
      name.setComponentError(new UserError(str));
    }
    // An empty name that is also flagged here shows only this restricted-chars marker on the
    // field.
    if (CyberixValidation.isContainCSVRestrictedChars(name.getValue())) {
      String str = Msg.getMessage("common.restricted.chars");
      validErrorMsg.append("\nNAME error = ").append(str);
      name.setComponentError(new UserError(Msg.getMessage("common.restricted.chars")));
    }

    if (CyberixValidation.isContainCSVRestrictedChars(descr.getValue())) {
      String str = Msg.getMessage("common.restricted.chars");
      validErrorMsg.append("\nDESCRIPTION error = ").append(str);
      descr.setComponentError(new UserError(Msg.getMessage("common.restricted.chars")));
    }
    // The pattern requires 1 to 64 characters, so an empty description or one of 65 characters is
    // rejected here.
    if (!descr.getValue().matches("[a-zA-Z0-9 -\\.]{1,64}")) {
      String str = Msg.getMessage("view.nas.common.descr.error");
      validErrorMsg.append("\nDESCRIPTION error = ").append(str);
      descr.setComponentError(new UserError(str));
    }

    // The secret is only checked for emptiness here; its length and character limits come from the
    // field hint.
    if (secret.isEmpty()) {
      String str = Msg.getMessage("view.authnas.secret.error");
      validErrorMsg.append("\nSECRET error = ").append(str);
      secret.setComponentError(new UserError(str));
    }
  }

  /**
   * Кнопки
   * @return - контейнер с кнопками
   */
  public ButtonsLayout createButtonsBar() {
    ButtonsLayout topLayout = new ButtonsLayout();

    // Reload is the one button not governed by applyRights.
    reloadButton = LightUITools.createReloadButton(this::reload);
    topLayout.addComponent(reloadButton);

    // The export worker gets the tab name and caption, a column map taken from the grid, the
    // current filter, and a page fetcher. The fetcher asks AuthNasDataService for one page by
    // size, number, sort field and direction, and returns the items with the total count.
    exportBtn = new ExportButton<>(
        new WorkerConfiguration<AuthNas, OrderFilterParams>(
            getName(),
            getCaption(),
            () -> ExportTools.convertingMapFromGrid(grid),
            viewLogic::getFilter,
            (filterParams, pageNumber, pageSize) -> {
              ListInfo<AuthNas> list = AuthNasDataService.getInstance().getAuthNas(pageSize, pageNumber,
                  filterParams.getOrderField(), filterParams.getOrderType());
              // The page items are copied into a new list before they are wrapped with the total
              // count.
              return new ExportProgress<>(new ArrayList<>(list.getItems()), list.getItemSize());
            }
        ));
    topLayout.addComponent(exportBtn);

    topLayout.addComponent(LightUITools.createDivider(30));

    newUserButton = LightUITools.createButton(Msg.getMessage("view.authnas.add_new"));
    newUserButton.setDescription(Msg.getMessage("view.msg.button.descr.addnas"));
    newUserButton.setIcon(FontAwesome.PLUS_CIRCLE);
    newUserButton.setId(DomId.BUTTON_ADD.getId());
    newUserButton.addClickListener(new Button.ClickListener() {

      @Override
      public void buttonClick(Button.ClickEvent event) {
        // Opening the add dialog is handled by the CRUD logic.
        viewLogic.newUser();
      }
    });
    topLayout.addComponent(newUserButton);

    editButton = LightUITools.createButton(Msg.getMessage("view.users.button.edit"));
    editButton.setDescription(Msg.getMessage("view.msg.button.descr.editnas"));
    editButton.addStyleName(ValoTheme.BUTTON_PRIMARY);
    editButton.setIcon(FontAwesome.EDIT);
    editButton.setId(DomId.BUTTON_EDIT.getId());
    editButton.addClickListener(new Button.ClickListener() {

      @Override
      public void buttonClick(Button.ClickEvent clickEvent) {
        // Editing needs exactly one selected row; none or several selected rows show the same
        // error message.
        List<AuthNas> selected = grid.getSelectedTypedRows();
        if (selected == null || selected.isEmpty()) {
          GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
        } else if (selected.size() == 1) {
          viewLogic.rowSelected(selected.get(0));
        } else {
          GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
        }
      }
    });
    topLayout.addComponent(editButton);

    deleteButton = LightUITools.createButton(Msg.getMessage("view.users.button.delete"));
    deleteButton.setDescription(Msg.getMessage("view.msg.button.descr.deletenas"));
    deleteButton.addStyleName(ValoTheme.BUTTON_PRIMARY);
    deleteButton.setIcon(FontAwesome.MINUS_CIRCLE);
    deleteButton.setId(DomId.BUTTON_DELETE.getId());
    deleteButton.addClickListener(new Button.ClickListener() {
      @Override
      public void buttonClick(Button.ClickEvent clickEvent) {
        Collection<AuthNas> selected = grid.getSelectedTypedRows();
        // The selection is taken at click time and handed to Locker with this tab's id, and Locker
        // decides whether deleteAuthNas runs.
        Locker.doIfNotLocked(TabManId.authNas, () -> deleteAuthNas(selected), selected);
      }
    });
    topLayout.addComponent(deleteButton);
    return topLayout;
  }

  /** Перезагрузить данные */
  @Override
  public void reload() {
    viewLogic.reloadData();
  }

  @Override
  public TabManId getTabManId() {
    return TabManId.authNas;
  }

  /** Применить права доступа */
  @Override
  protected void applyRights() {
    // All three buttons require write access to this tab; edit also needs exactly one selected
    // row, delete at least one, and add needs no selection. The null checks cover calls made
    // before createButtonsBar has created the buttons.
    UserInfo info = CurrentUser.get();
    List<AuthNas> selected = grid.getSelectedTypedRows();
    if (editButton != null) {
      editButton.setEnabled(info.isWrite(getTabManId()) && (selected != null && selected.size() == 1));
    }
    if (deleteButton != null) {
      deleteButton.setEnabled(info.isWrite(getTabManId()) && (selected != null && selected.size() > 0));
    }
    if (newUserButton != null) {
      newUserButton.setEnabled(info.isWrite(getTabManId()));
    }
  }

  @Override
  public void rewrite() {
    super.rewrite();
  }

  /**
   * Удалить доступ
   * @param authNas  - доступ
   */
  public void deleteAuthNas(AuthNas authNas) {
    // Wraps a single record so both overloads share one confirmation flow.
    Collection<AuthNas> list = new ArrayList<>();
    list.add(authNas);
    deleteAuthNas(list);
  }

  /**
   * Удалить доступ
   * @param users  - пользователи
   */
  public void deleteAuthNas(Collection<AuthNas> users) {
    // An empty selection returns before any dialog is built.
    if (users.isEmpty()) {
      return;
    }

    String dTitle = Msg.getMessage("view.authnas.delete.confirm.title");
    String bOk = Msg.getMessage("view.users.button.delete.yes");
    String bCancel = Msg.getMessage("view.users.button.cancel");

    String dialogMessage;
    // With several records the message shows their count, for example 3; with one it shows that
    // record's name.
    if (users.size() > 1) {
      dialogMessage = Msg.getMessage("view.authnas.delete.list.confirm.message", users.size());
    } else {
      AuthNas user = users.iterator().next();
      dialogMessage = Msg.getMessage("view.authnas.delete.confirm.message", user.getName());
    }

    DeleteDialog<AuthNas> deleteDialog = GuiTools.createDeleteDialog(dTitle, dialogMessage, bOk,
        Msg.getMessage("view.msg.button.descr.deleterow"), bCancel, () -> {
          // After a successful delete: report the result, clear the selection, call
          // editAuthNas(null), which only logs, reset the fragment parameter, then reload the
          // grid.
          try {
            String msg = viewLogic.deleteUser(users);
            showSaveNotification(msg);
            clearSelection();
            editAuthNas(null);
            viewLogic.setFragmentParameter("");
            reload();
          } catch (Exception e) {
            // On failure the confirmation text is shown again as an error notification and the
            // exception is logged.
            GuiTools.showNotification(dialogMessage, Notification.Type.ERROR_MESSAGE);
            Log.L.error("Delete users " + users + " error : " + e.getMessage(), e);
          }
        });

    // The dialog is shown with this tab's id and the records it will delete.
    deleteDialog.show(TabManId.authNas, users);
  }

  /** Номер страницы */
  public int getPageNumber() {
    // The paging and sorting getters below read their values from the page widget, the sorter and
    // the grid.
    return pageWidget.getCurrentPage();
  }

  /** Размер страницы */
  public int getPageRowSize() {
    return pageWidget.getPageLength();
  }

  /** Поле сортировки таблицы */
  public String getOrderFieldName() {
    return itemSorter.getOrderFieldName();
  }

  /** Тип сортировки по полю таблицы */
  public String getOrderType() {
    return itemSorter.getOrderType();
  }

  /** Имя таблицы */
  public String getTableName() {
    return grid.getName();
  }

  /** Показать данные по доступам на сервер */
  public void showAuthNas(ListInfo<AuthNas> authNasInfo) {
    Collection<AuthNas> list;
    long size;
    // A null result is shown as an empty grid with a row count of 0.
    if (authNasInfo == null) {
      list = new ArrayList<>();
      size = 0;
    } else {
      list = authNasInfo.getItems();
      size = authNasInfo.getItemSize();
    }

    Log.FILE.info("showJobs = \n%s", DumpTools.printCollection(list));
    grid.setItems(list);
    // The selection is cleared because the rows that were selected may be gone from the new item
    // list.
    clearSelection();
    pageWidget.setRowCount(size);
    pageWidget.rewrite();
  }

  /**
   * Редактирование доступа на сервер (без id - создание)
   * @param authNas - доступ на сервер (null - ничего не делать)
   */
  public void editAuthNas(AuthNas authNas) {
    Log.FILE.info("Start. user = %s", authNas);

    try {
      if (authNas != null) {
        // A record without an id opens the dialog in add mode.
        boolean addMode = StringTools.isEmpty(authNas.getId());
        dialog.setObject(authNas);
        // The IP field is made writable first because a read-only Vaadin 7 field rejects setValue.
        ip.setReadOnly(false);
        ip.setEnabled(false);

        if (addMode) {
          Log.FILE.info("- NEW User. Set defaults.");
          ip.setEnabled(true);
          // Defaults for a new entry: an empty IP and the placeholder name "newName".
          authNas.setIp("");
          authNas.setName("newName");
          dialog.setCaption(Msg.getMessage("view.authnas.add.title"));
        } else {
          // An existing record is re-read before editing; if it no longer exists, the not-found
          // catch below stops the dialog from opening.
          authNas = reloadAuthNas(authNas);
          ip.setEnabled(false);
          dialog.setCaption(Msg.getMessage("view.authnas.edit.title"));
        }
        ip.setValue(authNas.getIp());
        name.setValue(authNas.getName());
        descr.setValue(authNas.getDescr());
        secret.setValue(authNas.getSecret());

        clearComponentErrors();
        // Once filled, the IP can be changed only in add mode; in edit mode it is read-only and
        // disabled.
        ip.setReadOnly(!addMode);
        ip.setEnabled(addMode);

        dialog.show();
      }
    } catch (NbiObjectNotFoundException ignore) {
      dialog.stopOpeningAndShowObjectNotFoundError();
    } catch (Exception e) {
      // Any other failure is logged, and if it happens before dialog.show the dialog does not
      // open.
      Log.FILE.error("user = " + authNas, e);
    }

    Log.FILE.info("Finish. user = %s", authNas);
  }

  /** Перезагрузить данные доступов к серверу */
  private AuthNas reloadAuthNas(AuthNas authNas) throws NbiObjectNotFoundException {
    authNas = viewLogic.reloadItem(authNas);
    return authNas;
  }

  /** Название вкладки */
  @Override
  public String getName() {
    return VIEW_NAME;
  }

  /**
   * Заголовок вкладки (название)
   * @return заголовок
   */
  @Override
  public String getCaption() {
    return TabManId.authNas.getLabel();
  }

  /**
   * Описание закладки
   * @return - описание
   */
  @Override
  public String getDescription() {
    return TabManId.authNas.getDescr();
  }

  /**
   * Получить StringBuilder для построения csv файла.
   * @return - контент
   */
  @SuppressWarnings({"checkstyle:redundantmodifier", "checkstyle:magicnumber"})
  @Override
  public StringBuilder getCsvReport() {
    // The header comes from the visible columns. Values are found by walking AuthNas's declared
    // fields in order and moving to the next column only on a name match, so columns must follow
    // field declaration order. For example, columns [ip, name] over fields id, ip, name, descr
    // skip id, emit ip and name, then stop. With columns [name, ip] only name would be emitted.
    StringBuilder sb = new StringBuilder(500);

    List<String> allColumns = new LinkedList<>();
    List<String> allColumnsLocale = new LinkedList<>();
    for (Grid.Column column : grid.getColumns()) {
      if (!column.isHidden()) {
        allColumns.add(column.getPropertyId().toString());
        allColumnsLocale.add(column.getHeaderCaption());
      }
    }

    sb.append(StringTools.createCsvHeader(allColumnsLocale, ';'));
    sb.append('\n');
    for (AuthNas users: grid.getContainer().getItemIds()) {
      int i = 0;
      for (Field f : AuthNas.class.getDeclaredFields()) {
        if (i >= allColumns.size()) {
          break;
        }
        if (allColumns.get(i).equals(f.getName())) {
          // Private fields are opened for reading and closed again after each value.
          f.setAccessible(true);
          try {
            Object o = f.get(users);
            // A null value leaves an empty cell, and every cell, including the last one, is
            // followed by a semicolon.
            if (o != null) {
              sb.append(o.toString());
            }
          } catch (IllegalAccessException ias) {
            Log.L.error("field access error: ", ias);
          }
          f.setAccessible(false);
          sb.append(';');
          i++;
        }
      }
      sb.append('\n');
    }

    return sb;
  }

  /**
   * Кнопка выгрузки csv файла
   * @return - кнопка
   */
  public Button getExportBtn() {
    return exportBtn;
  }

  /** id вкладки */
  @Override
  public DomId getDomId() {
    // Fixed DOM id for this settings tab.
    return DomId.TAB_SETTINGS_AUTH_NAS;
  }
}
