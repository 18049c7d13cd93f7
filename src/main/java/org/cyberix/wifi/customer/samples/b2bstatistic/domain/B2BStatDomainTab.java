/*
 * Shows one domain's traffic statistics split by SSID type, as a fixed four-row table (three SSID
 * types plus a total) with a PDF export. The constructor builds the filters, the buttons and the
 * table but loads nothing, so rows show zeros until the first reload. Each reload calls
 * retrieveData, which queries the NBI or the Bonnie service as DataStatisticParameters selects and
 * builds the total row. It then stores the resulting map in the data field and writes it into the
 * table through fillTable. getPdfFile reads that same field.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic.domain;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.VerticalLayout;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.ui.DomId;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

/**
 * Вкладка для отображения статистики по трафику в домене по типам SSID.
 */
public class B2BStatDomainTab extends VerticalLayout implements ITabbedView, ITab, IPdfFormatter {

    /**
     * These localized captions double as the table's container property ids. Each caption string
     * must be distinct, and the same field must be used when reading and writing a cell.
     */
    private final String trafficSsidType = Msg.getMessage("b2bStatDomain.traffic.type");
    private final String trafficOut = Msg.getMessage("view.acct.column.inputOctets");
    private final String trafficIn = Msg.getMessage("view.acct.column.outputOctets");
    private final String uniqMac = Msg.getMessage("view.stats.ssid.group.column.uniqMacCount");
    private final String uniqUsers = Msg.getMessage("view.stats.ssid.group.column.uniqUsersCount");
    //для сумаризации 
    private final String trafficSum = Msg.getMessage("b2bStatDomain.traffic.type.sum");
    /**
     * These names are the table's row ids and set the order of the PDF sections. A service item
     * lands in a row only if its trafficType equals one of these names, and trafficSum must equal
     * the key under which retrieveData stores the total.
     */
    private final String[] tableTrafficTypes = {
        SsidType.hotspot.getName(),
        SsidType.enterprise.getName(),
        SsidType.equipment.getName(),
        trafficSum //суммирование
    };

    private final TabManId tabManId;
    private final LightDomainWidget domainWidget;
    private final LightDateWidget dateWidget;
    private final Table statTable;
    /**
     * The day is zero-padded (dd) but the month is not (single M).
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.M.yyyy HH:mm:ss");
    /**
     * Holds the last loaded statistics, keyed by traffic-type name. It starts empty, so an export
     * before any reload prints zeros for every type. Each reload replaces the whole map rather
     * than merging into it.
     */
    private Map<String, DomainStatTrafficItem> data = new HashMap<>();

    public B2BStatDomainTab(TabManId tabManId) {
        this.tabManId = tabManId;
        dateWidget = new LightDateWidget();
        domainWidget = new LightDomainWidget(false, false, false, DomainType.ap, DomainGroupID.AP_STAT);
        statTable = initTable();

        setMargin(true);

        final HorizontalLayout topBarLayout = new HorizontalLayout();
        topBarLayout.addComponent(domainWidget);
        topBarLayout.addComponent(dateWidget);
        topBarLayout.setComponentAlignment(domainWidget, Alignment.MIDDLE_LEFT);
        topBarLayout.setExpandRatio(domainWidget, 1);
        topBarLayout.setExpandRatio(dateWidget, 1);
        topBarLayout.setSpacing(true);
        topBarLayout.setMargin(true);

        domainWidget.setWidthUndefined();
        dateWidget.setWidthUndefined();

        domainWidget.updateDescription();

        dateWidget.setStyleName("filter-textfield");
        domainWidget.setStyleName("filter-textfield");

        final FilterLayout filterLayout = new FilterLayout();
        filterLayout.addComponent(topBarLayout);

        addComponent(filterLayout);

        // Clear resets both filters before reloading, so that reload queries with the cleared
        // widget values rather than the previous selection.
        addComponent(
                new ButtonsLayout(
                        LightUITools.createDivider(10),
                        LightUITools.createReloadButton(this::reload),
                        LightUITools.createClearButton(() -> {
                            clearFilterComponents();
                            reload();
                        }),
                        initExportButton()
                )
        );

        addComponent(statTable);
        setComponentAlignment(statTable, Alignment.MIDDLE_CENTER);
    }

