/*
 * Wraps one operator account for the WiFi UI: login, password, role, contact fields and a list of
 * NbiAttr attributes. Most permissions and settings are read from that list on each call rather
 * than stored in fields. The constructors fill the list from a login/role/list triple or from an
 * NbiAuthUser, whose check, common and reply lists are merged. They then copy the expiry date and
 * contact fields out of it. Tab access is checked by looking up an attribute named by the tab id
 * and mapping it to a GuiAccessType, and the superuser attribute overrides that. The attribute
 * list is transient but is written and read by hand as name/oper/value triples. The per-session UI
 * selections are transient and are not restored after deserialization.
 */
package org.cyberix.wifi.customer.samples.authentication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRolePrioArray;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUser;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.ILock;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.admin.GuiAccessType;
import org.cyberix.wifi.customer.samples.annotations.GridProperty;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.statistic.TimeStep;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.cyberix.wifi.customer.widget.domains.DomainPack;

/**
 * Класс-обертка для параметров аутентификации в WiFi.
 */
public class UserInfo implements Serializable, ILock {

    /**
     * Set to the user name by the NbiAuthUser constructor and returned by getId, which overrides
     * the ILock method.
     */
    private String id;

    /**
     * Логин.
     */
    @GridProperty
    private String login;

    /**
     * Пароль.
     */
    private String password;

    /**
     * Дата логина.
     */
    private Date authDate;

    /**
     * Дата окончания работы пользователя.
     */
    @GridProperty
    private Date expireDate;

    /**
     * Фамилия пользователя.
     */
    @GridProperty
    private String family;

    /**
     * Имя пользователя.
     */
    @GridProperty
    private String opName;

    /**
     * Адрес электронной почты.
     */
    @GridProperty
    private String email;

    /**
     * Телефон пользователя.
     */
    @GridProperty
    private String phone;

    /**
     * Описание пользователя
     */
    @GridProperty
    private String description;

    /**
     * Набор параметров профиля.
     */
    private transient List<NbiAttr> attrList = new ArrayList<>();

    /**
     * Роль пользователя.
     */
    @GridProperty
    private String role;

    /**
     * Ip адрес пользователя.
     */
    private String ip = null;

    /**
     * Флаг для разлогина.
     */
    private Boolean logout;

    /**
     * Признак sso-пользователя.
     */
    private Boolean ssoUser = false;

    /**
     * Признак необходимости отправки уведомлений на почту (если требуется).
     */
    private Boolean emailNotify = true;

    /**
     * Like the two dates and the step below, this is not serialized, and readObject does not
     * restore it, so it is null after deserialization.
     */
    private transient DateRangePredefinedValue lastSelectedDateRangeValue;

    private transient Date lastSelectedStartDate;

    private transient Date lastSelectedEndDate;

    /**
     * Remembered domain selection per domain group; readObject replaces it with an empty map,
     * because a transient field comes back null.
     */
    private transient Map<DomainGroupID, DomainPack> lastSelectedDomains = new HashMap<>();

    private transient TimeStep lastSelectedStep;

    /**
     * Holds the CHANGE_SETTINGS_COUNTER setting as read by initChangeCounter at construction;
     * clone copies it, and the no-arg constructor leaves it 0.
     */
    private int changeSettingsCounter;

    /**
     * Set to true by initChangeCounter and copied by clone; false after the no-arg constructor.
     */
    private boolean isActualStateGotoBtn;

    /**
     * The login is empty, so isEmpty is true, and the role is null, so isHardcoded is true;
     * initChangeCounter is not called here.
     */
    public UserInfo() {
        init();
        this.login = "";
        this.password = "";
    }

    /**
     * Every constructor calls this first so that isLogout starts as false instead of null.
     */
    private void init() {
        this.logout = false;
    }

