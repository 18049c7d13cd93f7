/*
 * Singleton wrapper over the NBI calls for NAS entries. Each call runs through DataService.action
 * on the current user's port. A non-zero response code becomes a MessageException carrying a
 * localized message plus the response detail. Most methods log an exception and rethrow it
 * unchanged. Results are converted from NbiNas into AuthNas.
 */
package org.cyberix.wifi.customer.samples.authnas;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiCodeNasResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiNas;
import org.cyberix.radius.nbi.object.response.xsd.NbiNasArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.data.AuthNas;
import org.cyberix.wifi.customer.tools.DumpTools;

/**
 * Класс для работы с NBI
 */
public final class AuthNasDataService {
    /**
     * Created eagerly when the class loads; the private constructor prevents other instances.
     */
    private static AuthNasDataService ourInstance = new AuthNasDataService();

    public static AuthNasDataService getInstance() {
        return ourInstance;
    }


    private AuthNasDataService() {
    }

    public void addNas(AuthNas authNas) throws CyberixException {
        try {
            NbiResponse response = DataService.action(() -> CurrentUserPort.get().addAuthNas(
                    authNas.getIp(), authNas.getName(), authNas.getDescr(), authNas.getSecret()
            ));
            // Code 0 means success. Any other code raises a localized error whose arguments are a
            // line break and the backend detail.
            if (response.getCode() != 0) {
                throw new MessageException(Msg.getMessage("view.authnas.add_new.error"),
                        new Object[]{"\n ", response.getDetail()});
            }
        } catch (Exception e) {
            Log.L.error("error", e);
            throw e;
        }
    }

    public void updateNas(AuthNas authNas) throws CyberixException {
        try {
            NbiResponse response = DataService.action(() -> CurrentUserPort.get().setAuthNas(
                    authNas.getIp(), authNas.getName(), authNas.getDescr(), authNas.getSecret()
            ));
            if (response.getCode() != 0) {
                throw new MessageException(Msg.getMessage("view.authnas.edit.error"),
                        new Object[]{"\n ", response.getDetail()});
            }
        } catch (Exception e) {
            Log.L.error("error", e);
            throw e;
        }
    }

    /**
     * The list holds the IPs of the NAS entries to remove, sent in one request.
     */
    public void deleteNas(List<String> nbiIp) throws CyberixException {
        Log.FILE.info("deleteRadiusNas: nbiIp = %s", nbiIp);
        try {
            NbiResponse response = DataService.action(() -> CurrentUserPort.get().deleteAuthNas(nbiIp));
            if (response.getCode() != 0) {
                throw new MessageException(Msg.getMessage("view.authnas.delete.error"),
                        new Object[]{"\n ", response.getDetail()});
            }
            return;
        } catch (Exception e) {
            Log.L.error("error", e);
            throw e;
        }
    }

    public AuthNas getAuthNasByIp(String ip) throws CyberixException {
        AuthNas result = null;
        // A null IP returns null without calling the backend.
        if (ip != null) {
            List<AuthNas> list = new ArrayList<>();
            NbiCodeNasResponse userInfo = DataService.action(() -> CurrentUserPort.get().getAuthNas(ip));
            for (NbiNas nas : userInfo.getResponse().getNas()) {
                list.add(new AuthNas(nas));
            }
            // Zero matches return null, one returns that entry, and more than one raises
            // MessageException; for example, two matches give a message with the count 2.
            if (list.size() == 1) {
                result = list.iterator().next();
            } else if (list.size() > 1) {
                String msg = "Find authNas by Ip (%s) error. Find more than one (%d) users.".formatted(ip, list.size());
                Log.FILE.error(msg);
                throw new MessageException(msg);
            }
            return result;
        }
        return result;
    }

    public ListInfo<AuthNas> getAuthNas(int pageSize, int pageNumber, String orderFieldName, String orderType) throws CyberixException {
        ListInfo<AuthNas> result = new ListInfo<>();
        Collection<AuthNas> authNasList = new ArrayList<>();
        try {
            // Paging and sorting are done by the backend, using the values passed from the view.
            NbiCodeNasResponse clientListResponse = DataService.action(() -> CurrentUserPort.get().getAuthNasList(pageSize, pageNumber,orderFieldName,orderType));
            if (clientListResponse.getCode() != 0) {
                throw new MessageException(Msg.getMessage("view.authnas.get.error"),
                        new Object[]{"\n ", clientListResponse.getDetail()});
            }

            NbiNasArray array = clientListResponse.getResponse();
            List<NbiNas> list = array.getNas();
            Log.L.info("-- client list = %s", DumpTools.printNbiNasList(list));
            for (NbiNas nas : list) {
                authNasList.add(new AuthNas(nas));
            }
            result.setItems(authNasList);
            // The response detail carries the total row count as a decimal string. A non-numeric
            // detail throws NumberFormatException, which is logged and rethrown like the other
            // errors.
            result.setItemSize(Integer.parseInt(clientListResponse.getDetail()));
            return result;
        } catch (Exception e) {
            Log.L.error("error", e);
            throw e;
        }
    }
}
