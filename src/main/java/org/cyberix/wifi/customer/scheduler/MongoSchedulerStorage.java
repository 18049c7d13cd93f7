/*
 * Persists scheduler tasks as documents in the MongoDB "tasks" collection, keyed by a generated
 * ObjectId whose hex string is the task id used everywhere else. A task's metadata and its data
 * payload sit in one document but are read apart: loadTasks leaves the payload out, and
 * getTaskData fetches only the payload. putTask inserts a new document, updateTask rewrites only
 * the enabled flag and last execution time, and removeTask deletes by id.
 */
package org.cyberix.wifi.customer.scheduler;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Updates;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.cyberix.wifi.customer.logging.Log;

public class MongoSchedulerStorage implements SchedulerStorage<Document> {
    private static final String ID_FIELD = "_id";
    private static final String TASKS_COLLECTION = "tasks";
    private static final String TYPE_FIELD = "type";
    private static final String NAME_FIELD = "name";
    private static final String RULE_FIELD = "rule";
    private static final String DOMAIN_FIELD = "domain";
    private static final String ENABLED_FIELD = "enabled";
    private static final String LAST_EXECUTED_FIELD = "lastExecuted";
    private static final String DATA_FIELD = "data";

    private final MongoCollection<Document> collection;

    public MongoSchedulerStorage(MongoDatabase database) {
        this.collection = database.getCollection(TASKS_COLLECTION);
    }

    @Override
    public Collection<TaskInfo> loadTasks(Function<String, TaskType> typeFactory) {
        // Excluding the data field keeps possibly large payloads out of the bulk load; they are
        // fetched one at a time through getTaskData.
        FindIterable<Document> iterable = this.collection
                .find()
                .projection(new Document(DATA_FIELD, 0));
        List<TaskInfo> result = new ArrayList<>();
        for (Document document : iterable) {
            String typeId = document.getString(TYPE_FIELD);
            String name = document.getString(NAME_FIELD);
            String ruleStr = document.getString(RULE_FIELD);
            // A missing domain becomes an empty string, so TaskInfo never receives a null domain
            // from here.
            String domain = StringUtils.defaultString(document.getString(DOMAIN_FIELD));
            // Documents without an enabled field load as enabled.
            boolean enabled = document.getBoolean(ENABLED_FIELD, true);
            Date lastExecuted = document.get(LAST_EXECUTED_FIELD, Date.class);
            ObjectId id = document.getObjectId(ID_FIELD);

            // A document lacking type or rule is logged and skipped rather than failing the whole
            // load; name may still be null.
            if (typeId == null || ruleStr == null) {
                Log.L.warn("Task %s missing required field", id);
                continue;
            }

            TaskRule rule;
            try {
                rule = TaskRule.parse(ruleStr);
            } catch (ParseException e) {
                Log.L.error("Failed to parse task rule " + ruleStr, e);
                continue;
            }

            TaskInfo task = new TaskInfo(id.toHexString(), typeFactory.apply(typeId), name, rule, enabled, domain);
            // The BSON date is turned into epoch milliseconds, and an absent value stays null.
            task.setLastExecuted(lastExecuted == null ? null : lastExecuted.getTime());
            result.add(task);
        }
        return result;
    }

    @Override
    public Document getTaskData(String id) {
        // The id must be a 24-character hex string, or the ObjectId constructor throws
        // IllegalArgumentException.
        ObjectId objectId = new ObjectId(id);
        Document document = collection
                .find(new Document(ID_FIELD, objectId))
                .projection(new Document(DATA_FIELD, 1))
                .first();
        return document.get(DATA_FIELD, Document.class);
    }

    @Override
    public TaskInfo putTask(TaskType type, String name, TaskRule rule, String domain, boolean isEnabled, Document data) {
        Document document = new Document()
                .append(TYPE_FIELD, type.getId())
                .append(NAME_FIELD, name)
                .append(RULE_FIELD, rule.encode())
                .append(DOMAIN_FIELD, domain)
                .append(ENABLED_FIELD, isEnabled)
                .append(DATA_FIELD, data);
        // The driver adds a generated _id to the document on insert, which the next line reads
        // back.
        this.collection.insertOne(document);
        ObjectId objectId = document.getObjectId(ID_FIELD);
        // The new task has no last execution time because none is stored on insert.
        return new TaskInfo(objectId.toHexString(), type, name, rule, isEnabled, domain);
    }

    @Override
    public void updateTask(TaskInfo taskInfo) {
        ObjectId objectId = new ObjectId(taskInfo.getId());
        Long lastExecuted = taskInfo.getLastExecuted();
        Date lastExecutedDate = lastExecuted == null ? null : new Date(lastExecuted);
        // Only these two fields change; a null last execution time is written as an explicit null.
        Bson updates = Updates.combine(
                Updates.set(ENABLED_FIELD, taskInfo.isEnabled()),
                Updates.set(LAST_EXECUTED_FIELD, lastExecutedDate));
        this.collection.updateOne(new Document(ID_FIELD, objectId), updates);
    }

    @Override
    public void removeTask(String id) {
        ObjectId objectId = new ObjectId(id);
        this.collection.deleteOne(new Document(ID_FIELD, objectId));
    }
}
