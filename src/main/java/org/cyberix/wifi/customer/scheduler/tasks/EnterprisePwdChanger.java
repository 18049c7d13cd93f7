/*
 * Scheduled task that gives every RADIUS user in one Enterprise SSID of a domain a new password,
 * then reports the changes through the event bus. The action reads the SSID, domain and user to
 * notify from the task data and lists that SSID's users. For each user it draws a password from
 * one PasswordKeeper, writes it together with the configured hash type, and re-reads the user's
 * attributes to build a change event. The per-user events are collected in a single system event,
 * which is posted asynchronously once the loop stops, provided it holds at least one user.
 */
package org.cyberix.wifi.customer.scheduler.tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusUserItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusUserItemSingleResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemSingle;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifySystemUserEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserChangeEvent;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.users.PasswordKeeper;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.scheduler.TaskAction;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerLangLabel;
import org.cyberix.wifi.customer.ssid.SsidLangLabel;

/**
 * Задача смены паролей пользователям в указанном Enterprise SSID
 * согласно целевому типу пароля: генерируемый по указанному шаблону,
 * либо случайно генерируемый указанной длины
 */
public class EnterprisePwdChanger extends SsidAwareTask {

  private static final String RETRIEVE_USER_LIST_ERROR = "Failed to get user list to change passwords";

  /**
   * The user name is appended at the call site; failures while re-reading a user report this same
   * text.
   */
  private static final String EDIT_USER_ERROR = "Failed to change password for user ";

  /**
   * Arguments in order are the SSID, the domain and the number of users that were listed.
   */
  private static final String SUCCESSFUL_PWD_CHANGE_MESSAGE =
      "Successfully changed passwords for SSID %s in domain %s (users: %d)";

  /**
   * Task-data key whose value SsidLangLabel.byValue maps to a password type; the description
   * treats PASSWORD_TYPE_TEMPLATE specially and every other result as random.
   */
  private static final String FIELD_TYPE = "type";

  /**
   * Task-data key for the pattern passed to PasswordKeeper; only the template type shows it in the
   * description.
   */
  private static final String FIELD_TEMPLATE = "template";

  private static final NotifType NOTIFICATION_TYPE = NotifType.USER_PWD_CHANGE;

  public EnterprisePwdChanger() {
    super("enterprise_pwd_changer");
  }

  @Override
  public TaskAction<TaskData> getTaskAction() {
    return (task, data) -> {
      String ssid = data.getString(FIELD_SSID_NAME);
      String domain = data.getString(FIELD_DOMAIN);
      String notifyUser = data.getUsernameToEnterpriseSsidPasswordChangingNotify();

      List<NbiRadiusUserItemSingle> userList = retrieveRadiusUsersShortInfoList(domain, ssid);
      // An SSID with no users ends the run here, so no event is posted and no success line is
      // logged.
      if (userList.isEmpty()) {
        return;
      }

      NotifySystemUserEvent systemEvent = new NotifySystemUserEvent(ssid,
          domain, notifyUser, NOTIFICATION_TYPE);

      // A single keeper is built per run and is shared by every user in the loop.
      PasswordKeeper keeper = getPasswordKeeper(task, data);
      // An exception from any user's edit or lookup ends the loop. Passwords already changed stay
      // changed, and the users completed before it are still notified by the event.
      try {
      for (NbiRadiusUserItemSingle radiusUser : userList) {
        NbiAttr newPassword = keeper.getNewPassword();
        // The password is written before the user is re-read, so the attributes fetched next
        // belong to the already-edited user; a failed edit throws and stops the loop.
        editRadiusUser(radiusUser, newPassword);

        User user = getRadiusUserWithAttributes(radiusUser)
            .orElseGet(() -> {
                          // Fallback when the lookup yields nothing: the user is built from the
                          // short-info list item, which may carry fewer attributes.
                          Log.SCHEDULER.error("Could not retrieve user attributes %s".formatted(radiusUser.getName() + "@" + radiusUser.getDomain()));
                          User userObjectOnExistingInfo = makeUserObject(radiusUser);
                          userObjectOnExistingInfo.setPwd(newPassword.getValue());
                          return userObjectOnExistingInfo;
                        }
            );
        // The event always carries the keeper's generated value, whatever password field the
        // lookup returned.
        user.setPwd(newPassword.getValue());
        NotifyUserChangeEvent notifyUserChangeEvent = new NotifyUserChangeEvent(user);
        systemEvent.getUserEvents().add(notifyUserChangeEvent);
      }
      } finally {
      // Skips posting when the very first user failed and no event was collected.
      if (!systemEvent.getUserEvents().isEmpty()) {
        fireUserChangeEvents(systemEvent);
      }
      }
      // Only reached when every user was processed, and it logs the listed count, e.g. 12 users
      // listed gives "users: 12".
      LOGGER.info(SUCCESSFUL_PWD_CHANGE_MESSAGE, ssid, domain, userList.size());
    };
  }

  private List<NbiRadiusUserItemSingle> retrieveRadiusUsersShortInfoList(String domain, String ssid)
      throws CyberixException {
    NbiCodeRadiusUserItemResponse listResponse = DataService.systemAction(() -> App.getInstance()
        .getServiceNbiPort().retrieveRadiusUserShortInfoList(domain, ssid));
    DataService.checkResponse(listResponse, RETRIEVE_USER_LIST_ERROR);

    // A null response, or a response with no inner array, both end up as an empty list, so the
    // caller's isEmpty check covers them.
    return Optional.ofNullable(listResponse)
        .map(NbiCodeRadiusUserItemResponse::getResponse)
        .map(NbiRadiusUserItemArray::getItem)
        .orElse(Collections.emptyList());
  }

