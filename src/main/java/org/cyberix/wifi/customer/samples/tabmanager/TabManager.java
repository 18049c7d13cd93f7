/*
 * Keeps tab settings from the MongoDB "tabs" collection in memory and writes changes back to it. A
 * single lazily created instance loads every stored document once through init, keying each entry
 * by a TabManId constant when the stored name is in that enum's list, and by a TabManType constant
 * otherwise. The two get overloads read only from the cache, while set updates the cache first and
 * then upserts the document whose "tab" field matches.
 */
package org.cyberix.wifi.customer.samples.tabmanager;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.UpdateOptions;

import java.util.HashMap;

import org.bson.Document;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Менеджер настроек вкладок
 */
public final class TabManager {

    /** Коллекция */
    private MongoCollection<Document> collection;

    /** Экземпляр */
    private static volatile TabManager instance;

    /** Настройки обновления */
    private static final UpdateOptions OPTIONS = new UpdateOptions().upsert(true);

    /**
     * Ленивая загрузка
     *
     * @return результат
     */
    public static TabManager getInstance() {
        // The volatile field is read once into a local, so an already built instance is returned
        // without taking the lock.
        TabManager localInstance = instance;
        if (localInstance == null) {
            synchronized (TabManager.class) {
                // Reading again under the lock stops a second thread that waited here from
                // building another instance.
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new TabManager();
                    // Publishing only after the constructor, and so init, has finished means other
                    // threads see a loaded cache through the volatile write.
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    // Кэш данных вкладок по TabManId или TabManType
    private final HashMap<Object, TabManD> tabs = new HashMap<>();

    private TabManager() {
        init();
    }

    /**
     * Инициализация
     */
    public void init() {

        //Загружаем коллекцию
        collection = App.getInstance().getMongoDb().getCollection("tabs");

        //Если коллекция найдена
        if (collection != null) {

            //Создаем итератор
            MongoCursor<Document> cursor = collection.find().iterator();

            //Проходим по итератору
            while (cursor.hasNext()) {

                //Берем документ
                Document doc = cursor.next();
                String propTab = doc.getString("tab");

                try {
                    // A name in the TabManId list becomes a TabManId key; any other name is tried
                    // as a TabManType, and a name in neither makes valueOf throw the
                    // IllegalArgumentException caught below, so that document is skipped.
                    if (TabManId.tabManIdStringList().contains(propTab)) {
                        //Формируем значение
                        TabManId tab = TabManId.valueOf(doc.getString("tab"));
                        tabs.put(tab, new TabManD(tab, doc));
                    } else {
                        TabManType tabManType = TabManType.valueOf(doc.getString("tab"));
                        tabs.put(tabManType, new TabManD(tabManType, doc));
                    }

                    //Неизвестное значение - пропускаем
                } catch (IllegalArgumentException ie) {
                    Log.L.debug("Unknown (deprecated) tab id %s", propTab);
                }
            }
        }
    }

    /**
     * Уровень доступа
     *
     * @param id ид
     * @return данные
     */
    public TabManD get(TabManId id) {
        // The default is not stored, so each miss returns a new object and edits to it are kept
        // only once it is passed to set.
        return tabs.getOrDefault(id, new TabManD(id));
    }

    /**
     * Уровень доступа
     *
     * @param data данные
     * @throws CyberixException - исключение
     */
    public void set(TabManD data) throws CyberixException {

        // This creates the collection when none was found at startup, after which the document can
        // be upserted.
        if (collection == null) {

            //Создаем коллекцию
            App.getInstance().getMongoDb().createCollection("tabs");
            collection = App.getInstance().getMongoDb().getCollection("tabs");
        }

        //Если таблица существует
        if (collection != null) {

            //Кэш
            if (TabManId.tabManIdStringList().contains(data.getTab())) {
                // The key is chosen the same way as in init so the get overloads find the entry; a
                // name in neither enum throws before anything is written.
                TabManId tab = TabManId.valueOf(data.getTab());
                tabs.put(tab, data);
            } else {
                TabManType tabManType = TabManType.valueOf(data.getTab());
                tabs.put(tabManType, data);
            }

            //Запрос
            Document query = new Document("tab", data.getTab());

            //Сохранение
            collection.updateOne(query, new Document("$set", data.toSetDocument()), TabManager.OPTIONS);

            //Если таблица не найдена
        } else {

            //Создадим передадим в представление сообщение об отсутствии таблицы в БД
            throw new MessageException(SystemLangLabel.MongoCollectionNotFound.getName("tabs"));
        }
    }

    /**
     * Уровень доступа
     *
     * @param type ид
     * @return данные
     */
    public TabManD get(TabManType type) {
        // This works the same way as the TabManId overload; TabManType keys never match TabManId
        // keys because the constants are of different enum types.
        return tabs.getOrDefault(type, new TabManD(type));
    }
}
