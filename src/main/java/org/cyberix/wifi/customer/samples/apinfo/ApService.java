/*
 * Fetches access-point data for the UI through the current user's port: domain integral statuses,
 * a single AP found by a free-text filter, and AP graphics sent as Base64 inside a text response.
 * Each port call is wrapped in the inherited action and checked with checkResponse before use.
 * Status errors become a GUI notification and an empty response, while graphic errors are rethrown
 * as CyberixException with the cause attached. One shared instance is created lazily by
 * getInstance.
 */
package org.cyberix.wifi.customer.samples.apinfo;

import com.vaadin.server.StreamResource;
import com.vaadin.ui.Embedded;

import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomainsIntegralStatusResponse;
import org.cyberix.radius.nbi.object.response.geo.list.xsd.NbiGeoApListItem;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.b2baccesspoints.B2BAPService;
import org.cyberix.wifi.customer.samples.b2baccesspoints.CyberixStreamSource;
import org.cyberix.wifi.customer.samples.maps.ApEsrTypeId;
import org.cyberix.wifi.customer.samples.maps.OttMod;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * Класс сервис для работы с AP
 * Уникальный экземпляр на все приложение
 */
public final class ApService extends DataService {

    /**
     * Volatile so that a thread reading a non-null reference outside the lock sees a fully built
     * instance.
     */
    private static volatile ApService instance;

    private ApService() {
    }

