/*
 * Carries the CoA log filter values both as typed fields and as FilterParams entries. Each setter
 * also puts its value there under a request key and a language label key.
 */
package org.cyberix.wifi.customer.samples.pcrf.coa;

import org.cyberix.wifi.customer.export.FilterParams;

public class CoaFilter extends FilterParams {

    private String nasIp;
    private String subCommand;
    private String queueDate;
    private String queueFinishDate;


    /**
     * The constructor goes through the setters, so each value is also registered as a filter
     * entry.
     */
    public CoaFilter(String nasIp,  String subCommand, String queueDate, String queueFinishDate) {
       setNasIP(nasIp);
       setSubCommand(subCommand);
       setQueueDate(queueDate);
       setQueueFinishDate(queueFinishDate);
    }

    public void setNasIP(String nasIp) {
        this.nasIp = nasIp;
        put("nasIp", nasIp, "CoaLogField.nas_ip.label");
    }

    public String getNasIP() {
        return nasIp;
    }

    public void setSubCommand(String subCommand) {
        this.subCommand = subCommand;
        put("subCommand", subCommand, "CoaLogField.command.label");
    }

    public  String getSubCommand() {
        return subCommand;
    }

    public void setQueueDate(String queueDate) {
        this.queueDate = queueDate;
        // The entry key is queuedDate, unlike the field name queueDate. The to-date below likewise
        // uses queuedFinishDate.
        put("queuedDate", queueDate, "CoaLogField.queued_date.from");
    }

    public String getQueueDate() {
        return queueDate;
    }

    public void setQueueFinishDate(String queueFinishDate) {
        this.queueFinishDate = queueFinishDate;
        put("queuedFinishDate", queueFinishDate, "CoaLogField.queued_date.to");
    }

    public String getQueueFinishDate() {
        return queueFinishDate;
    }

}
