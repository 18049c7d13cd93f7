/*
 * Builds CSV text from Vaadin tables and grids and serves it through download buttons. It also
 * builds ConvertingMap setups that mirror a grid's columns for queued exports. The download paths
 * build the CSV inside a StreamResource lambda each time the file is requested and encode it with
 * getCharset. Before delegating, they reset the filename with a fresh timestamp in
 * handleConnectorRequest. The grid readers walk the container's item ids and append each value
 * followed by a separator, writing 0 for a null numeric property and nothing for other nulls. The
 * convertingMapFromGrid overloads first choose the ignored fields, then a private overload adds
 * per-column converters, field order and headers.
 */
package org.cyberix.wifi.customer.tools;

import com.vaadin.data.ValueProvider;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.StreamResource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.ui.Button;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.Table;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ExportUtils;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.grid.descriptive.BooleanColumnDescriptor;
import org.cyberix.wifi.customer.export.ExportQueue;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.export.api.ConvertingMap;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Экспорт данных в CSV-файл.
 */
public final class ExportTools {

    private static final String WIN_CHARSET = "WINDOWS-1251";

    private ExportTools() {
    }

    public enum FileId {

        nas_domain_details,
        ssid_shapers
    }

    /**
     * Кодировка экспортируемых файлов (UTF-8).
     */
    public static Charset getCharset() {
        // Both download paths encode the CSV string with this charset, so changing it changes the
        // bytes of every file they serve.
        return StandardCharsets.UTF_8;
    }

    /**
     * The returned downloader re-reads the table on every request; a download starts only once a
     * component has been extended with it.
     */
    public static FileDownloader createTableDownloader(Table table, String filename) {
        Charset charset = getCharset();
        // The intersection cast makes the lambda's runtime class implement Serializable.
        StreamResource resource = new StreamResource((StreamResource.StreamSource & Serializable) () -> {
            try {
                // The table is read inside the stream source, so the file reflects the table's
                // contents at download time, not at creation.
                StringBuilder sb = ExportTools.readTable(table);
                return new ByteArrayInputStream(sb.toString().getBytes(charset));
            } catch (Exception e) {
                // Any failure is logged and null is returned instead of a stream, so the exception
                // does not propagate out of the stream source.
                Log.L.error("FileDownloader.getStream Error: ", e);
                return null;
            }
        }, ExportTools.getFileName(filename));
        return new FileDownloader(resource) {
            @Override
            public boolean handleConnectorRequest(VaadinRequest request, VaadinResponse response, String path) throws IOException {
                // The name given to the constructor was stamped at creation time; resetting it
                // here gives each download a name stamped with the request time.
                resource.setFilename(ExportTools.getFileName(filename));
                return super.handleConnectorRequest(request, response, path);
            }
        };
    }

    /**
     * Writes a header from the column headers joined with ';', then one line per item holding
     * every property in the item's own property order, each followed by ';'. For example, an item
     * with name "a" and a null Integer count gives "a;0;". Values are appended as their toString
     * text.
     */
    public static StringBuilder readTable(Table table) {
        StringBuilder sb = new StringBuilder();
        List<String> headers = Arrays.asList(table.getColumnHeaders());
        sb.append(StringTools.createCsvHeader(headers, ';'));
        sb.append('\n');
        for (Object itemId : table.getItemIds()) {
            Item item = table.getItem(itemId);
            for (Object propId : item.getItemPropertyIds()) {
                Property property = item.getItemProperty(propId);
                // A null numeric value prints 0, while other nulls leave the field empty; the
                // separator is still written, so later fields keep their positions.
                if (property.getValue() == null) {
                    if (Number.class.isAssignableFrom(property.getType())) {
                        sb.append(0);
                    }
                } else {
                    sb.append(property.getValue());
                }
                sb.append(';');
            }
            sb.append('\n');
        }
        return sb;
    }

    private static String getFileName(String viewName) {
        return getFileName(viewName, "csv");
    }

    /**
     * Both the resource constructor and each download request call this, so every name carries the
     * time of its own call, formatted by ExportUtils.createFilename.
     */
    public static String getFileName(String viewName, String ext) {
        return ExportUtils.createFilename(viewName, LocalDateTime.now(), ext);
    }

