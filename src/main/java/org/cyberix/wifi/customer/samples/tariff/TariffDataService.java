/*
 * Wraps the tariff calls to the RADIUS service for the current user (list, load, create, edit,
 * delete) and keeps a shared, whole-swap cache of all tariffs with their hash. Every remote call
 * goes through action or systemAction, then checkResponse with a localized error text, so failures
 * surface as CyberixException. The full cache is filled in two steps: loadFullTariffs gathers
 * every partition, then sortTariffsForContainer splits the result into portal, BRAS and enterprise
 * lists and stores the new TariffContainer. getCurrentTariffHash reads the server's current hash,
 * and getTariffHash reads the hash of the stored container. getTariffEnd works from TariffsCache
 * rather than from the container.
 */
package org.cyberix.wifi.customer.samples.tariff;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeSingleTariffWithBrasResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeTariffWithBrasHashResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeTariffWithPortalsResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiSingleTariff;
import org.cyberix.radius.nbi.object.response.xsd.NbiSingleTariffWithBrasAttrs;
import org.cyberix.radius.nbi.object.response.xsd.NbiSingleTariffWithPortals;
import org.cyberix.radius.nbi.object.response.xsd.NbiTariffArrayWithPortals;
import org.cyberix.radius.nbi.object.response.xsd.NbiTariffAttrListResponse;
import org.cyberix.radius.nbi.object.tariff.xsd.NbiTariffAttr;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.TimeTools;

public class TariffDataService extends DataService {
    /**
     * Eager singleton, so getInstance always returns this one object and sortTariffsForContainer
     * updates the same reference that callers read.
     */
    private static final TariffDataService OUR_INSTANCE = new TariffDataService();

    /**
     * Starts with an empty container so readers never get null before the first load. The atomic
     * swap lets readers see either the old or the new container whole, never a half-filled one.
     */
    private final AtomicReference<TariffContainer> tariffContainer = new AtomicReference<>(new TariffContainer());

    public static TariffDataService getInstance() {
        return OUR_INSTANCE;
    }

    public TariffContainer getTariffContainer() {
        return tariffContainer.get();
    }

    public void setTariffContainer(final TariffContainer container) {
        tariffContainer.set(container);
    }

    public int getTariffHash() {
        return tariffContainer.get().getHash();
    }

    public Tariff getItemById(String idItem) {
        return null;
    }

    public void deleteItem(Tariff tariff) throws CyberixException {
        // Any CyberixException, including the one raised by checkResponse, is rethrown as a
        // MessageException that carries only the message text.
        try {
            Log.FILE.info("deleteTariff: code = %s", tariff.getCode());
            final NbiResponse response = action(() -> CurrentUserPort.get().removeTariff(tariff.getCode()));
            checkResponse(response, Msg.getMessage("view.tariff.delete_tariff.error", tariff.getName()));
        } catch (CyberixException e) {
            throw new MessageException(e.getMessage());
        }
    }

    public Tariff getSingleTariffWithAttr(String code) throws CyberixException {

        Tariff tariff = null;
        final NbiCodeSingleTariffWithBrasResponse response = action(() -> CurrentUserPort.get()
                .retrieveTariffWithBrasParams(code));
        checkResponse(response, SystemLangLabel.ErrorWhileLoadTariff.getName());
        // If there is no response, the method returns null rather than an empty Tariff.
        if (response != null) {
            final NbiSingleTariff nbiTariff = response.getResponse();
            tariff = new Tariff();
            tariff.setDomain(nbiTariff.getTariffDomain());
            tariff.setCode(nbiTariff.getTariffCode());
            tariff.setName(nbiTariff.getTariffName());
            tariff.setDescr(nbiTariff.getTariffDescr());
            tariff.setCreateDate(TimeTools.toDate(nbiTariff.getCreateDate()));
            // The attributes are flattened in a fixed order: groupcheck, groupreply, portal,
            // check, reply. The list does not record which group each attribute came from.
            List<NbiAttr> tmpList = new ArrayList<>();
            tmpList.addAll(nbiTariff.getGroupcheck().getAttr());
            tmpList.addAll(nbiTariff.getGroupreply().getAttr());
            tmpList.addAll(nbiTariff.getPortal().getAttr());
            tmpList.addAll(nbiTariff.getCheck().getAttr());
            tmpList.addAll(nbiTariff.getReply().getAttr());
            tariff.setAttributes(tmpList);
        }
        return tariff;
    }

