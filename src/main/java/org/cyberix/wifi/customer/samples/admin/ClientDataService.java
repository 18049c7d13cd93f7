/*
 * Manages client (system user) accounts through the NBI auth service port returned by
 * CurrentUserPort. Each remote call runs through the inherited action helper, and failures are
 * turned into CyberixException with a localized message. The read methods map NBI responses to
 * UserInfo or ListInfo. saveClient builds an attribute list from UI widgets, creates or edits the
 * user, assigns its single role, writes audit entries and may notify the user by email. When SSO
 * is on with the RTK vendor and the role is not an admin role, saving first reconciles the account
 * with the SSO profile service, and deletion always removes the SSO profile before the NBI user.
 * One eagerly created instance is shared, holding a RoleLogger taken from the Spring context.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.TextField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRolePrio;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUser;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserArray;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserArrayResponse;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiTransportException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.auth.CyberixAuth;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifySystemUserChangeEvent;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.RoleLogger;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.RoleTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.SSOConfiguration;
import org.cyberix.wifi.customer.tools.sso.SSOProviderTypes;
import org.cyberix.wifi.customer.tools.sso.rtk.SSORTKAbstract;
import org.cyberix.wifi.customer.tools.sso.rtk.SSOUserDeletion;
import org.cyberix.wifi.customer.tools.sso.rtk.SSOUserDeletionManager;
import org.cyberix.wifi.customer.widget.AbstractAttrWidget;
import org.json.JSONObject;

/**
 * WiFiCAB Клиент: Data Service
 *
 */
public final class ClientDataService extends DataService {

    /**
     * JSON key in the SSO add-user response body that holds the new profile id;
     * addSsoUserAndBinding reads it and needs a non-empty value to bind the login.
     */
    public static final String USER_ID = "user_id";

    /**
     * Единственный экземпляр этого класса.
     */
    private static final ClientDataService OUR_INSTANCE = new ClientDataService();

    /**
     * Получить единственный экземпляр этого класса.
     *
     * @return Единственный экземпляр этого класса
     */
    public static ClientDataService getInstance() {
        return OUR_INSTANCE;
    }

    /**
     * Класс для логирования
     */
    private final RoleLogger logger = SpringApplicationContextProvider.getBean(RoleLogger.class);

    /**
     * Read once when the class loads; isRtkSsoEnabled, saveClient and notifyUser consult it on
     * every call, so runtime SSO changes must go through this shared configuration object.
     */
    private static final SSOConfiguration SSO_CONFIGURATION = SSOConfiguration.getInstance();

    /**
     * Конструктор
     */
    private ClientDataService() {
    }

    /**
     * Возвращает информацию о клиенте по имени
     *
     * @param clientName имя клиента
     * @return информация о клиенте
     * @throws CyberixException при ошибке транспорта
     */
    public UserInfo getClientByName(final String clientName) throws CyberixException {
        // The lookup goes through mergeAuthUser rather than getAuthUser. A null response or a
        // response without a payload yields null instead of an exception.
        try {
            NbiAuthUserResponse response =
                action(() -> CurrentUserPort.get().mergeAuthUser(clientName));
            checkResponse(response, Msg.getMessage("view.client.load_user.error"));
            return Optional
                .ofNullable(response)
                .map(NbiAuthUserResponse::getResponse)
                .map(UserInfo::new)
                .orElse(null);
        } catch (CyberixException ee) {
            Log.L.error("error", ee);
            throw ee;
        } catch (NbiTransportException ne) {
            throw ne;
        } catch (Exception e) {
            Log.L.error("error. clientName = " + clientName, e);
            throw new CyberixException(e, Msg.getMessage("view.client.load_user.error"), ":\n", e.getMessage());
        }
    }

    /**
     * Удаляет клиента
     *
     * @param client информация о клиенте
     * @throws CyberixException при ошибке транспорта
     */
    public void deleteClient(final UserInfo client) throws CyberixException {
        // A singleton collection sends single deletion down the same path as bulk deletion.
        deleteClients(Collections.singleton(client));
    }

