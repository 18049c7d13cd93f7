/*
 * Breaks a voucher's network name into print lines of at most 98 characters and puts a localized
 * caption in front of the first line. An empty SSID selects the domain form, which breaks only at
 * dots so each domain part stays whole. Any other SSID is cut into fixed 98-character slices. Both
 * captions are read once, when the class loads.
 */
package org.cyberix.wifi.customer.printing.vouchers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.data.User;

public final class VouchersPrintUtils {

    private VouchersPrintUtils(){

    }

    /**
     * The limit counts only the name text; the caption added to the first line is not included.
     */
    private static final int MAX_LENGTH_WITHOUT_LABEL = 98; //максимальное кол-во символов, которое поместится в строке
    private static final String DOMAIN_LABEL = Msg.getMessage("view.voucher.labels.domain");
    private static final String SSID_LABEL = Msg.getMessage("view.voucher.labels.SSID");

    public static List<String> getLabel(User voucher) {
        final LabelType labelType;
        // getSsid must not be null; an empty string is what selects the domain label.
        if (voucher.getSsid().isEmpty()) {
            labelType = LabelType.DOMAIN;
        } else {
            labelType = LabelType.SSID;
        }
        switch (labelType) {
            case DOMAIN:
                return getDomainLabel(voucher.getDomain());
            case SSID:
                return getSsidLabel(voucher.getSsid());
        }
        return Collections.emptyList();
    }

    private static List<String> getDomainLabel(String domain) {
        List<String> domainParts = new ArrayList<>(Arrays.asList(domain.split("\\.")));
        StringBuilder line = new StringBuilder();
        List<String> resultLabel = new ArrayList<>();
        for (int i = 0; i < domainParts.size(); i++) {
            String domainPart = domainParts.get(i);
            boolean isLastPart = i == domainParts.size() - 1;
            // The length test leaves out the trailing dot, and a part longer than the limit goes
            // on a line of its own without being split. Example: parts of 60 and 50 characters
            // give a 61-character line "part." after the first, and 61+50=111>98, so the second
            // part starts a new line.
            if ((line + domainPart).length() > MAX_LENGTH_WITHOUT_LABEL) {
                domainPart = domainPart + getDelimiterIfNeed(isLastPart);
                // This skips the empty line that would be emitted when the very first part already
                // exceeds the limit.
                if (StringUtils.isNotEmpty(line)) {
                    resultLabel.add(line.toString());
                }
                line.setLength(0);
                line.append(domainPart);
            } else {
                domainPart = domainPart + getDelimiterIfNeed(isLastPart);
                line.append(domainPart);
            }
        }
        resultLabel.add(line.toString());
        // The list is never empty here because of the add above; even an empty domain yields one
        // line.
        resultLabel.set(0, DOMAIN_LABEL + resultLabel.get(0));
        return resultLabel;
    }

    private static String getDelimiterIfNeed(boolean isLastPart) {
        return isLastPart ? "" : ".";
    }

    private static List<String> getSsidLabel(String ssid) {
        List<String> resultLabel = new ArrayList<>();
        // Example: 200 characters gives 200/98=2, and the remainder 4 raises it to 3 slices: 0–98,
        // 98–196 and 196–200. Exactly 98 characters gives one slice through the loop.
        int ssidPartsSize = ssid.length() / MAX_LENGTH_WITHOUT_LABEL;
        if (ssidPartsSize == 0) {
            resultLabel.add(SSID_LABEL + ssid);
            return resultLabel;
        }
        if (ssid.length() % MAX_LENGTH_WITHOUT_LABEL != 0) {
            ssidPartsSize++;
        }
        for (int i = 0; i < ssidPartsSize; i++) {
            int begin = MAX_LENGTH_WITHOUT_LABEL * i;
            // The last slice runs to the end of the string, so it may be shorter than the limit.
            int end = i == ssidPartsSize - 1 ? ssid.length() : begin + MAX_LENGTH_WITHOUT_LABEL;
            resultLabel.add(ssid.substring(begin, end));
        }
        resultLabel.set(0, SSID_LABEL + resultLabel.get(0));
        return resultLabel;
    }
}