    /**
     * Метод для инициализации таблицы статистики.
     *
     * @return инициализированная таблица
     */
    private Table initTable() {
        // Each row id is a traffic-type name, and the type column of that row holds the same name.
        // The numeric columns start at their zero defaults.
        final Table table = new Table();
        table.addContainerProperty(trafficSsidType, String.class, null);
        table.addContainerProperty(trafficOut, BigInteger.class, BigInteger.ZERO);
        table.addContainerProperty(trafficIn, BigInteger.class, BigInteger.ZERO);
        table.addContainerProperty(uniqMac, Long.class, 0L);
        table.addContainerProperty(uniqUsers, Long.class, 0L);

        // Only the two octet columns get the byte converter. The two count columns have none.
        table.setConverter(trafficOut, new BytesInBigIntegerToStringConverter());
        table.setConverter(trafficIn, new BytesInBigIntegerToStringConverter());

        table.setSizeFull();
        //таблица здесь ещё пуста, длина страницы 0 - все строки на одной странице
        table.setPageLength(table.size());

        //заполняем подготовленные данные
        Arrays.stream(tableTrafficTypes)
                .forEach(type -> {
                    // Rows are created once here and never removed. clearTable and fillTable look
                    // rows up by these ids, and clearTable depends on every id in
                    // tableTrafficTypes having a row.
                    Item item = table.addItem(type);
                    item.getItemProperty(trafficSsidType).setValue(type);
                });

        return table;
    }

    /**
     * Метод для инициализации кнопки выгрузки таблицы в pdf.
     *
     * @return кнопку выгрузки
     */
    private Button initExportButton() {
        final Button exportButton = LightUITools.createButton(SystemLangLabel.ExportT.getName());
        exportButton.setDescription(SystemLangLabel.ExportD.getName());
        exportButton.setIcon(FontAwesome.DOWNLOAD);
        exportButton.setId(DomId.BUTTON_EXPORT.getId());
        exportButton.setWidthUndefined();

        // Export is wired through PdfGenerationTools with this tab as the IPdfFormatter, so
        // getPdfFile and getPdfFilePrefix supply the file.
        PdfGenerationTools.extendPdfExportButton(this, exportButton);

        return exportButton;
    }

    /**
     * Метод для создания pdf файла по таблице.
     *
     * @return имя файла
     */
    @Override
    public String getPdfFile() {
        // Returns the file name produced by createPdf. If any exception is thrown while building,
        // it is shown to the user and the method returns null.
        try {
            final StringBuilder sb = new StringBuilder(1000);
            sb.append(PdfGenerationTools.initDoc());
            sb.append(PdfGenerationTools.initTextWithFontSize(getDescription(), 20, "center"));
            PdfGenerationTools.appendUserAndDateInfo(sb);

            // The date range and domain in the header are read from the widgets at export time.
            // The figures below them come from the data field, that is, from the last reload.
            dateWidget.updateDates();
            DateRangeValue dateRangeValue = dateWidget.getValue();
            Date startDate = dateRangeValue.getStartDate();
            Date endDate = dateRangeValue.getEndDate();

            // The header line is the domain label joined with ": " to the widget's NBI request
            // value. When that value is null, the no-domain message is used instead.
            String domain = String.join(": ", SystemLangLabel.Domain.getName(),
                    (domainWidget.getValueForNbiRequest() != null) ? domainWidget.getValueForNbiRequest() : Msg.getMessage("component.lightui.domainwidget.nodomain"));

            sb.append(PdfGenerationTools.initTextWithFontSize(domain, 12));
            // "&#160;" is a non-breaking space entity, used as an otherwise empty line for
            // vertical spacing.
            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;", 12));
            sb.append(PdfGenerationTools.initTextWithFontSize(Msg.getMessage(
                            "view.graphic.pdf.statistic.no.step",
                            dateFormat.format(startDate),
                            dateFormat.format(endDate)),
                    14)
            );

            sb.append(PdfGenerationTools.initTextWithFontSize("&#160;", 12));

            //для всех типов трафика
            Arrays.stream(tableTrafficTypes)
                    .forEach(type -> {
                        //добавляем тип трафика
                        sb.append(PdfGenerationTools.initTextWithFontSize(type, 14));
                        //получаем данные для типа если они имеются или нулевые данные
                        final DomainStatTrafficItem item = data.getOrDefault(type, new DomainStatTrafficItem());
                        //добавляем все данные
                        sb.append(PdfGenerationTools.initTextWithFontSize(trafficIn + ": " + BytesInBigIntegerToStringConverter.convert(item.getInputOctets()), 12));
                        sb.append(PdfGenerationTools.initTextWithFontSize(trafficOut + ": " + BytesInBigIntegerToStringConverter.convert(item.getOutputOctets()), 12));
                        sb.append(PdfGenerationTools.initTextWithFontSize(uniqMac + ": " + item.getUniqMacsCount().toString(), 12));
                        // Sections follow tableTrafficTypes order, so the total always comes last.
                        // Within each section the unique-users line is underlined and followed by
                        // an empty spacer line.
                        sb.append(PdfGenerationTools.initTextUnderlined(uniqUsers + ": " + item.getUniqUsersCount().toString(), 12));

                        sb.append(PdfGenerationTools.initTextWithFontSize("&#160;", 12));
                    });

            sb.append(PdfGenerationTools.closeDoc());

            return PdfGenerationTools.createPdf(sb.toString(), getPdfFilePrefix());
        } catch (Exception e) {
            GuiTools.showException(e);
        }
        return null;
    }