    /**
     * Удаляет клиентов
     *
     * @param users информация о клиентах
     * @throws CyberixException при ошибке транспорта
     */
    public void deleteClients(Collection<UserInfo> users) throws CyberixException {
        try {
            // Users are handled one at a time: SSO removal, NBI deletion, then the audit log. The
            // first failure ends the loop, so users earlier in the collection stay deleted and
            // later ones are not touched.
            for (UserInfo user : users) {
                // deleteAuthUser takes a list, so each user gets its own one-element list instead
                // of one batched call.
                List<String> deleteClients = new ArrayList<>();
                deleteClients.add(user.getLogin());
                // The SSO profile goes first; if its removal throws, the NBI deletion for that
                // user is never attempted.
                deleteUserFromSSO(user);
                final NbiResponse response =
                    action(() -> CurrentUserPort.get().deleteAuthUser(deleteClients));
                checkResponse(response, Msg.getMessage("view.client.delete.error"));
                logger.log(user.getLogin(), user.getDomain(), Action.DELETE, logger.getShortData(user.getLogin()),
                    EventObjectType.SYSTEM_USER.getName());
            }

        } catch (CyberixException ee) {
            Log.L.error("error", ee);
            throw ee;
        } catch (Throwable e) {
            Log.L.error("error. users = " + users, e);
            throw new CyberixException(e, Msg.getMessage("view.client.delete.error"), ":\n", e.getMessage());
        }
    }

    /**
     * The SSO user REST (profiles, links) is the RTK vendor's; Keycloak has none.
     */
    private static boolean isRtkSsoEnabled() {
        // True only when SSO is enabled and the configured vendor name equals the RTK name,
        // ignoring case; the other vendor has no user REST API here.
        return SSO_CONFIGURATION.isSsoEnabled() && SSOProviderTypes.RTK.getName().equalsIgnoreCase(SSO_CONFIGURATION.getProviderVendor());
    }

    /**
     * Does nothing when SSO is off or not RTK (whose user REST this is). The SSO client is closed even when deletion fails.
     */
    private void deleteUserFromSSO(UserInfo user) throws Throwable {
        if (isRtkSsoEnabled()) {
            // try-with-resources closes the SSO client even when deleteUser returns an error or
            // throws.
            try (SSORTKAbstract ssoRTK = SSORTKAbstract.getInstance()) {
                SSOUserDeletion userDeletion = SSOUserDeletionManager.getUserDeletion(ssoRTK);
                Result<HttpResponseHolder, Throwable> deletionResult = userDeletion.deleteUser(user);
                // The error inside the Result is rethrown unchanged, and deleteClients then wraps
                // it.
                if (deletionResult.isErr()) {
                    throw deletionResult.getErr();
                }
            }
        }
    }

    /**
     * Возвращает список клиентов в соответствии с фильтрами
     *
     * @param filterLogin  фильтр для логина
     * @param filterDomain фильтр для домена
     * @param pageSize     размер страницы
     * @param pageNumber   номер страницы
     * @return список клиентов
     * @throws CyberixException при ошибке транспорта
     */
    public ListInfo<UserInfo> getClients(final String filterLogin, final String filterDomain,
                                         final int pageSize, final int pageNumber, String orderType)
        throws CyberixException {

        // Created before the call so that a null response still returns an empty list instead of
        // null.
        final ListInfo<UserInfo> result = new ListInfo<>();

        try {

            // Only the domain and login filters are sent; the other criteria are passed as null.
            // Page size, page number and order type go through unchanged.
            final NbiAuthUserArrayResponse clientListResponse =
                action(() -> CurrentUserPort.get()
                    .getAuthUserList(filterDomain, null, filterLogin,
                        pageSize, pageNumber, null, orderType)
                );
            checkResponse(clientListResponse, Msg.getMessage("view.client.load_user_list.error"));

            // A null response skips filling, and the caller gets an empty ListInfo with its
            // default item size.
            if (clientListResponse != null) {
                final NbiAuthUserArray array = clientListResponse.getResponse();
                final List<NbiAuthUser> list = array.getAttr();
                for (NbiAuthUser nUser : list) {
                    result.addItem(new UserInfo(nUser));
                }
                // The item size comes from the size field of the response, not from the number of
                // items added for this page.
                result.setItemSize(clientListResponse.getSize());
            }

        } catch (CyberixException ee) {
            Log.L.error("error", ee);
            throw ee;
        } catch (Exception e) {
            // Unlike the other read methods, the unexpected failure is logged at debug level
            // before it is wrapped.
            Log.L.debug("error", e);
            throw new CyberixException(e, Msg.getMessage("view.client.load_user_list.error"), " :\n", e.getMessage());
        }

        return result;
    }

