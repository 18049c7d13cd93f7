package org.cyberix.wifi.customer.samples.domains;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiCodeDomainResponse;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomain2;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomain2ArrayResponse;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomainTimezone;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomainsTimezoneResponse;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiStringList;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiDomainUsage;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiTransportException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.tools.DomainTools;

/**
 * Description : reading domain info through NBI; adding/editing/deleting
 * domains through NBI
 */
public final class DomainTreeDataService extends DataService {

	// Singleton implementation of domain tree data service
	private static final DomainTreeDataService OUR_INSTANCE = new DomainTreeDataService();
	// domains timezones are loaded in chunks of this size
	private static final int CHUNK_SIZE = 500;
	// initial value for hash of domains list response
	public static final int NO_HASH = 0;

	/** The data container. */
	private final AtomicReference<NbiDomain2ArrayResponse> container = new AtomicReference<NbiDomain2ArrayResponse>(
			new NbiDomain2ArrayResponse());

	/**
	 * Atomically sets the container.
	 *
	 * @param container
	 *            the new container
	 */
	public void setContainer(NbiDomain2ArrayResponse container) {
		this.container.set(container);
	}

	/**
	 * Atomically gets the container.
	 *
	 * @return the container
	 */
	public NbiDomain2ArrayResponse getContainer() {
		return container.get();
	}

	public int getHash() {
		// A null container gives NO_HASH, the same value a fresh partition load starts from.
		return Optional.ofNullable(container.get()).map(NbiDomain2ArrayResponse::getHash).orElse(NO_HASH);
	}

	/**
	 * Gets the single instance of DomainTreeDataService.
	 *
	 * @return single instance of DomainTreeDataService
	 */
	public static DomainTreeDataService getInstance() {
		return OUR_INSTANCE;
	}

	/**
	 * Instantiates a new domain tree data service.
	 */
	private DomainTreeDataService() {
		// Nothing todo
	}

	/**
	 * Gets the list dependencies.
	 *
	 * @param parentDomainName
	 *            the parent domain name
	 * @param domainName
	 *            the domain name
	 * @return the list dependencies
	 * @throws CyberixException
	 *             the cyberix exception
	 */
	public String getDomainDependencies(String parentDomainName, String domainName) throws CyberixException {
		try {
			// Lists what still refers to the domain, so the caller can show it before deleting.
			NbiDomainUsage response = action(() -> CurrentUserPort.get().isDomainUsed(parentDomainName, domainName));
			checkResponse(response, Msg.getMessage("view.domain.isDomainUsed.error"));

			// Sub-domains come first, then other usages, one per line; with neither, the result is
			// an empty string.
			return Stream.concat(response.getSubDomains().stream(), response.getUsages().stream())

					.collect(Collectors.joining("\n"));
		} catch (CyberixException ee) {
			// Exceptions that are already CyberixException are logged and rethrown as they are;
			// anything else is wrapped with the localized message followed by the cause's text.
			Log.L.error("error", ee);
			throw ee;
		} catch (Exception e) {
			Log.L.error("System error", e);
			throw new CyberixException(e,
					new Object[] { Msg.getMessage("view.domain.isDomainUsed.error"), " : ", e.getMessage() });
		}

	}

	/**
	 * Adds the domain.
	 *
	 * @param parent
	 *            the parent
	 * @param name
	 *            the name
	 * @param description
	 *            the description
	 * @param params
	 *            the params
	 * @throws CyberixException
	 *             the cyberix exception
	 */
	public void addDomain(final String parent, final String name, final String description,
			final Map<String, String> params) throws CyberixException {
		try {
			NbiResponse result = action(
					() -> CurrentUserPort.get().createDomain(parent, name, description, toNbiArray(params)));
			checkResponse(result, Msg.getMessage("view.domain.addDomain.error"));
		} catch (CyberixException ee) {
			Log.L.error("error", ee);
			throw ee;
		} catch (Exception e) {
			Log.L.error("System error", e);
			throw new CyberixException(e,
					new Object[] { Msg.getMessage("view.domain.addDomain.error"), " : ", e.getMessage() });

		}

	}

	public void editDomain(final String parent, final String name, final String description,
			final Map<String, String> params) throws CyberixException {
		try {
			NbiResponse result = action(
					() -> CurrentUserPort.get().editDomain(parent, name, description, toNbiArrayWithNUll(params)));
			checkResponse(result, Msg.getMessage("view.domain.editDomain.error"));
		} catch (CyberixException ee) {
			Log.L.error("error", ee);
			throw ee;
		} catch (Exception e) {
			Log.L.error("System error", e);
			throw new CyberixException(e,
					new Object[] { Msg.getMessage("view.domain.editDomain.error"), " : ", e.getMessage() });
		}

	}

