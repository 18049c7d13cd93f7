/*
 * Fills the tab panel with rows read from the shared repository and writes edited rows back to it.
 * Each tab type gets one row, and that type's tabs follow it.
 */
package org.cyberix.wifi.customer.samples.tabmanager;

import java.util.ArrayList;

import org.cyberix.ui.tab.ITab;

/**
 * Контроллер для вкладок
 */
public class TabManCrud implements ITab {

    /** Таблица вкладок*/
    private TabManPanel panel;

    public TabManCrud(TabManPanel panel) {
        this.panel = panel;
    }

    @Override
    public void loadControls() {

    }

    @Override
    public void storeControls() {

    }

    @Override
    public void rewrite() {

    }

    @Override
    public void reload() {
        // Отображение видимости всех вкладок
        ArrayList<TabManD> dataList = new ArrayList<>();
        // The order matters for the panel: each type row comes directly before its own tabs, for
        // example type A, then A's tabs, then type B.
        for (TabManType type : TabManType.values()) {
            dataList.add(TabRepository.getInstance().get(type));

            for (TabManId id : TabManId.getTabManByType(type)) {
                dataList.add(TabRepository.getInstance().get(id));
            }
        }

        panel.setItems(dataList);
    }

    /**
     * Обновление свойства видимости таба
     * @param data DTO таба
     */
    public void set(TabManD data) throws Exception {
        // Writes to the repository only. The panel shows the change only after reload() is called,
        // as the dialog does after saving.
        TabRepository.getInstance().set(data);
    }

}
