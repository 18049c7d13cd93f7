/*
 * Provides the modal form for creating, copying and editing an L2 location subnet. The constructor
 * builds the fields and an OK handler. setObject then fills the form for a given item and mode. It
 * must be called before the dialog is shown, because the item is remembered only in edit mode, and
 * that stored item decides between adding and editing on OK. Listeners tie fields together: the
 * subnet type switches whether the NAS MAC or the NAS IP is required, and the SSID drives the
 * read-only VRF value. On OK the form is validated, copied into a new L2SubnetItem and sent to
 * SubnetsDataService, the change is logged, and the optional save callback runs.
 */
package org.cyberix.wifi.customer.samples.pcrf.locationsubnet;

import com.vaadin.server.SystemError;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.NativeSelect;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.softwlc.pcrf.common.subnet.SubnetType;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.L2SubnetLogger;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.samples.wirelessnetwork.WirelessNetworkDataService;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;
import org.cyberix.wifi.customer.widget.ssid.LazySsidLoader;
import org.cyberix.wifi.customer.widget.ssid.NbiDataSsidService;

/**
 * Модальное диалоговое окно
 *
 */
public class L2SubnetDialog extends LockingDialog<L2SubnetItem> {

    /** Допустимые спецсимволы в имени интерфейса. */
    private static final String INTERFACE_SPECIALS = ".-_/ ";

    private final  TextField subnetNameFld;

    /**
     * Item ids are SubnetType numbers as Integer, with captions from SubnetTypeRendered, so the OK
     * handler casts the value to Integer.
     */
    private final NativeSelect subnetTypeFld;

    /**
     * Нет функционала работы с IPv6.
     */
    private final TextField nasIpFld;

    private final TextField nasMacFld;

    private final TextField vrfFld;

    private final TextField locationFld;

    /**
     * Items are virtual portal names; the selected name is saved as the portal id.
     */
    private final ComboBox portalIdFld;

    private final DomainWidget apDomainFld;

    private final TextField apIdFld;

    /**
     * The value is an NbiNameDomain carrying both the SSID name and the user domain stored in the
     * subnet.
     */
    private final DomainSsidWidget ssidFld;

    /**
     * Предыдущее значение VRF до изменения SSID
     */
    private String vrfNameTmp = "";

    /**
     * Optional callback, run only after a successful add or edit; null means nothing runs.
     */
    private Runnable onSave;

    /** Список названий виртуальных порталов. */
    private List<String> virtualPortalNames;

    /** Логгер изменений L2 подсетей. */
    private final L2SubnetLogger l2SubnetLogger = L2SubnetLogger.getInstance();

