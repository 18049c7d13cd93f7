/*
 * Holds one row of the AP-domain statistics grid, filled with the same field mapping from either a
 * proto ApDomainStatistic or an NBI NbiApDomainStatistics. The nested RowType tells the grid
 * whether the row is a back-navigation row, a folder with AP-compatible children, or a data leaf.
 * Traffic counters are rebuilt as non-negative BigIntegers from the source's byte arrays. All
 * other fields are copied as they are, and all fields stay mutable through setters.
 */
package org.cyberix.wifi.customer.samples.statistic.nas;

import java.math.BigInteger;

import org.cyberix.radius.nbi.object.response.xsd.NbiApDomainStatistics;
import org.cyberix.wifi.customer.proto.ApDomainStatistic;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;

/**
 * Элемент списка статистики по доменам AP
 */
public class ApDomainStatisticsItem {

    public enum RowType {
        BACK, FOLDER, LEAF;

        /**
         * Возвращает {@link #LEAF} или {@link #FOLDER} в зависимости от наличия дочерних
         * @param domain домен
         */
        public static RowType getFolderOrLeaf(Domain domain) {
            // A null domain yields a null row type rather than LEAF, so callers must handle the
            // null themselves.
            if (domain == null) {
                return null;
            }
            // Only children compatible with DomainType.ap count, so a domain whose children are
            // all of other types is still shown as a LEAF.
            return domain.hasCompatibleChildren(DomainType.ap) ? FOLDER : LEAF;
        }
    }

    /** Наименование объекта (NAS, AP и т.п.) */
    private String domain;

    /** Количество AP */
    private Integer apCount;

    /** Количество сессий */
    private Integer connections;

    /** Количество входящего трафика, байты */
    private BigInteger inputOctets;

    /** Количество исходящего трафика, байты */
    private BigInteger outputOctets;

    /** Количество потерянных пакетов **/
    private Long lostPackets;

    /** Количество уникальных учетных записей */
    private Integer uniqueAccount;

    /** Количество уникальных MAC адресов */
    private Integer uniqueMAC;

    /** Тип строки в гриде: "Назад", "Папка" или строка с данными*/
    private RowType rowType;

    public ApDomainStatisticsItem(ApDomainStatistic stat, RowType rowType) {
        this.domain = stat.getDomain();
        this.apCount = stat.getApCount();
        this.connections = stat.getConnections();
        // Signum 1 reads the byte array as an unsigned magnitude: a one-byte array 0xFF becomes
        // 255, where reading it as signed would give -1. The octet fields therefore never hold
        // negative values.
        this.inputOctets = new BigInteger(1, stat.getInputOctets().getValue().toByteArray());
        this.outputOctets = new BigInteger(1, stat.getOutputOctets().getValue().toByteArray());
        this.lostPackets = stat.getLostPackets();
        this.uniqueAccount = stat.getUniqueAccount();
        this.uniqueMAC = stat.getUniqueMAC();
        this.rowType = rowType;
    }

    /**
     * Uses the same mapping as the proto constructor. Here the octet counters come straight from
     * getInputOctets() and getOutputOctets() and are re-read as unsigned magnitudes in the same
     * way.
     */
    public ApDomainStatisticsItem(NbiApDomainStatistics stat, RowType rowType) {
        this.domain = stat.getDomain();
        this.apCount = stat.getApCount();
        this.connections = stat.getConnections();
        this.inputOctets = new BigInteger(1, stat.getInputOctets().toByteArray());
        this.outputOctets = new BigInteger(1, stat.getOutputOctets().toByteArray());
        this.lostPackets = stat.getLostPackets();
        this.uniqueAccount = stat.getUniqueAccount();
        this.uniqueMAC = stat.getUniqueMAC();
        this.rowType = rowType;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Integer getApCount() {
        return apCount;
    }

    public void setApCount(Integer apCount) {
        this.apCount = apCount;
    }

    public Integer getConnections() {
        return connections;
    }

    public void setConnections(Integer connections) {
        this.connections = connections;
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

    public Long getLostPackets() {
        return lostPackets;
    }

    public void setLostPackets(Long lostPackets) {
        this.lostPackets = lostPackets;
    }

    public Integer getUniqueAccount() {
        return uniqueAccount;
    }

    public void setUniqueAccount(Integer uniqueAccount) {
        this.uniqueAccount = uniqueAccount;
    }

    public Integer getUniqueMAC() {
        return uniqueMAC;
    }

    public void setUniqueMAC(Integer uniqueMAC) {
        this.uniqueMAC = uniqueMAC;
    }

    public RowType getRowType() {
        return rowType;
    }

    public void setRowType(RowType rowType) {
        this.rowType = rowType;
    }
}
