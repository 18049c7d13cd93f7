/*
 * Holds one radio interface of an access point as plain strings, with no parsing or checking of
 * values. ApRadioInfoXmlParser creates one per radio element and fills it through the setters. A
 * field whose element is missing stays null, and one whose element is empty is set to null.
 */
package org.cyberix.wifi.customer.samples.apinfo;

import java.io.Serializable;

/**
 * Хранит информацию радио-интерфейса.
 */
public class ApRadioInfo implements Serializable {

    /** Имя. */
    private String name;
    /** Статус. */
    private String status;
    /** Режим. */
    private String mode;
    /** Ширина канала. */
    private String channelBandwidth;
    /** WDS. */
    private String wds;
    /** Мощность передачи. */
    private String txPower;
    /** Канал. */
    private String channel;
    /** Частота. */
    private String frequency;

    /**
     * Строит текстовое представление класса.
     * @return текст.
     */
    @Override
    public String toString() {
        // Prints every field in a fixed order inside brackets, and null fields print as the word
        // null. For example, a radio with only name 1 set starts as [ ApRadioInfo : name = 1;
        // status = null; mode = null.
        StringBuilder result = new StringBuilder();
        result.append("[ ApRadioInfo :");
        result.append(" name = ").append(this.getName());
        result.append("; status = ").append(this.getStatus());
        result.append("; mode = ").append(this.getMode());
        result.append("; channelBandwidth = ").append(this.getChannelBandwidth());
        result.append("; wds = ").append(this.getWds());
        result.append("; txPower = ").append(this.getTxPower());
        result.append("; channel = ").append(this.getChannel());
        result.append("; frequency = ").append(this.getFrequency());
        result.append(" ]");
        return result.toString();
    }

    public String getName() {
        return name;
    }

    /**
     * The radio parser fills this from the index element, so the value is the radio's index text.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getChannelBandwidth() {
        return channelBandwidth;
    }

    /**
     * Bandwidth, power, channel and frequency are kept as the XML text, so any numeric comparison
     * or sorting needs a conversion first.
     */
    public void setChannelBandwidth(String channelBandwidth) {
        this.channelBandwidth = channelBandwidth;
    }

    public String getWds() {
        return wds;
    }

    public void setWds(String wds) {
        this.wds = wds;
    }

    public String getTxPower() {
        return txPower;
    }

    public void setTxPower(String txPower) {
        this.txPower = txPower;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }
}
