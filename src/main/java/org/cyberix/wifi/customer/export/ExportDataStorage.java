/*
 * Keeps metadata for export jobs as documents in one MongoDB collection, while the exported files
 * themselves live in a GridFS bucket named "exports" in the same database. create inserts a record
 * and announces it on the static event bus and on the current session's user bus. The setters each
 * load the record by its hex id, change one or two fields and replace the whole document, and
 * finish chains two of them before reading the record back. Reads map documents to ExportInfo, and
 * delete and clearFromOldReports remove GridFS files together with their metadata.
 */
package org.cyberix.wifi.customer.export;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.model.Filters;
import com.mongodb.client.result.DeleteResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.Logger;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.CreateReportEvent;
import org.cyberix.wifi.customer.eventbus.events.DeleteReportEvent;
import org.cyberix.wifi.customer.export.common.ExportBeanItem;
import org.cyberix.wifi.customer.export.common.ExportInfo;
import org.cyberix.wifi.customer.export.common.ExportStatus;
import org.cyberix.wifi.customer.export.common.exportstates.InitializingExport;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.EventDrivenVaadinSession;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;

public class ExportDataStorage {

    private static Logger log = Log.EXPORT;

    /**
     * Field names shared by every write and by mapDocumentToExportInfo; renaming one stops already
     * stored records from being read under the new name.
     */
    private static final String COLLECTION = "export_metadata";
    private static final String FINISHED_TIME = "finished_time";
    private static final String UPLOAD_DATE = "uploadDate";
    private static final String ID = "_id";
    private static final String USERNAME = "username";
    private static final String STATUS = "status";
    private static final String START_TIME = "start_time";
    private static final String CREATED_TIME = "created_time";
    private static final String FILE_ID = "_file_id";
    private static final String FILTER = "filter";
    private static final String SIZE = "size";
    private static final String ENTITY_NAME = "entity";
    private static final String ENTITY_LANG_KEY = "entity_lang_key";
    private static final String FILE_EXTENSION = "file_extension";
    private static final String IS_CONCRETE_ENTITY = "is_concrete";

    /**
     * collection is derived from database in the constructor; database is kept as well so GridFS
     * buckets can be opened in delete and clearFromOldReports.
     */
    private MongoCollection<Document> collection;
    private MongoDatabase database;

    public ExportDataStorage(MongoDatabase database) {
        this.collection = database.getCollection(COLLECTION);
        this.database = database;
    }