    /**
     * The given list becomes the attribute list, and the contact fields are then copied from it. A
     * missing attribute yields "" for the text fields and a null expiry date, because
     * setExpireDate(String) treats an empty string as no date.
     */
    public UserInfo(String login, String role, List<NbiAttr> list) {
        init();
        this.setLogin(login);
        this.setRole(role);
        this.setAttrList(list);

        // Integer.parseInt throws NumberFormatException if the setting is absent or not numeric,
        // so construction fails in that case.
        initChangeCounter();

        NbiAttr attr;
        attr = Tools.getNbiAttr("Cyberix-User-Expires", attrList);
        setExpireDate(attr == null ? "" : attr.getValue());
        attr = Tools.getNbiAttr("Operator-Family", attrList);
        setFamily(attr == null ? "" : attr.getValue());
        attr = Tools.getNbiAttr("Operator-Name", attrList);
        setOpName(attr == null ? "" : attr.getValue());
        attr = Tools.getNbiAttr("Operator-Email", attrList);
        setEmail(attr == null ? "" : attr.getValue());
        attr = Tools.getNbiAttr("Operator-Phone", attrList);
        setPhone(attr == null ? "" : attr.getValue());
        attr = Tools.getNbiAttr("Operator-Description", attrList);
        setDescription(attr == null ? "" : attr.getValue());
        // When Operator-Email-Notify is absent, the fallback passed here makes notifications
        // default to on.
        setEmailNotify(Tools.getAttrBooleanByName(attrList, "Operator-Email-Notify", true));
    }

    /**
     * The check, common and reply lists are appended to attrList in that order. The expiry date is
     * read only from the check list, and the contact fields only from the common list. getCheck,
     * getCommon and getReply are dereferenced directly, so each must be non-null.
     */
    public UserInfo(NbiAuthUser nUser) {
        init();
        this.setLogin(nUser.getUser());
        this.setId(nUser.getUser());

        initChangeCounter();

        NbiAttr attr;
        // This local variable hides the field, so each lookup below searches only the list just
        // fetched, while addAttrList appends to the field.
        List<NbiAttr> attrList = nUser.getCheck().getAttr();
        Log.L.debug("Client check list = " + DumpTools.printAttrList(attrList));
        attr = Tools.getNbiAttr("Cyberix-User-Expires", attrList);
        setExpireDate(attr == null ? "" : attr.getValue());
        addAttrList(attrList);

        attrList = nUser.getCommon().getAttr();
        Log.L.debug("Client common list = " + DumpTools.printAttrList(attrList));
        addAttrList(attrList);
        attr = Tools.getNbiAttr("Operator-Family", attrList);
        setFamily(attr == null ? "" : attr.getValue());
        attr = Tools.getNbiAttr("Operator-Name", attrList);
        setOpName(attr == null ? "" : attr.getValue());
        attr = Tools.getNbiAttr("Operator-Email", attrList);
        setEmail(attr == null ? "" : attr.getValue());
        attr = Tools.getNbiAttr("Operator-Phone", attrList);
        setPhone(attr == null ? "" : attr.getValue());
        attr = Tools.getNbiAttr("Operator-Description", attrList);
        setDescription(attr == null ? "" : attr.getValue());
        setEmailNotify(Tools.getAttrBooleanByName(attrList, "Operator-Email-Notify", true));

        attrList = nUser.getReply().getAttr();
        Log.L.debug("Client reply list = " + DumpTools.printAttrList(attrList));
        addAttrList(attrList);

        NbiAuthRolePrioArray roleArray = nUser.getRolePrioArray();
        // Only the first rolePrio entry is used; a missing or empty array leaves the role null,
        // which makes isHardcoded true.
        if (roleArray == null || roleArray.getRolePrio() == null || roleArray.getRolePrio().isEmpty()) {
            setRole(null);
        } else {
            setRole(roleArray.getRolePrio().iterator().next().getRole());
        }
    }

    /**
     * Called by the two argument-taking constructors only; it reads the shared application
     * settings through App.getInstance.
     */
    private void initChangeCounter() {
        SettingsModel settings = App.getInstance().getSettings();
        int currentValue = Integer.parseInt(settings.get(Setting.CHANGE_SETTINGS_COUNTER.getKey()));
        setChangeSettingsCounter(currentValue);
        setActualStateGotoBtn(Boolean.TRUE);

    }

    /**
     * Builds a new instance through the no-arg constructor instead of calling super.clone. Fields
     * not copied below, such as family, expireDate, ssoUser and the last-selected UI values, keep
     * that constructor's defaults.
     */
    @Override
    public UserInfo clone() {
        UserInfo result = new UserInfo();
        // init result by current state
        result.setId(this.getId());
        result.setLogin(this.getLogin());
        // getPassword prefers the Cleartext-Password attribute, so the clone's password field may
        // receive that attribute's value instead of this password field.
        result.setPassword(this.getPassword());
        result.setDate(this.authDate());
        result.setIp(this.getIp());
        result.setLogout(this.isLogout());
        result.setRole(this.getRole());
        result.setEmailNotify(this.isEmailNotify());
        result.setChangeSettingsCounter(this.getChangeSettingsCounter());
        result.setActualStateGotoBtn(this.isActualStateGotoBtn());

        // init attr list. Deep copy
        List<NbiAttr> list = new ArrayList<>();
        // Each attribute is rebuilt from its name, operator and value, so editing the clone's
        // attributes does not change this instance.
        for (NbiAttr attr : this.getAttrList()) {
            NbiAttr nAttr = new NbiAttr();
            nAttr.setName(attr.getName());
            nAttr.setOper(attr.getOper());
            nAttr.setValue(attr.getValue());
            list.add(nAttr);
        }
        // end attr list.

        result.setAttrList(list);

        return result;

    }

