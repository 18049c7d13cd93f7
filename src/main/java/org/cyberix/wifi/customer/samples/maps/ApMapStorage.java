/*
 * Fetches geographic device data for a map viewport from the server through the current user's
 * port. Both public methods pass the viewport corners and a parameter list built from range,
 * device category, domain filter, availability and ott values. The call runs inside
 * DataService.action. The holder class creates a single shared instance lazily.
 */
package org.cyberix.wifi.customer.samples.maps;

import org.cyberix.radius.nbi.object.response.geo.xsd.NbiGeoApResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.vaadin.addon.leaflet.shared.Bounds;

public final class ApMapStorage {
	private ApMapStorage() {}

	/**
	 * The holder class is initialized only on the first getInstance call, and JVM class
	 * initialization creates exactly one instance.
	 */
	private static final class ApMapStorageHolder {
		private final static ApMapStorage INSTANCE = new ApMapStorage();
	}

	public static synchronized ApMapStorage getInstance() {
		return ApMapStorage.ApMapStorageHolder.INSTANCE;
	}

	public enum GeoApPars {
		range, types, latn, lonn, domain, available, status, esrmode, ott
	}

	/**
	 * Parameters are added in a fixed order, and domain is included only when search is non-null
	 * and non-empty.
	 */
	private NbiParameterArray getParameterArray(int range, ApEsrTypeId apEsrTypeId, String search, int available, int ott) {
		NbiParameterArray parameterArray = new NbiParameterArray();
		NbiParameter parameter = new NbiParameter();

		parameter.setName(GeoApPars.range.name());
		parameter.setValue(Integer.toString(range));
		parameterArray.getParameter().add(parameter);

		// A fresh NbiParameter is needed for each entry because the list holds the earlier object,
		// and reusing it would change the entry already added.
		parameter = new NbiParameter();
		parameter.setName(GeoApPars.lonn.name());
		// The lonn entry carries the maps segmentation setting, not a value from the arguments.
		parameter.setValue(App.getInstance().getSettings().get(Setting.MAPS_SEGMENTATION));
		parameterArray.getParameter().add(parameter);

		parameter = new NbiParameter();
		parameter.setName(GeoApPars.types.name());
		// The category's type strings are joined by commas, so AP yields "WEP,WOP,GenericAp,WB".
		parameter.setValue( String.join(",", apEsrTypeId.getType()));
		parameterArray.getParameter().add(parameter);

		parameter = new NbiParameter();
		parameter.setName(GeoApPars.esrmode.name());
		// Categories without an EsrMod mapping, such as AP, MES or ALL, send -1, while
		// ESRStationCE sends 2.
		parameter.setValue(Integer.toString(EsrMod.getCode(EsrMod.getEsrModeByApType(apEsrTypeId))));
		parameterArray.getParameter().add(parameter);

		parameter = new NbiParameter();
		parameter.setName(GeoApPars.status.name());
		parameter.setValue("0,1,2,4,5");
		parameterArray.getParameter().add(parameter);

		parameter = new NbiParameter();
		parameter.setName(GeoApPars.available.name());
		parameter.setValue(Integer.toString(available));
		parameterArray.getParameter().add(parameter);

		if (search != null && !search.isEmpty()) {
			parameter = new NbiParameter();
			parameter.setName(GeoApPars.domain.name());
			parameter.setValue(search);
			parameterArray.getParameter().add(parameter);
		}

		parameter = new NbiParameter();
		parameter.setName(GeoApPars.ott.name());
		parameter.setValue(Integer.toString(ott));
		parameterArray.getParameter().add(parameter);

		return parameterArray;
	}


    /**
     * Bounds go south-west first, then north-east, followed by latd and lond. Failures surface as
     * CyberixException.
     */
    public NbiCodeResponse getGeoApObjectCommonDomain(Bounds bounds, int latd, int lond, int range,
										ApEsrTypeId apEsrTypeId, String domain, int available, int ott) throws CyberixException {
        // The port lookup and parameter building sit inside the lambda, so settings are read when
        // the lambda runs.
        return DataService.action(() -> CurrentUserPort.get().getGeoObjectCommonDomain(
                bounds.getSouthWestLat(),
                bounds.getSouthWestLon(),
                bounds.getNorthEastLat(),
                bounds.getNorthEastLon(), latd, lond, getParameterArray(range, apEsrTypeId, domain, available, ott))
        );
    }


    public NbiGeoApResponse getGeoAp(Bounds bounds, int range,
										ApEsrTypeId apEsrTypeId, String domain, int available, int ott) throws CyberixException {
        // Same request as above without latd and lond, returning NbiGeoApResponse.
        return DataService.action(() -> CurrentUserPort.get().getGeoObjects(
                bounds.getSouthWestLat(),
                bounds.getSouthWestLon(),
                bounds.getNorthEastLat(),
                bounds.getNorthEastLon(), getParameterArray(range, apEsrTypeId, domain, available, ott))
        );
    }
}