    /**
     * Метод создания кнопки экспорта данных на страницу.
     *
     * @param view     вью
     * @param viewName Имя отчета
     * @return кнопка экспорта
     */
    public static Button createExportButton(ICsvFormatter view, String viewName) {
        // Caption, tooltip, icon, style and DOM id all come from shared labels and constants.
        Button exportBtn = LightUITools.createButton(SystemLangLabel.ExportT.getName());
        exportBtn.setDescription(SystemLangLabel.ExportD.getName());
        exportBtn.setIcon(FontAwesome.DOWNLOAD);
        exportBtn.addStyleName("primary");
        exportBtn.setId(DomId.BUTTON_EXPORT.getId());
        
        StreamResource resource = new StreamResource((StreamResource.StreamSource & Serializable) () -> {
            try {
                // The report is rebuilt from the view on each download.
                StringBuilder report = view.getCsvReport();
                // A null or empty report shows an error notification naming the view, and no file
                // is served.
                if (report == null || report.length() == 0) {
                    GuiTools.showErrorNotification(SystemLangLabel.NoExportDate.getName(new Object[]{viewName}));
                    return null;
                }
                String source = report.toString();
                return new ByteArrayInputStream(source.getBytes(getCharset()));
            } catch (Exception e) {
                // The exception is wrapped with a message that includes the view name and the
                // original message, then shown to the user instead of being rethrown.
                GuiTools.showNotification(new CyberixException(e, new Object[]{SystemLangLabel.ExportError.getName(new Object[]{viewName, e.getMessage()})}));
                return null;
            }
        }, ExportTools.getFileName(viewName));
        
        FileDownloader downloader = new FileDownloader(resource) {
            @Override
            public boolean handleConnectorRequest(VaadinRequest request, VaadinResponse response, String path) throws IOException {
                resource.setFilename(ExportTools.getFileName(viewName));
                return super.handleConnectorRequest(request, response, path);
            }
        };
        // Extending the button ties its click to downloading this resource.
        downloader.extend(exportBtn);
        return exportBtn;
    }

    /**
     * Appends data rows only, with no header, to the caller's builder. It iterates every property
     * id of each item regardless of column visibility, with ';' as a fixed separator.
     */
    public static void exportGrid(Grid grid, StringBuilder sb) {
        for (Object itemId : grid.getContainerDataSource().getItemIds()) {
            final Item item = grid.getContainerDataSource().getItem(itemId);
            for (Object propId : item.getItemPropertyIds()) {
                final Property property = item.getItemProperty(propId);
                // A property the item does not have yields an empty field, but the separator is
                // still appended.
                if (property != null) {
                    if (property.getValue() == null) {
                        if (Number.class.isAssignableFrom(property.getType())) {
                            sb.append(0);
                        }
                    } else {
                        sb.append(property.getValue());
                    }
                }
                sb.append(';');
            }
            sb.append('\n');
        }
    }