    /**
     * Copies only the login, the role and a filtered attribute list. Unlike clone, the kept
     * NbiAttr objects are the same objects as in this instance, not copies.
     */
    public UserInfo cloneWithoutExtraAttr() {
        UserInfo result = new UserInfo();

        result.setLogin(this.getLogin());
        result.setRole(this.getRole());
        result.setDomain(this.getDomainsStr());

        // init attr list. Filter out extra attributes
        List<NbiAttr> nbiAttrList = this.getAttrList();
        // The filtered-out names are the password, the creation date and the five operator contact
        // attributes; Cyberix-Domain entries and all other attributes pass through.
        List<String> extraAttrList = new ArrayList<>(Arrays.asList("Cleartext-Password", "Cyberix-User-Create-Date",
                "Operator-Name", "Operator-Phone", "Operator-Family", "Operator-Email", "Operator-Description"));
        nbiAttrList = nbiAttrList.stream()
                .filter(attr -> !extraAttrList.contains(attr.getName()))
                .collect(Collectors.toList());
        // end attr list.

        result.setAttrList(nbiAttrList);

        return result;
    }

    public boolean isPasswordDigitOnly() {
        // An absent attribute gives false through the fallback passed here.
        return Tools.getAttrBooleanByName(attrList, "Cyberix-User-Wi-Fi-Password-Digit-Only", false);
    }

    public boolean isHiddenPassword() {
        // The result is inverted, so an absent Cyberix-User-Wi-Fi-Password-Show attribute means
        // the password is hidden.
        return !Tools.getAttrBooleanByName(attrList, "Cyberix-User-Wi-Fi-Password-Show", false);
    }

    public boolean isSuperuser() {
        // StringUtils.equals accepts null, so a missing attribute gives false; only the exact
        // value "1" grants superuser.
        return StringUtils.equals(Tools.getAttrValueByName(attrList, "Cyberix-SoftWLC-Administrator"), "1");
    }

    @GridProperty
    public boolean isServiceUser() {
        return StringUtils.equals(Tools.getAttrValueByName(attrList, "Cyberix-Service-User"), "1");
    }

    /**
     * The superuser shortcut checks the user returned by CurrentUser.get(), not this instance;
     * otherwise this instance's attribute decides, with false when absent.
     */
    public boolean isTariffShow() {
        if (CurrentUser.get().isSuperuser()) {
            return true;
        }
        return Tools.getAttrBooleanByName(attrList, "Cyberix-User-Wi-Fi-Show-Tariff", false);
    }

    /**
     * Reads the length attribute with 4 as the fallback passed to Convert.getInt, then clamps the
     * result to 1..253. For example, "0" gives 1, "300" gives 253 and "12" gives 12.
     */
    public int getPasswordSize() {
        String str = Tools.getAttrValueByName(attrList, "Cyberix-User-Wi-Fi-Password-Length");
        int s = Convert.getInt(str, 4);
        if (s < 1) {
            return 1;
        }
        if (s > 253) {
            return 253;
        }
        return s;
    }

    public String getPasswordCustomStr() {
        return Tools.getAttrValueByName(attrList, "Cyberix-User-Wi-Fi-PassGen-List-Characters");
    }

    public List<NbiAttr> getAttrList() {
        return attrList;
    }

    public NbiAttr getAttr(String attrName) {
        return Tools.getAttrByName(attrList, attrName);
    }

    /**
     * Позволяет занести список атрибутов в систему.
     *
     * @param list список атрибутов.
     */
    public void setAttrList(Collection<NbiAttr> list) {
        // The list object is emptied and refilled in place, not replaced. Passing this instance's
        // own getAttrList() would therefore clear it before copying and leave it empty. A null
        // argument just empties it.
        attrList.clear();
        if (list != null) {
            attrList.addAll(list);
        }
    }

