/*
 * Stores and removes rows of the "message" table, mapping them to and from MessageServer objects
 * through a database handle from the shared BestBeforeDbHelper. openWritable must run first,
 * because database stays null until then and there is no read-only opener. Rows can be removed by
 * the local _id, by message_server_id, or by group_id or list_group_id, either alone or together
 * with email_to. Updates match rows by message_server_id rather than by _id.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sync.BestBeforeDbHelper;

import com.lantevio.bestbefore.models.MessageServer;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

    /**
     * Only the helper is kept; no Context is stored, since nothing here resolves resources.
     */
    public  MessageDao (Context context) {
        this.helper = BestBeforeDbHelper.getInstance(context);
    }

    public BestBeforeDbHelper helper;
    public SQLiteDatabase database;

    /**
     * getAll reads each of these columns by name, so every one must stay in the projection or
     * getColumnIndex returns -1.
     */
    public String[] columns = {"_id", "message_server_id", "code", "status", "date", "name_from", "email_from", "email_to", "invite_id", "group_id", "list_invite_id", "list_group_id", "shp_list_name"};

    public List<MessageServer> getAll() {
        List<MessageServer> list = new ArrayList<>();

        // Ordered by _id descending, so the row with the highest local _id comes first in the
        // list.
        Cursor cursor = database.query("message", columns, null, null, null, null, "_id DESC");

        // With no rows moveToFirst returns false and the empty list is returned.
        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                MessageServer messageServer = new MessageServer();
                // The local _id goes into idMessageServer, while message_server_id goes into
                // messageServerId. The delete and update methods below choose between these two
                // keys.
                messageServer.setIdMessageServer(cursor.getLong(cursor.getColumnIndex("_id")));
                messageServer.setMessageServerId(cursor.getLong(cursor.getColumnIndex("message_server_id")));
                messageServer.setCode(cursor.getInt(cursor.getColumnIndex("code")));
                messageServer.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                messageServer.setDate(cursor.getString(cursor.getColumnIndex("date")));
                messageServer.setNameFrom(cursor.getString(cursor.getColumnIndex("name_from")));
                messageServer.setEmailFrom(cursor.getString(cursor.getColumnIndex("email_from")));
                messageServer.setEmailTo(cursor.getString(cursor.getColumnIndex("email_to")));
                messageServer.setInviteId(cursor.getLong(cursor.getColumnIndex("invite_id")));
                messageServer.setGroupId(cursor.getLong(cursor.getColumnIndex("group_id")));
                messageServer.setListInviteId(cursor.getLong(cursor.getColumnIndex("list_invite_id")));
                messageServer.setListGroupId(cursor.getLong(cursor.getColumnIndex("list_group_id")));
                messageServer.setShpListName(cursor.getString(cursor.getColumnIndex("shp_list_name")));
                list.add(messageServer);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    public void deleteAll() {
        database.delete("message", null, null);
    }

    /**
     * Deletes by the local _id, as read into idMessageServer by getAll.
     */
    public int deleteById(long id) {
        return database.delete("message", "_id=?", new String[]{String.valueOf(id)});
    }

    public int deleteByMessageServerId(long iMessageServerId) {
        // The id is concatenated into the where clause as a number. Returns the count of rows
        // deleted, which is 0 when none match.
        return database.delete("message", "message_server_id = " + iMessageServerId, null);
    }

    /**
     * The argument is compared with group_id, so every message of that group is removed whatever
     * its email_to.
     */
    public int deleteByGroupId(long iMessageServerId) {
        return database.delete("message", "group_id = " + iMessageServerId, null);
    }

    /**
     * Both conditions must hold, so only the group's messages addressed to exactly this email_to
     * are removed and rows for other recipients stay.
     */
    public int deleteByGroupIdAndEmail(long iMessageServerId, String email) {
        return database.delete("message", "group_id= ? AND email_to=?", new String[]{String.valueOf(iMessageServerId), email});
    }

    /**
     * Same as deleteByGroupId, but compared with list_group_id instead of group_id.
     */
    public int deleteByListGroupId(long iMessageServerId) {
        return database.delete("message", "list_group_id = " + iMessageServerId, null);
    }

    /**
     * Removes the list group's messages for this one email_to only; the comparison is exact, so
     * different letter case does not match.
     */
    public int deleteByListGroupIdAndEmail(long iMessageServerId, String email) {
        return database.delete("message", "list_group_id= ? AND email_to=?", new String[]{String.valueOf(iMessageServerId), email});
    }


    /**
     * _id is not written here. Returns the new row's _id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(MessageServer messageServer) {

        ContentValues values = new ContentValues();
        values.put("code", messageServer.getCode());
        values.put("message_server_id", messageServer.getMessageServerId());
        values.put("status", messageServer.getStatus());
        values.put("date", messageServer.getDate());
        // Putting status again replaces the earlier entry with the same value, so the row still
        // gets a single status.
        values.put("status", messageServer.getStatus());
        values.put("name_from", messageServer.getNameFrom());
        values.put("email_from", messageServer.getEmailFrom());
        values.put("email_to", messageServer.getEmailTo());
        values.put("invite_id", messageServer.getInviteId());
        values.put("group_id", messageServer.getGroupId());
        values.put("list_invite_id", messageServer.getListInviteId());
        values.put("list_group_id", messageServer.getListGroupId());
        values.put("shp_list_name", messageServer.getShpListName());

        return database.insert("message", null, values);
    }

    public void openWritable () {
        database = helper.getWritableDatabase();
    }

    /**
     * Overwrites every row whose message_server_id equals the object's, including that column,
     * which is set to its own value. Returns how many rows changed, which is 0 when no such row
     * exists, in which case nothing is inserted.
     */
    public int updateByMessageServerId (MessageServer messageServer) {

        ContentValues values = new ContentValues();
        values.put("code", messageServer.getCode());
        values.put("message_server_id", messageServer.getMessageServerId());
        values.put("status", messageServer.getStatus());
        values.put("date", messageServer.getDate());
        values.put("status", messageServer.getStatus());
        values.put("name_from", messageServer.getNameFrom());
        values.put("email_from", messageServer.getEmailFrom());
        values.put("email_to", messageServer.getEmailTo());
        values.put("invite_id", messageServer.getInviteId());
        values.put("group_id", messageServer.getGroupId());
        values.put("list_invite_id", messageServer.getListInviteId());
        values.put("list_group_id", messageServer.getListGroupId());
        values.put("shp_list_name", messageServer.getShpListName());

        return database.update("message", values, "message_server_id=?", new String[]{String.valueOf(messageServer.getMessageServerId())});
    }
}