    /**
     * Главная инициализация диалога по созданию подсети.
     *
     * @param title заголовок диалога
     * @param mode  режим редактирования
     */
    public L2SubnetDialog(String title, final EditMode mode) {
        // The content layout passed here is the container that getDialogContent returns for the
        // fields below.
        super(title, new VerticalLayout(), TabManId.locationSubnet);
        getOkButton().setId(DomId.EDIT_L2_SUBNET_DIALOG_CONFIRM.getId());
        getCancelButton().setId(DomId.EDIT_L2_SUBNET_DIALOG_CANCEL.getId());
        final ComponentContainer vl = getDialogContent();
        // имя подсети
        subnetNameFld = GuiTools.createSimpleTextItem(L2SubnetField.subnet_name.getName(), "", 255);
        subnetNameFld.setId(DomId.EDIT_L2_SUBNET_DIALOG_SUBNET_NAME.getId());
        Hint.alphanumeric().length(1, 256).addTo(subnetNameFld);
        vl.addComponent(subnetNameFld);
        subnetTypeFld = new NativeSelect(L2SubnetField.subnet_type.getName());
        subnetTypeFld.setId(DomId.EDIT_L2_SUBNET_DIALOG_SUBNET_TYPE.getId());
        subnetTypeFld.setNullSelectionAllowed(false);
        subnetTypeFld.setRequired(true);
        // Each type change re-evaluates which NAS address field is mandatory; see
        // changeMandatoryParams.
        subnetTypeFld.addValueChangeListener((Property.ValueChangeListener & Serializable) c -> changeMandatoryParams());
        vl.addComponent(subnetTypeFld);
        // ip access-point
        nasIpFld = GuiTools.createSimpleTextItem(L2SubnetField.nas_ip.getName(), "", 255);
        nasIpFld.setId(DomId.EDIT_L2_SUBNET_DIALOG_NAS_IP.getId());
        nasIpFld.setRequired(false);
        Hint.ipv4().addTo(nasIpFld);
        vl.addComponent(nasIpFld);
        // mac access-point
        nasMacFld = GuiTools.createSimpleTextItem(L2SubnetField.nas_mac.getName(), "", 255);
        nasMacFld.setId(DomId.EDIT_L2_SUBNET_DIALOG_NAS_MAC.getId());
        nasMacFld.setRequired(false);
        // Stays disabled until the type listener sees MAC_STATIC, since enableDisableFields does
        // not touch this field.
        nasMacFld.setEnabled(false);
        org.cyberix.wifi.customer.component.field.Hint.mac().addTo(nasMacFld);
        vl.addComponent(nasMacFld);
        // vrf
        vrfFld = GuiTools.createSimpleTextItem(L2SubnetField.vrf.getName(), "", 255);
        vrfFld.setId(DomId.EDIT_L2_SUBNET_DIALOG_VRF.getId());
        // Never user-editable; its value comes from the SSID lookup in checkVRFValueBySSIDName or
        // from the loaded item.
        vrfFld.setEnabled(false);
        Hint.empty().note(Msg.getMessage("view.subnetPanel.vrf.field.hint.text")).addTo(vrfFld);
        vl.addComponent(vrfFld);
        // location (interface name)
        locationFld = GuiTools.createSimpleTextItem(L2SubnetField.interface_name.getName(), "", 255);
        locationFld.setId(DomId.EDIT_L2_SUBNET_DIALOG_LOCATION.getId());
        locationFld.setRequired(true);
        Hint.alphanumeric().length(1, 200).special(INTERFACE_SPECIALS).addTo(locationFld);
        vl.addComponent(locationFld);
        // portal-id
        portalIdFld = new ComboBox(L2SubnetField.portal_id.getName());
        portalIdFld.setId(DomId.EDIT_L2_SUBNET_DIALOG_PORTAL_ID.getId());
        portalIdFld.setNullSelectionAllowed(false);
        portalIdFld.setImmediate(true);
        portalIdFld.setInputPrompt("Portal");
        portalIdFld.setTextInputAllowed(true);
        portalIdFld.setWidth("100%");
        portalIdFld.setRequired(true);
        // The portal list is fetched here, once per dialog, before the combo box is added.
        selectPortalName();
        vl.addComponent(portalIdFld);
        // ap-domain
        apDomainFld = new DomainWidget(true, false, DomainType.ap);
        apDomainFld.setId(DomId.EDIT_L2_SUBNET_DIALOG_AP_DOMAIN.getId());
        apDomainFld.setCaption(L2SubnetField.ap_domain.getName());
        apDomainFld.setValueAsSingleString("");
        apDomainFld.setWidth("100%");
        vl.addComponent(apDomainFld);
        // ap-id
        apIdFld = GuiTools.createSimpleTextItem(L2SubnetField.ap_id.getName(), "", 32);
        apIdFld.setId(DomId.EDIT_L2_SUBNET_DIALOG_AP_ID.getId());
        Hint.alphanumeric().maxLength(32).addTo(apIdFld);
        vl.addComponent(apIdFld);
        // ssid and domain
        ssidFld = new DomainSsidWidget("", "", true, new LazySsidLoader());
        ssidFld.setCaption(L2SubnetField.ssid.getName());
        ssidFld.setId(DomId.EDIT_L2_SUBNET_DIALOG_SSID.getId());
        ssidFld.setWidth("100%");
        ssidFld.setInputPrompt("SSID");
        ssidFld.setRequired(true);

        // The mode captured here is the constructor's mode, not the one later passed to setObject,
        // so the VRF behaviour follows the mode the dialog was built with.
        ssidFld.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> checkVRFValueBySSIDName(vrfFld, mode));
        vl.addComponent(ssidFld);