    /**
     * Writes a header of the visible columns' captions, one line per item with only the visible
     * columns in grid column order, then one line per footer row. Every field is followed by the
     * separator, so three visible columns give lines such as "a;b;c;".
     */
    public static StringBuilder exportGridV2(Grid grid, char separator, IExportHandler handler) {
        StringBuilder sb = new StringBuilder(500);
        ArrayList<String> headerCaptions = new ArrayList<>();
        for (Grid.Column column : grid.getColumns()) {
            if (!column.isHidden()) {
                headerCaptions.add(column.getHeaderCaption());
            }
        }
        sb.append(StringTools.createCsvHeader(headerCaptions, separator));
        sb.append('\n');
        for (Object itemId : grid.getContainerDataSource().getItemIds()) {
            final Item item = grid.getContainerDataSource().getItem(itemId);
            for (Grid.Column column : grid.getColumns()) {
                if (!column.isHidden()) {
                    // The property is looked up by the column's property id; a null result leaves
                    // the field empty.
                    final Property property = item.getItemProperty(column.getPropertyId());
                    if (property != null) {
                        if (property.getValue() == null) {
                            if (Number.class.isAssignableFrom(property.getType())) {
                                sb.append(0);
                            }
                        } else {
                            String handled = null;
                            // For non-null values the handler gets the first chance to format;
                            // returning null falls through to the built-in formatting below.
                            if (handler != null) {
                                handled = handler.handle(column, property);
                            }
                            if (handled != null) {
                                sb.append(handled);
                            } else {
                                // Dates go through Convert.getTableDateTime.
                                // BooleanColumnDescriptor values map the text "true" to the
                                // value.yes message and anything else to value.no.
                                if (Date.class.isAssignableFrom(property.getType())) {
                                    sb.append(Convert.getTableDateTime((Date)property.getValue()));
                                } else if (BooleanColumnDescriptor.class.equals(property.getType())) {
                                    sb.append(Msg.getMessage(property.getValue().toString().equals("true") ? "value.yes" : "value.no"));
                                } else {
                                    // Newlines become spaces so a value stays on one line.
                                    // escapeCsv then quotes a value containing a comma or double
                                    // quote and doubles inner quotes, so say "x" becomes "say
                                    // ""x""".
                                    sb.append(StringEscapeUtils.escapeCsv(property.getValue().toString().replace("\n", " ")));
                                }

                            }
                        }
                    }
                    sb.append(separator);
                }
            }
            sb.append('\n');
        }
        // Footer rows follow the data. Each visible column's footer cell text is appended as is,
        // followed by the separator.
        for (int i = 0; i < grid.getFooterRowCount(); i++) {
            for (Grid.Column colName : grid.getColumns()) {
                if (!colName.isHidden()) {
                    sb.append(grid.getFooterRow(i).getCell(colName.getPropertyId()).getText()).append(separator);
                }
            }
            sb.append('\n');
        }
        return sb;
    }

    public static StringBuilder exportGridV2(Grid grid, char separator) {
        return exportGridV2(grid, separator, null);
    }

    /**
     * Each click asks the exporter for a new worker; a null worker means nothing happens,
     * otherwise the worker is handed to the shared ExportQueue.
     */
    public static Button createExportButton2(ExportsAllData exporter) {
        Button exportAllButton = LightUITools.createButton(
                SystemLangLabel.ExportT.getName(), SystemLangLabel.ExportD.getName(),
                FontAwesome.DOWNLOAD
        );
        exportAllButton.addClickListener((Button.ClickListener & Serializable) e -> {
            ExportWorker exportWorker = exporter.getExportWorker();
            if (exportWorker != null) {
                ExportQueue.get().runWorker(exportWorker);
            }
        });
        return exportAllButton;
    }

    /**
     * Collects the string form of each hidden column's property id, in no particular order.
     */
    public static Set<String> getHiddenColumns(Grid grid) {
        return (Set<String>) grid.getColumns().stream().filter(Grid.Column::isHidden)
                .map(c -> c.getPropertyId().toString()).collect(Collectors.toSet());
    }

    /**
     * Возвращает ConvertingMap, созданный на основе заданной таблицы.
     * Скрытые колонки таблицы игнорируются.
     *
     * @param grid Таблица, для которой создается convertingMap
     * @param <T> Тип модели данных таблицы
     * @return convertingMap, созданный на основе данной таблицы
     */
    public static <T> ConvertingMap<T> convertingMapFromGrid(Grid grid){
        // Hidden columns' property ids become ignored fields before the private overload adds
        // converters for all columns.
        ConvertingMap<T> convertingMap = new ConvertingMap<T>();
        convertingMap.ignoreFields(
                (String[]) grid.getColumns().stream()
                        .filter(Grid.Column::isHidden)
                        .map(c -> c.getPropertyId().toString())
                        .toArray(String[]::new)
        );

        return convertingMapFromGrid(grid, convertingMap);
    }

    /**
     * Перегрузка для таблиц {@link com.vaadin.ui.Grid}.
     *
     * @see #convertingMapFromGrid(Grid)
     */
    public static <T> ConvertingMap<T> convertingMapFromGrid(com.vaadin.ui.Grid<T> grid){
        ConvertingMap<T> convertingMap = new ConvertingMap<>();
        List<com.vaadin.ui.Grid.Column<T, ?>> columns = grid.getColumns();
        convertingMap.ignoreFields(columns.stream().filter(com.vaadin.ui.Grid.Column::isHidden).map(com.vaadin.ui.Grid.Column::getId).toArray(String[]::new));
        return convertingMapFromGrid(grid, convertingMap);
    }

