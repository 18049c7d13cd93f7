/*
 * Singleton gateway to the RADIUS northbound service for NAS records: listing pages, creating,
 * editing, changing the IP, deleting, and fetching the extra parameter definitions. Every call
 * goes through DataService.action with the port from CurrentUserPort, and any nonzero response
 * code becomes a MessageException carrying a localized message and the server detail. Each method
 * logs failures and rethrows them unchanged, so callers decide how to report errors. Create and
 * edit are two calls: the base record first, then the extra properties if there are any.
 */
package org.cyberix.wifi.customer.samples.radiusnas;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiCodeNasResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeParameterListResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiNas;
import org.cyberix.radius.nbi.object.response.xsd.NbiNasArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.data.RadiusNas;
import org.cyberix.wifi.customer.tools.DumpTools;

public final class RadiusNasDataService {

    /**
     * Created eagerly when the class loads, so one instance and its paramList field are shared by
     * every caller of getInstance.
     */
    private static RadiusNasDataService ourInstance = new RadiusNasDataService();

    /**
     * Holds the last parameter list fetched; each call to getInitLinkParamList overwrites it.
     */
    private List<NbiParameter> paramList = null;

    /**
     * @return  DataServic.
     */
    public static RadiusNasDataService getInstance() {
        return ourInstance;
    }

    private RadiusNasDataService() {

    }

    /**
     * Returns the definitions of the extra NAS parameters. The response code, the array and its
     * parameter list are each checked in turn, and a failure at any of the three steps throws the
     * same localized error.
     */
    public List<NbiParameter> getInitLinkParamList() throws CyberixException {
        try {
            NbiCodeParameterListResponse response = DataService.action(() -> {
                return CurrentUserPort.get().getInitLinkParamList();
            });

            if (response.getCode() != 0) {
                throw new MessageException(Msg.getMessage("view.radiusnas.getinitlinkparam.error"), "\n ",
                        response.getDetail());
            }

            NbiParameterArray array = response.getResponse();

            if (array == null) {
                throw new MessageException(Msg.getMessage("view.radiusnas.getinitlinkparam.error"));
            }
            paramList = array.getParameter();
            if (paramList == null) {
                throw new MessageException(Msg.getMessage("view.radiusnas.getinitlinkparam.error"));
            }

        } catch (Exception e) {
            Log.L.error("error", e);
            throw e;
        }
        return paramList;
    }

    public void addNas(RadiusNas radiusNas) throws CyberixException {
        try {
            // Creates the base record first; if the later property call fails, the NAS already
            // exists on the server without its properties.
            NbiResponse response = DataService.action(() -> {
                return CurrentUserPort.get().createNas(radiusNas.getIp(), radiusNas.getName(), radiusNas.getDomain(),
                        radiusNas.getSecret(), radiusNas.getDescr());
            });

            if (response.getCode() != 0) {
                throw new MessageException(response.getCode(), Msg.getMessage("view.radiusnas.add_new.error"), "\n ",
                        response.getDetail());
            }

            // The second call is skipped when there are no properties, so a NAS with none needs
            // only one round trip.
            List<NbiParameter> properties = radiusNas.getPropertiesAsNbi();
            if (!properties.isEmpty()) {
                response = DataService.action(() -> {
                    return CurrentUserPort.get().setNasProps(radiusNas.getIp(), properties);
                });
                if (response.getCode() != 0) {
                    throw new MessageException(response.getCode(), Msg.getMessage("view.radiusnas.add_new.error"),
                            "\n ", response.getDetail());
                }
            }
        } catch (Exception e) {
            Log.L.error("error", e);
            throw e;
        }
    }

    /**
     * 
     * @param ip ip
     * @param newIP new IP
     * @throws CyberixException err
     */
    public void updateNasIp(String ip, String newIP) throws CyberixException {
        try {
            // Replaces the key IP of an existing NAS; only the code of the response is checked,
            // and nothing is returned.
            NbiResponse response = DataService.action(() -> {
                return CurrentUserPort.get().editNasIp(ip, newIP);
            });

            if (response.getCode() != 0) {
                throw new MessageException(response.getCode(), Msg.getMessage("view.radiusnas.edit.error"), "\n ",
                        response.getDetail());
            }

        } catch (Exception e) {
            Log.L.error("error", e);
            throw e;
        }

    }

