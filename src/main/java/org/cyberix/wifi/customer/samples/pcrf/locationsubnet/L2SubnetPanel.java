/*
 * Shows location subnets in a paged, multi-select grid that is filtered by text fields and a
 * domain widget, and lets users with write rights add, edit, copy or delete them. Every filter
 * change ends in reloadWithoutLoadingDomain, which builds a map of the non-empty filter values,
 * asks SubnetsDataService for one page, refills the grid and saves the map in filterParams for the
 * export button. Edit and copy re-fetch the selected row before opening L2SubnetDialog. Delete
 * locks the rows, asks for confirmation and then deletes them one by one. Any selection change
 * calls rewrite, which sets which buttons are enabled.
 */
package org.cyberix.wifi.customer.samples.pcrf.locationsubnet;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.SystemError;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;
import com.vaadin.v7.ui.renderers.Renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.softwlc.pcrf.common.subnet.SubnetType;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.ILock;
import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.L2SubnetLogger;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

public class L2SubnetPanel extends VerticalLayout implements ITabbedView, ITab, ICsvFormatter, IReloadItem<L2SubnetItem> {

  /**
   * The constant names are used as keys in the filter map sent to SubnetsDataService, so renaming
   * a constant changes the query key. The location key is tied to the interface_name field.
   */
  enum Filters {
    subnet_name(L2SubnetField.subnet_name),
    subnet_type(L2SubnetField.subnet_type),
    vrf(L2SubnetField.vrf),
    location(L2SubnetField.interface_name),
    user_domain(L2SubnetField.user_domain),
    portal_id(L2SubnetField.portal_id),
    nas_ip(L2SubnetField.nas_ip),
    nas_mac(L2SubnetField.nas_mac);


    private L2SubnetField field;

    Filters(L2SubnetField field) {
      this.field = field;
    }

    public L2SubnetField getField() {
      return field;
    }

  }


  /**
   * Records each deleted subnet with its name, user domain and text form.
   */
  private final L2SubnetLogger l2SubnetLogger = L2SubnetLogger.getInstance();

  /**
   * List of subnets.
   */
  private final Grid subnetGrid = new Grid();

  /**
   * Paging widget.
   */
  private final VaadinPageWidget pageWidget = new VaadinPageWidget(this::reload);

  /**
   * Filter subnet name.
   */
  private final TextField subnetNameFltr;

  /**
   * Filter nas ip.
   */
  private final TextField nasIpFltr;

  /**
   * Filter nas mac
   * */
  private final TextField nasMacFltr;

  /**
   * Filter VRFs.
   */
  private final TextField vrfFltr;

  /**
   * Filter Location.
   */
  private final TextField locationFltr;

  /**
   * Filter by domain.
   */
  private final LightDomainWidget domainWidget;

  /**
   * Filter by portal id.
   */
  private final TextField portalIDFltr;

  /**
   * Add subnet.
   */
  private Button addButton;

  /**
   * Edit subnet.
   */
  private Button editButton;

  /**
   * Copy subnet.
   */
  private Button cloneButton;

  /**
   * Remove subnet.
   */
  private Button delButton;

  /**
   * Export button for exporting report
   */
  private Button exportButton;

  /**
   * Filter params
   */
  private L2SubnetsFilterParams filterParams;

  /**
   * Used for the panel's DOM id and as the lock scope when rows are locked before deletion.
   */
  private static final TabManId TAB_MAN_ID = TabManId.locationSubnet;