    public ListInfo<Tariff> getTariffListWithAttr(String searchText,
                                                  List<String> filterDomain,
                                                  int pageSize,
                                                  int pageNumber,
                                                  Tariff.Type tariffType,
                                                  String orderBy,
                                                  String orderType) throws CyberixException {
        final List<Tariff> result = new ArrayList<>();
        ListInfo<Tariff> resultIListInfo = new ListInfo<>();
        // pageNumber is 1-based and becomes an offset. For example, pageSize 20 and pageNumber 3
        // skip 40 rows.
        final NbiCodeTariffWithPortalsResponse response = action(() -> CurrentUserPort.get()
                .retrieveRadiusTariffListFreeSearch(searchText,
                filterDomain,
                tariffType.name(),
                true,
                pageSize,
                pageSize * (pageNumber-1),
                orderBy,
                orderType));
        checkResponse(response, SystemLangLabel.ErrorWhileLoadTariff.getName());
        if (response != null) {
            final NbiTariffArrayWithPortals tariffArray = response.getResponse();
            final List<NbiSingleTariffWithPortals> list = tariffArray.getItem();
            for (NbiSingleTariffWithPortals nbiTariff : list) {
                Tariff tariff = new Tariff();

                tariff.setDomain(nbiTariff.getTariffDomain());
                tariff.setCode(nbiTariff.getTariffCode());
                tariff.setName(nbiTariff.getTariffName());
                tariff.setDescr(nbiTariff.getTariffDescr());
                tariff.setCreateDate(TimeTools.toDate(nbiTariff.getCreateDate()));
                tariff.setPortals(nbiTariff.getPortals().getName());
                tariff.setDeactivated(nbiTariff.isDeactivated());
                tariff.setUsersCount(nbiTariff.getUsers());
                List<NbiAttr> tmpList = new ArrayList<>();
                tmpList.addAll(nbiTariff.getGroupcheck().getAttr());
                // If groupcheck has no Cyberix-User-Deactivated attribute, one with the value
                // "false" and the operator "=" is added. It sits after the groupcheck attributes
                // and before groupreply, so every listed tariff carries this attribute.
                if (Tools.getAttrValueByName(tmpList, "Cyberix-User-Deactivated") == null) {
                    NbiAttr nbiAttr = new NbiAttr();
                    nbiAttr.setName("Cyberix-User-Deactivated");
                    nbiAttr.setValue("false");
                    nbiAttr.setOper("=");
                    tmpList.add(nbiAttr);
                }
                tmpList.addAll(nbiTariff.getGroupreply().getAttr());
                tmpList.addAll(nbiTariff.getPortal().getAttr());
                tmpList.addAll(nbiTariff.getCheck().getAttr());
                tmpList.addAll(nbiTariff.getReply().getAttr());
                tariff.setAttributes(tmpList);
                result.add(tariff);
            }
            // A second request with the same search, the boolean false, and zero size and offset
            // is used only for its detail field, which becomes the total item count. It is sent
            // only when the page request returned a response.
            final NbiCodeTariffWithPortalsResponse countResponse = action(() -> CurrentUserPort.get()
                    .retrieveRadiusTariffListFreeSearch(searchText,
                    filterDomain,
                    tariffType.name(),
                    false,
                    0,
                    0,
                    null, null));
            checkResponse(countResponse, SystemLangLabel.ErrorWhileLoadTariff.getName());
            if (countResponse != null) {
                resultIListInfo.setItemSize(countResponse.getDetail());
            }
            // With a null page response, the ListInfo is returned without items or a size being
            // set.
            resultIListInfo.setItems(result);
        }
        return resultIListInfo;
    }

