package org.cyberix.wifi.customer.export;

/**
 * Воркер, экспортирующий все данные по переданным фильтрам
 */
public interface ExportsAllData<WORKER extends ExportWorker> {
    /**
     * Создает воркер, экспортирующий все данные по переданным фильтрам
     * @return {@link ExportWorker} воркер экспорта
     */
    public WORKER getExportWorker();
}