  /**
   * Subnets view constructor.
   */
  public L2SubnetPanel() {
    // Init styles.
    setId(TAB_MAN_ID.getId());
    setMargin(true);
    setSpacing(true);
    setWidth(100.0f, Sizeable.Unit.PERCENTAGE);
    setSizeFull();
    addStyleName("user-view");

    // The write right read here sets the first state of the four action buttons; rewrite later
    // recomputes it from the same right and the current selection.
    final UserInfo userInfo = CurrentUser.get();

    // The text-filter listeners below click this button, so every filter change runs this same
    // reload-then-rewrite path.
    final Button reloadButton = LightUITools.createReloadButtonWithoutClickShortcut(() -> {
      reload();
      rewrite();
    });

    domainWidget =
        new LightDomainWidget(true, true, false, DomainType.service, DomainGroupID.SERVICE_STAT);
    domainWidget.setId(DomId.FILTER_DOMAIN.getId());
    domainWidget.setDescription(Msg.getMessage("L2SubnetField.user_domain.label"));
    // A domain change queries with the current text filters at once through
    // reloadWithoutLoadingDomain, not through reload. reload itself only calls selectLastDomains
    // on this widget, so the grid query always runs from this listener or a direct call.
    domainWidget.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
      reloadWithoutLoadingDomain();
      rewrite();
    });

    // Init subnet name filter
    subnetNameFltr = new TextField();
    subnetNameFltr.setInputPrompt(L2SubnetField.subnet_name.getName());
    subnetNameFltr.setId(DomId.FILTER_NAME.getId());
    subnetNameFltr.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
      reloadButton.click();
    });

    // Init filter by ip
    nasIpFltr = new TextField();
    nasIpFltr.setInputPrompt(L2SubnetField.nas_ip.getName());
    nasIpFltr.setId(DomId.FILTER_NAS_IP.getId());
    // Checks input while the user types and only marks the field with an error; the filter is
    // still applied when the value changes. The pattern takes whole or partial dotted addresses:
    // "10.0" and "192" pass, "10.0.0.0.0" fails.
    nasIpFltr.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
      nasIpFltr.setComponentError(null);
      final String inputIP = event.getText();
      // Clearing the field removes an error left from earlier input.
      if (inputIP.isEmpty()) {
        nasIpFltr.setComponentError(null);
      } else if (!inputIP.matches("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){1,3}"
          + "(25[0-5]|2[0-4]\\d|[01]?\\d\\d?){0,1}|"
          + "(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$")) {
        nasIpFltr.setComponentError(new SystemError(Msg.getMessage("view.filter.ip.validate")));
      }
    });
    nasIpFltr.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
      reloadButton.click();
    });

    // Init filter by mac
    nasMacFltr = new TextField();
    nasMacFltr.setInputPrompt(L2SubnetField.nas_mac.getName());
    nasMacFltr.setId(DomId.FILTER_NAS_MAC.getId());
    // Same typing check for MAC input. One to five hex pairs each followed by a colon, with up to
    // two trailing hex digits, pass ("aa:bb", "aa:"). A bare one- or two-digit value also passes
    // ("a").
    nasMacFltr.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
      nasMacFltr.setComponentError(null);
      final String inputMAC = event.getText();
      if(inputMAC.isEmpty()){
        nasMacFltr.setComponentError(null);
      }else if(! inputMAC.matches("^([\\dA-Fa-f]{2}:){1,5}[\\dA-Fa-f]{0,2}|[\\dA-Fa-f]{1,2}$")){
        nasMacFltr.setComponentError(new SystemError(Msg.getMessage("view.filter.ip.validate")));
      }
    });
    nasMacFltr.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
      reloadButton.click();
    });

    vrfFltr = new TextField();
    vrfFltr.setInputPrompt(L2SubnetField.vrf.getName());
    vrfFltr.setId(DomId.FILTER_VRF.getId());
    vrfFltr.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
      reloadButton.click();
    });

    locationFltr = new TextField();
    locationFltr.setInputPrompt(L2SubnetField.interface_name.getName());
    locationFltr.setId(DomId.FILTER_LOCATION.getId());
    locationFltr.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
      reloadButton.click();
    });

    portalIDFltr = new TextField();
    portalIDFltr.setInputPrompt(L2SubnetField.portal_id.getName());
    portalIDFltr.setId(DomId.FILTER_ID_PORTAL.getId());
    portalIDFltr.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
      reloadButton.click();
    });

    // Changing the page number or the page size reloads with the new paging values and then
    // refreshes button states.
    pageWidget.getCurrentPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
      reload();
      rewrite();
    });
    pageWidget.getItemsPerPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
      reload();
      rewrite();
    });

    // Resets every filter, including the domain selection, and then reloads explicitly. This
    // reload still runs when no field held a value and no change event fires.
    final Button clearButton = LightUITools.createClearButton(() -> {
      subnetNameFltr.clear();
      nasIpFltr.clear();
      vrfFltr.clear();
      locationFltr.clear();
      domainWidget.setValue(null);
      portalIDFltr.clear();
      nasMacFltr.clear();
      reload();
      rewrite();
    });

    // The export reuses the grid's columns for the file layout. It takes the filter map from the
    // last successful reload through the filterParams supplier, which is still null before the
    // first load. It pages through SubnetsDataService with that map.
    exportButton = new ExportButton<>(
        new WorkerConfiguration<>(
            getName(),
            getCaption(), () -> {
          return ExportTools.convertingMapFromGrid(subnetGrid);
        },
            () -> filterParams,
            (filter, pageNumber, pageSize) -> {
              List<L2SubnetItem> collection = SubnetsDataService.getInstance().getLocationSubnetList(pageSize,
                  pageNumber,
                  filter.getValuesMap());
              // The total passed on comes from the service's total-count call made after this page
              // fetch.
              return new ExportProgress(collection,
                  SubnetsDataService.getInstance().getTotalSubnetsAmount());
            }));

    // Use top bar layout method
    final FilterLayout filterLayout = new FilterLayout();

    // Add filter inputs.
    filterLayout.addComponent(subnetNameFltr);
    filterLayout.addComponent(nasIpFltr);
    filterLayout.addComponent(nasMacFltr);
    filterLayout.addComponent(vrfFltr);
    filterLayout.addComponent(locationFltr);
    filterLayout.addComponent(domainWidget);
    filterLayout.addComponent(portalIDFltr);

    final ButtonsLayout buttonPanel = new ButtonsLayout();

    // Add reload button
    buttonPanel.addComponent(reloadButton);

    // And clear
    buttonPanel.addComponent(clearButton);

    buttonPanel.addComponent(exportButton);

    buttonPanel.addComponent(LightUITools.createDivider(30));

    // Add new subnet button
    addButton = LightUITools.createButton(
        Msg.getMessage("view.subnetPanel.button.add.title"),
        Msg.getMessage("view.subnetPanel.button.add.description"),
        FontAwesome.PLUS_CIRCLE);
    addButton.addListener((Component.Listener & Serializable) event -> {
      addItem();
    });
    // Buttons start enabled only by the user's write right on this tab; rewrite narrows edit, copy
    // and delete by selection as soon as the selection changes.
    addButton.setEnabled(userInfo.isWrite(TabManId.locationSubnet));
    addButton.setId(DomId.BUTTON_ADD.getId());
    buttonPanel.addComponent(addButton);

    // And edit subnet button
    editButton = LightUITools.createButton(
        Msg.getMessage("view.button.edit.title"),
        Msg.getMessage("view.subnetPanel.button.edit.description"),
        FontAwesome.EDIT);
    editButton.addListener((Component.Listener & Serializable) event -> editItem(EditMode.edit));
    editButton.setEnabled(userInfo.isWrite(TabManId.locationSubnet));
    editButton.setId(DomId.BUTTON_EDIT.getId());
    buttonPanel.addComponent(editButton);

    // And clone subnet button
    cloneButton = LightUITools.createButton(
        Msg.getMessage("view.subnetPanel.button.copy.title"),
        Msg.getMessage("view.subnetPanel.button.copy.description"),
        FontAwesome.COPY);
    cloneButton.addListener((Component.Listener & Serializable) event -> editItem(EditMode.copy));
    cloneButton.setEnabled(userInfo.isWrite(TabManId.locationSubnet));
    cloneButton.setId(DomId.BUTTON_COPY.getId());
    buttonPanel.addComponent(cloneButton);

    // And delete subnet button
    delButton =
        LightUITools.createButton(Msg.getMessage("view.button.delete.title"), Msg
            .getMessage("view.subnetPanel.button.delete.description"),
            FontAwesome.MINUS_CIRCLE);
    delButton.addListener((Component.Listener & Serializable) event -> {
      deleteItem();
    });
    delButton.setEnabled(userInfo.isWrite(TabManId.locationSubnet));
    delButton.setId(DomId.BUTTON_DELETE.getId());
    buttonPanel.addComponent(delButton);
    addComponent(GuiTools.createTopBar(filterLayout, buttonPanel));

    // Init grid
    subnetGrid.setId(DomId.PANEL_GRID.getId());
    // One column is added per L2SubnetField in declaration order, and createItem must fill row
    // values in that same order.
    for (L2SubnetField field : L2SubnetField.values()) {
      try {
        // addColumn runs before the renderer is instantiated, so if newInstance throws, the column
        // remains but the renderer, caption, ratio and hidable settings are not applied. The error
        // is only logged.
        subnetGrid.addColumn(field.getColumnName(), field.getClasse())
            .setRenderer((Renderer) field.getRenderer().newInstance())
            .setHeaderCaption(field.getName()).setExpandRatio(field.getRatio())
            .setHidable(field.isHidable());
      } catch (InstantiationException | IllegalAccessException ie) {
        Log.L.error("Error on create L2 Subnet grid", ie);
      }
    }
    subnetGrid.setSizeFull();
    subnetGrid.setColumnReorderingAllowed(false);
    /*
     * Disable text fields in grid.
     */
    subnetGrid.setEditorEnabled(false);
    // Multi-select lets delete act on several rows; edit and copy still require exactly one
    // selected row.
    subnetGrid.setSelectionMode(Grid.SelectionMode.MULTI);
    subnetGrid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) selectionEvent -> {
      rewrite();
    });
    addComponent(subnetGrid);

    addComponent(pageWidget);
    // Gives the grid all spare height, so the top bar and the page widget keep their natural size.
    setExpandRatio(subnetGrid, 1.0f);
  }

  /**
   * Add, copy or edit subnet.
   */
  private void showDialog(L2SubnetItem item, EditMode mode) {
    String title;
    switch (mode) {
      case add:
        title = Msg.getMessage("view.subnetPanel.dlg.addSubnet");
        break;
      case copy:
        title = Msg.getMessage("view.subnetPanel.dlg.copySubnet");
        break;
      default:
        title = Msg.getMessage("view.subnetPanel.dlg.editSubnet");
        break;
    }

    final L2SubnetDialog dialog = new L2SubnetDialog(title, mode);

    dialog.setObject(item, mode);
    dialog.setSaveListener(this::reload);

    dialog.show();

    // An add dialog starts with a null item, so the VRF check only runs for edit and copy, which
    // receive a loaded item.
    if (mode != EditMode.add) {
      dialog.checkVRFValue();
    }
  }

  /**
   * @see org.cyberix.wifi.customer.view.ITabbedView#storeControls()
   */
  @Override
  public void storeControls() {
    // The same profile key is used in loadControls, so grid settings stored here are the ones
    // restored there.
    UserProfileStorage.getInstance().storeGridControls("pcrfL2SubnetTable", subnetGrid);
  }

  /**
   * @see org.cyberix.wifi.customer.view.ITabbedView#loadControls()
   */
  @Override
  public void loadControls() {
    UserProfileStorage.getInstance().loadGridControls("pcrfL2SubnetTable", subnetGrid);
    Log.L.info("From Profile: Finish set from Profile.");
  }

  /**
   * @see org.cyberix.ui.ICsvFormatter#getCsvReport()
   */
  @Override
  public StringBuilder getCsvReport() throws CyberixException {
    // The CSV starts with the column header captions separated by ';', followed by a newline and
    // then the grid rows written by ExportTools.
    final StringBuilder sb = new StringBuilder(500);
    sb.append(StringTools.createCsvHeader(subnetGrid.getColumns()
        .stream()
        .map(Grid.Column::getHeaderCaption)
        .collect(Collectors.toList()), ';'));
    sb.append('\n');
    ExportTools.exportGrid(subnetGrid, sb);
    return sb;
  }

  /**
   * Update buttons state according to selection and rights.
   */
  @Override
  public void rewrite() {
    // Example: three selected rows with write right enable add and delete but not edit or copy.
    // With no write right, all four are disabled whatever the selection.
    final UserInfo userInfo = CurrentUser.get();
    final Collection<?> selected = subnetGrid.getSelectedRows();

    final boolean isWrite = userInfo.isWrite(TabManId.locationSubnet);

    // Enabling or disabling add/edit/remove buttons
    addButton.setEnabled(isWrite);
    editButton.setEnabled(isWrite && selected != null && selected.size() == 1);
    cloneButton.setEnabled(isWrite && selected != null && selected.size() == 1);
    delButton.setEnabled(isWrite && selected != null && selected.size() > 0);
  }

  /**
   * Tab name.
   */
  @Override
  public String getName() {
    return TabManId.locationSubnet.name();
  }

  /**
   * @see org.cyberix.ui.tab.ITab#getTabManId()
   */
  @Override
  public TabManId getTabManId() {
    return TabManId.locationSubnet;
  }

  /**
   * Tab caption.
   */
  @Override
  public String getCaption() {
    return TabManId.locationSubnet.getLabel();
  }

  /**
   * Tab description.
   */
  @Override
  public String getDescription() {
    return TabManId.locationSubnet.getDescr();
  }

  /**
   * @param profile subnet.
   * @return grid row values.
   */
  private Object[] createItem(L2SubnetItem profile) {
    // Grid.addRow takes values by position, so this order must match the column order added from
    // L2SubnetField.values() in the constructor.
    return new Object[]{
        profile.getSubnetName(),
        profile.getSubnetType(),
        profile.getNasIp(),
        profile.getNasMac(),
        profile.getVrf(),
        profile.getInterfaceName(),
        profile.getUserDomain(),
        profile.getPortalId(),
        profile.getApDomain(),
        profile.getApId(),
        profile.getSsid()
    };
  }

  /**
   * Add new subnet.
   */
  private void addItem() {
    showDialog(null, EditMode.add);
  }

  /**
   * Edit selected subnet.
   */
  private void editItem(EditMode mode) {
    // Edit and copy need exactly one selected row. The row is rebuilt from the grid item and then
    // re-fetched through reloadItem, so the dialog shows current data. If the service no longer
    // has it, an error is shown instead of the dialog.
    if (subnetGrid.getSelectedRows() != null && subnetGrid.getSelectedRows().size() == 1) {
      final Object itemId = subnetGrid.getSelectedRows().iterator().next();
      if (itemId != null) {
        final Item item = subnetGrid.getContainerDataSource().getItem(itemId);
        if (item != null) {
          L2SubnetItem freshItem;
          try {
            freshItem = reloadItem(new L2SubnetItem(item));
            showDialog(freshItem, mode);
          } catch (NbiObjectNotFoundException ignored) {
            GuiTools.showErrorNotification(Msg.getMessage("view.subnetPanel.error.editableObjectNotFound"));
          }
        } else {
          GuiTools.showErrorNotification(Msg.getMessage("view.subnetPanel.error.editableObjectNotFound"));
        }
      } else {
        GuiTools.showErrorNotification(Msg.getMessage("view.subnetPanel.error.editableObjectNotFound"));
      }
    } else {
      GuiTools.showErrorNotification(Msg.getMessage("view.subnetPanel.error.selectOneToEdit"));
      System.out.println("Selected rows = " + subnetGrid.getSelectedRows());
    }
  }

  /**
   * Remove selected subnet.
   */
  private void deleteItem() {
    // Before confirming, all selected rows are locked for this tab. Any result other than DENY
    // goes on to the confirmation dialog. Errors thrown while locking are shown as a notification.
    final Collection<Object> selectedIds = subnetGrid.getSelectedRows();
      if (selectedIds != null && selectedIds.size() > 0) {
        try {
          Locker.Action action = Locker.tryLock(getL2SubnetItems(selectedIds), TAB_MAN_ID, false);
          if (action != Locker.Action.DENY) {
            deleteSubnetConfirmation();
          } else {
            GuiTools.showErrorNotification(Msg.getMessage("view.clients.locked"));
          }
        }catch(Exception e){
          GuiTools.showNotification(e);
        }
      } else {
        GuiTools.showErrorNotification(Msg.getMessage("view.subnetPanel.error.selectOneToEdit"));
        System.out.println("Selected rows = " + subnetGrid.getSelectedRows());
      }
  }

  /**
   * Confirmation before delete subnet.
   */
  @SuppressWarnings("unchecked")
  private void deleteSubnetConfirmation() {
    // The selection read here is the one the confirm callback deletes, even if the grid selection
    // changes while the dialog is open.
    final Collection<Object> subnetObjects = subnetGrid.getSelectedRows();
    if (subnetObjects.isEmpty()) {
      return;
    }

    String dTitle = Msg.getMessage("view.subnetPanel.delete.confirm.title");
    final String bOk = Msg.getMessage("view.users.button.delete.yes");
    final String bCancel = Msg.getMessage("view.users.button.cancel");
    String dMessage;
    // More than one row uses the plural confirmation text.
    if (subnetObjects.size() > 1) {
      dMessage =
          Msg.getMessage("view.subnetPanel.delete.list.confirm.message");
    } else {
      dMessage = Msg.getMessage("view.subnetPanel.delete.confirm.message");
    }

    // On confirmation, the subnets are deleted, the summary text is shown and the grid is
    // reloaded. Any exception is shown and logged, and no reload happens in that case.
    final DeleteDialog deleteDialog = GuiTools.createDeleteDialog(dTitle, dMessage, bOk,
            Msg.getMessage("view.msg.button.descr.deleterow"), bCancel, () -> {
              try {
                final String msg = deleteSubnets(subnetObjects);
                GuiTools.showNotification(msg,
                        Notification.Type.HUMANIZED_MESSAGE);
                reload();
              } catch (Exception e) {
                GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
                Log.L.error("Delete subnets error : " + e.getMessage(), e);
              }
            });

    // Each selected id is converted to an L2SubnetItem so the dialog can list what will be
    // removed.
    final Collection<L2SubnetItem> l2SubnetItems = subnetObjects.stream()
            .map(((Container) subnetGrid.getContainerDataSource())::getItem)
            .map(obj -> new L2SubnetItem(obj)).collect(Collectors.toList());

    deleteDialog.show(TabManId.locationSubnet, l2SubnetItems);
  }

  /**
   * Delete selected subnets.
   *
   * @param selectedRows selected rows.
   */
  private String deleteSubnets(Collection<Object> selectedRows) throws CyberixException {
    // Rows are deleted one at a time. If the service throws, the loop stops and rows already
    // handled stay deleted. Null ids and ids with no grid item are logged and skipped.
    final StringBuilder notif = new StringBuilder(100);
    for (final Object obj : selectedRows) {
      if (obj != null) {
        final Item item = subnetGrid.getContainerDataSource().getItem(obj);
        if (item != null) {
          final L2SubnetItem subnet = new L2SubnetItem(item);
          int type = subnet.getSubnetType();
          // The delete key is the VRF, the interface name and one address: the NAS MAC for
          // MAC_STATIC subnets, otherwise the NAS IP.
          boolean macBased = type == SubnetType.MAC_STATIC.getNumber();

          SubnetsDataService
              .getInstance()
              .deleteLocationSubnet(
                  subnet.getVrf(),
                  subnet.getInterfaceName(),
                  macBased ? subnet.getNasMac() : subnet.getNasIp());
          l2SubnetLogger.log(subnet.getSubnetName(), subnet.getUserDomain(), Action.DELETE, subnet.toString());
          // Up to five rows are each listed as "vrf/interface" in the notice. Above five, only a
          // count is added: seven rows give "7 <records text>" followed by the removed text.
          if (selectedRows.size() <= 5) {
            notif.append(subnet.getVrf())
                .append("/")
                .append(subnet.getInterfaceName())
                .append("\n");
          }
        } else {
          Log.L.error("Delete subnets error. subnetGrid item is null");
        }
      } else {
        Log.L.error("Delete subnets error. subnetGrid item object is null");
      }
    }

    if (selectedRows.size() > 5) {
      notif.append(selectedRows.size())
          .append(" ")
          .append(Msg.getMessage("view.msg.records"))
          .append("\n");
    }
    // The closing word is chosen by the number of selected rows, not by how many were actually
    // deleted.
    if (selectedRows.size() > 1) {
      notif.append(Msg.getMessage("view.msg.removed"));
    } else {
      notif.append(Msg.getMessage("view.msg.removedN"));
    }

    return notif.toString();
  }

  /**
   * Collect from a grid instances of L2SubnetItems that are mapped to GUI objects by its ids.
   *
   * @param ids a collection of subnet ids corresponding to items in a grid
   * @return a List of L2SubnetItems
   */
  private Collection<ILock> getL2SubnetItems(final Collection<Object> ids) {
    // Builds lockable items for Locker.tryLock, leaving out null ids and ids whose grid item is
    // missing.
    final List<ILock> res = new ArrayList<>();

    ids.stream().filter(obj -> obj != null).forEach(obj -> {
      final Item item = subnetGrid.getContainerDataSource().getItem(obj);
      if (item != null) {
        res.add(new L2SubnetItem(item));
      }
    });

    return res;
  }

  /**
   * @see ITabbedView#getDomId()
   */
  @Override
  public DomId getDomId() {
    return DomId.TAB_PCRF_L2_SUBNETS;
  }

  public String getFilteringDomain() {
    // Only the first selected domain is used, and null means no domain filter. With nested domains
    // enabled, "abc" becomes ".abc".
    final Collection<Domain> domains = domainWidget.getValue();
    if (domains.isEmpty()) {
      return null;
    }
    String domain = domains.iterator().next().getName();
    return domainWidget.isNestedDomainsEnabled() ? "." + domain : domain;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public L2SubnetItem reloadItem(L2SubnetItem item)
      throws NbiObjectNotFoundException {
    // Looks the row up again by location, NAS IP, VRF, subnet type and NAS MAC, with page size 1
    // and page 1.
    Log.FILE.info("Item %s", item.toString());
    try {
      Map params = new HashMap<String, String>();
      params.put(Filters.location.name(), item.getInterfaceName());
      params.put(Filters.nas_ip.name(), item.getNasIp());
      params.put(Filters.vrf.name(), item.getVrf());
      params.put(Filters.subnet_type.name(), String.valueOf(item.getSubnetType()));
      params.put(Filters.nas_mac.name(), String.valueOf(item.getNasMac()));

      Collection<L2SubnetItem> collection = SubnetsDataService.getInstance().getLocationSubnetList(1, 1, params);

      // Exactly one hit with the same id returns fresh data. One hit with a different id means the
      // row is gone, and the exception makes editItem show its not-found error. Any other count
      // logs and returns the original item unchanged.
      if (collection.size() == 1) {
        L2SubnetItem reloaded = collection.iterator().next();
        Log.FILE.info("Reloaded item : %s", reloaded.toString());
        if (reloaded.getId().equals(item.getId())) {
          return reloaded;
        }
        throw new NbiObjectNotFoundException(item);
      } else {
        Log.FILE.error("Unexpected collection size: %s. Skip reloading object", collection.size());
        return item;
      }
    } catch (NbiObjectNotFoundException nonfe) {
      throw nonfe;
    } catch (Exception e) {
      // Other failures are logged and shown, and editing continues with the grid's copy of the
      // item.
      Log.FILE.error("Error while reloading Sorm2ProfileItem", e);
      GuiTools.showNotification(e);
      return item;
    }
  }

  /**
   * Reload subnets.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public void reload() {
    // Only reselects the domains; the rows are fetched in reloadWithoutLoadingDomain.
    domainWidget.selectLastDomains();
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public void reloadWithoutLoadingDomain() {
    try {
      final String domain = getFilteringDomain();
      final String subnetName = subnetNameFltr.getValue();
      final String vrf = vrfFltr.getValue();
      final String location = locationFltr.getValue();
      final String portalId = portalIDFltr.getValue();
      final String nasIp = nasIpFltr.getValue();
      final String nasMac = nasMacFltr.getValue();

      // Only non-empty filters are sent, so an empty field means that field is not used to narrow
      // the results.
      Map params = new HashMap<String, String>();
      if (!StringUtils.isEmpty(domain)) {
        params.put(Filters.user_domain.name(), domain);
      }
      if (!StringUtils.isEmpty(subnetName)) {
        params.put(Filters.subnet_name.name(), subnetName);
      }
      if (!StringUtils.isEmpty(vrf)) {
        params.put(Filters.vrf.name(), vrf);
      }
      if (!StringUtils.isEmpty(location)) {
        params.put(Filters.location.name(), location);
      }
      if (!StringUtils.isEmpty(portalId)) {
        params.put(Filters.portal_id.name(), portalId);
      }
      if (!StringUtils.isEmpty(nasIp)) {
        params.put(Filters.nas_ip.name(), nasIp);
      }
      if (StringUtils.isNotEmpty(nasMac)) {
       params.put(Filters.nas_mac.name(), nasMac);
      }
      // Asks for the page chosen in the page widget. The grid is cleared afterwards, so if the
      // call throws, the old rows stay visible and only a notification appears.
      final Collection<L2SubnetItem> collection =
          SubnetsDataService.getInstance().getLocationSubnetList(pageWidget.getPageLength(),
              pageWidget.getCurrentPage(), params);
      subnetGrid.getContainerDataSource().removeAllItems();
      if (collection != null && !collection.isEmpty()) {
        collection.stream().forEach(subnet -> {
          subnetGrid.addRow(createItem(subnet));
        });
      }
      // Rows are rebuilt, so old selections no longer match; clearing the selection prevents edit
      // or delete from acting on a stale row.
      subnetGrid.deselectAll();
      // The page widget's row count comes from a separate total-count call on the same service,
      // made after the page fetch.
      pageWidget.setRowCount(SubnetsDataService.getInstance().getTotalSubnetsAmount().longValue());
      pageWidget.rewrite();
      // Saved only after a successful load, so the export always uses the filters of the rows last
      // shown.
      filterParams = new L2SubnetsFilterParams(params);
      Log.L.debug("Filter params map: " + filterParams.getValuesMap());
    } catch (Exception e) {
      GuiTools.showNotification(e);
    }
  }
}
