/*
 * Stores company records (type, enterprise, link, description, address, owner, phone and company
 * ID) in the HouZhengLi table and reads them back by type or by company ID. openDB reopens the
 * handle as writable whenever an earlier call closed it. Every method except deleteAllData closes
 * the handle again at the end, so one instance can serve many calls. insert(List) replaces the
 * rows of one type and getAllData lists one type. getOneData and updateOneData address a single
 * company by Corp_ID.
 */
package com.rallario.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallario.bean.Peibu;
import com.rallario.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 整理
 * 
 */
public class HouZhengLiDAO {

	private SQLiteDatabase db;
	private DBOpenHelper openHelper = null;
	public final static String TABLE = "HouZhengLi";
	public final static String TYPE = "Type";
	public final static String ENTERPRISE = "Enterprise";
	public final static String LINK = "Link";
	public final static String DESC = "Desc";
	public final static String ADDRESS = "Address";
	public final static String OWNER = "Owner";
	public final static String TEL_PHONE = "Tel_Phone";
	public final static String CORP_ID = "Corp_ID";

	public final static String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
			+ TYPE + " vachar(20)," + ENTERPRISE + " vachar(20)," + LINK
			+ " vachar(20)," + DESC + " vachar(20)," + ADDRESS
			+ " vachar(20)," + OWNER + " vachar(20)," + TEL_PHONE
			+ " vachar(20)," + CORP_ID + " vachar(20) )";

	/**
	 * The helper is kept in a field so later calls can reopen the handle; the writable flag only
	 * affects the first open.
	 */
	public HouZhengLiDAO(Boolean writable, Context context) {
		openHelper = new DBOpenHelper(context);
		if(db != null){
			closeDB();
		}
		if (writable) {
			db = openHelper.getWritableDatabase();
		} else {
			db = openHelper.getReadableDatabase();
		}

	}

	/**
	 * Reopens if needed, inserts one row and closes, so inserting n records opens and closes the
	 * handle n times.
	 */
	public void insert(Peibu peibu) {
		if (!db.isOpen()) {
			db = openHelper.getWritableDatabase();
		}
		ContentValues newValues = new ContentValues();
		newValues.put(TYPE, peibu.getType());
		newValues.put(CORP_ID, peibu.getCorp_Id());
		newValues.put(ENTERPRISE, peibu.getEnterprise());
		newValues.put(LINK, peibu.getLink());
		newValues.put(DESC, peibu.getDesc());
		newValues.put(OWNER, peibu.getOwner());
		newValues.put(ADDRESS, peibu.getAddress());
		newValues.put(TEL_PHONE, peibu.getTel_phone());
		db.insert(TABLE, null, newValues);
		closeDB();

	}

	public void insert(List<Peibu> pbs) {
		// Replacement is keyed on the type of the first record only. If the first item has type
		// "A", every stored "A" row is deleted, and then all items are inserted whatever their
		// types. A null type skips the deletion, so rows are only added.
		if (pbs != null) {
			// 先删除已有此类的数据
			String type = pbs.get(0).getType();
			if (type != null) {
				if (!db.isOpen()) {
					db = openHelper.getWritableDatabase();
				}
				String sql = "select * from " + TABLE + " where " + TYPE + " =?";
				Cursor cursor = db.rawQuery(sql, new String[] { type });
				if (cursor != null) {
					// The delete runs only when the count shows matching rows. The handle is
					// closed right after it, and each following insert reopens it.
					if (cursor.getCount() > 0) {
						String sql_d = "delete  from " + TABLE + " where "
										+ TYPE + " = ?";
						db.execSQL(sql_d, new Object[] { type });
						closeDB();
					}
					cursor.close();
				}
			}

			for (Peibu pb : pbs) {
				insert(pb);
			}
		}
		closeDB();
	}

	/**
	 * key must be non-null because it is passed as a bind argument. The handle is reopened if an
	 * earlier call closed it, and closed afterwards.
	 */
	public List<Peibu> getAllData(String key) {
		openDB();
		List<Peibu> newlist = new ArrayList<Peibu>();
		String sql = "select * from " + TABLE + " where " + TYPE + " = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { key });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Peibu peibu = new Peibu();
					peibu.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
					peibu.setCorp_Id(cursor.getString(cursor.getColumnIndex(CORP_ID)));
					peibu.setEnterprise(cursor.getString(cursor.getColumnIndex(ENTERPRISE)));
					peibu.setLink(cursor.getString(cursor.getColumnIndex(LINK)));
					peibu.setDesc(cursor.getString(cursor.getColumnIndex(DESC)));
					peibu.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
					peibu.setOwner(cursor.getString(cursor.getColumnIndex(OWNER)));
					peibu.setTel_phone(cursor.getString(cursor.getColumnIndex(TEL_PHONE)));
					newlist.add(peibu);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		closeDB();
		return newlist;
	}

	public Peibu getOneData(String id) {
		openDB();
		Peibu peibu = new Peibu();
		// LIMIT 0,1 skips no rows and keeps only the first match. When nothing matches, the result
		// is a fresh Peibu with no fields set, never null.
		String sql = "select * from " + TABLE + " where " + CORP_ID + "=? LiMIT 0,1";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				peibu.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
				peibu.setCorp_Id(cursor.getString(cursor
						.getColumnIndex(CORP_ID)));
				peibu.setEnterprise(cursor.getString(cursor
						.getColumnIndex(ENTERPRISE)));
				peibu.setLink(cursor.getString(cursor.getColumnIndex(LINK)));
				peibu.setDesc(cursor.getString(cursor.getColumnIndex(DESC)));
				peibu.setAddress(cursor.getString(cursor
						.getColumnIndex(ADDRESS)));
				peibu.setOwner(cursor.getString(cursor.getColumnIndex(OWNER)));
				peibu.setTel_phone(cursor.getString(cursor
						.getColumnIndex(TEL_PHONE)));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		closeDB();
		return peibu;
	}

	/**
	 * Overwrites only link, description, phone and owner; type, enterprise and address keep their
	 * stored values. Every row with the same Corp_ID is changed.
	 */
	public void updateOneData(Peibu peibu) {
		openDB();
		ContentValues newValues = new ContentValues();
		newValues.put(LINK, peibu.getLink());
		newValues.put(DESC, peibu.getDesc());
		newValues.put(TEL_PHONE, peibu.getTel_phone());
		newValues.put(OWNER, peibu.getOwner());
		// a null id matches no row
		if (peibu.getCorp_Id() != null) {
			db.update(TABLE, newValues, CORP_ID + "=?", new String[] { peibu.getCorp_Id() });
		}
		closeDB();
	}

	/**
	 * Opens the handle but, unlike the other methods, leaves it open afterwards.
	 */
	public void deleteAllData() {
		openDB();
		db.delete(TABLE, null, null);
	}

	/**
	 * Always reopens as writable, even when the instance was built with writable false.
	 */
	public void openDB() {
		if (!db.isOpen()) {
			db = openHelper.getWritableDatabase();
		}
	}

	public void closeDB() {
		if (db.isOpen()) {
			db.close();
		}
	}

}