    /**
     * Метод для получения префикса pdf файла.
     *
     * @return префикс pdf файла
     */
    @Override
    public String getPdfFilePrefix() {
        // The prefix is getName(), which is the name of this tab's TabManId constant.
        return getName();
    }

    @Override
    public void loadControls() {
        //что-то не храним мы контролы во вкладке
    }

    @Override
    public void reload() {
        // The field is replaced before the table is filled, so getData and any later export see
        // the same map that is on screen.
        data = retrieveData();
        fillTable(data);
    }

    @Override
    public void rewrite() {
    }

    /**
     * Метод для заполнения данных статистики по тарфику в таблице.
     *
     * @param data статистические данные по трафику в домене в разбиении по тиам SSID.
     */
    private void fillTable(Map<String, DomainStatTrafficItem> data) {
        //чистим таблицу
        clearTable();

        //данные для таблицы
        data.forEach((k, v) -> {
            // Looking items up by key limits the output to the four known rows. An item whose SSID
            // type was not recognized has an empty-string key and no row, so it counts only toward
            // the total.
            Item item = statTable.getItem(k);
            //для типа SSID нет строки в таблице
            if (item == null) {
                return;
            }

            //проверяем наличие данных и ставим нулевые в противном случае
            BigInteger traffOut = (v.getOutputOctets() == null) ? BigInteger.ZERO : v.getOutputOctets();
            BigInteger traffIn = (v.getInputOctets() == null) ? BigInteger.ZERO : v.getInputOctets();
            // A null count from the service is shown as 0. The primitive long is boxed back to
            // Long when set, which matches the column's Long type.
            long uniqUsers = (v.getUniqUsersCount() == null) ? 0 : v.getUniqUsersCount();
            long uniqMacs = (v.getUniqMacsCount() == null) ? 0 : v.getUniqMacsCount();
            //ставим данные таблице
            item.getItemProperty(trafficOut).setValue(traffOut);
            item.getItemProperty(trafficIn).setValue(traffIn);
            item.getItemProperty(this.uniqUsers).setValue(uniqUsers);
            item.getItemProperty(uniqMac).setValue(uniqMacs);
        });
    }

    /**
     * Метод для очистки данных в таблице.
     */
    private void clearTable() {
        // Every row is reset to zero before filling, so a type missing from the new data shows
        // zero instead of keeping the previous reload's values. The type column keeps its name.
        Arrays.stream(tableTrafficTypes)
                .forEach(type -> {
                    Item item = statTable.getItem(type);
                    //каждый столбец заполняем 0
                    item.getItemProperty(trafficIn).setValue(BigInteger.ZERO);
                    item.getItemProperty(trafficOut).setValue(BigInteger.ZERO);
                    item.getItemProperty(uniqUsers).setValue(0L);
                    item.getItemProperty(uniqMac).setValue(0L);
                });
    }

    /**
     * Метод для получения загруженных данных статистики.
     *
     * @return данные статистики
     */
    public Object getData() {
        // Returns the map held in the field itself, not a copy. Each reload replaces it wholesale.
        return data;
    }

