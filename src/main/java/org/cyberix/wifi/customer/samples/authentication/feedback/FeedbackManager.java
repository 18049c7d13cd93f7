package org.cyberix.wifi.customer.samples.authentication.feedback;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.mongodb.MongoDb;
import org.cyberix.wifi.customer.samples.settings.Setting;

public class FeedbackManager {

    /** Коллекция */
    private MongoCollection<Document> collectionFeedback;
    /** База данных */
    private static final MongoDb MONGO_DB = App.getInstance().getMongoDb();
    /** Экземпляр */
    private static volatile FeedbackManager instance;
    /**
     * Ленивая загрузка
     *
     * @return результат
     */
    public static FeedbackManager getInstance() {
        // Double-checked locking: instance is volatile, so a fully built manager is published. The
        // local copy avoids a second volatile read on the fast path.
        FeedbackManager localInstance = instance;
        if (localInstance == null) {
            synchronized (FeedbackManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new FeedbackManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * The constructor is public, so instances can also be made directly. Each one re-runs init
     * against the same collection.
     */
    public FeedbackManager() {
        init();
    }

    /**
     * Инициализация
     */
    public void init() {

        //Загружаем коллекцию
        collectionFeedback = MONGO_DB.getCollection("users_feedback");

        //Если коллекция не найдена
        if (collectionFeedback == null) {

            //Создаем коллекцию и индексируем
            MONGO_DB.createCollection("users_feedback");
            // Re-fetched after creation so the field points at the new collection. The username
            // index is created only on this path.
            collectionFeedback = MONGO_DB.getCollection("users_feedback");
            MONGO_DB.createIndex(collectionFeedback, "username");
        }
    }

    /**
     * Добавляем информацию о данных
     *
     * @param feedbackData Информация
     * @throws MessageException Ошибка
     */
    public void addData(FeedbackData feedbackData) throws MessageException {

        Log.L.debug("Adding data");

        //Если таблица существует
        if (collectionFeedback != null) {

            //Добавляем данные
            Document dataToAdd = new Document();
            // These keys must match the ones read in getUserFeedbackData and used in the username
            // filters.
            dataToAdd.put("username", feedbackData.getUsername());
            dataToAdd.put("feedback_left", feedbackData.isFeedbackLeft());
            dataToAdd.put("feedback_left_time", feedbackData.getFeedbackLeftTime());
            dataToAdd.put("feedback_suspend_time", feedbackData.getFeedbackSuspendTime());
            collectionFeedback.insertOne(dataToAdd);

            //Если таблица не существует
        } else {

            //Создадим передадим в представление сообщение об отсутствии таблицы в БД
            throw new MessageException(SystemLangLabel.MongoCollectionNotFound.getName("users_feedback"));
        }
    }

    /**
     * Обновляем метку, что данные оставлены
     *
     * @param username     Имя пользователя
     * @param feedbackLeft Метка
     * @throws MessageException Ошибка
     */
    public void updateFeedbackLeftFlag(String username, boolean feedbackLeft) throws MessageException {

        Log.L.debug("Updating feedback left flag");

        // Clearing the flag stores a null left time. The flag and the time go in two separate
        // updates, so a reader in between can see the new flag with the old time.
        Date feedBackLeftTime = null;
        if (feedbackLeft) feedBackLeftTime = new Date();

        //Поиск
        Bson filter = Filters.eq("username", username);

        //Ищем вхождение
        Document mongoDataToUpdate = collectionFeedback.find(filter).first();

        //Если данные существуют
        if (mongoDataToUpdate != null) {

            //Обновление
            //Метка feedback
            collectionFeedback.updateOne(filter, new Document(
                    "$set", new Document("feedback_left", feedbackLeft)));

            //Время, когда данные оставлены
            collectionFeedback.updateOne(filter, new Document(
                    "$set", new Document("feedback_left_time", feedBackLeftTime)));
            //Если данные не существуют
        } else {
            //Добавление новой записи
            FeedbackData feedbackData = new FeedbackData(username, feedBackLeftTime, null, feedbackLeft);
            // With no existing document, a new one is inserted with a null suspend time.
            addData(feedbackData);
        }
    }

    /**
     * Обновляем время отложенного решения
     *
     * @param username    Имя пользователя
     * @param suspendTime Время отложенного решения
     * @throws MessageException Ошибка
     */
    public void updateFeedbackSuspendTime(String username, Date suspendTime) throws MessageException {

        Log.L.debug("Updating feedback time");

        //Поиск
        Bson filter = Filters.eq("username", username);

        //Ищем вхождение
        Document mongoDataToUpdate = collectionFeedback.find(filter).first();

        //Если данные существуют
        if (mongoDataToUpdate != null) {

            //Обновление
            collectionFeedback.updateOne(filter, new Document(
                    "$set", new Document("feedback_suspend_time", suspendTime)));

            //Если данные не существуют
        } else {
            //Добавление новой записи
            FeedbackData feedbackData = new FeedbackData(username, null, suspendTime, false);
            // A new record gets feedbackLeft false and no left time.
            addData(feedbackData);
        }
    }

    /**
     * Получение объекта, собранного вокруг информации о feedback клиента
     *
     * @param username Логин клиента
     * @return данные
     */
    public FeedbackData getUserFeedbackData(String username) {

        //Поиск
        Bson filter = Filters.eq("username", username);

        //Ищем вхождение
        Document mongoDataDoc = collectionFeedback.find(filter).first();

        //Если данные существуют
        if (mongoDataDoc != null) {
            //Сборка данных пользователя в объект
            FeedbackData feedbackData = new FeedbackData();
            feedbackData.setUsername(username);
            // getDate returns null for a missing field, and feedback_left defaults to false when
            // absent.
            feedbackData.setFeedbackLeftTime(mongoDataDoc.getDate("feedback_left_time"));
            feedbackData.setFeedbackSuspendTime(mongoDataDoc.getDate("feedback_suspend_time"));
            feedbackData.setFeedbackLeft(mongoDataDoc.getBoolean("feedback_left", false));
            return feedbackData;
        }

        // null means no record; isUserFeedbacked treats that as not feedbacked.
        return null;
    }

    /**
     * Предоставлял ли клиент flag feedback раньше
     *
     * @param username Логин
     * @return Результат
     */
    public boolean isUserFeedbacked(String username) {

        //Получаем объект, содержащий информацию о feedback клиента
        FeedbackData feedbackData = getUserFeedbackData(username);

        Log.L.debug("Feedback Data: " + feedbackData);
        //Если такой объект существует
        if (feedbackData != null) {

            //1) Если feedback был оставлен
            if (feedbackData.isFeedbackLeft()) return true;

            //2) Если feedback не был оставлен
            //2.1) Время отложенного решения не обозначено
            if (feedbackData.getFeedbackSuspendTime() == null) return false;

            //2.2) Время отложенного решения обозначено
            Date suspendTime = feedbackData.getFeedbackSuspendTime();

            // A suspend time in the future gives a negative difference, which is always below a
            // non-negative period.
            long timeDiffMs = new Date().getTime() - suspendTime.getTime();
            Log.L.debug("Time difference ms: " + timeDiffMs);
            // HOURS.convert truncates. For example, 5 h 59 min = 21 540 000 ms becomes 5.
            long timeDiff = TimeUnit.HOURS.convert(timeDiffMs, TimeUnit.MILLISECONDS);
            Log.L.debug("Time difference hours: " + timeDiff);
            // A missing or empty FEEDBACK_PERIOD leaves 0, so only a future suspend time counts. A
            // non-numeric value throws NumberFormatException from parseInt.
            int feedbackPeriod = 0;
            if (StringUtils.isNotEmpty(App.getInstance().getSettings().get(Setting.FEEDBACK_PERIOD))) {
                feedbackPeriod = Integer.parseInt(App.getInstance().getSettings().get(Setting.FEEDBACK_PERIOD));
            }

            // true while still inside the suspension window. With a period of 24, a difference of
            // 23 gives true and 24 gives false.
            return timeDiff < feedbackPeriod;
        }

        return false;
    }

    /**
     * Сброс данных о feedback пользователей
     */
    public void dropFeedbackData() {

        Log.L.debug("Dropping feedback data");
        // Dropping also removes the username index. init is not re-run here, so the next insert
        // recreates the collection without it.
        collectionFeedback.drop();
    }
}