    /**
     * Позволяет добавить список атрибутов в существующий.
     *
     * @param list список атрибутов.
     */
    public void addAttrList(Collection<NbiAttr> list) {
        // Appends without removing duplicates, so the same attribute name can appear several
        // times.
        if (list != null) {
            attrList.addAll(list);
        }
    }

    /**
     * Позволяет получить id.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Позволяет установить id.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Позволяет получить логин.
     */
    public String getLogin() {
        return login;
    }

    /**
     * Позволяет установить логин.
     */
    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Позволяет установить пароль.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Позволяет установить фамилию пользователя.
     */
    public void setFamily(String family) {
        this.family = family;
    }

    /**
     * Позволяет получить фамилию пользователя.
     */
    public String getFamily() {
        return family;
    }

    /**
     * Позволяет установить имя пользователя.
     */
    public void setOpName(String opName) {
        this.opName = opName;
    }

    /**
     * Позволяет получить имя пользователя.
     */
    public String getOpName() {
        return opName;
    }

    /**
     * Позволяет установить электронный адрес пользователя.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Позволяет получить электронный адрес пользователя.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Позволяет установить телефон пользователя.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Позволяет получить телефон пользователя.
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Позволяет установить Описание пользователя.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Позволяет получить описание пользователя.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Combines every Cyberix-Domain entry through Tools, while getDomain below returns the value
     * of a single entry.
     */
    public String getDomainsStr() {
        return Tools.getMultiAttrValueByName(attrList, "Cyberix-Domain");
    }

    /**
     * Позволяет получить значение домена.
     */
    @GridProperty
    public String getDomain() {
        return Tools.getAttrValueByName(attrList, "Cyberix-Domain");
    }

    public TreeSet<String> getDomains() {
        return Tools.getAttrValueSetByName(attrList, "Cyberix-Domain");
    }

    public ArrayList<String> getDomainsList() {
        return Tools.getAttrValueListByName(attrList, "Cyberix-Domain");
    }

