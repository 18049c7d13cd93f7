package org.cyberix.wifi.customer.samples.authentication.restorepassword;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.UpdateOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.bson.Document;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Менеджер восстановления пароля и первого входа
 */
public final class RestorePasswordManager {

    /** Коллекция восстановления пароля */
    private MongoCollection<Document> collectionRestorePassword;

    /** Коллекция логинов первого входа */
    private MongoCollection<Document> collectionFirstTimeLogin;

    /** Экземпляр */
    private static volatile RestorePasswordManager instance;

    /** Настройки обновления */
    private static final UpdateOptions OPTIONS = new UpdateOptions().upsert(true);

    /**
     * Ленивая загрузка
     * @return результат
     */
    public static RestorePasswordManager getInstance() {
        // Double-checked locking on a volatile field, the same pattern as the other managers.
        RestorePasswordManager localInstance = instance;
        if (localInstance == null) {
            synchronized (RestorePasswordManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance =  localInstance = new RestorePasswordManager();
                }
            }
        }
        return localInstance;
    }

    // Кэш данных восстановления пароля по логину
    private final HashMap<String, RestorePasswordD> hashs = new HashMap<>();

    // Массив для логинов первого сеанса
    private final ArrayList<String> logins = new ArrayList<>();
     
    private RestorePasswordManager() {
        // init fills the in-memory caches hashs and logins. get and contains later read only these
        // caches, never the database.
        init();
    }

    // Время существования записи
    private long day = 86400L;

    /**
     * Инициализация
     */
    public void init() {

        //Загружаем коллекцию
        collectionRestorePassword = App.getInstance().getMongoDb().getCollection("restore_password");

        //Индекс время
        App.getInstance().getMongoDb().createIndex(collectionRestorePassword, "creation_date", day);

        //Если коллекция найдена
        if (collectionRestorePassword != null) {

            //Создаем итератор
            MongoCursor<Document> cursor = collectionRestorePassword.find().iterator();

            //Проходим по итератору
            while (cursor.hasNext()) {

                //Берем документ
                Document doc = cursor.next();

                // Only IllegalArgumentException is skipped per document. Any other exception
                // leaves init and the constructor.
                try {

                    //Формируем значение
                    String tab = doc.getString("login");
                    // For duplicate logins the later document overwrites the earlier one. A
                    // document without login is stored under a null key.
                    hashs.put(tab, new RestorePasswordD(tab, doc));

                    //Неизвестное значение - пропускаем
                } catch (IllegalArgumentException ie) {
                    Log.L.error("Error on load restore password managed", ie);
                }
            }
        }

        //Загружаем коллекцию first_time_login
        collectionFirstTimeLogin = App.getInstance().getMongoDb().getCollection("first_time_login");
        App.getInstance().getMongoDb().createIndex(collectionFirstTimeLogin,"login");
        if(collectionFirstTimeLogin != null){
            MongoCursor<Document> cursor = collectionFirstTimeLogin.find().iterator();
            while (cursor.hasNext()) {
                Document doc = cursor.next();
                try{
                    String tab = doc.getString("login");
                    // Duplicates are kept: set(String) inserts without checking.
                    // deleteFromFirstTimeLogin removes only one document and one list entry per
                    // call.
                    logins.add(tab);
                }catch(IllegalArgumentException ie) {
                    Log.L.error("Error on load first time login managed",ie);
                }
            }
        }

    }

    /**
     * Данные восстановления пароля
     * @param tab логин
     * @return данные
     */
    public RestorePasswordD get(String tab) {
        // The default object is not put into the cache. Changes to it persist only if it is passed
        // to set.
        return hashs.getOrDefault(tab, new RestorePasswordD(tab));
    }

    /**
     * Сохранение данных восстановления пароля
     * @param data данные
     * @throws CyberixException - исключение
     */
    public void set(RestorePasswordD data) throws CyberixException {

        //Если таблица не существует
        if (collectionRestorePassword == null) {

            //Создаем коллекцию и индексируем
            App.getInstance().getMongoDb().createCollection("restore_password");
            // Re-fetched after creation so the field refers to the new collection before it is
            // indexed and written.
            collectionRestorePassword = App.getInstance().getMongoDb().getCollection("restore_password");

            //Индекс время
            App.getInstance().getMongoDb().createIndex(collectionRestorePassword, "creation_date", day);
        }

        //Если таблица существует
        if (collectionRestorePassword != null) {

            //Запрос
            String login = data.getLogin();
            // With upsert, an existing document with this login is updated or a new one is
            // inserted. Only the fields from toSetDocument change.
            Document query = new Document("login", data.getLogin());

            //Сохранение
            collectionRestorePassword.updateOne(query, new Document("$set", data.toSetDocument()), RestorePasswordManager.OPTIONS);

            //Добавляем данные в массив
            hashs.put(login, data);

            //Если таблица не найдена
        } else {

            //Создадим передадим в представление сообщение об отсутствии таблицы в БД
            throw new MessageException(SystemLangLabel.MongoCollectionNotFound.getName("restore_password"));
        }
    }
    /**
     * Удаление данных восстановления пароля
     * @throws CyberixException - исключение
     */
    public void deleteFromRestorePassword(String login) throws CyberixException {

        //Если таблица существует
        if (collectionRestorePassword != null) {

            //Запрос
            Document query = new Document("login", login);

            //Удаление
            collectionRestorePassword.deleteOne(query);

            //Удаляем данные
            hashs.remove(login);
        }
    }
    public Boolean contains(String login){

        // Checks the cache loaded at init plus later set calls, not the database. The boxed result
        // is never null.
        return logins.contains(login);
    }


    /**
     * Сохранение логина первого входа
     * @throws CyberixException - исключение
     */
    public void set(String data) throws CyberixException {

        //Если таблица не существует
        if (collectionFirstTimeLogin == null) {

            //Создаем коллекцию и индексируем
            App.getInstance().getMongoDb().createCollection("first_time_login");
            // Re-fetched after creation so the login index and the insert below use the new
            // collection.
            collectionFirstTimeLogin = App.getInstance().getMongoDb().getCollection("first_time_login");
            App.getInstance().getMongoDb().createIndex(collectionFirstTimeLogin,"login");
        }

        //Если таблица существует
        if (collectionFirstTimeLogin != null) {
            //Запрос
            Document query = new Document("login", data);
            //Сохранение
            collectionFirstTimeLogin.insertOne(query);
            //Добавляем данные в массив
            logins.add(data);

            //Если таблица не найдена
        } else {

            //Создадим передадим в представление сообщение об отсутствии таблицы в БД
            throw new MessageException(SystemLangLabel.MongoCollectionNotFound.getName("restore_password"));
        }

    }

    /**
     * Удаление логина первого входа
     * @throws CyberixException - исключение
     */
    public void deleteFromFirstTimeLogin(String login) throws CyberixException {

        //Если таблица существует
        if (collectionFirstTimeLogin != null) {

            //Запрос
            Document query = new Document("login", login);

            //Удаление
            collectionFirstTimeLogin.deleteOne(query);

            //Удаляем данные
            logins.remove(login);
        }

    }

}
