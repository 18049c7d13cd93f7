/*
 * Plain JavaBean holding one user's accounting totals: username, domain, the user's MAC list and
 * traffic and session counters; every field stays null until its setter is called.
 */
package org.cyberix.wifi.customer.samples.users;

import java.math.BigInteger;
import java.util.List;

public class AcctStatistic {

	private String username;
	private String domain;
	/**
	 * Exposed only through getListUserMACs and setListUserMACs, so bean-based tools see this
	 * property as listUserMACs rather than userMACs.
	 */
	private List<String> userMACs;
	/**
	 * The counters are BigInteger, so large octet totals cannot overflow as a long would; no
	 * setter rejects null or negative values.
	 */
	private BigInteger inputOctets;
	private BigInteger outputOctets;
	private BigInteger outputPacketLost;
	private BigInteger sessionTime;
	private BigInteger numberSessionTime;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public BigInteger getInputOctets() {
		return inputOctets;
	}

	public void setInputOctets(BigInteger inputOctets) {
		this.inputOctets = inputOctets;
	}

	public BigInteger getOutputOctets() {
		return outputOctets;
	}

	public void setOutputOctets(BigInteger outputOctets) {
		this.outputOctets = outputOctets;
	}

	public BigInteger getSessionTime() {
		return sessionTime;
	}

	public void setSessionTime(BigInteger sessionTime) {
		this.sessionTime = sessionTime;
	}

	public BigInteger getOutputPacketLost() {
		return outputPacketLost;
	}

	public void setOutputPacketLost(BigInteger outputPacketLost) {
		this.outputPacketLost = outputPacketLost;
	}

	public List<String> getListUserMACs() {
		return userMACs;
	}

	/**
	 * Stores the caller's list reference as given; this setter makes no copy.
	 */
	public void setListUserMACs(List<String> userMACs) {
		this.userMACs = userMACs;
	}

	public BigInteger getNumberSessionTime() {
		return numberSessionTime;
	}

	public void setNumberSessionTime(BigInteger numberSessionTime) {
		this.numberSessionTime = numberSessionTime;
	}
}
