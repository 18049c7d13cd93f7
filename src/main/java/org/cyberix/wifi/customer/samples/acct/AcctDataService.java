/*
 * Fetches RADIUS accounting data through the current user's port and turns the responses into the
 * UI's CCAcct and AcctStatistic beans. Each query turns its optional Date bounds into
 * XMLGregorianCalendar values, with null staying null, and runs the remote call through
 * DataService.action. A response code other than 0 is treated as a failure and thrown. getAcctList
 * returns one page of sessions plus a summary row, getTotalAccountStatistic2 returns totals for
 * one user, and getTotalAccountsStatistics returns one page of per-account totals with the overall
 * count. getNasFilter turns a selected AP into the NAS filter string that the session query sends.
 */
package org.cyberix.wifi.customer.samples.acct;

import java.math.BigInteger;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiAccountStatistics;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiCodeAccountStatisticsResponse;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiCodeAccountsStatisticsResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiAcct;
import org.cyberix.radius.nbi.object.response.xsd.NbiAcctArraySummary;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeAcctSummaryResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.apinfo.ApInfo;
import org.cyberix.wifi.customer.samples.apinfo.ApVendor;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.users.AcctStatistic;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.TimeTools;

public final class AcctDataService {
    /**
     * Created eagerly and holds no state, so every caller shares it through getInstance.
     */
    private static AcctDataService ourInstance = new AcctDataService();