    /**
     * Получение информации о пользователе по имени
     *
     * @param username имя пользователя
     * @return Result или ошибка
     */
    public Result<Optional<UserInfo>, CyberixException> getClient(final String username) {
        // Errors are returned inside the Result instead of thrown. A successful response with no
        // payload becomes an empty Optional.
        return checkResponseResult(
            action(() -> CurrentUserPort.get().getAuthUser(username)),
            Msg.getMessage("view.client.load.user.error"))
            .mapValue(value -> value.map(NbiAuthUserResponse::getResponse).map(UserInfo::new));
    }

    /**
     * Создаёт или изменяет клиента
     *
     * @param clientNameField поле логина клиента
     * @param widgets         виджеты с атрибутами
     * @param userInfo        информация о изменяемом клиенте, либо null если клиент создаётся
     * @param roleName        name of role
     * @throws CyberixException при ошибке
     */
    public void saveClient(final TextField clientNameField,
                           final Map<String, AbstractAttrWidget> widgets,
                           final UserInfo userInfo,
                           final String roleName)
        throws CyberixException {

        // Filled with at most one role just before setAuthRolesToAuthUser, which runs for both
        // creation and editing.
        List<NbiAuthRolePrio> result = new ArrayList<>();
        // Set only when an edit targets the configured service login; it triggers a UI notice
        // after the roles are saved.
        boolean wasService = false;

        Log.L.debug(() -> "Start.\n"
            + "  clientNameField = " + clientNameField + "\n"
            + "  userInfo = " + userInfo + "\n"
            + "  role = " + roleName);

        try {

            // Stays empty unless a domain widget has a value; it is used only in audit log
            // entries.
            String clientDomain = "";
            final String clientName = clientNameField.getValue();
            Log.L.debug(() -> "clientName = " + clientName);

            // Only null is rejected here; an empty login is passed on to the service.
            if (clientName == null) {
                throw new MessageException(Msg.getMessage("view.client.save.error.name_absent"));
            }

            final List<NbiAttr> attrList = new ArrayList<>();

            //noinspection ConstantConditions
            if (userInfo != null) {

                // On edit, the list starts from the stored attributes, minus the creation date and
                // the service-user flag. Attributes that an enabled widget controls are also
                // removed. An enabled widget left empty therefore removes its attribute, because
                // the loop below does not add it back. Disabled or absent widgets keep their
                // stored values.
                userInfo.getAttrList()
                    .stream()
                    .filter(attr -> !attr.getName().equals("Cyberix-User-Create-Date"))
                    .filter(attr -> !attr.getName().equals("Cyberix-Service-User")) // не переносим системное свойство
                    .filter(attr -> {
                        final AbstractAttrWidget widget = widgets.get(attr.getName());
                        return widget == null || !widget.isAttrEnabled();
                    })
                    .forEach(attrList::add);
            }

            for (final Map.Entry<String, AbstractAttrWidget> entry : widgets.entrySet()) {

                final AbstractAttrWidget widget = entry.getValue();

                // Disabled and empty widgets add nothing.
                if (widget.isAttrEnabled() && !widget.isEmpty()) {

                    final NbiAttr attr = new NbiAttr();
                    attr.setName(entry.getKey());
                    attr.setOper(widget.getOperator());
                    // Expiry is stored as whole seconds since the epoch, e.g. a Date of
                    // 1700000000123 ms becomes "1700000000". If the field is not a DateField, the
                    // attribute is added without a value.
                    if (entry.getKey().equals("Cyberix-User-Expires")) {
                        if (widget.getField() instanceof DateField) {
                            final Date endDate = (Date) widget.getValue();
                            attr.setValue(String.valueOf(endDate.getTime() / 1000));
                        }
                        attrList.add(attr);
                    } else if (entry.getKey().equals("Cyberix-User-Timezone")) {
                        // Keeps the trimmed text after the first ')', e.g. "(UTC+03:00)
                        // Europe/Moscow" becomes "Europe/Moscow". With no ')', indexOf gives -1
                        // and the whole value is kept, trimmed.
                        String timeZone = widget.getValueAsStr();
                        try {
                            int indexOfExtraSymb = timeZone.indexOf(")");
                            String timeZoneId = timeZone.substring(indexOfExtraSymb + 1);
                            attr.setValue(timeZoneId.trim());
                        } catch (StringIndexOutOfBoundsException e) {
                            continue;
                        }
                        attrList.add(attr);
                    } else if (isValidDomainWidget(widget)) {
                        attrList.addAll(extractDomainsAttributesFromWidget(entry.getKey(), widget));
                        clientDomain = getOneDomain(widget);
                    } else {
                        attr.setValue(widget.getValueAsStr());
                        attrList.add(attr);
                    }
                }
            }

            Log.L.debug("Create attr list = %s", DumpTools.printAttrList(attrList));
            // newUser is used for the SSO steps and notifications; the NBI calls receive
            // clientName, roleName and attrList directly.
            UserInfo newUser = new UserInfo(clientName, roleName, attrList);

            // A missing previous user or one with an empty id means creation; anything else is an
            // edit of userInfo.
            if (userInfo == null || StringTools.isEmpty(userInfo.getId())) {
                // это создание нового клиента

                // если пароля нет, то это и не создание
                if (Tools.getNbiAttr("Cleartext-Password", attrList) == null) {
                    // Creation requires a Cleartext-Password attribute among the collected
                    // attributes.
                    throw new MessageException(Msg.getMessage("view.system_user.add.error.pwd_null"));
                }

                // The password attribute is left out of this debug dump.
                Log.L.debug("createAuthUser: clientName = %s; firstRoleWithDomain = %s; attrList = %s",
                    clientName, roleName,
                    attrList.stream()
                        .filter(a -> !"Cleartext-Password".equals(a.getName()))
                        .map(a -> ToStringBuilder.reflectionToString(a, ToStringStyle.SIMPLE_STYLE))
                        .collect(Collectors.joining("; ", "[", "]")));

                // Stays true unless the SSO step finds and binds an existing profile; notifyUser
                // uses it to choose the kind of notification.
                boolean isNewUser = true;
                // The SSO step runs before the NBI user exists. Any SSO failure is wrapped with
                // the SSO message, so createAuthUser is not reached. Admin roles skip SSO
                // entirely.
                if (isRtkSsoEnabled() && !RoleTools.isAdminRole(roleName)) {
                    try (SSORTKAbstract ssoRTK = SSORTKAbstract.getInstance()) {
                        isNewUser = tryToCreateSSOUser(newUser, ssoRTK);
                    } catch (Throwable ex) {
                        throw new CyberixException(ex, Msg.getMessage("view.client.save.error.sso", ex.getMessage()));
                    }
                }
                // Creation already passes the role; setAuthRolesToAuthUser below sets it again
                // with priority 1.
                final NbiAuthUserResponse userResponse =
                    action(() -> CurrentUserPort.get()
                        .createAuthUser(clientName, roleName, attrList));
                checkResponse(userResponse, Msg.getMessage("view.client.save.attr.error"));
                // The notification is sent only after the NBI creation has passed checkResponse.
                notifyUser(newUser, isNewUser);
                logger.log(clientName, clientDomain, Action.CREATE, attrList, roleName,
                    EventObjectType.SYSTEM_USER.getName());
            } else {

                // On edit, SSO is only checked: the new email must not belong to a profile with
                // another name. No SSO data is changed.
                if (isRtkSsoEnabled() && !RoleTools.isAdminRole(roleName)) {
                    try (SSORTKAbstract ssoRTK = SSORTKAbstract.getInstance()) {
                        checkUniqueEmailForUserSSO(userInfo.getLogin(), newUser.getEmail(), ssoRTK);
                    } catch (Throwable ex) {
                        throw new CyberixException(ex, Msg.getMessage("view.client.save.error.sso", ex.getMessage()));
                    }
                }

                final NbiAuthUserResponse userResponse =
                    action(() -> CurrentUserPort.get()
                        .editAuthUser(clientName, attrList));
                checkResponse(userResponse, Msg.getMessage("view.client.save.attr.error"));

                App app = App.getInstance();
                SystemConfig system = app.getSystemConfig();
                // The service login comes from system configuration, with a built-in default when
                // the key is absent.
                String serviceLogin = system.get("nbi.serviceLogin.user", "softwlc_service");

                // Exact, case-sensitive comparison with the stored login.
                wasService = userInfo.getLogin().equals(serviceLogin);

                UserInfo updatedUser = new UserInfo(userResponse.getResponse());
                // When the editor saves their own account, the session is authenticated again and
                // the NBI and PCRF ports are rebuilt with the saved credentials. Later calls in
                // this session then use the new password.
                if (CurrentUser.get().isSame(userInfo)) {
                    CurrentUser.set(new CyberixAuth()
                        .authenticate(updatedUser.getLogin(), updatedUser.getPassword()));
                    CyberixAuth.createNbiPort(updatedUser.getLogin(), updatedUser.getPassword());
                    CyberixAuth.checkAndCreatePcrfPort(updatedUser.getLogin(), updatedUser.getPassword());
                }

                // Null roles become empty strings so the audit entry compares two non-null values.
                String oldRole = userInfo.getRole();
                oldRole = oldRole == null ? "" : oldRole;

                String newRole = roleName;
                newRole = newRole == null ? "" : newRole;

                final List<NbiAttr> oldAttrList = userInfo.getAttrList();

                // A password change is recognised only when both the old and the new list hold the
                // attribute and NbiAttr.equals reports them different.
                final NbiAttr password = Tools.getAttrByName(oldAttrList, "Cleartext-Password");
                final NbiAttr newPassword = Tools.getAttrByName(attrList, "Cleartext-Password");
                if (password != null && newPassword != null
                    && !newPassword.equals(password)) {

                    // отправляет уведомление только если не используется SSO
                    if (!SSO_CONFIGURATION.isSsoEnabled()) {
                        notifyUser(updatedUser, false);
                    }

                    // Password changes get their own audit entry, labelled as a change made by
                    // editing.
                    logger.log(clientName, clientDomain, Action.CHANGE_PASSWORD, PasswordChangeType.EDIT
                        .label + " '" + clientName + "'", EventObjectType.SYSTEM_USER.getName());
                    attrList.remove(newPassword); // уже сохранили, удаляем, чтобы log не сохранял еще раз
                }
                // The general edit entry compares the stored attributes with the new list, which
                // no longer holds the password, and the old role with the new one.
                logger.log(clientName, clientDomain, Action.EDIT, oldAttrList, attrList, oldRole, newRole,
                    EventObjectType.SYSTEM_USER.getName());
            }

            // Exactly one role with priority 1 is sent; a null roleName sends an empty list.
            if (roleName != null) {
                final NbiAuthRolePrio r1 = new NbiAuthRolePrio();
                r1.setPriority(1);
                r1.setRole(roleName);
                result.add(r1);
            }

            Log.L.debug("\n - clientName = %s\n - Create rolePrio list = %s", clientName, DumpTools.printNbiAuthRolePrioList(result));

            // Roles are assigned last, after the user has been created or edited, for both paths.
            final NbiResponse roleResponse =
                action(() -> CurrentUserPort.get()
                    .setAuthRolesToAuthUser(clientName, result));
            checkResponse(roleResponse, Msg.getMessage("view.client.save.roles.error"));

            // Shown only after every save step has passed, when the edited account is the service
            // login.
            if (wasService) {
                GuiTools.showNotification(SystemLangLabel.EditSystemUserPasswordNotify.getName("system.xml"));

            }
        } catch (CyberixException ee) {
            Log.L.error("error", ee);
            throw ee;
        } catch (Exception e) {
            // Unexpected failures are logged at debug level and wrapped with the generic save
            // error message.
            Log.L.debug("System error", e);
            throw new CyberixException(e, Msg.getMessage("view.client.save.error", e));
        }
    }