    public void addTariff(final Tariff tariff) throws CyberixException {
        Log.L.debug("Save new tariff. name = %s; code = %s; domain = %s; descr = %s", tariff.getName(), tariff.getCode(), tariff.getDomain(), tariff.getDescr());
        Log.L.debug("Save new tariff. attrList = %s", DumpTools.printAttrList(tariff.getAttributes()));
        // The attribute list is copied into a new ArrayList before it is passed to the port.
        final NbiResponse response = action(() -> CurrentUserPort.get()
                .createTariff(tariff.getName(),
                        tariff.getCode(),
                        tariff.getDomain(),
                        tariff.getDescr(),
                        new ArrayList<>(tariff.getAttributes())));
        checkResponse(response, Msg.getMessage("bras.tariff.add_new_tariff.error", tariff.getName()));
    }

    /**
     * code selects the existing tariff, and newCode, newName and newDomain are the values to
     * store. The attribute list is passed through as given.
     */
    void editTariff(final String code,
                    final String newName,
                    final String newCode,
                    final String newDomain,
                    final String descr,
                    final List<NbiAttr> attrList) throws CyberixException {
        Log.L.debug("Save edit tariff. newName = %s; code = %s; newCode = %s; newDomain = %s; descr = %s", newName, code, newCode, newDomain, descr);
        final NbiResponse response = action(() -> CurrentUserPort.get()
                .editTariff(code, newName, newCode, newDomain, descr, attrList));
        checkResponse(response, Msg.getMessage("bras.tariff.edit_new_tariff.error", newName));
    }

    /**
     * The LinkedHashMap keeps the server's order and keys attributes by name, so a repeated name
     * keeps its first position but takes the last value. Attributes whose names contain
     * Cyberix-State-Away-Time are always dropped.
     */
    public Map<String, NbiTariffAttr> loadTariffAttrs() throws CyberixException {
        final Map<String, NbiTariffAttr> result = new LinkedHashMap<>();
        // The current UI language is sent, so the returned attribute descriptions depend on
        // Msg.getCurrent().
        NbiTariffAttrListResponse response = action(() -> CurrentUserPort.get().retrieveTariffFullAttrList(Msg.getCurrent().toString()));
        checkResponse(response, Msg.getMessage("tariff.load_all_attr.error"));
        if (response != null) {
            // The setting is read on each call. Boolean.parseBoolean gives false for null or any
            // text other than a case-insensitive "true".
            final boolean isIntegrationCiscoEnable = Boolean.parseBoolean(App.getInstance().getSettings().get(Setting.INTEGRATION_CISCO_ENABLE));
            final List<NbiTariffAttr> list = response.getResponse().getAttrs();
            list.stream()
                    .filter(attr -> !attr.getName().contains("Cyberix-State-Away-Time"))
                    .forEach(attr -> {
                        if (TariffPortalManager.isCiscoAttribute(attr, false)) {
                            // This return leaves only the current lambda call, so a Cisco
                            // attribute is skipped while the stream goes on with the next
                            // attribute.
                            if (!isIntegrationCiscoEnable) return;
                            result.put(attr.getName(), attr);
                        }
                        result.put(attr.getName(), attr);
                    });
        }
        return result;
    }

    /**
     * A new container is filled and then swapped in whole. Portal-Only "true" goes to portal.
     * "false" goes to BRAS if Cyberix-Tariff-Bras is "true", otherwise to enterprise. Any other or
     * missing Portal-Only value is left out of every list.
     */
    public void sortTariffsForContainer(final NbiCodeTariffWithBrasHashResponse response) {
        final TariffContainer newContainer = new TariffContainer();
        // The hash is copied from the response so that getTariffHash matches the data held in the
        // new container.
        newContainer.setHash(response.getHash());

        for (NbiSingleTariffWithBrasAttrs tariff : response.getArray()) {
            final String portalValue = Tools.getAttrValueByName(tariff.getPortal().getAttr(), "Cyberix-Tariff-Portal-Only");
            if ("true".equals(portalValue)) {
                newContainer.getPortalTariffs().add(tariff);
            } else if ("false".equals(portalValue)) {
                final String brasValue = Tools.getAttrValueByName(tariff.getBras().getAttr(), "Cyberix-Tariff-Bras");
                if ("true".equals(brasValue)) {
                    newContainer.getBrasTariffs().add(tariff);
                } else {
                    newContainer.getEnterpriseTariffs().add(tariff);
                }
            }
        }

        // The swap is made only after every tariff has been sorted.
        TariffDataService.getInstance().setTariffContainer(newContainer);
    }