    /**
     * Plain string suffix test against each own domain. For example, own domain "root.a" matches
     * "x.root.a" and also "xroot.a", since no dot boundary is checked. Null gives false.
     */
    public boolean isContainsDomain(String other) {
        if (other == null) {
            return false;
        }
        for (String my : getDomains()) {
            if (other.endsWith(my)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the value of the Cyberix-Domain attribute that Tools.getAttrByName returns, and any
     * other Cyberix-Domain entries remain. If there is none, it adds one with operator "=".
     */
    public void setDomain(String domain) {
        NbiAttr attr = Tools.getAttrByName(attrList, "Cyberix-Domain");
        if (attr == null) {
            attr = new NbiAttr();
            attr.setName("Cyberix-Domain");
            attr.setOper("=");
            attrList.add(attr);
        }
        attr.setValue(domain);
    }

    /**
     * Appends one "=" attribute per entry and keeps any Cyberix-Domain entries already present; a
     * null list throws NullPointerException.
     */
    public void setDomains(List<String> domainsList) {
        for (String domain : domainsList) {
            NbiAttr attr = new NbiAttr();
            attr.setName("Cyberix-Domain");
            attr.setOper("=");
            attr.setValue(domain);
            attrList.add(attr);
        }
    }

    /**
     * Позволяет получить пароль.
     */
    public String getPassword() {
        // A non-blank Cleartext-Password attribute wins; otherwise the plain field is returned,
        // which is "" after the no-arg constructor.
        final String pwd = Tools.getAttrValueByName(attrList, "Cleartext-Password");
        return StringUtils.isBlank(pwd) ? password : pwd;
    }

    /**
     * Compares logins only; other must not be null.
     */
    public boolean isSame(UserInfo other) {
        return Objects.equals(this.login, other.login);
    }

    public String toTooltipString() {
        // A null role prints as an empty string, so a hardcoded user "u" gives "<u:>".
        return "<" + getLogin() + ":" + StringUtils.defaultString(role) + ">";
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[").append(" UserInfo : ");
        result.append("login = ").append(this.getLogin()).append("; ");
        result.append("domain = ").append(this.getDomainsStr()).append("; ");
        result.append("authDate = ").append(this.authDate()).append("; ");
        result.append("ip = ").append(this.getIp()).append("; ");
        result.append("attrs = ").append(DumpTools.printAttrList(attrList)).append("; ");
        result.append("role = ").append(this.role);
        result.append(" ]");
        return result.toString();
    }

    /**
     * Same as toString but without the attribute dump.
     */
    public String toStringShort() {
        StringBuilder result = new StringBuilder();
        result.append("[").append(" UserInfo : ");
        result.append("login = ").append(this.getLogin()).append("; ");
        result.append("domain = ").append(this.getDomainsStr()).append("; ");
        result.append("authDate = ").append(this.authDate()).append("; ");
        result.append("ip = ").append(this.getIp()).append("; ");
        result.append("role = ").append(this.role);
        result.append(" ]");
        return result.toString();
    }

    /**
     * Позволяет получить дату логина.
     */
    public Date authDate() {
        return authDate;
    }

    /**
     * Позволяет установить дату логина.
     */
    public void setDate(Date date) {
        this.authDate = date;
    }

    /**
     * Позволяет получить ip адрес производящий вход.
     */
    public String getIp() {
        return ip;
    }

    /**
     * Позволяет установить ip адрес производящий вход.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Позволяет узнать, был ли разлогин.
     */
    public Boolean isLogout() {
        return logout;
    }

    /**
     * Позволяет установить флаг "разлогина".
     */
    public void setLogout(Boolean logout) {
        this.logout = logout;
    }

    @GridProperty
    public Date getCreateDate() {
        String str = Tools.getAttrValueByName(attrList, "Cyberix-User-Create-Date");
        // Parses the creation-date attribute with the pattern shown; the result for a missing or
        // malformed value depends on Convert.str2date.
        return Convert.str2date(str, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * True only for an empty login, as the no-arg constructor leaves it; a null login set later
     * throws NullPointerException here.
     */
    public boolean isEmpty() {
        return login.isEmpty();
    }

    public boolean isRead(TabManId tabManId) {
        // A null tab id grants read access without any attribute lookup.
        return isSuperuser() || tabManId == null || getTabAccessByAttribute(tabManId.getId()).implies(GuiAccessType.READ_ONLY);
    }

    public boolean isRead(TabManType tabManType) {
        // clientStart is readable by everyone. Unlike the TabManId overload, a null type throws in
        // getId unless the user is a superuser.
        return isSuperuser() || getTabAccessByAttribute(tabManType.getId()).implies(GuiAccessType.READ_ONLY) ||
                tabManType == TabManType.clientStart; // Всем доступно чтение
    }

    public boolean isWrite(TabManId tabManId) {
        // Same rule as isRead(TabManId), but it requires READ_WRITE; a null tab id grants write
        // access.
        return isSuperuser() || tabManId == null || getTabAccessByAttribute(tabManId.getId()).implies(GuiAccessType.READ_WRITE);
    }

    public boolean isWrite(String guiTabId) {
        return isSuperuser() || getTabAccessByAttribute(guiTabId).implies(GuiAccessType.READ_WRITE);
    }

    /**
     * The tab id is itself an attribute name; a missing attribute means OFF, otherwise the value
     * is mapped by GuiAccessType.getByNumber.
     */
    private GuiAccessType getTabAccessByAttribute(String guiTabId) {
        NbiAttr attr = Tools.getAttrByName(attrList, guiTabId);
        if (attr == null) {
            return GuiAccessType.OFF;
        }
        return GuiAccessType.getByNumber(attr.getValue());
    }

    /**
     * Returns the raw number rather than the access type. Superusers get READ_WRITE's number, and
     * a missing or unparsable value gives OFF's number.
     */
    public int getGuiAccessTabValue(String guiTabId) {
        if (isSuperuser()) {
            return GuiAccessType.READ_WRITE.getNumber();
        }
        NbiAttr attr = Tools.getAttrByName(attrList, guiTabId);
        if (attr == null) {
            return GuiAccessType.OFF.getNumber();
        }
        return Convert.getInt(attr.getValue(), GuiAccessType.OFF.getNumber());
    }

    /**
     * True if any domain has no dot. For example, "root" gives one split part and returns true,
     * while "root.a" gives two and does not count.
     */
    public boolean isRoot() {
        for (String domain : getDomains()) {
            if (domain != null && !domain.isEmpty()
                    && domain.split("\\.").length == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean isHardcoded() {
        // A null role arises from the no-arg constructor or from an NbiAuthUser without role
        // priorities.
        return role == null;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean containsRole(String role) {
        return role != null && role.equals(this.role);
    }

    public void addAttr(NbiAttr attr) {
        if (attr != null) {
            attrList.add(attr);
        }
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    /**
     * The string is read as seconds since the epoch and multiplied by 1000 for Date, so "60"
     * becomes 60000 ms. An empty string gives null, and a non-numeric value is logged and also
     * gives null.
     */
    public void setExpireDate(String endDate){
        Date date = null;
        if (!StringTools.isEmpty(endDate)) {
            try {
                date = new Date(Long.parseLong(endDate) * 1000);
            } catch (Exception e) {
                Log.L.error("endDate = " + endDate, e);
            }
        }
        setExpireDate(date);
    }

    public Boolean isSSOuser() {
        return ssoUser;
    }

    public void setSsoUser(Boolean ssoUser) {
        this.ssoUser = ssoUser;
    }

    public DateRangePredefinedValue getLastSelectedDateRangeValue() {
        return lastSelectedDateRangeValue;
    }

    /**
     * Takes Object but casts, so any value other than null or a DateRangePredefinedValue throws
     * ClassCastException.
     */
    public void setLastSelectedDateRangeValue(Object lastSelectedDateRangeValue) {
        this.lastSelectedDateRangeValue = (DateRangePredefinedValue) lastSelectedDateRangeValue;
    }

    public Date getLastSelectedStartDate() {
        return lastSelectedStartDate;
    }

    public void setLastSelectedStartDate(Date lastSelectedStartDate) {
        this.lastSelectedStartDate = lastSelectedStartDate;
    }

    public Date getLastSelectedEndDate() {
        return lastSelectedEndDate;
    }

    public void setLastSelectedEndDate(Date lastSelectedEndDate) {
        this.lastSelectedEndDate = lastSelectedEndDate;
    }

    /**
     * Without a stored pack, a new empty DomainPack is returned on each call and is not stored, so
     * changes to it are kept only after setLastSelectedDomains.
     */
    public DomainPack getLastSelectedDomains(DomainGroupID groupID) {
        if (groupID == null) {
            return new DomainPack();
        }
        return Optional.ofNullable(lastSelectedDomains.get(groupID)).orElse(new DomainPack());
    }

    /**
     * A null group is ignored; a null pack is stored, and the getter then turns it into an empty
     * pack.
     */
    public void setLastSelectedDomains(DomainPack pack, DomainGroupID groupID) {
        if (groupID != null) {
            lastSelectedDomains.put(groupID, pack);
        }
    }

    public TimeStep getLastSelectedStep() {
        return lastSelectedStep;
    }

    public void setLastSelectedStep(TimeStep lastSelectedStep) {
        this.lastSelectedStep = lastSelectedStep;
    }

    /**
     * The only attribute is Cyberix-Domain "root", which makes isRoot true, while the null role
     * makes isHardcoded true.
     */
    public static UserInfo loginUser(String login) {
        UserInfo userInfo = new UserInfo();
        userInfo.setLogin(login);
        userInfo.setDomain("root");

        return userInfo;
    }

    public Boolean isEmailNotify() {
        return emailNotify;
    }

    public void setEmailNotify(Boolean emailNotify) {
        this.emailNotify = emailNotify;
    }

    public int getChangeSettingsCounter() {
        return changeSettingsCounter;
    }

    public void setChangeSettingsCounter(int changeSettingsCounter) {
        this.changeSettingsCounter = changeSettingsCounter;
    }

    public boolean isActualStateGotoBtn() {
        return isActualStateGotoBtn;
    }

    public void setActualStateGotoBtn(boolean actualStateGotoBtn) {
        isActualStateGotoBtn = actualStateGotoBtn;
    }

    /**
     * attrList is transient, so it is written after the default fields as a count followed by
     * name, oper and value for each entry; readObject must read them in this exact order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(attrList.size());
        for (NbiAttr attr : attrList) {
            out.writeObject(attr.getName());
            out.writeObject(attr.getOper());
            out.writeObject(attr.getValue());
        }
    }

    /**
     * Transient fields come back null after defaultReadObject, so the map and list are recreated
     * before the attributes are rebuilt from the triples written by writeObject.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        lastSelectedDomains = new HashMap<>();
        attrList = new ArrayList<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            NbiAttr attr = new NbiAttr();
            attr.setName((String) in.readObject());
            attr.setOper((String) in.readObject());
            attr.setValue((String) in.readObject());
            attrList.add(attr);
        }
    }
}