  /**
   * Combines the stored password type, template, SSID and length with the time zone of the task's
   * rule.
   */
  private PasswordKeeper getPasswordKeeper(TaskInfo info, TaskData data) {
    return new PasswordKeeper(
        SsidLangLabel.byValue(data.getString(FIELD_TYPE)),
        data.getString(FIELD_TEMPLATE),
        data.getString(FIELD_SSID_NAME),
        info.getRule().getTimeZone(),
        data.getLength()
    );
  }

  private void editRadiusUser(NbiRadiusUserItemSingle item, NbiAttr pwdAttr) throws CyberixException {
    // The ":=" attribute carries the hash type from the application settings and is sent in the
    // same edit call as the password.
    NbiAttr encrAttr = Tools.createAttr("Encryption-Type", ":=", App.getInstance().getSettings()
        .getPasswordHashingType().name());
    NbiResponse editResponse = DataService.systemAction(() -> App.getInstance().getServiceNbiPort()
        .editRadiusUser(item.getName(), item.getDomain(), Arrays.asList(pwdAttr, encrAttr)));
    DataService.checkResponse(editResponse, EDIT_USER_ERROR + item.getName());
  }

  /**
   * Returns empty only if the service returns null; any response that checkResponse rejects
   * surfaces as its exception.
   */
  private Optional<User> getRadiusUserWithAttributes(NbiRadiusUserItemSingle item)
      throws CyberixException {
    NbiCodeRadiusUserItemSingleResponse userWithAttrs = DataService
        .systemAction(() -> App.getInstance().getServiceNbiPort()
            .retrieveRadiusUser(item.getName(), item.getDomain()));
    DataService.checkResponse(userWithAttrs, EDIT_USER_ERROR + item.getName());
    return Optional.ofNullable(userWithAttrs).map(u -> makeUserObject(u.getResponse()));
  }

  /**
   * Requires the common, reply and check sections of the item to be present, since each one's
   * attribute list is read directly.
   */
  private User makeUserObject(NbiRadiusUserItemSingle item) {
    User user = new User(User.Category.enterprise);
    List<NbiAttr> commonAttrList = item.getCommon().getAttr();
    List<NbiAttr> replyAttrList = item.getReply().getAttr();
    List<NbiAttr> checkAttrList = item.getCheck().getAttr();
    user.setName(item.getName());
    user.setDomain(item.getDomain());
    user.setPwd(item.getPassword());
    user.setSsid(Tools.getAttrValueByName(commonAttrList, "Operator-SSID"));
    user.setFamily(Tools.getAttrValueByName(commonAttrList, "Operator-Family"));
    user.setOpName(Tools.getAttrValueByName(commonAttrList, "Operator-Name"));
    user.setDivision(Tools.getAttrValueByName(commonAttrList, "Operator-Division"));
    user.setPosition(Tools.getAttrValueByName(commonAttrList, "Operator-Position"));
    user.setOrganization(Tools.getAttrValueByName(commonAttrList, "Operator-Organization"));
    user.setCountry(Tools.getAttrValueByName(commonAttrList, "Operator-Country"));
    user.setState(Tools.getAttrValueByName(commonAttrList, "Operator-State"));
    user.setLocation(Tools.getAttrValueByName(commonAttrList, "Operator-Location"));
    user.setEmail(Tools.getAttrValueByName(commonAttrList, "Operator-Email"));
    user.setPhone(Tools.getAttrValueByName(commonAttrList, "Operator-Phone"));
    // Each notify flag passes true as the fallback value to Tools.getAttrBooleanByName.
    user.setEmailNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Email-Notify", true));
    user.setPhoneNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Phone-Notify", true));
    user.setOperatorPhone(Tools.getAttrValueByName(commonAttrList, "Operator-Creator-Phone"));
    user.setOperatorEmailNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Creator-Email-Notify", true));
    user.setOperatorPhoneNotify(Tools.getAttrBooleanByName(commonAttrList, "Operator-Creator-Phone-Notify", true));
    // The start date comes from the reply attributes and the end date from the check attributes,
    // not the common ones.
    user.setStart(Tools.getAttrValueByName(replyAttrList, "Cyberix-User-Create-Date"));
    user.setEnd(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Expires"));

    return user;
  }

  private void fireUserChangeEvents(NotifySystemUserEvent notifySystemUserEvent) {
    StaticEventBus.getInstance().post(notifySystemUserEvent).asynchronously();
  }

  @Override
  public String getTaskDescription(TaskInfo task) {
    // Reads the stored task data, so editing the task changes its description: the template type
    // shows the template, while any other type shows the length.
    TaskData taskData = getSchedulerService().getTaskData(task);
    String ssidName = taskData.getString(FIELD_SSID_NAME);
    SsidLangLabel type = SsidLangLabel.byValue(taskData.getString(FIELD_TYPE));

    if (SsidLangLabel.PASSWORD_TYPE_TEMPLATE.equals(type)) {
      return SchedulerLangLabel.TYPE_ENTERPRISE_TEMPLATE_PWD_CHANGER
          .description(ssidName, taskData.getString(FIELD_TEMPLATE));
    } else {
      return SchedulerLangLabel.TYPE_ENTERPRISE_RANDOM_PWD_CHANGER
          .description(ssidName, taskData.getLength());
    }
  }

  /**
   * Unlike the built-in cleaner tasks, tasks of this type can be removed and edited.
   */
  @Override
  public boolean isRemovable() {
    return true;
  }

  @Override
  public boolean isEditable() {
    return true;
  }
}
