/*
 * Holds settings as a nested BSON document built from a properties file of defaults, and a dotted
 * key such as "a.b" walks into nested documents. reload merges the first document stored in the
 * MongoDB collection into that in-memory tree, get and set read and change only the tree, save
 * writes a flat key/value map into the first stored document, and getValueByKeyFromDB reads
 * straight from that stored document. set stores newlines as backslash plus n and get turns them
 * back into line breaks.
 */
package org.cyberix.wifi.customer.proptem;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bson.Document;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.mongodb.DbTools;
import org.cyberix.wifi.customer.mongodb.MongoDb;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.tools.FileTools;

/**
 * Use MongoDB as backend database.
 *
 * <p>The default properties are parsed into a Document.
 *
 */
@Deprecated(forRemoval = true)
public class PropItemModelMongoDb implements PropItemModel {

  /**
   * Settings tree that get and set walk and that reload merges into; it is changed in place and
   * never replaced.
   */
  protected final Document document;
  private final String dbCollection;
  private final MongoDb mongoDb;

  public PropItemModelMongoDb(File defaultsFile, MongoDb db, String dbCollection)
      throws CyberixException {
    this.dbCollection = dbCollection;
    this.mongoDb = db;
    Properties prop = FileTools.loadProperties(defaultsFile);
    this.document = DbTools.propertiesToDocument(prop);
  }

  public void reload() {
    Log.L.info("Start reloading settings");
    FindIterable<Document> d = mongoDb.getCollection(dbCollection).find();
    // merge the first stored document into the defaults
    DbTools.mergeDocument(document, d.first());
    Log.L.info("Successful reloading settings");
  }

  @Override
  public void save(@Nonnull Map<String, String> map) {
    Document update = new Document();
    update.putAll(map);

    try {
      MongoCollection<Document> mcd = mongoDb.getCollection(dbCollection);
      // An empty collection first gets one blank document, so the cursor below has a document to
      // target; later saves go to whichever document find returns first.
      if (mcd.countDocuments() == 0) {
        mcd.insertOne(new Document());
      }
      try (MongoCursor<Document> documentMongoCursor = mcd.find().iterator()) {
        Document d = documentMongoCursor.next();
        // The filter matches that document's _id, so $set changes only the fields in the map and
        // leaves the document's other fields as they are.
        mcd.updateMany(new Document("_id", d.get("_id")), new Document("$set", update));
      }
    } catch (Exception e) {
      // Failures are only logged, so callers get no sign that the save did not happen.
      Log.DB.error("Save to Mongo error.", e);
    }
  }

  public String get(String key) {
    return get(key, null);
  }

  @Override
  public String get(@Nonnull String key, @Nullable String defaulte) {
    Document d = document;
    // For example, with the tree {a:{b:"x"}} the key "a.b" descends into a and returns "x", while
    // "a.b.c" meets the plain value at b before the end and returns the default.
    String[] path = key.split("\\.");
    for (int i = 0; i < path.length; i++) {
      Object o = d.get(path[i]);
      if (o == null) {
        // missing setting: fall back to the given default or an empty string
        return defaulte != null ? defaulte : "";
      } else if (o instanceof Document) {
        d = (Document) o;
      } else {
        // plain value before the end of the path, exit now
        if (i != path.length - 1) {
          return defaulte != null ? defaulte : "";
        }
        // Values are kept with newlines as the two characters backslash and n (see set), and here
        // they become real line breaks again.
        return o.toString().replaceAll("\\\\n", "\n");
      }
    }
    // Reached when the whole path names a nested document rather than a plain value.
    return defaulte != null ? defaulte : "";
  }

  @Override
  @Nonnull
  public String getValueByKeyFromDB(@Nonnull String key) {
    String result = "";
    MongoCollection<Document> mcd = mongoDb.getCollection(dbCollection);
    // An empty collection has nothing to read, so the empty string is returned before any cursor
    // is opened.
    if (mcd.countDocuments() == 0) {
      return result;
    }

    try (MongoCursor<Document> cursor = mcd.find().iterator()) {
      // The value is returned only if the last document reached holds the final key. Otherwise
      // the result is an empty string.
      Document doc = cursor.next();
      String[] path = key.split("\\.");
      // Unlike get, a missing or plain step does not stop the walk; doc stays at the last nested
      // document reached, so with {a:{b:1}} the key "a.c.b" still returns "1".
      for (String s : path) {
        Object o = doc.get(s);
        if (o instanceof Document) {
          doc = (Document) o;
        }
      }
      if (doc.containsKey(path[path.length - 1])) {
        return String.valueOf(doc.get(path[path.length - 1]));
      }
    } catch (IllegalArgumentException ie) {
      Log.L.error("Error on select from dbCollection", ie);
    } catch (Exception e) {
      Log.DB.error("Select from Mongo error", e);
    }

    return result;
  }

  public void set(Setting setting, String value) {
    set(setting.getKey(), value);
  }

  @Override
  public void set(@Nonnull String key, @Nonnull String value) {
    Document d = document;
    // Newlines are escaped before storing, and get reverses this.
    value = value.replaceAll("\n", "\\\\n");
    String[] path = key.split("\\.");
    for (int i = 0; i < path.length; i++) {
      Object o = d.get(path[i]);
      if (o instanceof Document) {
        d = (Document) o;
        continue;
      }
      // A missing intermediate key gets a new empty nested document so the walk can go on;
      // set("a.b", "x") on an empty tree builds {a:{b:"x"}}.
      if (i != path.length - 1 && o == null) {
        Document t;
        d.append(path[i], t = new Document());
        d = t;
        continue;
      }
      // The last segment replaces any plain value under that key, but if that key already holds a
      // nested document the first branch continues and nothing is written; an intermediate key
      // holding a plain value is passed over and the walk stays in the same document.
      if (i == path.length - 1) {
        d.append(path[i], value);
      }
    }
  }

  /**
   * Returns the live tree, so changes made through it show up in later get calls.
   */
  public Document getDocument() {
    return document;
  }

}