        super.setListener(close -> {
            if (close == SimpleDialog.ResponseType.OK) {
                L2SubnetItem newItem;

                // The success flag of validate decides whether the dialog accepts the click;
                // returning false on invalid input or a failed service call signals failure, and
                // true otherwise.
                clearRequiredFlds();

                if (!validate()) {
                    return false;
                }

                newItem = new L2SubnetItem();
                newItem.setSubnetName(subnetNameFld.getValue());
                // These casts rely on validate having passed: the type is non-null, and the SSID
                // value has a non-null name and domain.
                newItem.setSubnetType((Integer) subnetTypeFld.getValue());
                newItem.setNasIp(nasIpFld.getValue());
                newItem.setNasMac(nasMacFld.getValue());
                newItem.setVrf(vrfFld.getValue());
                newItem.setInterfaceName(locationFld.getValue());
                newItem.setUserDomain(((NbiNameDomain) ssidFld.getValue()).getDomain());
                newItem.setPortalId(String.valueOf(portalIdFld.getValue()));
                newItem.setApDomain(apDomainFld.getStringValue());
                newItem.setApId(apIdFld.getValue());
                newItem.setSsid(((NbiNameDomain) ssidFld.getValue()).getName());

                try {
                    // Если старый объект
                    L2SubnetItem item = (L2SubnetItem) getObject();
                    if (item == null) {
                        SubnetsDataService.getInstance().addLocationSubnet(newItem);
                        l2SubnetLogger.log(newItem.getSubnetName(), newItem.getUserDomain(), Action.CREATE, newItem.toString());
                    }
                    else {
                        int type = item.getSubnetType();

                        boolean macBased = type == SubnetType.MAC_STATIC.getNumber();
                        // The existing record is located by the old item's VRF, interface name,
                        // and MAC or IP address, not by the new values, so an edit can change
                        // those keys. For example, an old MAC_STATIC subnet is found by its VRF,
                        // interface and NAS MAC, and any other type by its NAS IP.
                        SubnetsDataService.getInstance().editLocationSubnet(item.getVrf(), item.getInterfaceName(), macBased
                                ? item.getNasMac()
                                : item.getNasIp(), newItem);
                        l2SubnetLogger.log(item.getSubnetName(), item.getUserDomain(), Action.EDIT, "new L2Subnet - " + newItem);
                    }
                }
                catch (Exception e) {
                    GuiTools.showNotification(e);
                    return false;
                }

                if (onSave != null) {
                    onSave.run();
                }
            }

            return true;
        });
    }

    /**
     * Looks up the VRF bound to the chosen SSID and domain. With no SSID nothing changes. In copy
     * or edit mode, the OK button is enabled, and while vrfNameTmp is still empty the current VRF
     * is saved there and left in place. So the first SSID change keeps the loaded VRF, and only
     * later changes overwrite it. A blank lookup result sets "1"; for example, a lookup returning
     * null gives VRF "1". In add mode every change overwrites the VRF.
     */
    private void checkVRFValueBySSIDName(TextField vrfFld, final EditMode mode) {
        NbiNameDomain ssidValue = (NbiNameDomain) ssidFld.getValue();
        if (ssidValue != null && vrfFld != null) {
            String oldVrf = vrfFld.getValue();
            String newVrf = NbiDataSsidService.getInstance().getVRFNameBySSID(ssidValue.getName(), ((NbiNameDomain) ssidFld.getValue()).getDomain());

            if (EditMode.copy == mode || EditMode.edit == mode) {
                getOkButton().setEnabled(true);

                if ("".equals(vrfNameTmp)) {

                    vrfNameTmp = oldVrf;

                    return;
                }
            }

            vrfFld.setValue(StringUtils.isBlank(newVrf) ? "1" : newVrf);
        }
    }

    /**
     * Проверка  поля VRF
     */
    public void checkVRFValue() {
        NbiNameDomain ssidValue = (NbiNameDomain) ssidFld.getValue();
        if (ssidValue != null && vrfFld != null) {
            String oldVrf = vrfFld.getValue();
            String newVrf = NbiDataSsidService.getInstance().getVRFNameBySSID(ssidValue.getName(), ((NbiNameDomain) ssidFld.getValue()).getDomain());

            if (oldVrf != null && !oldVrf.equals(newVrf)) {
                VerticalLayout vrtLayout = new VerticalLayout();
                Label label = new Label(SystemLangLabel.EditL2SubnetNotify.getName(oldVrf, newVrf));
                vrtLayout.addComponent(label);
                vrtLayout.setWidth("400px");
                SimpleDialog<?> dialog = new SimpleDialog<>(Msg.getMessage("view.subnetPanel.vrfPanel.notification.title"), vrtLayout);

                dialog.setMaxHeight(400);
                dialog.setOkButtonName(Msg.getMessage("view.subnetPanel.vrfPanel.button.cancel"));
                dialog.show();
                dialog.setListener(responseType -> {
                    if (responseType == SimpleDialog.ResponseType.OK) {
                        vrfFld.setValue(newVrf);
                        getOkButton().setEnabled(true);
                    }
                    else if (!vrfFld.getValue().equals(newVrf)) {
                        getOkButton().setEnabled(false);
                    }
                    return true;
                });
            }
        }
    }

    /**
     * Описание инициализации SubnetTypeFld
     */
    private void initSubnetTypeFldValue(L2SubnetItem item, EditMode mode) {
        // Must run after fillSubnetTypeFld so that the chosen number is one of the select's items.
        // A new subnet defaults to AP_STATIC, and the null set for a copied non-manual type makes
        // validate fail until a type is picked.
        if (item == null) {
            subnetTypeFld.setValue(SubnetType.AP_STATIC.getNumber());
        }
        else {
            // Если копируется статическая подсеть, устанавливаем значение null для обязательного поля выбора из списка,
            // чтобы нельзя было "забыть" указать новый SubnetType
            if (!SubnetType.getByNumber(item.getSubnetType()).isCreatedManually() && mode == EditMode.copy) {
                subnetTypeFld.setValue(null);
            }
            else {
                subnetTypeFld.setValue(item.getSubnetType());
            }
        }
    }

    /**
     * Заполняет форму значениями
     *
     * @param item L2 подсеть
     * @param mode режим копировать / добавить / редактировать
     */
    public void setObject(final L2SubnetItem item, final EditMode mode) {
        // In add and copy mode the stored object is left as it was, which is what makes the OK
        // handler create rather than edit.
        if (EditMode.edit.equals(mode)) {
            super.setObject(item);
        }

        // Clears error markers left from an earlier validation before the fields are refilled.
        clearRequiredFlds();


        subnetNameFld.setValue((item != null) ? item.getSubnetName() : "");

        // The type list must be filled before a type value is set, and the type value triggers
        // changeMandatoryParams, which sets the NAS IP/MAC requirement.
        fillSubnetTypeFld(item, mode);
        initSubnetTypeFldValue(item, mode);
        nasIpFld.setValue((item != null && StringUtils.isNotEmpty(item.getNasIp())) ? item.getNasIp() : "");
        nasMacFld.setValue((item != null && StringUtils.isNotEmpty(item.getNasMac())) ? item.getNasMac() : "");
        vrfFld.setValue((item != null && StringUtils.isNotEmpty(item.getVrf())) ? item.getVrf() : "");
        locationFld.setValue((item != null && StringUtils.isNotEmpty(item.getInterfaceName())) ? item.getInterfaceName() : "");

        if (item == null) {
            apDomainFld.setValue(null, false);
        }
        else {
            apDomainFld.setValueAsSingleString(item.getApDomain());
        }

        // portal-id
        if (item != null && item.getPortalId() != null) {
            // Portal id and ap-id are set only when the item has them, so with a null item these
            // fields keep whatever they already held.
            portalIdFld.setValue(item.getPortalId());
        }

        // ap-id
        if (item != null && item.getApId() != null) {
            apIdFld.setValue(item.getApId());
        }

        if (item != null) {
            // Setting the SSID is what feeds the VRF listener; for a new subnet the SSID stays
            // unset, and validate then rejects it.
            initDomainSSIDField(ssidFld, item.getUserDomain(), item.getSsid());
        }

        // Enabling runs last so that it overrides the enabled states set while the values were
        // filled.
        enableDisableFields(item, mode);
    }

    /**
     * Активируем поля в зависимоти от режима открытия диалога
     *
     * @param item L2SubnetItem объект
     * @param mode добавление, редактирование, копирование
     */
    private void enableDisableFields(L2SubnetItem item, EditMode mode) {

        // Если добавляется подсеть (item==null) или открыта статическая подсеть или
        // открыта динамическая подсеть в режиме копирования
        final boolean manual = item == null || SubnetType.getByNumber(item.getSubnetType())
                .isCreatedManually() || mode == EditMode.copy;
        subnetNameFld.setEnabled(manual);
        subnetTypeFld.setEnabled(manual && mode.isTypeEditable());
        nasIpFld.setEnabled(manual);
        vrfFld.setEnabled(false);
        locationFld.setEnabled(manual);
        portalIdFld.setEnabled(manual);
        apDomainFld.setEnabled(manual);
        ssidFld.setEnabled(manual);
        // Для динамических подсетей возможно изменить только значение ap-id
        apIdFld.setEnabled(true);
    }

    /**
     * Заполняем список типов подсетей
     *
     * @param item L2 подсеть
     * @param mode режим копирования / добавления
     */
    private void fillSubnetTypeFld(L2SubnetItem item, EditMode mode) {
        // The full type list appears only when editing a type that is not created manually, so
        // that its current type still has a caption; adding and copying offer manual types only.
        if (item != null) {
            SubnetType subnetType = SubnetType.getByNumber(item.getSubnetType());
            if (subnetType.isCreatedManually() || mode == EditMode.copy) {
                fillSubnetTypeFldManualOnly();
            }
            else {
                fillSubnetTypeFldFull();
            }
        }
        else {
            fillSubnetTypeFldManualOnly();
        }
    }

    /**
     * Заполняем список всеми типами подсетей
     */
    private void fillSubnetTypeFldFull() {
        // Adds every SubnetType, using its number as the item id and the rendered name as the
        // caption.
        SubnetTypeRendered rendered = new SubnetTypeRendered();
        for (SubnetType t : SubnetType.values()) {
            subnetTypeFld.addItem(t.getNumber());
            subnetTypeFld.setItemCaption(t.getNumber(), rendered.encodeToString(Integer.valueOf(t.getNumber())));
        }
    }

    /**
     * Заполняем список только типами подсетей, создаваемыми вручную
     */
    private void fillSubnetTypeFldManualOnly() {
        // Same as the full list but limited to types flagged as created manually, so the user
        // cannot pick any other type.
        SubnetTypeRendered rendered = new SubnetTypeRendered();
        for (SubnetType t : SubnetType.values()) {
            if (t.isCreatedManually()) {
                subnetTypeFld.addItem(t.getNumber());
                subnetTypeFld.setItemCaption(t.getNumber(), rendered.encodeToString(Integer.valueOf(t.getNumber())));
            }
        }
    }

    /**
     * Убирает сообщения об ошибках у полей формы.
     */
    private void clearRequiredFlds() {
        subnetNameFld.setComponentError(null);
        subnetTypeFld.setComponentError(null);
        vrfFld.setComponentError(null);
        nasIpFld.setComponentError(null);
        locationFld.setComponentError(null);
        portalIdFld.setComponentError(null);
        apDomainFld.setComponentError(null);
        apIdFld.setComponentError(null);
        ssidFld.setComponentError(null);
    }

    @Override
    public boolean validate() {
        clearRequiredFlds();

        boolean valid = super.validate();
        String str;

        if (subnetTypeFld.getValue() == null) {
            str = Msg.getMessage("view.subnetPanel.validationErrors.required.subnetType");
            subnetTypeFld.setComponentError(new SystemError(str));
            valid = false;
        }

        // Required here means the selected type is not MAC_STATIC, as set by
        // changeMandatoryParams; before any type change fires, neither address is required.
        if (nasIpFld.isRequired() && !Tools.checkIp(nasIpFld.getValue())) {
            str = Msg.getMessage("view.authnas.ip.error");
            nasIpFld.setComponentError(new SystemError(str));
            valid = false;
        }

        if (nasMacFld.isRequired() && !Tools.checkMac(nasMacFld.getValue())) {
            str = Msg.getMessage("view.authnas.ip.error");
            nasMacFld.setComponentError(new SystemError(str));
            valid = false;
        }

        if (!StringTools.isEmpty(subnetNameFld.getValue()) && !L2SubnetField.subnet_name.isMatches(subnetNameFld.getValue())) {
            str = Msg.getMessage("view.subnetPanel.validationErrors.required.subnet");
            subnetNameFld.setComponentError(new SystemError(str));
            valid = false;
        }

        if (!L2SubnetField.interface_name.isMatches(locationFld.getValue())) {
            str = Msg.getMessage("view.subnetPanel.validationErrors.required.location");
            locationFld.setComponentError(new SystemError(str));
            valid = false;
        }

        if (portalIdFld.getValue() == null) {
            str = Msg.getMessage("view.subnetPanel.validationErrors.required.portalId");
            portalIdFld.setComponentError(new SystemError(str));
            valid = false;
        }

        if (!StringTools.isEmpty(apIdFld.getValue()) && !L2SubnetField.ap_id.isMatches(apIdFld.getValue())) {
            str = Msg.getMessage("view.subnetPanel.validationErrors.required.subnet");
            apIdFld.setComponentError(new SystemError(str));
            valid = false;
        }

        NbiNameDomain ssidDomain = (NbiNameDomain) ssidFld.getValue();
        // The SSID is rejected unless both its name and domain are set and the SSID service
        // returns at least one SSID for this widget.
        if (ssidDomain == null || ssidDomain.getDomain() == null || ssidDomain.getName() == null || NbiDataSsidService.getInstance().getSSIDList(ssidFld)
                .getItems().isEmpty()) {
            str = Msg.getMessage("view.subnetPanel.validationErrors.required.ssid");
            ssidFld.setComponentError(new SystemError(str));
            valid = false;
        }

        return valid;
    }

    /**
     * Если тип подсети Static mac, то nasMac становится включенным и обязательным, иначе обязательным
     * становится nasIp
     */
    private void changeMandatoryParams() {
        // A null type, as after copying a subnet whose type is not created manually, leaves both
        // required flags as they were.
        Integer type = (Integer) subnetTypeFld.getValue();
        if (type == null) {
            return;
        }

        SubnetType stype = SubnetType.getByNumber(type);
        // MAC_STATIC makes the NAS MAC enabled and required and the NAS IP optional; any other
        // type disables the MAC field and requires the IP.
        nasMacFld.setRequired(SubnetType.MAC_STATIC.equals(stype));
        nasMacFld.setEnabled(SubnetType.MAC_STATIC.equals(stype));
        nasIpFld.setRequired(!SubnetType.MAC_STATIC.equals(stype));
    }

    private void initDomainSSIDField(DomainSsidWidget field, String domain, String ssid) {
        // Wraps the stored domain and SSID name into the value type the widget expects.
        NbiNameDomain nbiDomain = new NbiNameDomain();
        nbiDomain.setDomain(domain);
        nbiDomain.setName(ssid);

        initDomainSSIDField(field, nbiDomain);
    }

    private void initDomainSSIDField(DomainSsidWidget field, NbiNameDomain nbiDomain) {
        field.setValue(nbiDomain);
    }

    /**
     * Заполняет выпадающий список названиями виртуальных порталов
     */
    private void selectPortalName() {
        // Clears the combo box first, so repeated calls do not add duplicates.
        portalIdFld.removeAllItems();

        // The portal list is fetched only while the cached list is null. On a service error the
        // exception is shown, the combo box stays empty, and validate then reports the missing
        // portal.
        if (virtualPortalNames == null) {
            try {
                virtualPortalNames = WirelessNetworkDataService.getInstance().retrievePortalList();
            }
            catch (CyberixException e) {
                GuiTools.showException(e);
                return;
            }
        }

        for (String name : virtualPortalNames) {
            // Null names are skipped so that no empty entry appears in the combo box.
            if (name == null) {
                continue;
            }

            portalIdFld.addItem(name);
        }
    }

    /**
     * Setter listener save
     *
     * @param onSave runnable
     */
    public void setSaveListener(final Runnable onSave) {
        // Replaces any earlier callback; passing null disables it.
        this.onSave = onSave;
    }

}