    /**
     * Returns true only when a new SSO profile was created. The email lookup comes first: a
     * profile with that email and a name must belong to the same login, whose NBI user must
     * already exist, and then only the binding is ensured. An email profile without a name, or no
     * email match, falls back to the lookup by login.
     */
    private boolean tryToCreateSSOUser(UserInfo newUser, SSORTKAbstract ssoRTK) throws Throwable {
        Optional<JSONObject> emailUserProfile = getUserProfileByEmail(newUser.getEmail(), ssoRTK);
        if (emailUserProfile.isPresent()) {
            JSONObject userProfile = emailUserProfile.get();
            Optional<String> username = ssoRTK.getUserProfileName(userProfile);
            if (username.isPresent()) {
                handleUsernamePresentInEmailProfile(newUser, ssoRTK, userProfile, username.get());
                // В случае, когда имейл существует в SSO, пользователь УЖЕ существует и нужно только
                // добавить привязку. Поэтому в работе БД писать ничего не нужно, пользователь уже записан
                return false;
            }
            return handleUsernameNotPresentInEmailProfile(newUser, ssoRTK);
        }
        return handleUsernameNotPresentInEmailProfile(newUser, ssoRTK);
    }

    /**
     * Passes when no profile has the email, when the profile has no name, or when its name equals
     * oldLogin ignoring case. Otherwise the email is taken by someone else.
     */
    private void checkUniqueEmailForUserSSO(String oldLogin,
                                            String newEmail,
                                            SSORTKAbstract ssoRTK) throws Throwable {
        Optional<JSONObject> emailUserProfile = getUserProfileByEmail(newEmail, ssoRTK);
        if (emailUserProfile.isPresent()) {
            Optional<String> username = ssoRTK.getUserProfileName(emailUserProfile.get());
            // Если пользователь с таким имейлом уже существует в SSO, но не owner того, которому задается
            // новый имейл, кидаем исключение.
            if (username.isPresent() && !username.get().equalsIgnoreCase(oldLogin)) {
                throw new MessageException(
                    Msg.getMessage("view.users.sso.tip.other.name", newEmail, username.get())
                );
            }
        }
    }

