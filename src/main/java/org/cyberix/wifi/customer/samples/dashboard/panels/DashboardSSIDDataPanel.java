package org.cyberix.wifi.customer.samples.dashboard.panels;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;

/**
 *Панель с идентификатором сети
 */
public abstract class DashboardSSIDDataPanel extends DashboardDataPanel {

    /**
     * Идентификатор сети (если применимо)
     */
    private final String ssid;

    /** Идентификатор домена (если применим) */
    private final String domain;

    /**
     * Заголовок с идентификатором сети
     */
    private static final String TITLE_FORMAT = "<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%%\">"
             + "<tr><td>%s</td>"
             + "<td align=\"right\"><font color=\"#4272af\">%s</font></td></tr></table>";

    /**
     * Создать базовую панель с идентификатором сети
     *
     * @param ssid имя сети, если null опускается
     * @param caption отображаемое название панели
     * @param hintData данные для панели
     */
    public DashboardSSIDDataPanel(String ssid, String domain, String caption, GraphicHintData hintData) {
        // With hint data the caption here stays unset and DashboardDataPanel.init() draws its own
        // header label.
        super(caption, hintData);

        this.ssid = ssid;
        this.domain = domain;

        // A null caption leaves the panel without a caption.
        if (hintData == null && caption != null) {
            if (ssid != null) {
                // HTML mode is required so the table markup in TITLE_FORMAT renders instead of
                // showing as text. It places the caption on the left and the SSID on the right in
                // a colored cell.
                setCaptionAsHtml(true);
                // "%%" in the format becomes a literal "%", giving width="100%".
                setCaption(String.format(TITLE_FORMAT, caption,
                        StringUtils.defaultString(ssid)));
            } else {
                setCaption(caption);
            }
        }

    }

    @Override
    public abstract void rewrite();

    /**
    * Обновить данные на панели
    */
    public abstract void reload();

    /**
     * Получить идентификатор сети, если применимо
     *
     * @return имя сети, или null, если не применимо
     */
    public String getSsid() {
        return ssid;
    }

    /**
     *
     * Получить идентификатор домена сети, если применимо
     * @return домен сети, или null, если не применимо
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Получить объект сети и домена
     *
     * @return объект, или null, если не применимо
     */
    public NbiNameDomain getSsidObject() {
        // Both ssid and domain must be set; if either is null no object is built.
        if (ssid != null && domain != null) {
            NbiNameDomain object = new NbiNameDomain();
            object.setName(ssid);
            object.setDomain(domain);
            return object;
        }
        return null;
    }

}
