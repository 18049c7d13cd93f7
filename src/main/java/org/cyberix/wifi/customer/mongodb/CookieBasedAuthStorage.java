/*
 * Keeps a cookie login hash and the time it was last issued inside each user's profile document in
 * the userprofile collection, under a cookieAuth sub-document. updateUserHash stores a new hash
 * plus timestamp, and updateHashTimeStamp refreshes only the timestamp. checkUserHash accepts a
 * hash only while its stored timestamp lies within two hours of now. Each profile lookup fetches
 * the collection afresh into a field that the update methods then use, so a lookup must run before
 * every update.
 */
package org.cyberix.wifi.customer.mongodb;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;

public class CookieBasedAuthStorage {

	private static final String DB_NAME = "userprofile";
	private static final String NODE_TITLE = "cookieAuth";
	private static final String HASH_TITLE = "hash";
	private static final String TIMESTAMP_TITLE = "timestamp";

	/**
	 * Two hours in milliseconds, 7,200,000.
	 */
	private final long timestampDelta = TimeUnit.HOURS.toMillis(2);

	private MongoCollection<Document> profileCollection;

	public CookieBasedAuthStorage() {}

	/**
	 * getUserProfileByLogin creates a missing profile, so profile is null only when no collection
	 * is available. The not-found exception raised here is caught by the catch below and wrapped
	 * in a second CyberixException.
	 */
	public boolean updateHashTimeStamp(String login) throws CyberixException {
		try {
			Document profile = getUserProfileByLogin(login);
			Bson filterCondition;
			Bson newDocument;
			// A dotted path inside $set changes only cookieAuth.timestamp and leaves the hash and
			// the rest of the profile untouched.
			newDocument = new Document(NODE_TITLE + "." + TIMESTAMP_TITLE, getTimeStamp());

			if (profile != null) {
				filterCondition = new Document("_id", profile.get("_id"));
				Bson updateOperationDocument = new Document("$set", newDocument);
				profileCollection.updateOne(filterCondition, updateOperationDocument);
			} else {
				throw new CyberixException(302,
						SystemLangLabel.UserProfileNotFound.getName(login));
			}
			return true;
		} catch (Exception e) {
			Log.L.error("error", e);
			throw new CyberixException(e, "updateUserHash error. login = ", login,
				"; error = ", e);
		}
	}

	/**
	 * Runs two separate $set updates on the same _id, hash first and then timestamp. Any failure
	 * is logged and rethrown wrapped.
	 */
	public void updateUserHash(String login, String hash) throws CyberixException {
		try {
			Document profile = getUserProfileByLogin(login);
			Bson filterCondition;
			Bson newDocument;
			if (profile != null) {
				newDocument = new Document(NODE_TITLE + "." + HASH_TITLE, hash);
				filterCondition = new Document("_id", profile.get("_id"));
				Bson updateOperationDocument = new Document("$set", newDocument);
				profileCollection.updateOne(filterCondition, updateOperationDocument);

				newDocument = new Document(NODE_TITLE + "." + TIMESTAMP_TITLE, getTimeStamp());
				profileCollection.updateOne(filterCondition, new Document("$set", newDocument));
			} else {
				throw new CyberixException(302,
					SystemLangLabel.UserProfileNotFound.getName(login));
	          }
		} catch (Exception e) {
			Log.L.error("error", e);
			throw new CyberixException(e, "updateUserHash error. login = ", login,
					"; hash = ", hash, "; error = ", e);
		}
	}