    /**
     * An existing profile under the login is only bound and returns false; with no profile, one is
     * created and bound, and the method returns true.
     */
    private boolean handleUsernameNotPresentInEmailProfile(UserInfo newUser,
                                                                  SSORTKAbstract ssoRTK) throws Throwable {
        Optional<JSONObject> userProfile = getUserProfileByName(newUser.getLogin(), ssoRTK);
        if (userProfile.isPresent()) {
            Log.L.debug("User " + newUser.getLogin() + " does exist at SSO. Trying to create binding");
            manageExistingUser(newUser.getLogin(), ssoRTK, userProfile.get());
            // В случае, когда пользователь уже существует в SSO, работаем только с привязкой.
            // Сам пользователь уже существует и уже записан в базу
            return false;
        }
        Log.L.debug("User " + newUser.getLogin() + " doesn't exist at SSO. Trying to create new.");
        addSsoUserAndBinding(newUser, ssoRTK);
        return true;
    }

    /**
     * A different name on the email's profile is an error. The name check comes first, so no
     * binding is attempted for another account.
     */
    private void handleUsernamePresentInEmailProfile(UserInfo newUser,
                                                            SSORTKAbstract ssoRTK,
                                                            JSONObject userProfile,
                                                            String username) throws Throwable {
        if (!newUser.getLogin().equalsIgnoreCase(username)) {
            // имейл существует на площадке у пользователя с другим логином
            throw new MessageException(
                Msg.getMessage("view.users.sso.tip.other.name", newUser.getEmail(), username)
            );
        }
        // Binding to an email-matched profile is allowed only when the NBI side also confirms the
        // system user.
        checkExistingSystemUser(newUser.getLogin());
        manageExistingUser(newUser.getLogin(), ssoRTK, userProfile);
    }

