/*
 * Keeps distinct search keywords in the HouzhengliSearch table. insert stores a keyword unless an
 * equal one is already there, and getAllData returns every stored keyword as an array. Both close
 * the handle, and the DAO keeps no helper to reopen it, so each instance serves one such call.
 * deleteAllData leaves the handle open, so it must come before them.
 */
package com.rallario.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallario.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 后整理查询表
 */
public class ArrangeDAO {

	private SQLiteDatabase db;
	public final static String TABLE="HouzhengliSearch";
	public final static String CLOTH_KEY="Cloth_Key";
	public final static String CREATE_TABLE="CREATE TABLE "+TABLE+" ("+CLOTH_KEY+" vachar(20) )";

	public ArrangeDAO(Boolean writable, Context context) {
		DBOpenHelper openHelper = new DBOpenHelper(context);
		if (writable) {
			db = openHelper.getWritableDatabase();
		} else {
			db = openHelper.getReadableDatabase();
		}
	}

	/**
	 * The duplicate check reads every row and compares in Java. With rows "cotton" and "silk",
	 * insert("silk") sets isExist and adds nothing, while insert("wool") adds a third row.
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
		// Copies the rows into the array in query order; an empty table gives a zero-length array,
		// not null.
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
