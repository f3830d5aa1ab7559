/*
 * Reads and writes rows of the unit table through a SQLiteDatabase taken from the shared
 * BestBeforeDbHelper. open or useReadableDatabase must run before any query or write, because
 * every method uses the db field directly. Three readers turn cursor rows into objects: readUnit
 * and readUnitList show a name stored with src_install 0 as the localized string resource it
 * names, while readFullUnit keeps the stored text and the src_install flag. Inserts and updates
 * write is_updated as 0, and clearUpdatedFlags resets it on every flagged row.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sync.BestBeforeDbHelper;

import com.lantevio.bestbefore.models.Unit;
import com.lantevio.bestbefore.models.UnitList;

import java.util.ArrayList;
import java.util.List;

public class UnitDao {

	/**
	 * This stays null until open or useReadableDatabase is called. Every query and
	 * write below needs one of them first.
	 */
	public SQLiteDatabase db;
	public BestBeforeDbHelper dbHelper;
	public Context context;
	
	/**
	 * allColumns holds every column that readUnit and readFullUnit read, so queries feeding them
	 * must use it or a wider projection.
	 */
	public String[] allColumns = { "_id", "name", "src_install", "is_default", "updated_at",
			"uuid", "is_updated", "is_deleted" };
	/**
	 * Holds only the four columns that readUnitList reads.
	 */
	public String[] listColumns = { "_id", "name", "src_install", "is_default" };
	public String[] defaultColumns = { "_id", "is_default", "uuid" };
	
	public UnitDao(Context context) {
		this.dbHelper = BestBeforeDbHelper.getInstance(context);
		this.context = context;
	}

	/**
	 * Builds a display Unit. When src_install is 0, the stored name is treated as a string
	 * resource name and looked up in the app package. For an unknown name getIdentifier gives 0,
	 * and getString(0) then throws NotFoundException, so the raw stored name is used instead.
	 * src_install is read but not copied into the object.
	 */
	public final Unit readUnit(Cursor cursor) {
		Unit unit = new Unit();
		unit.setIdUnit(cursor.getLong(cursor.getColumnIndex("_id")));
		
		// Resolve the name as a string resource, falling back to the stored text
		if (cursor.getInt(cursor.getColumnIndex("src_install"))==0) {
			try {
				unit.setName(context.getResources().getString(context.getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("name")), "string", "com.lantevio.bestbefore")));
			} catch (Resources.NotFoundException e) {
				unit.setName(cursor.getString(cursor.getColumnIndex("name")));
			}
		}
		else { unit.setName(cursor.getString(cursor.getColumnIndex("name"))); }

		unit.setIsDefault(cursor.getInt(cursor.getColumnIndex("is_default")));

		unit.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("updated_at")));
		unit.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		unit.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
		unit.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
		return unit;
	}
	
	/**
	 * Resolves the name the same way as readUnit but fills only the id, name and default flag, so
	 * it works with the narrower listColumns projection.
	 */
	public final UnitList readUnitList(Cursor cursor) {
		UnitList unitList = new UnitList();
		unitList.setIdUnit(cursor.getLong(cursor.getColumnIndex("_id")));
		
		// Resolve the name as a string resource, falling back to the stored text
		if (cursor.getInt(cursor.getColumnIndex("src_install"))==0) {
			try {
				unitList.setName(context.getResources().getString(context.getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("name")), "string", "com.lantevio.bestbefore")));
			} catch (Resources.NotFoundException e) {
				unitList.setName(cursor.getString(cursor.getColumnIndex("name")));
			}
		} 
		else { unitList.setName(cursor.getString(cursor.getColumnIndex("name"))); }

		unitList.setIsDefault(cursor.getInt(cursor.getColumnIndex("is_default")));
		return unitList;
	}
	
	/**
	 * Copies every column unchanged, keeping the stored name key and src_install, where readUnit
	 * would replace the name with its localized text.
	 */
	public final Unit readFullUnit(Cursor cursor) {
		Unit unit = new Unit();
		unit.setIdUnit(cursor.getLong(cursor.getColumnIndex("_id")));
		unit.setSrcInstall(cursor.getInt(cursor.getColumnIndex("src_install")));
		unit.setName(cursor.getString(cursor.getColumnIndex("name")));
		unit.setIsDefault(cursor.getInt(cursor.getColumnIndex("is_default")));
		
		unit.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("updated_at")));
		unit.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		unit.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
		unit.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
		return unit;
	}
	
	/**
	 * Counts the rows carrying the unit's uuid, so 0 means it is not stored yet.
	 */
	public int count(Unit unit) {
		Cursor cursor = db.query("unit", new String[] { "_id" }, "uuid=?", new String[] { String.valueOf(unit.getUuid()) }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public void deleteAll() {
		db.delete("unit", null, null);
	}
	
	public void deleteById(long id) {
		db.delete("unit", "_id = " + id, null);
	}
	
	/**
	 * Includes rows flagged is_deleted. An empty table gives an empty list: moveToFirst fails and
	 * isAfterLast is already true, so the loop body never runs.
	 */
	public List<Unit> getAllUnits() {
		List<Unit> units = new ArrayList<Unit>();
		Cursor cursor = db.query("unit", allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Unit unit = readUnit(cursor);
			units.add(unit);
			cursor.moveToNext();
		}
		cursor.close();
		return units;
	}
	
	public List<UnitList> getAllUnitLists() {
		List<UnitList> unitLists = new ArrayList<UnitList>();
		// Rows whose is_deleted is NULL are dropped as well, since SQL's != comparison is not true
		// for NULL.
		Cursor cursor = db.query("unit", listColumns, "is_deleted!=1", null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			UnitList unitList = readUnitList(cursor);
			unitLists.add(unitList);
			cursor.moveToNext();
		}
		cursor.close();
		return unitLists;
	}
	
	public List<Unit> getAllFullUnits() {
		List<Unit> units = new ArrayList<Unit>();
		Cursor cursor = db.query("unit", allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Unit unit = readFullUnit(cursor);
			units.add(unit);
			cursor.moveToNext();
		}
		cursor.close();
		return units;
	}
	
	/**
	 * Returns 0 when no row has is_default=1. With several such rows the first one the query
	 * returns wins, because no order is given.
	 */
	public long getDefaultUnitId() {
		long idUnit = 0;
		Cursor cursor = db.query("unit", new String[] { "_id" }, "is_default=1", null, null, null, null);
		if (cursor.moveToFirst()) {
			idUnit = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return idUnit;
	}
	
	/**
	 * The null projection returns all columns. If no row has this id, the result is a fresh Unit,
	 * not null.
	 */
	public Unit getUnit(long id) {
		Unit unit = new Unit();
		Cursor cursor = db.query("unit", null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
		if (cursor.moveToFirst()) {
			unit = readUnit(cursor);
		}
		cursor.close();
		return unit;
	}
	
	/**
	 * Returns a blank UnitList, not null, when no default row exists.
	 */
	public UnitList getDefaultUnitList() {
		UnitList unitList = new UnitList();
		Cursor cursor = db.query("unit", listColumns, "is_default=1", null, null, null, null);
		if (cursor.moveToFirst()) {
			unitList = readUnitList(cursor);
		}
		cursor.close();
		return unitList;
	}
	
	/**
	 * Uses readFullUnit, so the stored name and all flags are returned unchanged.
	 */
	public List<Unit> getUpdatedUnits() {
		List<Unit> units = new ArrayList<Unit>();
		Cursor cursor = db.query("unit", allColumns, "is_updated=1", null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Unit unit = readFullUnit(cursor);
			units.add(unit);
			cursor.moveToNext();
		}
		cursor.close();
		return units;
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails. is_updated is always written as 0, and
	 * updated_at is not written.
	 */
	public long insertUnit(Unit unit) {
		ContentValues values = new ContentValues();
		values.put("name", unit.getName());
		values.put("src_install", unit.getSrcInstall());
		values.put("is_default", unit.getIsDefault());
		values.put("uuid", unit.getUuid());
		values.put("is_updated", 0);
		values.put("is_deleted", unit.getIsDeleted());
		return db.insert("unit", null, values);
	}
	
	public void open() {
		this.db = dbHelper.getWritableDatabase();
	}
	
	public void useReadableDatabase() {
		this.db = dbHelper.getReadableDatabase();
	}
	
	/**
	 * Matches on uuid rather than _id, so the uuid itself never changes. Returns the number of
	 * rows changed, which is 0 when no row carries that uuid.
	 */
	public int updateUnit(Unit unit) {
		ContentValues values = new ContentValues();
		values.put("name", unit.getName());
		values.put("src_install", unit.getSrcInstall());
		values.put("is_default", unit.getIsDefault());
		values.put("is_updated", 0);
		values.put("is_deleted", unit.getIsDeleted());
		return db.update("unit", values, "uuid=?", new String[] { unit.getUuid() });
	}
	
	public void clearUpdatedFlags() {
		ContentValues values = new ContentValues();
		values.put("is_updated", 0);
		db.update("unit", values, "is_updated=1", null);
	}
}