    /**
     * Throws unless getAuthUser returns a response whose code is exactly 206; a null response
     * throws the same message.
     */
    private void checkExistingSystemUser(String clientName) throws MessageException {
        NbiAuthUserResponse nbiAuthUserResponse = action(() -> CurrentUserPort.get().getAuthUser(clientName));
        if (nbiAuthUserResponse == null) {
            throw new MessageException(
                Msg.getMessage("view.users.sso.cant.create.system.user")
            );
        } else {
            if (nbiAuthUserResponse.getCode() != 206) {
                throw new MessageException(
                    Msg.getMessage("view.users.sso.cant.create.system.user")
                );
            }
        }
    }

    /**
     * The size of the profile's link set decides the outcome. More than one link is an error. One
     * link must equal clientName ignoring case, e.g. link "alice" with login "Alice" passes as
     * already bound. No links means a new binding to the profile id.
     */
    private void manageExistingUser(String clientName,
                                           SSORTKAbstract ssoRTK,
                                           JSONObject userProfile) throws Throwable {
        Result<Set<String>, Throwable> resultLinks = ssoRTK.getUserProfileLinks(userProfile);
        if (resultLinks.isErr()) {
            throw resultLinks.getErr();
        }
        Set<String> links = resultLinks.unwrap();
        if (links.size() > 1) {
            throw new MessageException(
                Msg.getMessage("view.users.sso.binding.more.than.one", links.toString())
            );
        }
        if (links.size() == 1) {
            String linkName = links.stream().findFirst().get();
            if (!linkName.equalsIgnoreCase(clientName)) {
                throw new MessageException(
                    Msg.getMessage("view.users.sso.binding.already.has", linkName)
                );
            }
            Log.L.debug("User " + clientName + " already bind at SSO.");
        }
        if (links.size() == 0) {
            // org.json optString gives "" for a missing key, so a profile without an id is
            // rejected before binding.
            String ssoUID = userProfile.optString("id");
            if (ssoUID.isEmpty()) {
                throw new MessageException(
                    Msg.getMessage("view.users.sso.binding.no.id")
                );
            }
            Result<HttpResponseHolder, Throwable> bindResult =
                ssoRTK.addUserParam(clientName.toLowerCase(), ssoUID);

            if (bindResult.isErr()) {
                throw bindResult.getErr();
            }
            Log.L.debug("User " + clientName + " successfully bind to existing SSO profile");
        }
    }