	public void deleteDomain(final String name) throws CyberixException {
		try {
			NbiResponse result = action(() -> CurrentUserPort.get().deleteDomainWithDependencies(name));
			checkResponse(result, Msg.getMessage("view.domain.deleteDomain.error"));
		} catch (CyberixException ee) {
			Log.L.error("error", ee);
			throw ee;
		} catch (Exception e) {
			Log.L.error("System error", e);
			throw new CyberixException(e,
					new Object[] { Msg.getMessage("view.domain.deleteDomain.error"), " : ", e.getMessage() });
		}

	}

	/**
	 * Load full domains.
	 *
	 * @return the nbi domain2 array response
	 * @throws CyberixException
	 *             the cyberix exception
	 */
	public NbiDomain2ArrayResponse loadFullDomains() throws CyberixException {
		return getFullDomainsPartition();
	}

	/**
	 * Gets the full domains changed.
	 *
	 * @return the full domains changed
	 * @throws CyberixException
	 *             the cyberix exception
	 */
	@Deprecated
	public NbiDomain2ArrayResponse getFullDomainsChanged() throws CyberixException {
		// Sends the hash of the currently stored container, or NO_HASH when none is set.
		NbiDomain2ArrayResponse response = systemAction(
				() -> App.getInstance().getServiceNbiPort().getFullDomainsChanged(this.getHash()));
		checkResponse(response, SystemLangLabel.ErrorWhileDomainsLoad.getName());
		return response;
	}

	/**
	 * Gets the full domains partition.
	 *
	 * @return the full domains partition
	 * @throws CyberixException
	 *             the cyberix exception
	 */
	public NbiDomain2ArrayResponse getFullDomainsPartition() throws CyberixException {

		NbiDomain2ArrayResponse response = new NbiDomain2ArrayResponse();
		// Starts at NO_HASH so the first page can supply the hash.
		response.setHash(NO_HASH);

		// domain limit in one iteration
		int pageSize = 1000;
		// current page index
		int offset = 0;
		// chunk of partition
		NbiDomain2ArrayResponse part;

		do {

			// offset is the page index, post-incremented, so requests start at 0, 1000, 2000 and
			// so on.
			final int partFrom = pageSize * offset++;
			// Effectively final copies, needed because the lambda below cannot capture the
			// changing locals.
			final int partSize = pageSize;

			part = systemAction(
					() -> App.getInstance().getServiceNbiPort().getFullDomainsPartition(partFrom, partSize));

			checkResponse(part, SystemLangLabel.ErrorWhileDomainsLoad.getName());
			// A null page stops paging and keeps what was collected so far.
			if (part == null)
				break;

			// Only the first non-zero page hash is kept; later pages never overwrite it.
			if (response.getHash().intValue() == 0)
				response.setHash(part.getHash());

			// The loop ends on the first page shorter than pageSize. With exactly 2000 domains, a
			// third request returns an empty page.
			response.getArray().addAll(part.getArray());

		} while (part.getArray().size() >= pageSize);

		// Runs after all pages are merged, so a parent's type is found even when it came on a
		// different page.
		enrichDomain(response);

		return response;

	}

	/**
	 * Set 'type' for domains where was not set explicitly. value will be
	 * inherited from parent domain.
	 * 
	 * @param response
	 *            the loaded domains
	 */
	void enrichDomain(NbiDomain2ArrayResponse response) {

		// Sorting by path length puts parents before their children. The LinkedHashMap keeps that
		// order, so a child sees a type its parent has just inherited. With duplicate paths, only
		// the entry stored last is enriched.
		LinkedHashMap<String, NbiDomain2> map = response.getArray().stream()
				.sorted(Comparator.comparingInt(d -> d.getDomain().length()))
				.collect(LinkedHashMap::new, (m, e) -> m.put(e.getDomain(), e), HashMap::putAll);

		// set type for domains if not specified but parent domain has type
		map.forEach((path, d) -> {
			if (Strings.isNullOrEmpty(d.getType())) {
				String parent = DomainTools.getParent(path);
				// The type falls back to "both" when there is no parent or the parent was not
				// loaded.
				String parentType = Optional.ofNullable(parent).map(map::get).map(NbiDomain2::getType)
						.orElse(DomainType.both.name());
				d.setType(parentType);
			}
		});
		// The map is only a local index. The NbiDomain2 objects were changed in place, so the
		// response keeps the types.
		map.clear();
	}