    public static ApService getInstance() {
        // Double-checked locking: the volatile field is read once into a local, and only when it
        // is null is the class lock taken and the field checked again, so concurrent first calls
        // still build exactly one instance.
        ApService localInstance = instance;
        if (localInstance == null) {
            synchronized (ApService.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ApService();
                }
            }
        }
        return localInstance;
    }

    /**
     * Asks the port for the statuses of the given domains, passing count and startIdx for paging
     * and null as the last argument. It does not throw: any failure, including a failed
     * checkResponse, is logged, shown as a notification and answered with a new empty response, so
     * callers must cope with empty content.
     */
    public NbiDomainsIntegralStatusResponse getDomainsIntegralStatuses(
            List<String> domains, boolean details,
            int count, int startIdx
    ) {
        Log.L.debug(() -> "Domains.size(): " + domains.size() + "; Domains: " + String.join(", ", domains));
        try {
            NbiDomainsIntegralStatusResponse resp =
                    action(() -> CurrentUserPort.get().retrieveDomainsIntegralStatusV3(domains, details, count, startIdx, null));

            checkResponse(resp, Msg.getMessage("client.domainIntegral.error"));
            return resp;
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            String msg;
            // Falls back to toString when the message is empty, so the user still sees at least
            // the exception class.
            if (StringTools.isEmpty(e.getMessage())) {
                msg = e.toString();
            } else {
                msg = e.getMessage();
            }
            // Known fragments in the text select a localized message instead of the raw error; for
            // example, a message containing "207," becomes view.td_info.error.nofunctiononems, and
            // anything unmatched is shown as it is.
            if (msg.contains("103,") || msg.contains("\"4014\"")) {
                msg = Msg.getMessage("view.td_info.error.noems");
            } else if (msg.contains("207,")) {
                msg = Msg.getMessage("view.td_info.error.nofunctiononems");
            }
            GuiTools.showErrorNotification(msg);
            return new NbiDomainsIntegralStatusResponse();
        }
    }

    /**
     * Looks up one AP with the free-text filter, passing 0 and 1 as the paging arguments, all ESR
     * types, all OTT modes and false for the last flag. With no match it still returns an ApInfo
     * built from the typed name with the LEAF icon.
     */
    public ApInfo getApInfoByFreeFilter(String apName) {
        CyberixPair<Long, List<NbiGeoApListItem>> apsFiltered =
                B2BAPService.getInstance().getApListFiltered(null,
                        0, 1,
                        apName, null, null,
                        ApEsrTypeId.ALL, OttMod.All, false);
        List<NbiGeoApListItem> apList = apsFiltered.getParamTwo();
        Log.FILE.info(() -> "getTdInfoList: Finish. result:" + DumpTools.printCollection(apList));
        if (apList.isEmpty()) {
            return new ApInfo(apName, ApInfo.IconType.LEAF);
        } else {
            // Every returned item is mapped, but only the first, in the order the list service
            // returned them, is kept.
            return apList.stream()
                    .map(ApInfo::fromGeoApItem)
                    .collect(Collectors.toList())
                    .iterator().next();
        }
    }

    /**
     * Decodes the text between the first "<base64>" and the first "</base64>" and wraps it as a
     * PNG stream resource. Missing tags, tags in the wrong order or invalid Base64 all end as an
     * CyberixException with a localized prefix.
     */
    public Embedded getApGraphic(String domain, Integer emsObjId,
                                 String graphicCode, String dataView,
                                 Integer timePeriod, String subtype) throws CyberixException {
        try {
            NbiCodeResponse resp =
                    action(() -> CurrentUserPort.get().retrieveApGraphic(
                            domain, emsObjId, graphicCode, dataView, timePeriod, subtype
                    ));

            // A failing check is caught below and rethrown with the view.td_info.error.get_list
            // prefix.
            checkResponse(resp, Msg.getMessage("view.td_info.error.get_list"));
            final String respStr = resp.getResponse();
            // Both positions are first occurrences: for "<x><base64>QUJD</base64>" start is 3 and
            // end is 15, so slicing from start + 8 (the length of "<base64>") gives "QUJD".
            final int startBase64Pos = respStr.indexOf("<base64>");
            final int endBase64Pos = respStr.indexOf("</base64>");
            if (startBase64Pos < 0) {
                throw new CyberixException(null, "Wrong Base64 image!");
            }
            if (endBase64Pos < 0) {
                throw new CyberixException(null, "Wrong Base64 image!!!");
            }
            final String base64 = respStr.substring(startBase64Pos + 8, endBase64Pos);
            Log.L.info("getApGraphic: base64.size = %d", base64 == null ? -1 : base64.length());
            final byte[] decoded = Base64.getDecoder().decode(base64);
            // The millisecond timestamp gives each generated resource its own file name.
            StreamResource streamResource = new StreamResource(new CyberixStreamSource(decoded), "rrd_" + System.currentTimeMillis() + ".png");
            return new Embedded(null, streamResource);
        } catch (Exception e) {
            Log.L.error("Get users count graphic error. emsObjId = " + emsObjId + "; domain = " + domain, e);
            throw new CyberixException(e, Msg.getMessage("view.td_info.error.get_list") + ": " + e.getMessage());
        }
    }

    /**
     * Same retrieval and tag slicing as getApGraphic, but returns the raw decoded bytes; on
     * failure the CyberixException carries only the cause's message, without the localized prefix.
     */
    public byte[] getApGraphicBytes(String domain, Integer emsObjId,
                                 String graphicCode, String dataView,
                                 Integer timePeriod, String subtype) throws CyberixException {
        try {
            NbiCodeResponse resp =
                    action(() -> CurrentUserPort.get().retrieveApGraphic(
                            domain, emsObjId, graphicCode, dataView, timePeriod, subtype
                    ));

            checkResponse(resp, Msg.getMessage("view.td_info.error.get_list"));
            final String respStr = resp.getResponse();
            final int startBase64Pos = respStr.indexOf("<base64>");
            final int endBase64Pos = respStr.indexOf("</base64>");
            if (startBase64Pos < 0) {
                throw new CyberixException(null, "Wrong Base64 image!");
            }
            if (endBase64Pos < 0) {
                throw new CyberixException(null, "Wrong Base64 image!!!");
            }
            final String base64 = respStr.substring(startBase64Pos + 8, endBase64Pos);
            return Base64.getDecoder().decode(base64);
        } catch (Exception e) {
            Log.L.error("Get users count graphic error. emsObjId = " + emsObjId + "; domain = " + domain, e);
            throw new CyberixException(e, e.getMessage());
        }
    }

}
