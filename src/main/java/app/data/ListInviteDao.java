/*
 * Keeps invitation rows in list_invite that link a shopping list to people by email, group and
 * server ids. openWritable or openReadable must run first to set database. Two write paths exist:
 * insert and updateByGroupAndEmail store data from a UserListShared with its invite id in
 * id_server and status 0, while insertInvite and updateInvite take loose values and store status
 * 1. countInvite, and countMatching built on it, let a caller check for an existing row by list,
 * group and email before inserting.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sync.BestBeforeDbHelper;

import common.helpers.ContentValuesFactory;

import com.lantevio.bestbefore.models.ListInvite;
import com.lantevio.bestbefore.models.UserListShared;

import java.util.ArrayList;
import java.util.List;

public class ListInviteDao {
    // Database fields
    public SQLiteDatabase database;
    /**
     * Columns read by readListInvite; every listing passes this set.
     */
    public String [] columns = {"_id", "shopping_id", "name","email", "id_server", "group_id", "user_server_id", "status"};
    public BestBeforeDbHelper dbHelper;

    public ListInviteDao(Context context){
        dbHelper = BestBeforeDbHelper.getInstance(context);
    }
    public void deleteAll(){ database.delete("list_invite",null,null); }
    /**
     * Matches on the server-side invite id kept in id_server.
     */
    public void deleteByServerId(long serverId){ database.delete("list_invite", "id_server=?", new String[]{String.valueOf(serverId)}); }
    /**
     * Removes every invite of one shopping list.
     */
    public void deleteByShoppingId(long shoppingId){ database.delete("list_invite", "shopping_id=?", new String[]{String.valueOf(shoppingId) }); }

    public List<ListInvite> getByShoppingId(long id) {
        List<ListInvite> list = new ArrayList<ListInvite>();
        Cursor cursor = database.query("list_invite", columns,"shopping_id=?", new String[]{String.valueOf(id)}, null, null,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ListInvite obj =  readListInvite(cursor);
            list.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<ListInvite> getInvites (long id, String onlyReadingUserEmail, long userId) {
        List<ListInvite> list = new ArrayList<ListInvite>();
        // Keeps the list's invites whose email differs from the given one and whose user_server_id
        // differs from userId; with userId 7, a row with user_server_id 7 is dropped even if its
        // email differs. SQL != is never true against NULL, so rows with a NULL email or
        // user_server_id are left out too.
        Cursor cursor = database.query("list_invite", columns,"shopping_id=? AND email!=? AND user_server_id!=?", new String[]{ String.valueOf(id), onlyReadingUserEmail, String.valueOf(userId) }, null, null,null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ListInvite obj = readListInvite(cursor);
                list.add(obj);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    public List<ListInvite> getByShoppingExcludingEmail (long id, String onlyReadingUserEmail) {
        List<ListInvite> list = new ArrayList<ListInvite>();
        // Same as getInvites without the user id test; a row with a NULL email is still excluded
        // by the != comparison.
        Cursor cursor = database.query("list_invite", columns,"shopping_id=? AND email!=?", new String[]{ String.valueOf(id), onlyReadingUserEmail }, null, null,null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ListInvite obj = readListInvite(cursor);
                list.add(obj);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Counts the rows holding this shared user's invite on the list, so a repeated sync does not
     * store it twice. Rows are matched as countInvite matches them.
     */
    public int countMatching(UserListShared obj, long shoppingId, long groupId){
        return countInvite(obj.getName(), obj.getEmail(), shoppingId, groupId, obj.getIdListInvite(), obj.getIdUserFromServer());
    }

    /**
     * Counts the rows holding an invite for this email on the list, checked before insertInvite.
     * Matched on shopping_id, group_id and email; a null email is bound as the text "null". name,
     * listInviteId and serverUserId are not compared: insertInvite stores no id_server, and rows
     * written from the server's invite list may carry another name or no user_server_id.
     */
    public int countInvite(String name, String email, long shoppingId, long groupId, long listInviteId, long serverUserId){
        Cursor cursor = database.query("list_invite", new String[]{"_id"}, "shopping_id=? AND group_id=? AND email=?", new String[]{String.valueOf(shoppingId), String.valueOf(groupId), String.valueOf(email)}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public final ListInvite readListInvite(Cursor cursor){
        ListInvite obj = new ListInvite();
        obj.setIdListInvite(cursor.getLong(cursor.getColumnIndex("_id")));
        obj.setShoppingId(cursor.getLong(cursor.getColumnIndex("shopping_id")));
        obj.setName(cursor.getString(cursor.getColumnIndex("name")));
        obj.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        // id_server is read into inviteServerId, while insert and updateByGroupAndEmail fill that
        // column from getIdListInvite.
        obj.setInviteServerId(cursor.getLong(cursor.getColumnIndex("id_server")) );
        obj.setGroupId(cursor.getLong(cursor.getColumnIndex("group_id")));
        obj.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_server_id")));
        obj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        return obj;
    }

    public void openWritable() { database = dbHelper.getWritableDatabase();}
    public void openReadable()  { database = dbHelper.getReadableDatabase();}

    public void insert(UserListShared obj, long shoppingId, long groupId){
        ContentValues value = new ContentValues();
        value.put("email", obj.getEmail());
        value.put("name", obj.getName());
        value.put("shopping_id", shoppingId);
        // id_server takes the invite id from obj and status starts at 0, unlike insertInvite,
        // which writes status 1.
        value.put("id_server", obj.getIdListInvite());
        value.put("group_id", groupId);
        value.put("user_server_id", obj.getIdUserFromServer() );
        value.put("status", 0);
        database.insert("list_invite", null, value);
    }

    public void insertInvite(String name, String email, long shoppingId, long groupId, long serverUserId){
        ContentValues values = ContentValuesFactory.of(
                "name", name,
                "email", email
        );
        values.put("shopping_id",shoppingId);
        values.put("group_id", groupId);
        values.put("user_server_id", serverUserId);
        // Status 1 marks rows written by this method and updateInvite; insert and
        // updateByGroupAndEmail write 0.
        values.put("status", 1);
        database.insert("list_invite", null, values);
    }


    public int updateInvite(String name, String email, long shoppingId, long groupId, long inviteServerId, long serverUserId){
        ContentValues values = ContentValuesFactory.of(
                "name", name,
                "email", email
        );
        values.put("shopping_id",shoppingId);
        values.put("group_id",groupId);
        values.put("user_server_id", serverUserId);
        values.put("status", 1);

        // Finds the row by its server invite id and rewrites name, email, list, group and server
        // user, setting status 1; returns the rows changed, 0 when no row has that id_server.
        return database.update("list_invite", values, "id_server=?", new String[]{String.valueOf(inviteServerId) });
    }

    public int updateByGroupAndEmail(UserListShared obj, long shoppingId, long groupId){
        ContentValues value = new ContentValues();
        value.put("email", obj.getEmail());
        value.put("name", obj.getName());
        value.put("shopping_id", shoppingId);
        value.put("id_server", obj.getIdListInvite());
        value.put("status", 0);

        // Matches on group and email but writes shopping_id, so a row can move to another list;
        // group_id and user_server_id stay as they were, status goes back to 0 and id_server comes
        // from obj. A null email is bound as the text "null". Returns the rows changed.
        return database.update("list_invite", value, "group_id=? AND email =?", new String[]{String.valueOf(groupId), String.valueOf(obj.getEmail()) });
    }
}
