/*
 * Streams accounting statistics for a user, domain and time window to a PrintStream as an export
 * file, paging through one of two backends. export first writes a localized header. Then,
 * depending on DataStatisticParameters.isNbiSource, it pages either through
 * BonnieDataStatisticService or through the NBI port via getResponse, and turns each record into a
 * row with the matching converter map. Both maps list the same five keys in the same order, so the
 * single header fits rows from either source. Progress is reported after each page that does not
 * end the loop, and the loop stops early once the worker is canceled.
 */
package org.cyberix.wifi.customer.samples.acct;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiAccountStatistics;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiAccountStatisticsArray;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiCodeAccountsStatisticsResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.AccountStatistics;
import org.cyberix.wifi.customer.proto.AccountStatisticsResponse;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.TimeTools;

public class AcctProfileExportWorker extends NbiExportWorker<AcctProfileFilterParams> {

    private static Logger log = Log.EXPORT;

    public AcctProfileExportWorker(AcctProfileFilterParams params, Set<String> excludedFields) {
        super(params, excludedFields);
    }

    /**
     * Column key to value extractors for NBI records; the LinkedHashMap keeps insertion order,
     * which fixes the column order of both header and rows.
     */
    private static Map<String, ExportWorker.Converter<NbiAccountStatistics>> nbiConverterMap = new LinkedHashMap<>() {
        {
            put("username", NbiAccountStatistics::getUsername);
            put("domain", NbiAccountStatistics::getDomain);
            put("inputOctets", stat -> convertTraffic(stat.getOutputOctets()));
            put("outputOctets", stat -> convertTraffic(stat.getInputOctets()));
            put("sessionTime", stat -> stat.getSessionTime().toString());
        }
    };

    private static Map<String, ExportWorker.Converter<AccountStatistics>> converterMap = new LinkedHashMap<>() {
        {
            put("username", AccountStatistics::getUsername);
            put("domain", AccountStatistics::getDomain);
            // new BigInteger(1, bytes) reads the byte array as a non-negative big-endian
            // magnitude, so a value whose top bit is set still yields a positive count.
            put("inputOctets", acct -> convertTraffic(new BigInteger(1, acct.getOutputOctets().getValue().toByteArray())));
            put("outputOctets", acct -> convertTraffic(new BigInteger(1, acct.getInputOctets().getValue().toByteArray())));
            put("sessionTime", acct -> new BigInteger(1, acct.getSessionTime().getValue().toByteArray()).toString());
        }
    };

    /**
     * Default-locale symbols with the decimal separator forced to a comma.
     */
    private static DecimalFormatSymbols symbols = new DecimalFormatSymbols() {
        {
            setDecimalSeparator(',');
        }
    };

    /**
     * At most six fraction digits, trailing zeros dropped, no grouping separator.
     */
    private static DecimalFormat trafficFormat = new DecimalFormat("#.######", symbols);

    /**
     * Converts a byte count to mebibytes by dividing by 1048576 with six decimals, HALF_UP, then
     * formatting; 1572864 gives 1.5, printed as "1,5", and 1048576 prints "1". The format object
     * is shared and DecimalFormat is not thread-safe, hence the lock.
     */
    private static String convertTraffic(BigInteger value) {
        double mb = new BigDecimal(value).divide(BigDecimal.valueOf(1024 * 1024), 6, RoundingMode.HALF_UP).doubleValue();
        synchronized (trafficFormat) {
            return trafficFormat.format(mb);
        }
    }