    /**
     * Creates the profile from the login, role and attributes, takes its id from the response
     * body, then binds the lowercased login to that id. Any error Result is rethrown as-is.
     */
    private void addSsoUserAndBinding(UserInfo newUser, SSORTKAbstract ssoRTK) throws Throwable {
        Result<HttpResponseHolder, Throwable> addUserResult = ssoRTK.addUser(
                new UserInfo(newUser.getLogin(), newUser.getRole(), newUser.getAttrList()));
        if (addUserResult.isErr()) {
            throw addUserResult.getErr();
        }
        Log.L.debug("User " + newUser.getLogin() + " successfully created at SSO.");
        // A missing user_id key yields "" and stops the binding with its own message.
        String ssoUID = addUserResult.unwrap().getResponseBody().optString(USER_ID);
        if (ssoUID.isEmpty()) {
            throw new MessageException(
                Msg.getMessage("view.users.sso.binding.userid.null")
            );
        }
        Result<HttpResponseHolder, Throwable> addUserParamResult =
            ssoRTK.addUserParam(newUser.getLogin().toLowerCase(), ssoUID);

        if (addUserParamResult.isErr()) {
            throw addUserParamResult.getErr();
        }
        Log.L.debug("User " + newUser.getLogin() + " successfully bind to SSO profile.");
    }

    private Optional<JSONObject> getUserProfileByName(String username,
                                                      SSORTKAbstract ssoRTK) throws Throwable {
        // Transport errors are rethrown. Any HTTP status other than 200 counts as no profile, and
        // only a 200 response returns the body.
        Result<HttpResponseHolder, Throwable> result = ssoRTK.getUserByName(username.toLowerCase());
        if (result.isErr()) {
            throw result.getErr();
        }
        return result.unwrap().getStatusLine().getStatusCode() == 200
            ? Optional.of(result.unwrap().getResponseBody())
            : Optional.empty();
    }

    private Optional<JSONObject> getUserProfileByEmail(String email,
                                                       SSORTKAbstract ssoRTK) throws Throwable {
        Result<HttpResponseHolder, Throwable> result =
            ssoRTK.getUserByEmail(email);
        if (result.isErr()) {
            throw result.getErr();
        }
        return result.unwrap().getStatusLine().getStatusCode() == 200
            ? Optional.of(result.unwrap().getResponseBody())
            : Optional.empty();
    }

    /**
     * Splits on whitespace and makes one attribute per token, each with the same name and the
     * widget operator, e.g. "a.ru b.ru" gives two attributes.
     */
    private static List<NbiAttr> extractDomainsAttributesFromWidget(String attrName, AbstractAttrWidget widget) {
        List<NbiAttr> domainAttrList = new ArrayList<>();
        String[] dms = widget.getValueAsStr().split("\\s");
        for (String dm : dms) {
            NbiAttr domainAttr = new NbiAttr();
            domainAttr.setName(attrName);
            domainAttr.setOper(widget.getOperator());
            domainAttr.setValue(dm);
            domainAttrList.add(domainAttr);
        }
        return domainAttrList;
    }

    /**
     * Only domain-type widgets with a non-null, non-empty value go through the domain branch;
     * others fall through to the plain value branch.
     */
    private static boolean isValidDomainWidget(AbstractAttrWidget widget) {
        return widget.isDomainType()
            && widget.getValueAsStr() != null && !widget.getValueAsStr().isEmpty();
    }

    /**
     * Returns the first whitespace-separated token, or "" when the value is null.
     */
    private static String getOneDomain(AbstractAttrWidget widget) {
        return Optional.ofNullable(widget.getValueAsStr())
            .map(s -> s.split("\\s"))
            .map(a -> a[0])
            .orElse("");
    }

