// Stand-in for the PCRF common library: outcome of a CoA sent to a NAS.
package org.cyberix.softwlc.pcrf.common.pcrf;

import java.util.Locale;

public enum PcrfErrorCode {
    success("Success", "Успешно"),
    noReply("No reply from NAS", "Нет ответа от NAS"),
    nak("Rejected by NAS (NAK)", "Отклонено NAS (NAK)");

    private final String en;
    private final String ru;

    PcrfErrorCode(String en, String ru) {
        this.en = en;
        this.ru = ru;
    }

    public String getMsg(Locale locale) {
        return locale != null && "ru".equals(locale.getLanguage()) ? ru : en;
    }
}