    @Override
    public void export(RadiusNbiServicePortType port, PrintStream ps) throws CyberixException {
        params.setUsername(StringTools.notEmptyButNull(params.getUsername()));
        params.setDomain(StringTools.notEmptyButNull(params.getDomain()));
        params.setOrderFieldName(StringTools.notEmptyButNull(params.getOrderFieldName()));
        params.setSortOrder(StringTools.notEmptyButNull(params.getSortOrder()));

        NbiAccountStatistics nbiAcct;
        AccountStatistics acct;

        // A null start or end is passed on to the backends as null rather than converted.
        XMLGregorianCalendar startX = params.getStart() == null
            ? null : TimeTools.toXMLGregorianCalendar(params.getStart());
        XMLGregorianCalendar endX = params.getEnd() == null
            ? null : TimeTools.toXMLGregorianCalendar(params.getEnd());

        // Only the NBI map's keys feed the header, prefixed with view.acct.column.; the same
        // excludedFields set is passed to every row builder so columns line up.
        ps.print( buildLocalizedHeader(nbiConverterMap, excludedFields, "view.acct.column.") );

        NbiAccountStatisticsArray array;
        AccountStatisticsResponse response;
        long totalCount;
        int retrievedRows = 0;// текущее количество выгруженных строк
        // pageNumber starts at 1, so the first data request asks for page 1 of portionSize rows.
        int pageNumber = 1;// текущая страница в пагинаторе
        int portionSize = 100;// кол-во записей в ответе
        if (!DataStatisticParameters.isNbiSource()) {
            // берем запрошенные данные из сервиса статистики
            AccountStatisticsResponse totalCountResponse = BonnieDataStatisticService.getInstance().retrieveRadiusUserAccountsTimeStatistics(params.getUsername(), params.getDomain(), startX, endX, 0, 1, "min(acctstarttime)", "ASC");
            totalCount = totalCountResponse.getTotalCount();
            while (!isCanceled()) {
                response = BonnieDataStatisticService.getInstance().retrieveRadiusUserAccountsTimeStatistics(params.getUsername(), params.getDomain(), startX, endX, portionSize, pageNumber, "min(acctstarttime)", "ASC");
                for (AccountStatistics nextAcct : response.getAccountList()) {// пишем полученные данные в файл
                    acct = nextAcct;
                    ps.print(buildConvertedRow(converterMap, excludedFields, acct));
                    retrievedRows++;
                }
                // A short page means the last one was read; if the final page is exactly full, one
                // more request returns an empty list and ends the loop here.
                if (response.getAccountList().size() < portionSize) {
                    break;
                }
                pageNumber++;
                // Progress is the share of rows written so far; after 200 of 1000 rows it is (200
                // + 1) / 1000 = 0.201.
                setProgress((float) (retrievedRows + 1) / totalCount);
            }
        } else {
            // достаем данные из nbi
            NbiAccountStatisticsArray arrayForTotalCount = getResponse(params.getUsername(), params.getDomain(), startX, endX, 0, 1, "radacctid", "ASC");// сначала делаем запрос, чтобы узнать кол-во строк, которые надо выгрузить
            totalCount = arrayForTotalCount.getTotalCount();
            while (!isCanceled()) {// крутим цикл, пока не выгрузим все записи
                array = getResponse(params.getUsername(), params.getDomain(), startX, endX, portionSize, pageNumber, "radacctid", "ASC");
                for (NbiAccountStatistics acct2 : array.getAccount()) {// пишем полученные данные в файл
                    nbiAcct = acct2;
                    ps.print(buildConvertedRow(nbiConverterMap, excludedFields, nbiAcct));
                }
                retrievedRows += array.getAccount().size();
                // This branch stops on the reported total or on an empty page, so with a total of
                // 200 and 100-row pages the loop ends after page 2 with no extra request.
                if ((retrievedRows >= totalCount) || (array.getAccount().size() == 0)) {
                    break;
                }
                pageNumber++;
                setProgress((float) (retrievedRows + 1) / totalCount);
            }
        }
    }

    /**
     * Calls the NBI statistics operation through DataService.action on the port from
     * CurrentUserPort.get and unwraps the payload; a non-zero result code becomes a
     * MessageException carrying the localized view.acct.get.error text and the server's detail.
     */
    private NbiAccountStatisticsArray getResponse(String username, String domain, XMLGregorianCalendar timeStart,
            XMLGregorianCalendar timeEnd, Integer count, Integer page, String orderBy, String orderType) throws CyberixException {
        NbiCodeAccountsStatisticsResponse response = DataService.action(() -> CurrentUserPort.get().retrieveRadiusUserAccountsTimeStatistics(username, domain, timeStart, timeEnd, count, page, orderBy, orderType));
        if (response.getCode().intValue() != 0) {
            throw new MessageException(Msg.getMessage("view.acct.get.error"), "\n ", response.getDetail());
        }
        return response.getResponse();
    }

    /**
     * Fixed identifier and language key naming this export type.
     */
    @Override
    public String getEntityName() {
        return "acctProfile";
    }

    @Override
    public String getEntityLangKey() {
        return "export.acctProfile.name";
    }

}
