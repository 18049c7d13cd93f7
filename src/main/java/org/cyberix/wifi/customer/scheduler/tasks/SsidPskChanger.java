/*
 * Scheduled task that replaces the WPA pre-shared key of one SSID on each run. The action looks up
 * the SSID over the NBI port and can end early. A missing SSID removes the task, a down SSID skips
 * the run, and a non-WPA-personal SSID disables the task. Otherwise it builds a key from a
 * template or at random, then writes it with an edit call followed by a sync call. Only after both
 * responses are checked are users notified and the old and new attributes logged. The stored task
 * data supplies ssid, domain, type, template and length.
 */
package org.cyberix.wifi.customer.scheduler.tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeSsidResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiSsid;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiErrorCode;
import org.cyberix.ui.exceptions.NbiTransportException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.psk.notification.SsidPskChangeEvent;
import org.cyberix.wifi.customer.logging.SsidLogger;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.samples.wirelessnetwork.NbiSsidExtends;
import org.cyberix.wifi.customer.scheduler.TaskAction;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerLangLabel;
import org.cyberix.wifi.customer.ssid.SsidLangLabel;
import org.cyberix.wifi.customer.ssid.SsidParam;
import org.cyberix.wifi.customer.ssid.SsidSecurityType;
import org.cyberix.wifi.customer.ssid.SsidVapStatus;

/**
 * Change password on SSID cyclically.
 * 
 */
public class SsidPskChanger extends SsidAwareTask {
    /** Field: password length */
    public static final String FIELD_LENGTH = "length";

    /** Field: type of password (template or random). */
    public static final String FIELD_TYPE = "type";

    /** Field: password template. */
    public static final String FIELD_TEMPLATE = "template";

    /**
     * Audit logger, used at the end of a successful run to record the SSID attributes before and
     * after the key change.
     */
    private SsidLogger ssidLogger = SsidLogger.getInstance();

    public SsidPskChanger() {
        super("ssid_psk_changer");
    }