    /**
     * Конвертинг мапа на основе таблицы с заданными игнорируемыми полями.
     *
     * @param grid таблица, которая экспортируется
     * @param customIgnoreFields поля, исключаемые из экспорта
     * @return конвертинг мапа, сформированная на основе таблицы @grid
     */
    public static <T> ConvertingMap<T> getConvertingMapFromGridWithCustomIgnore(Grid grid, String... customIgnoreFields) {
        // Only the given fields are marked ignored here; column visibility is not consulted.
        return convertingMapFromGrid(grid, new ConvertingMap().ignoreFields(customIgnoreFields));
    }

    /**
     * Инициализация конвертинг мапы, построенной на основе данной таблицы
     *
     * @see #convertingMapFromGrid(Grid)
     */
    private static <T> ConvertingMap<T> convertingMapFromGrid(Grid grid, ConvertingMap<T> convertingMap) {
        // Each column gets a converter keyed by its property id. A column Converter turns the raw
        // value into a presentation String using the grid locale; without one, the raw value
        // passes through. A non-null result then goes through convertingMap.convert, and null
        // becomes "".
        grid.getColumns().forEach(c ->
                convertingMap.addConverter(c.getPropertyId().toString(), v -> {
                    Converter converter = c.getConverter();
                    Object value = converter != null ?
                            (String) converter.convertToPresentation(
                                    v, String.class, grid.getLocale())
                            : v;
                    return value != null ? convertingMap.convert(value) : "";
                })
        );
        // The field order lists every column in grid order, hidden ones included, and is set
        // before hideUnorderedFields runs at the end.
        convertingMap.setFieldOrder(
                (String[]) grid.getColumns().stream()
                        .map(c -> c.getPropertyId().toString())
                        .toArray(String[]::new)
        );
        // LinkedHashMap keeps header captions in column order.
        Map<String, String> headersMap = new LinkedHashMap<>();
        grid.getColumns().forEach(c -> headersMap.put(c.getPropertyId().toString(), c.getHeaderCaption()));
        convertingMap.setHeaders(headersMap);
        convertingMap.hideUnorderedFields();
        return convertingMap;
    }

    /**
     * Инициализация конвертинг мапы для таблицы {@link com.vaadin.ui.Grid}.
     *
     * @param grid таблица, которая экспортируется
     * @param convertingMap карта конвертилки для конвертации объектов таблицы в строки
     * @return конвертинг мапа, сформированная на основе таблицы @grid
     */
    private static <T> ConvertingMap<T> convertingMapFromGrid(com.vaadin.ui.Grid<T> grid, ConvertingMap<T> convertingMap) {
        List<com.vaadin.ui.Grid.Column<T, ?>> columns = grid.getColumns();
        columns.forEach(column -> convertingMap.addConverter(column.getId(), v -> {
            // The unchecked cast lets the column's presentation provider accept the raw field
            // value; the toString of its result becomes the cell text.
            ValueProvider<Object, Object> valueProvider = (ValueProvider<Object, Object>) column.getPresentationProvider();
            return valueProvider.apply(v).toString();
        }));

        convertingMap.setFieldOrder(columns.stream().map(com.vaadin.ui.Grid.Column::getId).toArray(String[]::new));
        Map<String, String> headersMap = new LinkedHashMap<>();
        // Headers use column captions keyed by column id, matching the keys of the converters and
        // field order above.
        columns.forEach(c -> headersMap.put(c.getId(), c.getCaption()));
        convertingMap.setHeaders(headersMap);
        convertingMap.hideUnorderedFields();
        return convertingMap;
    }

    /**
     * A null domain becomes an empty string, and a leading dot gets a "*" prefix: ".example.org"
     * becomes "*.example.org", while "host.org" is returned unchanged.
     */
    public static String showDomain(String domain) {
        if(domain == null) {
            domain = "";
        }
        if (domain.startsWith(".")) {
            domain = '*' + domain;
        }
        return domain;
    }

}
