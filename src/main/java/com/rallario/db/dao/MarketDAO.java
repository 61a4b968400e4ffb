/*
 * Keeps distinct search keywords in the ShangqingSearch table. insert stores a keyword only if no
 * equal one is already present, and getAllData returns all stored keywords as an array. Each of
 * the two closes the handle, and without a kept helper it cannot be reopened, so an instance
 * serves one such call. deleteAllData does not close, so it has to run first.
 */
package com.rallario.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallario.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MarketDAO {

	private SQLiteDatabase db;
	public final static String TABLE="ShangqingSearch";
	public final static String CLOTH_KEY="Cloth_Key";
	public final static String CREATE_TABLE="CREATE TABLE "+TABLE+" ("+CLOTH_KEY+" vachar(20) )";

	public MarketDAO(Boolean writable, Context context) {
		DBOpenHelper openHelper = new DBOpenHelper(context);
		if (writable) {
			db = openHelper.getWritableDatabase();
		} else {
			db = openHelper.getReadableDatabase();
		}

	}

	/**
	 * Every row is read and compared with equals. With rows "denim" and "linen", insert("linen")
	 * finds a match and skips the insert, while insert("satin") adds a third row.
	 */
	public void insert(String keyword) {
		// 查询是否存在;
		boolean isExist=false;
		String sql="select * from "+TABLE;
		Cursor cursor=db.rawQuery(sql, null);
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String key = cursor.getString(cursor.getColumnIndex(CLOTH_KEY));
					if(key.equals(keyword)){
						isExist=true;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		ContentValues newValues = new ContentValues();
		newValues.put(CLOTH_KEY, keyword);
		if(!isExist){
			db.insert(TABLE, null, newValues);
		}
		if(db.isOpen()){
			db.close();
		}
	}

	public String[] getAllData() {
		List<String> newlist=new ArrayList<String>();
		String sql="select * from "+TABLE;
		Cursor cursor=db.rawQuery(sql, null);
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String key = cursor.getString(cursor.getColumnIndex(CLOTH_KEY));
					newlist.add(key);
				} while (cursor.moveToNext());
			}
		}                   
		if(cursor != null){
			cursor.close();
		}
		db.close();
		// The array keeps query order; when the table is empty it has length zero rather than
		// being null.
		String[] strs=new String[newlist.size()];
		if(newlist.size()>0){
			for(int j=0;j<newlist.size();j++){
				strs[j]=newlist.get(j);
			}
			return strs;
		}
		return strs;
	}


	public void deleteAllData() {
		db.delete(TABLE, null, null);
	}

	public void closeDB() {
		if (db.isOpen()) {
			db.close();
		}
	}

}
