package org.cyberix.wifi.customer.scheduler.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskData {

    private static final String LENGTH = "length";
    private final Map<String, Object> data = new HashMap<>();
    private final List<String> notifyUsers = new ArrayList<>();

    public void putParam(String name, Object value) {
        data.put(name, value);
    }

    /**
     * Метод для получения строкового представления
     * @param name - имя поля
     * @return значение как строку либо null
     */
    public String getString(String name) {
        // Throws ClassCastException if the value was put as a non-String. Values loaded from
        // storage are always put as strings.
        return (String) data.get(name);
    }

    public List<Map.Entry<String, Object>> getDataEntryList() {
        // Returns a new unmodifiable list. Its order follows HashMap iteration and is unspecified.
        return data.entrySet().stream().toList();
    }

    public void putNotifyUser(String user) {
        notifyUsers.add(user);
    }

    public void putNotifyUsers(List<String> notifyUsers) {
        this.notifyUsers.addAll(notifyUsers);
    }

    public List<String> getNotifyUsers() {
        return List.copyOf(notifyUsers);
    }

    /**
     * Метод для получения имени пользователя, которому изменяли SSID или пароль для Enterprise сети
     * @return имя пользователя
     */
    public String getUsernameToEnterpriseSsidPasswordChangingNotify() {
        // Reads the first notify user and throws IndexOutOfBoundsException when no user was added.
        return notifyUsers.get(0);
    }

    /**
     * Метод для получения длины строки для генерации пароля
     * @return длину либо 0
     */
    public int getLength() {
        // Going through toString accepts both an Integer and a stored string such as "12". A
        // non-numeric value throws NumberFormatException.
        return data.get(LENGTH) == null ? 0 : Integer.parseInt(data.get(LENGTH).toString());
    }
}