	/**
	 * Returns the hash itself when valid, and null when the profile has no cookieAuth document or
	 * the timestamp is more than two hours away; throws code 302 when no profile holds this hash.
	 * Example: saved 90 minutes ago gives 5,400,000, which is at most 7,200,000, so the hash is
	 * valid.
	 */
	public String checkUserHash(String hash) throws CyberixException {
		Document profile = getUserProfileByHash(hash);

		if (profile != null) {
			Object obj;
			Long savedTime;
			Long deltaDate;

			obj = profile.get(NODE_TITLE);
			if (obj instanceof Document hashDoc) {

				savedTime = (Long) hashDoc.get(TIMESTAMP_TITLE);
				deltaDate = getTimeStampDelta(savedTime);

				if (deltaDate <= this.timestampDelta) {
					return hash;
				}
			}

			return null;
		}
		throw new CyberixException(302,
			SystemLangLabel.UserProfileNotFound.getName(hash));
	}

	/**
	 * Finds the profile by login. If none exists, it inserts one whose _id is the session's
	 * current login plus the current milliseconds, with empty showColumns and widthColumns, and
	 * reads it back.
	 */
	private Document getUserProfileByLogin(String userLogin) throws CyberixException {
		try {
			// This also sets the shared field that the update methods use right after the lookup.
			profileCollection = App.getInstance().getMongoDb().getCollection(DB_NAME);
			Document userProfile = null;
			Document query;
			FindIterable<Document> userdoc;

			if (profileCollection == null) {
				return null;
			}

			query = new Document("login", userLogin);
			userdoc = profileCollection.find(query);

			try (MongoCursor<Document> mongoCursor = userdoc.iterator()) {
				if (!mongoCursor.hasNext()) {
					// get current login from context
					String currentLogin = org.cyberix.wifi.customer.samples.authentication.CurrentUser.get().getLogin();

					// store new profile
					query.append("_id", currentLogin + "_" + System.currentTimeMillis());
					query.append("showColumns", new Document());
					query.append("widthColumns", new Document());
					profileCollection.insertOne(query);

					// and read again
					userdoc = profileCollection.find(query);
				}

				try (MongoCursor<Document> iteratorCursor = userdoc.iterator()) {
					// next() throws if the re-read finds nothing, and the catch below wraps that.
					userProfile = iteratorCursor.next();
				}

				if (userProfile == null) {
				    throw new MessageException("Cannot get User profile document for user:",  userLogin);
				}
			}
			return userProfile;
		} catch (CyberixException e) {
			Log.L.error("error", e);
			throw e;
		} catch (Exception e) {
			Log.L.error("error", e);
			throw new CyberixException(e, "Get User profile document for user '", userLogin, "' error : ", e);
		}
	}

	/**
	 * Only the first profile holding the hash is used; the result is null when none matches or no
	 * collection is available.
	 */
	private Document getUserProfileByHash(String hash) throws CyberixException {
		FindIterable<Document> iterable;

		List<Document> userDocs = new ArrayList<>();

		try {
			profileCollection = App.getInstance().getMongoDb().getCollection(DB_NAME);
			if (profileCollection == null) {
				return null;
			}

			iterable = profileCollection.find(new Document(NODE_TITLE + "." + HASH_TITLE, hash));
			try (MongoCursor<Document> documentMongoCursor = iterable.iterator()) {
				if (documentMongoCursor.hasNext()) {
					userDocs.add(documentMongoCursor.next());
				}
			}
			if (userDocs.isEmpty()) {
				return null;
			}

		} catch (Exception e) {
			Log.L.error("error", e);
			throw new CyberixException(e, "Get User profile document for hash '", hash, "' error : ", e);
		}

		return userDocs.get(0);
	}

	/**
	 * Current time in epoch milliseconds; the Calendar and Timestamp steps keep the same
	 * millisecond value.
	 */
	private static Long getTimeStamp() {
		Calendar calendar = Calendar.getInstance();
		Date now = calendar.getTime();
		Timestamp currentTimestamp = new java.sql.Timestamp(now.getTime());

		return currentTimestamp.getTime();
	}

	/**
	 * The absolute difference makes a timestamp in the future count as near, just like one in the
	 * past.
	 */
	private static Long getTimeStampDelta(Long timestamp) {
		return Math.abs(getTimeStamp() - timestamp);
	}
}
