// Stand-in for the PCRF REST client model: one CoA (change of authorization) sent to a NAS, with its reply.
package org.cyberix.softwlc.pcrf.client.model;

import java.util.List;

public class CoALog {
    private String id;
    private String nodeId;
    private String subCommand;  // CoaCmd name
    private String coaType;  // CoaType name
    private String nasIp;
    private String queuedDate;  // ISO-8601 instant
    private String completeDate;  // ISO-8601 instant
    private String result;  // PcrfErrorCode name of the reply; null when none yet
    private String filterId;
    private String vrf;
    private String session;
    private String serviceName;
    private String serviceList;
    private String apIp;
    private List<Object> avpair;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getSubCommand() {
        return subCommand;
    }

    public void setSubCommand(String subCommand) {
        this.subCommand = subCommand;
    }

    public String getCoaType() {
        return coaType;
    }

    public void setCoaType(String coaType) {
        this.coaType = coaType;
    }

    public String getNasIp() {
        return nasIp;
    }

    public void setNasIp(String nasIp) {
        this.nasIp = nasIp;
    }

    public String getQueuedDate() {
        return queuedDate;
    }

    public void setQueuedDate(String queuedDate) {
        this.queuedDate = queuedDate;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public String getVrf() {
        return vrf;
    }

    public void setVrf(String vrf) {
        this.vrf = vrf;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceList() {
        return serviceList;
    }

    public void setServiceList(String serviceList) {
        this.serviceList = serviceList;
    }

    public String getApIp() {
        return apIp;
    }

    public void setApIp(String apIp) {
        this.apIp = apIp;
    }

    public List<Object> getAvpair() {
        return avpair;
    }

    public void setAvpair(List<Object> avpair) {
        this.avpair = avpair;
    }
}
