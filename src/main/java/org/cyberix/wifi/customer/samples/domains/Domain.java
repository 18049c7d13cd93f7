/*
 * Models a domain as a named node with a description, a string parameter map and a DomainType,
 * linked into a tree through a parent reference and a sorted map of children. The type is mirrored
 * in params under the domain_type key: constructors that read params derive the type from it, and
 * setType writes it back. Children are keyed by the first dot-separated part of their name, while
 * equality, hashing and ordering use the full name, and type filtering treats both as a wildcard.
 */
package org.cyberix.wifi.customer.samples.domains;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.ui.ILock;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.StringTools;

public class Domain implements Serializable, Cloneable, ILock, Comparable<Domain> {
	private String name;
	private String description;
	private final Map<String, String> params = new HashMap<>();
	private DomainType type;
	
	private Domain parent = null;
	/**
	 * TreeMap keeps children sorted by their short name, so getChildren returns them in that
	 * order.
	 */
	private final TreeMap<String, Domain> children = new TreeMap<>();

	public Domain(final String name) {
		this.name = Objects.requireNonNull(name, "name");
	}
	
	public Domain(String domainName, String domainRemarks, String type) {
		this.name = domainName;
		this.description = domainRemarks;
		// Goes through setType so a non-null type is also stored in params.
		setType(DomainType.getByName(type));
	}

	public Domain(final NbiDomain nbiDomain) {
		name = nbiDomain.getName();
		description = (nbiDomain.getDescr() == null) ? "" : nbiDomain.getDescr();
		final NbiParameterArray parameterArray = nbiDomain.getParams();
		for (final NbiParameter l : parameterArray.getParameter()) {
			params.put(l.getName(), l.getValue());
		}
		// The key is the enum constant name, "domain_type"; a parameter array without it passes
		// null to DomainType.getByName.
		String type = params.get(DomainProperty.domain_type.name());
		this.type = DomainType.getByName(type);
	}

	public Domain(final Domain parent, final String name, final String description, final Map<String, String> params) {
		// Only the upward link is set; the parent's children map stays unchanged until addChild is
		// called on it.
		this.parent = parent;
		this.name = name;
		this.description = description;
		if (params != null)
			this.params.putAll(params);
		
		String type = this.params.get(DomainProperty.domain_type.name());
		this.type = DomainType.getByName(type);
	}

	@Override
	public Domain clone() {
		try {
			// Shallow copy: the clone shares the same params map, children map and parent with the
			// original.
			return (Domain) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();

		result.append("[ Domain : ");
		result.append("name = ").append(getName()).append("; ");
		result.append("description = ").append(getDescription());
		result.append(" ]");

		return result.toString();
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = StringTools.getWithoutNull(description);
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * Equality by {@link #name}.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof Domain))
			return false;
		if (obj == this)
			return true;

		final Domain domain = (Domain) obj;

		return Objects.equals(name, domain.name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public int compareTo(Domain o) {
		if (o == null)
			return 1;
		return Tools.compareToWithNull(getName(), o.getName());
	}

	public boolean isEmpty() {
		return StringTools.isEmpty(name);
	}

	@Override
	public String getId() {
		return name;
	}

	public boolean isRoot() {
		// A name without any dot, such as "shop", is a root; "shop.city" is not.
		return !name.contains(".");
	}

	/**
	 * Метод возвращает первую часть имени, до первой точки.
	 */
	public String getCurrentName() {
		if (StringUtils.isBlank(name))
			return "";
		if (isRoot())
			return name;
		return name.substring(0, name.indexOf("."));
	}

	public Domain getParent() {
		return parent;
	}

	public void setParent(Domain parent) {
		this.parent = parent;
	}

	public Collection<Domain> getChildren() {
		return children.values();
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean hasChildren() {
		return children.size() > 0;
	}

	public boolean hasCompatibleChildren(final DomainType type) {
		boolean result = false;
		for (final Domain child : children.values()) {
			if (child.isCompatible(type)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void addChild(Domain child) {
		child.setParent(this);
		// A second child with the same short name replaces the first in the map, and the replaced
		// child keeps its parent link.
		children.put(child.getCurrentName(), child);
	}

	public void removeChild(final String child) {
		// Takes the short-name key, not the full name; an absent key changes nothing.
		Optional.ofNullable(children.remove(child)).ifPresent(d -> d.setParent(null));
	}

	public boolean isCompatible(final DomainType expected) {
		// A null or both expectation accepts every domain; otherwise a domain of type both matches
		// any expectation, and other types must match exactly.
		if (expected == null || DomainType.both.equals(expected)) {
			return true;
		}
		return DomainType.both.equals(type) || expected.equals(type);
	}

	public DomainType getType() {
		return type;
	}

	public void setType(DomainType type) {
		this.type = type;
		// A null type sets only the field; an existing domain_type entry in params is left in
		// place.
		if (type != null)
			params.put(DomainProperty.domain_type.name(), type.name());
	}

}
