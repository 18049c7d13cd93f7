/*
 * Wraps one MongoDB client and database opened from the mongoaddress configuration entry, falling
 * back to a local default URI. It hands out collections and creates indexes on them. The client is
 * created in the constructor and held until close is called. Every collection comes from that one
 * database. createIndex has two forms: with a period it builds an expiring index, without one it
 * builds a unique index.
 */
package org.cyberix.wifi.customer.mongodb;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.cyberix.wifi.customer.config.SystemConfig;

/**
 * Обертка для MongoDB драйвера
 */
public class MongoDb {

  private static final String DEFAULT_DATABASE = "wifi-box-cab";
  private static final String DEFAULT_PORT = "27017";
  /**
   * This fallback URI also names the database, which the constructor reads back from the URI.
   */
  private static final String DEFAULT_URI = "mongodb://localhost:27017/" + DEFAULT_DATABASE;
  private final MongoClient client;
  private final MongoDatabase db;
  // Mongo query operators и variables
  public static final String SET = "$set";
  public static final String WHERE = "$where";

  /**
   * Создание подключения к БД из конфигурационного файла
   *
   * @param config config-файл
   */
  public MongoDb(SystemConfig config) {
    String url = config.get("mongoaddress");
    // A blank or missing mongoaddress switches to DEFAULT_URI.
    MongoClientURI clientURI = new MongoClientURI(StringUtils.isBlank(url) ? DEFAULT_URI : url);
    client = new MongoClient(clientURI);
    // The database is the one named in the URI path, not a separate setting.
    db = client.getDatabase(clientURI.getDatabase());
  }

  /**
   * Получить объект базы
   *
   * @return база
   */
  public MongoDatabase getDatabase() {
    return db;
  }

  @SuppressWarnings("unused")
  public void close() {
    client.close();
  }

  /**
   * Получить данные коллекции
   *
   * @param name имя коллекции
   * @return коллекция
   */
  public MongoCollection<Document> getCollection(final String name) {
    return db.getCollection(name);
  }

  /**
   * Создание коллекций
   *
   * @param name имя коллекции
   */
  @SuppressWarnings("unused")
  public void createCollection(final String name) {
    db.createCollection(name);
  }

  /**
   * Создание автоматически удаляемого индекса
   *
   * @param collection коллекция
   * @param field      поле
   * @param period     период хранения
   */
  public void createIndex(final MongoCollection<Document> collection, final String field,
                          final long period) {
    IndexOptions indexOptions = new IndexOptions();
    // This is a TTL index. MongoDB removes a document once the indexed date field is older than
    // period seconds, so the field must hold a date.
    indexOptions.expireAfter(period, TimeUnit.SECONDS);

    collection.createIndex(new BasicDBObject(field, 1), indexOptions);
  }

  @SuppressWarnings("unused")
  public void createIndex(final MongoCollection<Document> collection, final String field) {
    final IndexOptions indexOptions = new IndexOptions();
    // An ascending index that rejects a second document with the same field value.
    indexOptions.unique(true);

    collection.createIndex(new BasicDBObject(field, 1), indexOptions);
  }
}