    @Override
    public TaskAction<TaskData> getTaskAction() {
        // The lambda gets the task and its stored data, and every early return below ends the run
        // without touching the key.
        return (task, data) -> {
            String ssidName = data.getString("ssid");
            // defaultString only replaces null, so a missing domain falls back to the task's
            // domain while an empty string is kept as is.
            String domain = StringUtils.defaultString(data.getString("domain"), task.getDomain());

            NbiCodeSsidResponse ssidResponse;
            try {
                // getting data about SSID
                ssidResponse = DataService.systemAction(
                        () -> App.getInstance().getServiceNbiPort().retrieveSSID(ssidName, domain));
            } catch (NbiTransportException n) {
                // A transport failure is rethrown as a MessageException, so this run fails with a
                // readable message and no later step runs.
                LOGGER.error("NBI port is unavailable");
                throw new MessageException("NBI port is unavailable");
            }

            // Checked before checkResponse, so a missing SSID removes the task instead of going on
            // to the generic response check.
            if (ssidResponse.getCode().intValue() == NbiErrorCode.NO_SUCH_SSID.getCode()) {
                getSchedulerService().removeTask(task);
                LOGGER.warn("SSID %s@%s not found; task is removed", ssidName, domain);
                return;
            }

            DataService.checkResponse(ssidResponse,
                    SystemLangLabel.LoadSsidE.getName(new Object[] { ssidName, domain }));

            NbiSsid ssid = ssidResponse.getResponse();
            List<NbiParameter> params = ssid.getAttr();
            // Status and security type are both read from the attribute list of the retrieved
            // SSID.
            SsidVapStatus vapStatus = SsidVapStatus.byValue(SsidParam.VAP_STATUS.findValue(params));
            SsidSecurityType securityType =
                    SsidSecurityType.byValue(SsidParam.SECURITY_TYPE.findValue(params));

            // A down SSID only skips this run; the task stays enabled, so a later run changes the
            // key once the SSID is up again.
            if (vapStatus != SsidVapStatus.UP) {
                LOGGER.info("SSID %s is disabled; WPA key will not be changed", ssidName);
                return;
            }

            // A wrong security type disables the task rather than removing it, so it can be
            // enabled again once the SSID uses WPA personal.
            if (securityType != SsidSecurityType.WPA_PERSONAL) {
                getSchedulerService().setTaskEnabled(task, false);
                LOGGER.warn("Illegal security type on SSID %s; task is disabled", ssidName);
                return;
            }

            // generate new WPA key
            String keyStr;
            // Any value that does not map to the template label takes the random branch below.
            SsidLangLabel type = SsidLangLabel.byValue(data.getString(FIELD_TYPE));
            if (SsidLangLabel.PASSWORD_TYPE_TEMPLATE.equals(type)) {
                String template = data.getString(FIELD_TEMPLATE);
                // The template is expanded together with the SSID name and the time zone of the
                // task's rule.
                keyStr = Tools.generatePassword(SsidSecurityType.WPA_PERSONAL, template, ssidName,
                        task.getRule().getTimeZone());
            } else {
                int length = data.getLength();
                keyStr = Tools.generatePassword(length, true);
            }

            // set to SSID
            NbiParameter keyParam = new NbiParameter();
            // The edit sends a one-element attribute list holding only the new key, with name,
            // domain and description taken from the retrieved SSID.
            keyParam.setName(SsidParam.WPA_KEY.nbiName());
            keyParam.setValue(keyStr);

            NbiResponse editResponse = DataService.systemAction(() -> App.getInstance()
                    .getServiceNbiPort()
                    .editSSID(ssid.getName(), ssid.getDomain(), ssid.getDescr(), Collections.singletonList(keyParam)));
            DataService.checkResponse(editResponse, SystemLangLabel.EditSsidE
                    .getName(new Object[] { ssid.getName(), ssid.getDomain() }));

            // sync SSID
            NbiResponse syncResponse = DataService.systemAction(() -> App.getInstance().getServiceNbiPort()
                    .syncSSID(ssid.getName(), ssid.getDomain(), null));
            // The sync is issued only after the edit response has been checked, and it uses the
            // same name and domain as the edit.
            DataService.checkResponse(syncResponse, SystemLangLabel.SyncSsidAfterEditE
                    .getName(new Object[] { ssid.getName(), ssid.getDomain() }));

            // send event about changing SSID password to user
            StaticEventBus.getInstance()
                    .post(new SsidPskChangeEvent(data.getNotifyUsers(), ssidName, domain, keyStr))
                    .asynchronously();
            // Copies every retrieved attribute, swapping in the new key where the name matches
            // WPA_KEY ignoring case, so the log gets a full after-state.
            List<NbiParameter> listAttr = new ArrayList<>();
            ssid.getAttr().forEach(nbiPar -> {
                NbiParameter keyPar = new NbiParameter();
                keyPar.setName(nbiPar.getName());
                keyPar.setValue(nbiPar.getValue());
                if (SsidParam.WPA_KEY.nbiName().equalsIgnoreCase(nbiPar.getName())) {
                    keyPar.setValue(keyStr);
                }
                listAttr.add(keyPar);
            });
            NbiSsidExtends newSSID = new NbiSsidExtends(ssid.getName(), ssid.getDomain(), ssid.getDescr(), listAttr);
            // The old state wraps the SSID as retrieved and the new state is the copy, logged as
            // an EDIT under the task name.
            ssidLogger.log(task.getName(), domain, UserAccountAction.EDIT, new NbiSsidExtends(ssid), newSSID);
            LOGGER.info("Successfully posted event to change WPA pre-shared key on SSID %s@%s", ssidName, domain);
        };
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Builds the grid text from stored data with the same branch as the action: template tasks
     * show the template, the others show the key length.
     */
    @Override
    public String getTaskDescription(TaskInfo task) {
        @SuppressWarnings("unchecked")
        TaskData taskData = getSchedulerService().getTaskData(task);
        String ssidName = taskData.getString("ssid");
        SsidLangLabel type = SsidLangLabel.byValue(taskData.getString(FIELD_TYPE));
        if (SsidLangLabel.PASSWORD_TYPE_TEMPLATE.equals(type)) {
            return SchedulerLangLabel.TYPE_SSID_PSK_TEMPLATE_CHANGER
                    .description(new Object[] { ssidName, taskData.getString(FIELD_TEMPLATE) });
        } else {
            return SchedulerLangLabel.TYPE_SSID_PSK_RANDOM_CHANGER
                    .description(new Object[] { ssidName, taskData.getLength() });
        }
    }
}