    /**
     * True if the user already has an export of the same entity with an equal filter that is
     * waiting, working or initializing, or that finished and was created within the last minute.
     * Example: a FINISHED record created 30 seconds ago matches, one created 2 minutes ago does
     * not.
     */
    boolean isEqualActiveWorkers(String username, String entityName, FilterParams params) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -1);
        Date oneMinuteAgo = calendar.getTime();
        Bson filter = Filters.and(
                    Filters.eq(USERNAME, username),
                    Filters.eq(ENTITY_NAME, entityName),
                    Filters.or(
                            Filters.eq(STATUS, ExportStatus.State.WAITING.getDbValue()),
                            Filters.eq(STATUS, ExportStatus.State.WORKING.getDbValue()),
                            Filters.and(Filters.eq(STATUS, ExportStatus.State.FINISHED.getDbValue()), Filters.gte(CREATED_TIME, oneMinuteAgo)),
                            Filters.eq(STATUS, ExportStatus.State.INITIALIZING.getDbValue())
                    ),
                    Filters.eq(FILTER, params)
                );

        FindIterable<Document> fi = collection.find(filter);
        // Only the existence of a first match is checked; try-with-resources closes the cursor
        // right after.
        try (MongoCursor<Document> documentMongoCursor = fi.iterator()) {
            return documentMongoCursor.hasNext();
        }
    }

    /**
     * The record is stored with the given state, but the returned InitializingExport always
     * carries INITIALIZING status; its id is the new ObjectId as a hex string, the form every
     * other method here parses back.
     */
    public InitializingExport create(
            String username,
            ExportStatus.State state,
            FilterParams filter,
            String entityName,
            String entityLangKey,
            Date createDate,
            String fileExtension,
            boolean isConcreteEntity
    ) {
        // The ObjectId is generated before the insert so the same id can be stored and returned to
        // the caller.
        ObjectId id = new ObjectId();

        Document doc = new Document();
        doc.put(ENTITY_NAME, entityName);
        doc.put(ENTITY_LANG_KEY, entityLangKey);
        doc.put(ID, id);
        doc.put(USERNAME, username);
        doc.put(STATUS, state.getDbValue());
        doc.put(FILTER, filter);
        doc.put(CREATED_TIME, createDate);
        doc.put(FILE_EXTENSION, fileExtension);
        doc.put(IS_CONCRETE_ENTITY, isConcreteEntity);

        // The insert runs before any event is posted, so the record already exists when the
        // asynchronous handlers run.
        collection.insertOne(doc);

        // One event object goes to the global bus asynchronously and to the session's user bus;
        // the session step is skipped when no session is present.
        CreateReportEvent event = new CreateReportEvent("Report created for %s".formatted(entityName), CurrentUser.get());
        StaticEventBus
            .getInstance()
            .post(event)
            .asynchronously();

        CurrentUser
            .getSessionWrapped()
            .map(EventDrivenVaadinSession::getUserEventBus)
            .ifPresent(bus -> bus.publish(event));

        return new InitializingExport(
                id.toHexString(),
                entityName,
                entityLangKey,
                filter,
                new ExportStatus(ExportStatus.State.INITIALIZING)
        );
    }

    /**
     * The finish time and the status are written as two separate replacements, then the record is
     * read again. An unknown id makes setFinishedTime throw before anything is written.
     */
    public Optional<ExportInfo> finish(String id, Date finishedTime, ExportStatus.State state) {
        setFinishedTime(id, finishedTime);
        setStatus(id, state);
        return getInfoByID(id);
    }

    /**
     * Read-modify-replace: new ObjectId throws IllegalArgumentException for a malformed hex id,
     * and next() throws NoSuchElementException when no record has that id. replaceOne writes the
     * whole loaded document back.
     */
    void setFinishedTime(String id, Date date) {
        Bson filter = Filters.eq(ID, new ObjectId(id));
        FindIterable<Document> fi = collection.find(filter);
        try (MongoCursor<Document> documentMongoCursor = fi.iterator()) {
            Document doc = documentMongoCursor.next();
            doc.put(FINISHED_TIME, date);
            collection.replaceOne(filter, doc);
        }
    }

    /**
     * Stores the state's database value, which ExportStatus.parse turns back into a status when
     * the record is read.
     */
    void setStatus(String id, ExportStatus.State state) {
        Bson filter = Filters.eq(ID, new ObjectId(id));
        FindIterable<Document> fi = collection.find(filter);
        try (MongoCursor<Document> mongoCursor = fi.iterator()) {
            Document doc = mongoCursor.next();
            doc.put(STATUS, state.getDbValue());
            collection.replaceOne(filter, doc);
        }
    }

    /**
     * Same load-and-replace pattern; start_time stays absent until this runs, so it maps to null
     * before that.
     */
    void setStartedTime(String id, Date date) {
        Bson filter = Filters.eq(ID, new ObjectId(id));
        FindIterable<Document> fi = collection.find(filter);
        try (MongoCursor<Document> mongoCursor = fi.iterator()) {
            Document doc = mongoCursor.next();
            doc.put(START_TIME, date);
            collection.replaceOne(filter, doc);
        }
    }

    /**
     * Links the GridFS file and its byte size to the record; delete relies on this file id to
     * remove the stored file.
     */
    void setFile(String id, ObjectId fileId, long sizeInBytes) {
        Bson filter = Filters.eq(ID, new ObjectId(id));
        FindIterable<Document> fi = collection.find(filter);
        try (MongoCursor<Document> mongoCursor = fi.iterator()) {
            Document doc = mongoCursor.next();
            doc.put(FILE_ID, fileId);
            doc.put(SIZE, sizeInBytes);
            collection.replaceOne(filter, doc);
        }
    }

    /**
     * Collects every record of the user in the order the cursor yields them; the list is empty
     * when there are none.
     */
    List<ExportInfo> getInfoByUsername(String username) {
        List<ExportInfo> result = new ArrayList<>();
        FindIterable<Document> fi = collection.find(Filters.eq(USERNAME, username));
        for (Document document : fi) {
            ExportInfo info = mapDocumentToExportInfo(document);
            result.add(info);
        }
        return result;
    }

    /**
     * The Optional is empty when no record has the id; a malformed id still throws.
     */
    Optional<ExportInfo> getInfoByID(String id) {
        FindIterable<Document> fi = collection.find(Filters.eq(ID, new ObjectId(id)));
        return Optional
                .ofNullable(fi.first())
                .map(ExportDataStorage::mapDocumentToExportInfo);
    }

    /**
     * The display name is the localized message for entity_lang_key, with ": " and the entity name
     * appended when is_concrete is true; a missing flag counts as false. Example: message "Users"
     * and entity "group1" give "Users: group1".
     */
    private static ExportInfo mapDocumentToExportInfo(Document doc) {
        String id = doc.getObjectId(ID).toHexString();
        ExportBeanItem bean = new ExportBeanItem();
        bean.setId(id);

        String langKey = doc.getString(ENTITY_LANG_KEY);

        String entity = doc.getString(ENTITY_NAME);
        boolean isConcreteEntity = doc.getBoolean(IS_CONCRETE_ENTITY, false);
        String name = Msg.getMessage(langKey);
        if (isConcreteEntity) {
            name = name.concat(": ").concat(entity);
        }

        bean.setName(name);

        ExportStatus status = ExportStatus.parse(doc.getString(STATUS));
        bean.setStatus(status);
        Date createdTime = doc.getDate(CREATED_TIME);
        bean.setCreatedTime(createdTime);
        Date startedTime = doc.getDate(START_TIME);
        bean.setStartedTime(startedTime);
        Date finishedTime = doc.getDate(FINISHED_TIME);
        bean.setFinishedTime(finishedTime);
        // size only exists after setFile has run, so unfinished exports leave it unset.
        if (doc.containsKey(SIZE)) {
            bean.setSize(doc.getLong(SIZE));
        }
        ObjectId fileID = doc.getObjectId(FILE_ID);
        // The file id stays null until setFile has stored a GridFS file.
        String fileId = fileID != null ? fileID.toHexString() : null;

        FilterParams filterParams = new FilterParams((Document) doc.get(FILTER));
        var fileExt = doc.getString(FILE_EXTENSION);
        // Records written without file_extension are treated as csv.
        var legacySupportedFileExt = fileExt == null ? "csv" : fileExt;

        // A download filename exists only for FINISHED records; it is built from the entity, the
        // finish time and the extension.
        String filename = status.getState() == ExportStatus.State.FINISHED
                ? FileNameFormatter.external(entity, finishedTime, legacySupportedFileExt) : null;

        return new ExportInfo(id, fileId, filename, entity, langKey, bean, filterParams);
    }

    /**
     * When no record matches, this logs a warning and returns without deleting anything or posting
     * an event. Otherwise it removes the GridFS file first, then the metadata, then posts the
     * event.
     */
    public void delete(String id) {
        ObjectId docId = new ObjectId(id);
        Bson docFilter = Filters.eq(ID, docId);
        // tryNext yields null instead of throwing when nothing matches.
        Document doc = collection.find(docFilter).iterator().tryNext();
        if (doc == null) {
            log.warn("Document with ID=%s not found for deleting!", docId.toHexString());
            return;
        }

        ObjectId fileId = doc.getObjectId(FILE_ID);
        if (fileId != null) {
            GridFSBucket bucket = GridFSBuckets.create(database, "exports");
            bucket.delete(fileId);
        }
        collection.deleteOne(docFilter);
        StaticEventBus
                .getInstance()
                .post(new DeleteReportEvent("User delete report", CurrentUser.get()))
                .asynchronously();
        log.debug("Successfully");
    }

    /**
     * GridFS files are selected by their uploadDate and metadata by finished_time, both up to and
     * including olderThan. The two sweeps are independent, so records without finished_time are
     * kept. An event with an empty UserInfo is posted only if at least one metadata record was
     * removed.
     */
    public void clearFromOldReports(Date olderThan) {
        log.debug("Deleting records older than " + olderThan);
        Bson metadataFileFilter = Filters.lte(FINISHED_TIME, olderThan);
        Bson gridFsFileFilter = Filters.lte(UPLOAD_DATE, olderThan);
        GridFSBucket bucket = GridFSBuckets.create(database, "exports");
        bucket.find(gridFsFileFilter)
                .forEach(file -> bucket.delete(file.getObjectId()));
        DeleteResult deleteResult = collection.deleteMany(metadataFileFilter);
        if (deleteResult.getDeletedCount() > 0) {
            StaticEventBus
                    .getInstance()
                    .post(new DeleteReportEvent("Old reports deleted by SCHEDULER", new UserInfo()))
                    .asynchronously();
        }
    }
}