	/**
	 * Gets the domains count.
	 *
	 * @return the domains count, -1 if it is missing, -2 if it is not a number
	 * @throws CyberixException
	 *             the cyberix exception
	 */
	public int getCurrentDomainCounter() throws CyberixException {

		NbiResponse response = systemAction(() -> App.getInstance().getServiceNbiPort().getCurrentDomainCounter());

		checkResponse(response, SystemLangLabel.ErrorWhileDomainsLoad.getName());

		if (response == null || response.getDetail() == null)
			return -1;

		try {
			return Integer.parseInt(response.getDetail());
		} catch (NumberFormatException ne) {
			return -2;
		}

	}

	public Map<String, String> getDomainsTimezone(Set<String> domains) throws CyberixException {

		final RadiusNbiServicePortType nbiServicePort = App.getInstance().getServiceNbiPort();

		// Example: 1201 domains are sent as chunks of 500, 500 and 201, one request each. An empty
		// set sends nothing and returns an empty map.
		List<String> listOfDomains = new ArrayList<String>(domains);
		Map<String, String> result = new HashMap<>();

		final int domainsSize = listOfDomains.size();
		int loadedSize = 0;

		// partition domains into buckets with CHUNK_SIZE and load domains
		// timezones from backend
		for (List<String> partition : Lists.partition(listOfDomains, CHUNK_SIZE)) {

			NbiStringList params = new NbiStringList();
			params.getStr().addAll(partition);

			try {

				NbiDomainsTimezoneResponse codeResponse = systemAction(
						() -> nbiServicePort.retrieveDomainsTimezone(params));

				checkResponse(codeResponse, Msg.getMessage("view.domain.loadtimezone.error"));

				if (codeResponse != null) {
					List<NbiDomainTimezone> timezonesFromRespone = codeResponse.getArray();
					// Keyed by the domain name the server returns. loadedSize counts returned
					// entries, which may differ from the number requested.
					timezonesFromRespone.forEach(zone -> result.put(zone.getDomain(), zone.getTimezone()));
					loadedSize += timezonesFromRespone.size();
					Log.NBI.info("Loaded %d of %d domains timezones", loadedSize, domainsSize);
				}

			} catch (NbiTransportException n) {
				// A transport failure on any chunk aborts the whole load, and timezones already
				// gathered are dropped. The original exception is not chained.
				throw new NbiTransportException(new String[] {
						Msg.getDefMessage("view.domain.loadtimezone.error"), " :\n ",
						"ServiceNbiPort hasn't been initialized" });
			}

		}

		return result;

	}

	public String getDomainTimezone(String homeDomain) throws CyberixException {

		NbiCodeResponse codeResponse;
		try {
			codeResponse = systemAction(() -> App.getInstance().getServiceNbiPort().retrieveDomainTimezone(homeDomain));
		} catch (NbiTransportException n) {
			// Transport failures reach the caller as a MessageException, not an
			// NbiTransportException.
			throw new MessageException(Msg.getMessage("view.domain.loadtimezone.error"),
					new Object[] { " :\n ", "ServiceNbiPort hasn't been initialized" });
		}

		checkResponse(codeResponse, Msg.getMessage("view.domain.loadtimezone.error"));

		return codeResponse.getResponse();

	}

	protected ListInfo<Domain> getDomainsFromCachedTree() {
		ListInfo<Domain> result = new ListInfo<Domain>();
		FullDomainsCached cached = FullDomainsCached.get();
		TreeMap<String, Domain> treeMap = cached.getMap();
		// Items come from a TreeMap, so they are in key order and the size matches the item count.
		result.setItems(treeMap.values());
		result.setItemSize(treeMap.size());
		return result;
	}

	public NbiDomain getDomain(String homeDomain) throws CyberixException {
		try {
			NbiCodeDomainResponse listResponse = action(() -> CurrentUserPort.get().retrieveDomain(homeDomain));
			checkResponse(listResponse, Msg.getMessage("view.domain.load.error"));

			NbiDomain domain = listResponse.getResponse();

			return domain;
		} catch (CyberixException ee) {
			Log.L.error("error", ee);
			throw ee;
		} catch (Exception e) {
			Log.L.error("System error", e);
			throw new CyberixException(e, new Object[] { Msg.getMessage("view.domain.load.error"), " : ", e.getMessage() });
		}
	}

}
