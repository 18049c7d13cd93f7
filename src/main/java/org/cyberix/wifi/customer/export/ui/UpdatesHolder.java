package org.cyberix.wifi.customer.export.ui;

/**
 * Обновление меню выгрузок по количеству новых выгрузок
 */
public interface UpdatesHolder {

    /**
     * загрузка новых выгрузок
     */
    void pullNewUpdates();

    /**
     * Пометить все выгрузки, загловок меню которых содрежит заданный текст,
     * как просмотренные, уменьшить общее кол-во новых вырузок на count
     *
     * @param text часть либо вся строка загловка меню
     * @param count кол-во
     */
    void markUpdatesSeen(String text, int count);

    /**
     * Увеличить общее кол-во выгрузок на кол-во count, выгрузкам, заголовок которых содержит text добавить или инкрементировать суффикс с кол-вом новых выгрузок
     *
     * @param text часть либо вся строка загловка меню
     * @param count кол-во
     */
    void markNewUpdates(String text, int count);

}