    /**
     * 
     * @throws CyberixException err
     */
    public void updateNas(RadiusNas radiusNas) throws CyberixException {
        try {
            // Edits the record identified by its current IP, so this cannot change the IP; the IP
            // is changed only through updateNasIp.
            NbiResponse response = DataService.action(() -> {
                return CurrentUserPort.get().editNas(radiusNas.getIp(), radiusNas.getName(), radiusNas.getDomain(),
                        radiusNas.getSecret(), radiusNas.getDescr());
            });

            if (response.getCode() != 0) {
                throw new MessageException(response.getCode(), Msg.getMessage("view.radiusnas.edit.error"), "\n ",
                        response.getDetail());
            }
            // Properties are sent with a separate call after the base edit succeeds, using the
            // same error message as the edit.
            List<NbiParameter> properties = radiusNas.getPropertiesAsNbi();
            if (!properties.isEmpty()) {
                response = DataService.action(() -> {
                    return CurrentUserPort.get().setNasProps(radiusNas.getIp(), properties);
                });
                if (response.getCode() != 0) {
                    throw new MessageException(response.getCode(), Msg.getMessage("view.radiusnas.edit.error"), "\n ",
                            response.getDetail());
                }
            }

        } catch (Exception e) {
            Log.L.error("error", e);
            throw e;
        }

    }

    /**
     * 
     * @param ip ip
     */
    public void deleteNas(String ip) throws CyberixException {
        Log.FILE.info("deleteRadiusNas: ip = %s", ip);
        try {
            // Removes the NAS identified by its IP; a nonzero code throws with the server detail
            // appended.
            NbiResponse response = DataService.action(() -> {
                return CurrentUserPort.get().removeNas(ip);
            });

            if (response.getCode() != 0) {
                throw new MessageException(response.getCode(), Msg.getMessage("view.radiusnas.delete.error"), "\n ",
                        response.getDetail());
            }

        } catch (Exception e) {
            Log.L.error("error", e);
            throw e;
        }
    }

    /**
     *  
     * @param pageSize pageSize
     * @param pageNumber pageNumber
     * @param orderFieldName orderFieldName
     * @param orderType orderType
     * @param ip ip
     * @param domain domain
     * @param descr descr
     * @param login login
     * @return info
     */
    public ListInfo<RadiusNas> getRadiusNas(int pageSize, int pageNumber, String orderFieldName, String orderType,
            String ip, String domain, String descr, String login) throws CyberixException {

        Collection<RadiusNas> radiusNasList = new ArrayList<>();
        ListInfo<RadiusNas> result = new ListInfo<>();

        try {
            // The first argument is passed as null; paging, sort and the four filters go straight
            // through, and null filters are left to the server.
            NbiCodeNasResponse clientListResponse = DataService.action(() -> {
                return CurrentUserPort.get().retrieveNasList2(null, pageSize, pageNumber, orderFieldName, orderType, ip,
                        domain, descr, login);
            });
            if (clientListResponse.getCode() != 0) {
                throw new MessageException(clientListResponse.getCode(), Msg.getMessage("view.radiusnas.get.error"),
                        "\n ", clientListResponse.getDetail());
            }

            NbiNasArray array = clientListResponse.getResponse();
            // Each returned NbiNas is wrapped in a RadiusNas, keeping the server's order.
            List<NbiNas> list = array.getNas();
            Log.L.info("-- client list = %s", DumpTools.printNbiNasList(list));
            for (NbiNas nas : list) {
                radiusNasList.add(new RadiusNas(nas));
            }

            result.setItems(radiusNasList);
            // The total row count is read from the detail field as a decimal string; text that
            // does not parse throws NumberFormatException, which is logged and rethrown.
            result.setItemSize(Integer.parseInt(clientListResponse.getDetail()));

            return result;

        } catch (Exception e) {
            Log.L.error("error", e);
            throw e;
        }
    }

}
