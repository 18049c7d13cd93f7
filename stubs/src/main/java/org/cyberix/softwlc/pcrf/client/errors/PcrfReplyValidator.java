// Stand-in for the PCRF REST client: checks the NAS reply recorded for a CoA.
package org.cyberix.softwlc.pcrf.client.errors;

import java.util.Locale;

import org.cyberix.softwlc.pcrf.client.model.CoALog;
import org.cyberix.softwlc.pcrf.common.pcrf.PcrfErrorCode;

public final class PcrfReplyValidator {

    private PcrfReplyValidator() {
    }

    /** Throws with the reply's error text when the CoA did not succeed. */
    public static void validate(CoALog coaLog, Locale locale) {
        PcrfErrorCode code = coaLog.getResult() == null ? PcrfErrorCode.noReply : PcrfErrorCode.valueOf(coaLog.getResult());
        if (code != PcrfErrorCode.success) {
            throw new IllegalStateException(code.getMsg(locale));
        }
    }
}
