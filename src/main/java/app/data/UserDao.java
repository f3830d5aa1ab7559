/*
 * Keeps user rows in the user table, using the database of the shared BestBeforeDbHelper.
 * useWritableDatabase or useReadableDatabase must set db before any other call, since every method
 * uses that field directly. Rows with is_current=1 stand for the current user: getCurrentUser, the
 * two group updates and deleteNonCurrent select by that flag, while other lookups go by email,
 * status or _id. beginTransaction, setTransactionSuccessful and endTransaction pass straight
 * through to SQLiteDatabase, so callers can group several writes into one unit.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sync.BestBeforeDbHelper;

import common.helpers.ContentValuesFactory;

import com.lantevio.bestbefore.models.User;
import com.lantevio.bestbefore.models.UserMap;

import java.util.ArrayList;
import java.util.List;

public class UserDao {

	// Database fields
	public SQLiteDatabase db;
	public BestBeforeDbHelper dbHelper;
	public String[] columns = { "_id", "name", "email", "is_current", "last_sync", "last_sync_server", "invite_id", 
			"group_id", "group_id_default", "user_server_id", "status" };
	
	public String[] nameAndServerIdColumns = { "name", "user_server_id" };
	
	public UserDao(Context context) {
		this.dbHelper = BestBeforeDbHelper.getInstance(context);
	}

	/**
	 * Follows the SQLiteDatabase call order: beginTransaction, the writes,
	 * setTransactionSuccessful, then endTransaction. If setTransactionSuccessful is skipped,
	 * endTransaction rolls the writes back.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}
	
	/**
	 * Expects a cursor holding every name listed in columns; last_sync and last_sync_server are
	 * read as strings.
	 */
	public final User readUser(Cursor cursor) {
		User user = new User();
		user.setIdUser(cursor.getLong(cursor.getColumnIndex("_id")));
		user.setName(cursor.getString(cursor.getColumnIndex("name")));
		user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		user.setIsCurrent(cursor.getInt(cursor.getColumnIndex("is_current")));
		user.setInviteId(cursor.getLong(cursor.getColumnIndex("invite_id")));
		user.setLastSync(cursor.getString(cursor.getColumnIndex("last_sync")));
		user.setLastSyncServer(cursor.getString(cursor.getColumnIndex("last_sync_server")));
		user.setGroupId(cursor.getLong(cursor.getColumnIndex("group_id")));
		user.setGroupIdDefault(cursor.getLong(cursor.getColumnIndex("group_id_default")));
		user.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_server_id")));
		user.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		return user;
	}
	
	public void deleteAll() {
		db.delete("user", null, null);
	}
	
	/**
	 * Removes every row except those flagged current, keyed only on is_current=0.
	 */
	public void deleteNonCurrent() {
		db.delete("user", "is_current=0", null);
	}
	
	public void deleteByEmail(String email) {
		db.delete("user", "email=?", new String[] { email });
	}
	
	public void endTransaction() {
		db.endTransaction();
	}
	
	public List<User> getAllUsers() {
		List<User> users = new ArrayList<User>();
		Cursor cursor = db.query("user", columns, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				User user = readUser(cursor);
				users.add(user);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return users;
	}
	
	/**
	 * Maps only rows with status=1, and reads just the name and server id, matching the
	 * nameAndServerIdColumns projection.
	 */
	public List<UserMap> getUserMaps() {
		List<UserMap> userMaps = new ArrayList<UserMap>();
		Cursor cursor = db.query("user", nameAndServerIdColumns, "status=1", null, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				UserMap userMap = new UserMap();
				userMap.setName(cursor.getString(cursor.getColumnIndex("name")));
				userMap.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_server_id")));				
				userMaps.add(userMap);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return userMaps;
	}
	
	public List<User> getNonCurrentUsers() {
		List<User> users = new ArrayList<User>();
		Cursor cursor = db.query("user", columns, "is_current=0", null, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				User user = readUser(cursor);
				users.add(user);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return users;
	}
	
	/**
	 * Queries all columns. Returns an empty User, not null, when no current row exists, and the
	 * first match if several do.
	 */
	public User getCurrentUser() {
		User user = new User();
		Cursor cursor = db.query("user", null, "is_current=1", null, null, null, null);
		if (cursor.moveToFirst()) {
			user = readUser(cursor);
		}
		cursor.close();
		return user;
	}
	
	/**
	 * Inserts the row as current, with status 1 and both sync markers at 0; rows already in the
	 * table keep their is_current value.
	 */
	public void insertUser(String name, String email, long groupId, long groupIdDefault, long userServerId) {
		ContentValues values = ContentValuesFactory.of("name", name, "email", email);
		values.put("group_id", groupId);
		values.put("group_id_default", groupIdDefault);
		values.put("last_sync", 0);
		values.put("last_sync_server", 0);
		values.put("is_current", 1);
		values.put("status", 1);
		values.put("user_server_id", userServerId);
		db.insert("user", null, values);
	}
	
	/**
	 * Does not write is_current or the group columns, and stores the caller's last_sync string as
	 * given.
	 */
	public void insertUserWithStatus(String name, String email, int status, String lastSync, long userServerId) {
		ContentValues values = ContentValuesFactory.of("name", name, "email", email);
		values.put("status", status);
		values.put("last_sync", lastSync);
		values.put("user_server_id", userServerId);
		db.insert("user", null, values);
	}
	
	public void insertUserWithServerId(String name, String email, long userServerId) {
		ContentValues values = ContentValuesFactory.of("name", name, "email", email);
		values.put("status", 1);
		values.put("user_server_id", userServerId);
		db.insert("user", null, values);
	}
	
	public void useWritableDatabase() {
		this.db = dbHelper.getWritableDatabase();
	}
	
	public void useReadableDatabase() {
		this.db = dbHelper.getReadableDatabase();
	}
	
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}
	
	/**
	 * Sets group_id and group_id_default together on every current row and zeroes both sync
	 * markers. Returns the number of rows updated.
	 */
	public int updateCurrentGroup(long groupId) {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("group_id_default", groupId);
		values.put("last_sync", 0);
		values.put("last_sync_server", 0);	
		return db.update("user", values, "is_current=1", null);
	}
	
	/**
	 * Same as updateCurrentGroup, but leaves group_id_default as stored.
	 */
	public int updateCurrentGroupOnly(long groupId) {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("last_sync", 0);
		values.put("last_sync_server", 0);
		return db.update("user", values, "is_current=1", null);
	}
	
	/**
	 * Matches by email and returns 0 when no row has it; nothing is inserted in that case.
	 */
	public int updateUserByEmail(String name, String email, int status, String lastSyncStr, long userServerId) {
		ContentValues values = ContentValuesFactory.of("name", name, "email", email);
		values.put("status", status);
		values.put("last_sync", lastSyncStr);
		values.put("user_server_id", userServerId);
		return db.update("user", values, "email=?", new String[] { email });
	}
	
	/**
	 * Matches by email like updateUserByEmail, but takes no status or last-sync argument.
	 */
	public int updateUserByEmailSynced(String name, String email, long userServerId) {
		ContentValues values = ContentValuesFactory.of("name", name, "email", email);
		ContentValuesFactory.putLongAndInt(userServerId, values, "user_server_id", 1, "status");
		return db.update("user", values, "email=?", new String[] { email });
	}
	
	/**
	 * Passes the same string for both last_sync and last_sync_server and selects the row by its
	 * _id.
	 */
	public int updateLastSync(long userId, String lastSyncStr) {
		ContentValues values = ContentValuesFactory.of("last_sync", lastSyncStr, "last_sync_server", lastSyncStr);
		return db.update("user", values, "_id="+userId, null);
	}
}