    /**
     * Возвращает кол-во клиентов
     *
     * @return кол-во клиентов
     * @throws CyberixException при ошибке транспорта
     */
    public int getUserSize() throws CyberixException {

        try {
            NbiAuthUserArrayResponse clientListResponse =
                action(() -> CurrentUserPort.get().getAuthUserSize());
            checkResponse(clientListResponse, Msg.getMessage("view.client.load_user_size.error"));
            // Any failure here that is not a CyberixException, a null response included, is logged
            // at debug level and wrapped with the size-load error message.
            final int result = clientListResponse.getSize();
            Log.L.debug("-- client size = %d", result);
            return result;
        } catch (CyberixException ee) {
            Log.L.error("error", ee);
            throw ee;
        } catch (Exception e) {
            Log.L.debug("error", e);
            throw new CyberixException(e, Msg.getMessage("view.client.load_user_size.error"), " :\n", e.getMessage());
        }

    }

    /**
     * Re-authenticates the current session with the saved password. Any exception is printed and
     * rethrown as an unchecked exception, so the caller learns that the change did not succeed.
     */
    public void changePwdCurrentAuthUser(final UserInfo userInfo,
                                         final List<NbiAttr> newAttrList) {
        // After editing the attributes, the session is always switched to the updated account and
        // the NBI and PCRF ports are rebuilt; unlike saveClient, there is no isSame check. The
        // audit entry uses the recovery label.
        try {
            final NbiAuthUserResponse userResponse =
                action(() -> CurrentUserPort.get()
                    .editAuthUser(userInfo.getLogin(), newAttrList));
            checkResponse(userResponse, Msg.getMessage("view.client.save.attr.error"));
            UserInfo updatedUser = new UserInfo(userResponse.getResponse());
            CurrentUser.set(new CyberixAuth()
                .authenticate(updatedUser.getLogin(), updatedUser.getPassword()));
            CyberixAuth.createNbiPort(updatedUser.getLogin(), updatedUser.getPassword());
            CyberixAuth.checkAndCreatePcrfPort(updatedUser.getLogin(), updatedUser.getPassword());

            logger.log(userInfo.getLogin(), userInfo.getDomain(), Action.CHANGE_PASSWORD,
                PasswordChangeType.RECOVERY.label, EventObjectType.SYSTEM_USER.getName());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    private void notifyUser(UserInfo userInfo, boolean isNewUser) {
        // Email notice requires both the user's own email-notify flag and a boolean setting read
        // under the key "snmp.enabled", which defaults to false.
        boolean isEmailNotifyEnabled = Convert
            .getBoolean(App.getInstance().getSettings().get("snmp.enabled", Boolean.FALSE.toString()), false);
        if (userInfo.isEmailNotify() && isEmailNotifyEnabled) {
            String link = "";
            String wifiCabUrl = App.getInstance().getSettings().get(Setting.WIFI_CAB_URL);
            boolean ssoEnabled = SSO_CONFIGURATION.isSsoEnabled();

            // A password link is generated for new users, or for every user when SSO is off. An
            // existing user under SSO gets an empty link.
            if (isNewUser || !ssoEnabled) {
                NbiCodeResponse response = CurrentUserPort.get().generateWiFiCabPasswordLink(userInfo.getPassword(),
                    wifiCabUrl);
                // Code 0 is success; any other code logs the detail and returns without posting
                // the event.
                if (response.getCode() == 0) {
                    link = response.getResponse();
                } else {
                    Log.L.error("Can't generate password link for '%s', reason: %s"
                        .formatted(userInfo.getLogin(), response.getDetail()));
                    return;
                }
            }

            NotifySystemUserChangeEvent event = new NotifySystemUserChangeEvent(userInfo, link, wifiCabUrl,
                ssoEnabled, isNewUser);
            // The event is posted asynchronously, so a failure while handling it does not reach
            // the save that triggered it.
            StaticEventBus.getInstance()
                .post(event)
                .asynchronously();
        }
    }

    /**
     * Audit labels for password changes: saveClient uses EDIT, changePwdCurrentAuthUser uses
     * RECOVERY.
     */
    enum PasswordChangeType {
        EDIT("By editing user"),
        RECOVERY("After password restore");

        /**
         * Read directly by the enclosing class when building audit entries.
         */
        private final String label;

        PasswordChangeType(final String label) {
            this.label = label;
        }
    }
}