    /**
     * Метод для получения статистики по трафику для данных параметров поиска.
     *
     * @return статистика по трафику для типа SSID в домене.
     */
    private Map<String, DomainStatTrafficItem> retrieveData() {
        // The total row is created before the query and stored under trafficSum, so the map always
        // has it, even when the query fails or returns no items.
        final Map<String, DomainStatTrafficItem> result = new HashMap<>();
        //сумма в виде фиктивного итема, основное понятное различие обображение в pdf и в таблице после суммири
        final DomainStatTrafficItem sumItem = new DomainStatTrafficItem(
                trafficSum,
                BigInteger.ZERO,
                BigInteger.ZERO,
                0L,
                0L);
        //помещаем сумму для гаранти
        result.put(sumItem.getTrafficType(), sumItem);

        try {
            final String domain = domainWidget.getValueForNbiRequest();
            dateWidget.updateDates();
            DateRangeValue dateRangeValue = dateWidget.getValue();
            Date startDate = dateRangeValue.getStartDate();
            Date endDate = dateRangeValue.getEndDate();

            //общая логика работаем с итемом сервиса, далее в методе он конвертируется в итем получаемый для отоброжения
            if (DataStatisticParameters.isNbiSource()) {
                // Both branches do the same work on different response types: each service item is
                // converted, added into the total, then stored under its type. peek runs for every
                // element here because forEach consumes the whole stream. For example, hotspot
                // input 100 and enterprise input 50 give a total input of 150. If two items share
                // a type, both add to the total, but the map keeps only the later one.
                NbiDataStatisticService.getInstance().getDomainSSIDTypeStatistic(domain, startDate, endDate).getItems()
                        .stream()
                        .map(DomainStatTrafficItem::new)
                        .peek(item -> {
                            //так же складываем всё в по сути сходный итем
                            sumItem.setOutputOctets(sumItem.getOutputOctets().add(item.getOutputOctets()));
                            sumItem.setInputOctets(sumItem.getInputOctets().add(item.getInputOctets()));
                            sumItem.setUniqMacsCount(sumItem.getUniqMacsCount() + item.getUniqMacsCount());
                            sumItem.setUniqUsersCount(sumItem.getUniqUsersCount() + item.getUniqUsersCount());
                        })
                        //складываем в мапу для удобной обработки независимо от источника данных
                        .forEach(it -> result.put(it.getTrafficType(), it));
            } else {
                BonnieDataStatisticService.getInstance().getDomainStatisticBySSIDType(domain, startDate, endDate).getItemsList()
                        .stream()
                        .map(DomainStatTrafficItem::new)
                        .peek(item -> {
                            //так же складываем всё в по сути сходный итем
                            sumItem.setOutputOctets(sumItem.getOutputOctets().add(item.getOutputOctets()));
                            sumItem.setInputOctets(sumItem.getInputOctets().add(item.getInputOctets()));
                            sumItem.setUniqMacsCount(sumItem.getUniqMacsCount() + item.getUniqMacsCount());
                            sumItem.setUniqUsersCount(sumItem.getUniqUsersCount() + item.getUniqUsersCount());
                        })
                        //складываем в мапу для удобной обработки независимо от источника данных
                        .forEach(it -> result.put(it.getTrafficType(), it));
            }

            return result;
        } catch (Exception e) {
            // On any exception the error is logged and shown, and the partly built map is returned
            // with the total and any items stored before the failure. For example, a null octet
            // value makes BigInteger.add throw, and accumulation stops at that item.
            Log.FILE.error("Error while retrieving domain statistics", e);
            GuiTools.showNotification(e);
        }
        return result;
    }

    @Override
    public void storeControls() {
        //что-то не храним мы контролы во вкладке
    }

    @Override
    public String getName() {
        // This name is the TabManId constant's name, and it also becomes the PDF file prefix.
        return tabManId.name();
    }

    @Override
    public TabManId getTabManId() {
        return tabManId;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_STAT_DOMAIN_SSID_TYPE;
    }

    @Override
    public String getDescription() {
        return tabManId.getDescr();
    }

    @Override
    public String getCaption() {
        return tabManId.getLabel();
    }

    @Override
    public String getId() {
        return tabManId.getId();
    }

    /**
     * The only caller is the clear button, which reloads right after this to show data for the
     * cleared filters.
     */
    private void clearFilterComponents() {
        domainWidget.clear();
        dateWidget.clear();
    }
}
