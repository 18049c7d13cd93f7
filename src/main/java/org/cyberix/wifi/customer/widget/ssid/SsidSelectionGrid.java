/*
 * Lazy grid with SSID and domain columns that pulls rows from an SSIDLoader in windows of 50.
 * getDataPortion caches the total row count in an AtomicLong, and a zero value triggers a fresh
 * count. That count comes from getTotalV3 for lazy loaders, or from a full loadSSID into the ALL
 * list for eager ones, which is then sliced per request. forceReload resets the total to zero so
 * that the next portion fetches again.
 */
package org.cyberix.wifi.customer.widget.ssid;

import com.vaadin.v7.ui.Grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.ssid.SsidLangLabel;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Табица сид.
 */
public class SsidSelectionGrid extends LazyGrid<NbiNameDomain> {

    /**
     * Null until setSsidLoader is called; without a loader every portion is empty with a total of
     * 0.
     */
    private SSIDLoader ssidLoader;
    private final static int ITEMS_PRELOAD_WINDOW = 50;
    /**
     * Cached total where 0 means not loaded, so a loader whose real total is 0 is asked again on
     * every portion.
     */
    private final AtomicLong total = new AtomicLong();

    private static final List<TableColumnDescriptor<?, NbiNameDomain>> COLUMNS = new ArrayList<>();
    /**
     * Full row list for non-lazy loaders, refilled only when the cached total is zero.
     */
    private final ArrayList<NbiNameDomain> ALL = new ArrayList<>();

    static {
        // Column ids are the SSID and DOMAIN enum names that SsidSelectionDialog.clickSelect uses
        // to read a clicked row; String.valueOf turns a null name or domain into the text null.
        StringColumnDescriptor<NbiNameDomain> login = new StringColumnDescriptor<>(
                SsidLangLabel.SSID.name(),
                SsidLangLabel.SSID.labelKey(), i -> String.valueOf(i.getName()), false, false
        );
        login.setMaxWidth(200);
        COLUMNS.add(login);

        StringColumnDescriptor<NbiNameDomain> domain = new StringColumnDescriptor<>(
                SsidLangLabel.DOMAIN.name(),
                SsidLangLabel.DOMAIN.labelKey(), i -> String.valueOf(i.getDomain()), false, false
        );
        domain.setMaxWidth(400);
        COLUMNS.add(domain);
    }

    /**
     * Конструктор.
     */
    public SsidSelectionGrid() {
        super(COLUMNS, ITEMS_PRELOAD_WINDOW);

        // No row selection; picking is handled by the dialog's item click listener.
        setSelectionMode(Grid.SelectionMode.NONE);
    }

    @Override
    public void forceReload() {
        total.set(0L);
        super.forceReload();
    }

    /**
     * Загрузка.
     *
     * @param startIndex         начиная с
     * @param count              сколько
     * @param sortByPropertyId   по какому столбцу сортировка
     * @param sortIsAscending    по возрастанию или убыванию
     * @return                   выборка
     * @throws CyberixException    ошибка
     */
    @Override
    public CyberixPair<Long, List<NbiNameDomain>> getDataPortion(
        int startIndex, int count, Object sortByPropertyId, boolean sortIsAscending) throws CyberixException {
        if (ssidLoader == null) {
            return new CyberixPair<>(0L, Collections.emptyList());
        }

        if (ssidLoader.isLazy()) {
            // getTotalV3 is called only while the cached total is 0; the page for startIndex and
            // count then comes directly from loadSsidV3.
            long t = total.updateAndGet(x -> x == 0L ? ssidLoader.getTotalV3() : x);

            return new CyberixPair<>(
                t,
                new ArrayList<>(ssidLoader.loadSsidV3(startIndex, count))
            );
        } else {
            long t = total.updateAndGet(x -> {
                if (x == 0L) {
                    // Clearing and refilling ALL inside the update function keeps the list and the
                    // total loaded together; updateAndGet may re-apply the function under
                    // contention, which reloads again.
                    ALL.clear();
                    ListInfo<NbiNameDomain> ssids = ssidLoader.loadSSID();
                    ALL.addAll(ssids.getItems());
                    // The total is taken from getItemSize, not from ALL.size().
                    return ssids.getItemSize();
                } else {
                    return x;
                }
            });
            return new CyberixPair<>(
                t,
                new ArrayList<>(ALL.subList(startIndex,
                    Math.min(startIndex + count, ALL.size())))
            );
        }
    }

    /**
     * Установить загрузчик сид.
     *
     * @param ssidLoader загрузчик
     */
    public void setSsidLoader(SSIDLoader ssidLoader) {
        this.ssidLoader = ssidLoader;
    }

}