    public static AcctDataService getInstance() {
        return ourInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain the service.
     */
    private AcctDataService() {
    }

    /**
     *  Get user session list.
     *
     *  @param   username   filter parameter user name
     *  @param   domain   filter parameter domain
     *  @param   ap   filter parameter ap
     *  @param   start    the start date filter parameter
     *  @param   end      the end date filter parameter
     *  @param   count    the page size
     *  @param   page     the page number
     *  @param   orderFieldName   the order field name column
     *  @param   orderType  the order field direction
     *
     *  @return   a wrapper of two parameter of entitied objects - list of results and summary
    **/
     public CyberixPair<ListInfo<CCAcct>,CCAcct> getAcctList(String username, String domain, ApInfo ap,  Date start, Date end, int count, int page, String orderFieldName, String orderType) throws CyberixException {

        // Filled from the response rows; its item size is then set to the server's total count, so
        // paging can reach more rows than this page holds.
        ListInfo<CCAcct> acctList = new ListInfo<>();
        CCAcct summary = null;

        NbiAcctArraySummary array;
        try {
            XMLGregorianCalendar startX = start == null ? null : TimeTools.toXMLGregorianCalendar(start);
            XMLGregorianCalendar endX = end == null ? null : TimeTools.toXMLGregorianCalendar(end);
            // A null AP gives a null NAS filter. An Cyberix AP is matched by its IP and any other AP
            // by its domain.
            final String nasFilter = AcctDataService.getNasFilter(ap);
            NbiCodeAcctSummaryResponse clientListResponse = DataService.action(() -> CurrentUserPort.get().retrieveRadiusUserAcctData2(username, nasFilter, domain,
                    startX, endX, count, page, orderFieldName, orderType));
            // A non-zero code means the server rejected the query; its detail text is passed as a
            // message argument after a line break.
            if (clientListResponse.getCode() != 0) {
                throw new MessageException(Msg.getMessage("view.acct.get.error"), new Object[]{"\n ",clientListResponse.getDetail()});
            }

            array = clientListResponse.getResponse();
            for (NbiAcct nbiAcct : array.getAcct()) {
                acctList.addItem(new CCAcct(nbiAcct));
            }
            // Total rows matching the filter across all pages, not the size of this page.
            acctList.setItemSize(array.getTotalCount().intValue());

            // The server's summary row is wrapped like a normal row and returned as the second
            // element of the pair.
            summary = new CCAcct(array.getSummary());
        } catch (Exception e) {
            Log.L.error("error", e);
            throw e;
        }
        return new CyberixPair<> (acctList, summary);
    }

    public AcctStatistic getTotalAccountStatistic2(String name, String domain, Date fromDate, Date toDate) throws CyberixException {
        final XMLGregorianCalendar startX = fromDate == null ? null : TimeTools.toXMLGregorianCalendar(fromDate);
        final XMLGregorianCalendar endX = toDate == null ? null : TimeTools.toXMLGregorianCalendar(toDate);
        NbiCodeAccountStatisticsResponse response = DataService.action(() -> CurrentUserPort.get().retrieveRadiusUserAccountTimeStatistics(name, domain, startX, endX));
        if (response.getCode() != 0) {
            throw new CyberixException(null, new Object[]{response.getDetail()});
        }
        AcctStatistic result = new AcctStatistic();
        NbiAccountStatistics accountStatistics = response.getResponse();
        result.setDomain(domain);
        result.setUsername(name);
        // Counters are assigned crosswise: the result's input octets come from the response's
        // output octets and its output octets from the response's input octets. Each missing
        // counter becomes zero.
        result.setInputOctets(accountStatistics.getOutputOctets() != null ? accountStatistics.getOutputOctets() : new BigInteger("0"));
        result.setOutputOctets(accountStatistics.getInputOctets() != null ? accountStatistics.getInputOctets() : new BigInteger("0"));
        result.setSessionTime(accountStatistics.getSessionTime() != null ? accountStatistics.getSessionTime() : new BigInteger("0"));
        result.setOutputPacketLost(accountStatistics.getOutputPacketLost() != null ? accountStatistics.getOutputPacketLost() : new BigInteger("0"));
        // The session count is copied into a BigInteger through its decimal string, so whatever
        // integer type the response uses is accepted.
        result.setNumberSessionTime(accountStatistics.getSessionsCount() != null ? new BigInteger(accountStatistics.getSessionsCount().toString()) : new BigInteger("0"));
        result.setListUserMACs(accountStatistics.getMac());
        return result;
    }

    public CyberixPair<List<CCAcct>, Long> getTotalAccountsStatistics(String nameFilter, String domainFilter, Date fromDate, Date toDate, int count, int page, String orderField, String orderType) throws CyberixException {
        final XMLGregorianCalendar startX = fromDate == null ? null : TimeTools.toXMLGregorianCalendar(fromDate);
        final XMLGregorianCalendar endX = toDate == null ? null : TimeTools.toXMLGregorianCalendar(toDate);

        // This first request, with a page size of 0, is used only for its total count, which
        // becomes the second element of the returned pair. The second request, with the real page
        // size, supplies the rows.
        NbiCodeAccountsStatisticsResponse totalCountResponse = DataService.action(() -> CurrentUserPort.get().retrieveRadiusUserAccountsTimeStatistics(nameFilter, domainFilter, startX, endX, 0, page, orderField, orderType));
        if (totalCountResponse.getCode() != 0) {
            throw new CyberixException(null, new Object[]{totalCountResponse.getDetail()});
        }
        NbiCodeAccountsStatisticsResponse response = DataService.action(() -> CurrentUserPort.get().retrieveRadiusUserAccountsTimeStatistics(nameFilter, domainFilter, startX, endX, count, page, orderField, orderType));
        if (response.getCode() != 0) {
            throw new CyberixException(null, new Object[]{response.getDetail()});
        }

        List<CCAcct> accountList = new LinkedList<>();
        // Each account becomes a CCAcct that carries only name, domain, the crosswise octet
        // counters and session time, with zero for missing numbers.
        response.getResponse().getAccount().forEach(account -> {
            CCAcct acct = new CCAcct();
            acct.setUsername(account.getUsername());
            acct.setDomain(account.getDomain());
            acct.setInputOctets(account.getOutputOctets() != null ? account.getOutputOctets() : new BigInteger("0"));
            acct.setOutputOctets(account.getInputOctets() != null ? account.getInputOctets() : new BigInteger("0"));
            acct.setSessionTime(account.getSessionTime() != null ? account.getSessionTime() : new BigInteger("0"));
            accountList.add(acct);
        });
        return new CyberixPair<>(accountList, totalCountResponse.getResponse().getTotalCount());
    }

    /**
     * Builds the NAS filter: null for no AP, the AP's IP when its type starts with the Cyberix
     * device type, and otherwise "apdomain:" followed by the AP's domain. For example, another
     * vendor's AP in domain "lab" gives "apdomain:lab".
     */
    public static String getNasFilter(ApInfo apInfo) {
        String nasFilter;
        if (apInfo == null) {
            nasFilter = null;
        } else { // ap instance
            if (apInfo.getType().startsWith(ApVendor.CYBERIX.getDeviceType())) {
                nasFilter =  apInfo.getIp();
            } else {
                nasFilter =  "apdomain:" + apInfo.getDomain();
            }
        }
        return nasFilter;
    }
}