    public int getCurrentTariffHash() throws CyberixException {
        // Uses systemAction and the service port from App rather than the current user's port.
        final NbiCodeResponse response = systemAction(() -> App.getInstance().getServiceNbiPort().getCurrentTariffsHash());
        checkResponse(response, SystemLangLabel.ErrorWhileLoadTariff.getName());
        // Return values: -1 when there is no response or no value, -2 when the value is not an
        // integer, otherwise the parsed hash.
        if (response != null && response.getResponse() != null) {
            try {
                return Integer.parseInt(response.getResponse());
            } catch (NumberFormatException ne) {
                return -2; // Cannot parse hash
            }
        }
        return -1; // Hash not found
    }

    public NbiCodeTariffWithBrasHashResponse loadFullTariffs() throws CyberixException {
        NbiCodeTariffWithBrasHashResponse response = new NbiCodeTariffWithBrasHashResponse();
        response.setHash(0);
        // Partitions are requested 100 at a time with skip = 100 × part. With 250 tariffs, the
        // skips are 0, 100 and 200, and the pages hold 100, 100 and 50 rows. The loop stops after
        // the short third page. With exactly 200 tariffs, a third request returns 0 rows and ends
        // the loop.
        final int count = 100;
        int part = 0;
        NbiCodeTariffWithBrasHashResponse r;
        do {
            final int skip = count * part++;
            r = systemAction(() -> App.getInstance().getServiceNbiPort().getFullTariffsPartition(skip, count));
            checkResponse(r, SystemLangLabel.ErrorWhileLoadTariff.getName());
            // A null partition ends loading and returns what has been gathered so far, which may
            // be an incomplete list.
            if (r == null) return response;
            // The hash is taken from the first partition whose hash is non-zero. The 0 set above
            // marks "not yet set".
            if (response.getHash() == 0) response.setHash(r.getHash());
            response.getArray().addAll(r.getArray());
        } while (r.getArray().size() >= count);

        return response;
    }

    public Date getTariffEnd(final User.Category category, final String tariff, Date dateStart) {
        Date result;

        if (tariff == null || tariff.isEmpty()) return null;

        // tariff is expected in name@domain form. The first part is matched against the cached
        // name and the second against the cached domain.
        final String[] parts = tariff.split("@");
        final String tariffName = parts[0];
        final String tariffDomain = parts[1];

        result = null;
        final List<Tariff> tariffs = TariffsCache.get().getListByUserCategory(category);
        // If several cached tariffs match, the last one with a non-zero period decides the result.
        // A match whose period is 0 returns null at once.
        for (Tariff cachedTariff : tariffs) {
            if (cachedTariff.getName().equals(tariffName) && cachedTariff.getDomain().equals(tariffDomain)) {
                final String value = Tools.getAttrValueByName(cachedTariff.getAttributes(), "Cyberix-Validity-Period");
                // A null start means the period is counted from now.
                if (dateStart == null) dateStart = new Date();
                // Cyberix-Validity-Period is read in minutes, and 0 is passed to Convert.getInt as
                // the default.
                final long periodInMinutes = Convert.getInt(value, 0);
                Log.L.debug("get period (min) for tariff:%s = %s", tariffName, periodInMinutes);
                if (periodInMinutes != 0) {
                    // Minutes are converted to milliseconds. For example, 90 minutes adds 60 × 90
                    // × 1000 = 5,400,000 ms to the start time.
                    long d = dateStart.getTime() + 60 * periodInMinutes * 1000;
                    result = new Date(d);
                } else return null;
            }
        }
        return result;
    }
}
