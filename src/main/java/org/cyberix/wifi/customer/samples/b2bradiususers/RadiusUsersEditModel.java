package org.cyberix.wifi.customer.samples.b2bradiususers;

@SuppressWarnings("unused")
/**
 * Модель прав на работу с таблицей учетных записей RADIUS
 */
public enum RadiusUsersEditModel {
    none(false, false, false), // таблица - только просмотр
    onlyEdit(true, false, false), // таблица - может редактировать пользователей
    editAndDelete(true, false, true), // таблица - может редактировать и удалять пользователей
    fullAccess(true, true, true); // таблица - может редактировать, удалять и добавлять новых
    
    // Поля доступности элементов таблицы учетных записей
    private boolean editAllowed;
    private boolean addAllowed;
    private boolean delAllowed;

    // Конструктор класса
    RadiusUsersEditModel(boolean editAllowed, boolean addAllowed, boolean delAllowed) {
        this.editAllowed = editAllowed;
        this.addAllowed = addAllowed;
        this.delAllowed = delAllowed;
    }

    public boolean isEditAllowed() {
        return editAllowed;
    }
    public boolean isAddAllowed() {
        return addAllowed;
    }
    public boolean isDelAllowed() {
        return delAllowed;
    }

}
