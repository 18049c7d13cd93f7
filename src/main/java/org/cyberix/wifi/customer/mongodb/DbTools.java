/*
 * Static helpers that move configuration between MongoDB documents and flat Properties.
 * parseProperties and parseConfig flatten nested documents into dotted keys. propertiesToDocument
 * rebuilds nested documents from such keys. mergeDocument copies scalar values from one document
 * tree onto a matching tree. None of them keep state, so they can be called in any order.
 */
package org.cyberix.wifi.customer.mongodb;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * MongoDB Tools Class
 */
public final class DbTools {

  /**
   * Only static helpers here, so no instances are made.
   */
  private DbTools() {
  }

  /**
   * Поменять старые значение на новые Первый документ это новые значения, в кой сохранился старый
   * бекап
   *
   * @param doc первый документ
   * @param cur текущий документ
   */
  public static void mergeDocument(final Document doc, final Document cur) {
    if (cur == null || doc == null) {
      return;
    }
    // Only the keys of doc are visited, so keys that exist only in cur are never added. Example:
    // doc {a:1, b:{c:2}} with cur {a:5, b:{c:"x"}, d:9} becomes {a:"5", b:{c:"x"}}.
    for (Map.Entry<String, Object> docEntry : doc.entrySet()) {
      String key = docEntry.getKey();
      Object docValue = docEntry.getValue();
      Object curValue = cur.get(key);
      // When both sides are documents, the method recurses so that nested values are merged in
      // place.
      if (docValue instanceof Document && curValue instanceof Document) {
        mergeDocument((Document) docValue, (Document) curValue);
      } else if (!(curValue instanceof Document) && curValue != null) {
        // The value replaces the existing one as a String, even when it came from a number or a
        // date.
        doc.put(key, curValue.toString());
      }
    }
  }

  /**
   * Конвертация ответа из БД в Properties
   *
   * @param prop Properties
   * @param collect ответ из БД
   */
  public static void parseProperties(Properties prop, FindIterable<Document> collect) {
    Document cur;
    MongoCursor<Document> cursor = collect.iterator();
    while (cursor.hasNext()) {
      cur = cursor.next();
      parseConfig(prop, cur, "");
    }
  }

  /**
   * Парсим документ и передаем в Properties
   *
   * @param prop Properties
   * @param cur текущий документ
   * @param path предыдущий путь
   */
  public static void parseConfig(final Properties prop, final Document cur, String path) {
    path = path.trim();
    // Keys that start with "_" (such as _id) are skipped at every level. Nested documents add
    // their key as a dotted prefix. Example: {mail:{host:"h", port:25}} gives mail.host=h and
    // mail.port=25.
    for (Map.Entry<String, Object> entry : cur.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (!key.startsWith("_")) {
        String pathkey = (path.isEmpty()) ? key : path + '.' + key;
        if (value instanceof Document) {
          parseConfig(prop, (Document) value, pathkey);
        } else {
          prop.setProperty(pathkey, value.toString());
        }
      }
    }
  }

  /**
   * Конвертация Properties в Document
   *
   * @param prop Properties
   * @return Document
   */
  public static Document propertiesToDocument(Properties prop) {
    Document d = new Document();
    // Every value is stored as a String, and a null or empty one becomes "". Keys are handled in
    // the order the Properties table gives them.
    for (Map.Entry<Object, Object> entry : prop.entrySet()) {
      String key = (String) entry.getKey();
      String value = StringUtils.defaultIfEmpty((String) entry.getValue(), "");
      // Example: "a.b=1" and "a.c=2" produce {a:{b:"1", c:"2"}}. The second key reuses the
      // document that the first one created.
      String[] path = key.split("\\.");
      Document temp = d;

      for (int i = 0; i < path.length; i++) {
        Object o = temp.get(path[i]);
        if (o == null) {
          if (i != path.length - 1) {
            Document doc = new Document();
            temp.append(path[i], doc);
            temp = doc;
          } else {
            temp.append(path[i], value);
          }
        } else if (o instanceof Document) {
          temp = (Document) o;
        } else {
          temp.put(path[i], value);
        }
      }

    }
    return d;
  }
}
