package org.cyberix.wifi.customer.samples.users;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.FileTools;

/**
 * Контейнер производителей, атрибутов. Для быстрой эффективной выборки данных
 * по вендорам, основанный на HashMap.
 */
public final class VendorContainer {

    private final HashMap<String/*MAC Vendor ID*/, String/*Vendor Name*/> vendorMap = new HashMap<>();
    private Object[] vendorNamesArray = new String[0];

    /**
     * Возвращает экземпляр данного класс, реализованного в виде синглтона.
     *
     * @return Экземпляр данного класса
     */
    public static VendorContainer getInstance() {
        return VendorContainerHolder.INSTANCE;
    }

    private VendorContainer() {}

    /**
     * Класс для хранения экземпляра синглона.
     */
    public static class VendorContainerHolder {

        public static final VendorContainer INSTANCE = new VendorContainer();
    }

    /**
     * Загружает все известные атрибуты и вендоров из файла.
     */
    public void reinitContainer() {
        String fileName = FileTools.createFileName("/usr/share/oui-base/oui-small.txt");
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(fileName))) {
            Log.L.debug(() -> "Start reading from FILE: " + fileName);
            // Parsing goes into a separate map so that a read failure leaves the previously loaded
            // data in place. A repeated OUI keeps the name from the last line.
            Map<String, String> tmpContainer = new HashMap<>();
            while(true) {
                String line = bufferedReader.readLine();
                if (line == null) break;

                line = line.trim();

                String[] vendor = line.split(" ");
                // Only lines with exactly two tokens split on single spaces are kept. A vendor
                // name with a space, a doubled space or a blank line gives another count and is
                // skipped.
                if (vendor.length == 2) {
                    // сохраняем пару с MAC адресом, заменяя 12-34-56 на 12:34:56
                    String oui = vendor[0].replaceAll("-", ":");
                    tmpContainer.put(oui.toLowerCase(), vendor[1]);
                }
            }
            Log.L.debug(() -> "End reading from FILE: " + fileName);
            // переносим информацию из временного контейнера в основной,
            // который используется для запросов
            synchronized (vendorMap) {
                vendorMap.clear();
                vendorMap.putAll(tmpContainer);
            }
            // The array is replaced, not updated. It holds one name per OUI, so a vendor with
            // several prefixes appears several times.
            vendorNamesArray = tmpContainer.values().toArray();
            Log.L.debug(() -> "Size of vendors in memory: " + vendorMap.size());
        } catch (Exception e) { // может сдохнуть при чтении файла
            Log.L.error(Convert.concatObj("Failed to read from FILE: ", fileName), e);
        }
    }

    /**
     * Пытается найти производителся оборудования по его MAC.
     *
     * @param MACAddress MAC адрес Access-Point
     * @return Имя производителя
     */
    public String getManufacturer(String MACAddress) {
        if (MACAddress == null || MACAddress.length() < 8) {
            return "n/a";
        }

        MACAddress = MACAddress.replace('-',':');
        // The key is the first eight characters after the dash-to-colon change, so
        // "A8-F9-4B-00-00-00" looks up "a8:f9:4b", the same form the file keys are stored in.
        final String manufacturer;
        synchronized (vendorMap) {
            manufacturer = vendorMap.get(MACAddress.substring(0, 8).toLowerCase());
        }
        if (manufacturer == null) {
            return "n/a";
        } else {
            return manufacturer;
        }
    }

    public Object[] getVendorArray() {
        return vendorNamesArray;
    }

    /**
     * Суть данного обработчика событий заключается в том, чтобы время от времени
     * подгружать обновленную базу MAC адресов вендоров устройств.
     */
    public static class Refresher extends TimerTask {

        /**
         * @inheritDoc
         */
        @Override
        public void run() {
            VendorContainer.getInstance().reinitContainer();
        }
    }

    public static void main(String[] args) {
        VendorContainer.getInstance().getManufacturer("A8:F9:4B:00:00:00");
    }
}
