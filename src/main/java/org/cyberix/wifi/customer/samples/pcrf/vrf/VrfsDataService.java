/*
 * Wraps server calls for listing, adding, editing and deleting VRFs through the current user's
 * port, each run via the inherited action(). List, add and edit pass the response to checkResponse
 * with their own error label, while delete checks each response code itself. One shared instance
 * is created lazily with double-checked locking. List results are converted from NbiVrf to
 * VrfItem.
 */
package org.cyberix.wifi.customer.samples.pcrf.vrf;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.radius.nbi.object.response.pcrf.vrf.xsd.NbiVrf;
import org.cyberix.radius.nbi.object.response.pcrf.vrf.xsd.NbiVrfListResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.PcrfLangLabel;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;

final class VrfsDataService extends DataService {

    /**
     * volatile lets double-checked locking publish a fully built instance to other threads.
     */
    private static volatile VrfsDataService instance;

    private VrfsDataService() {
    }


    public static VrfsDataService getInstance() {
        if (instance == null) {
            synchronized (VrfsDataService.class) {
                if (instance == null) {
                    instance = new VrfsDataService();
                }
            }
        }
        return instance;
    }

    public List<VrfItem> getVrfsList() throws CyberixException {
        NbiVrfListResponse response = action(() ->
                CurrentUserPort.get().getVrfList());

        checkResponse(response, PcrfLangLabel.ErrorWhileLoadVrfs.getName());

        // A missing response, array or inner list yields null rather than an empty list, which the
        // panel's callers handle.
        if (response == null || response.getVrfArray() == null || response.getVrfArray().getVrfs() == null) {
            return null;
        }

        Stream<NbiVrf> vrfStream = response.getVrfArray().getVrfs().stream();

        return vrfStream.map(VrfItem::new).collect(Collectors.toList());
    }

    public void addVrf(VrfItem item) throws CyberixException {
        NbiResponse response = action(() -> CurrentUserPort.get().addVrf(
                item.getVrf(),
                item.getNbiParams()
        ));
        checkResponse(response, PcrfLangLabel.ErrorWhileAddVrf.getName());
    }

    public void editVrf(VrfItem oldItem, VrfItem item) throws CyberixException {
        // Equal items, by VrfItem.equals, make no server call; the edit sends only the new item,
        // and oldItem serves only this comparison.
        if (oldItem.equals(item)) {
            return;
        }
        NbiResponse response = action(() -> CurrentUserPort.get().editVrf(
                item.getVrf(),
                item.getNbiParams()
        ));
        checkResponse(response, PcrfLangLabel.ErrorWhileEditVrf.getName());
    }

    public List<VrfItem> deleteVrfs(List<VrfItem> vrfs) throws CyberixException {
        List<VrfItem> resVrfs = new ArrayList<>();
        StringBuilder msg = new StringBuilder(100);

        // Makes one server call per non-null item and goes on after a failure; a non-zero code is
        // recorded as "\nERR<code>: <detail>", while a null response or code 0 counts as removed.
        vrfs.stream().filter(Objects::nonNull).forEach(vrf -> {
            NbiResponse response = action(() -> CurrentUserPort.get().deleteVrf(vrf.getVrf()));
            if (response != null && response.getCode().intValue() != 0) {
                msg.append("\nERR").append(response.getCode()).append(": ").append(response.getDetail());
            } else {
                resVrfs.add(vrf);
            }
        });
        // Any failure throws with all collected messages, so the caller gets no list even though
        // the other deletes went through.
        if (msg.length() > 0) {
            throw new MessageException(PcrfLangLabel.ErrorWhileDeleteVrf.getName(), new Object[]{msg});
        }
        return resVrfs;
    }
}
