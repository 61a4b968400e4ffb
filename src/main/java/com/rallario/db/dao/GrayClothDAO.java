/*
 * Keeps distinct search keywords in the ZhaopeibuSearch table. insert adds a keyword only when no
 * row equals it, and getAllData returns every stored keyword as an array. Both close the handle
 * and no helper is kept to reopen it, so each instance serves one such call. deleteAllData leaves
 * the handle open and must come before them.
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
 * 坯布查询表
 * 
 */
public class GrayClothDAO {

	private SQLiteDatabase db;
	public final static String TABLE="ZhaopeibuSearch";
	public final static String CLOTH_KEY="Cloth_Key";
	public final static String CREATE_TABLE="CREATE TABLE "+TABLE+" ("+CLOTH_KEY+" vachar(20) );";

	/**
	 * The flag chooses getWritableDatabase or getReadableDatabase once; the helper itself is not
	 * kept.
	 */
	public GrayClothDAO(Boolean writable, Context context) {
		DBOpenHelper openHelper = new DBOpenHelper(context);
		if (writable) {
			db = openHelper.getWritableDatabase();
		} else {
			db = openHelper.getReadableDatabase();
		}
	}

	/**
	 * The duplicate check is an exact match in SQL. keyword must be non-null, because Android
	 * rejects null bind arguments.
	 */
	public void insert(String keyword) {
		// 查询是否存在;
		String sql="select * from "+TABLE+" where "+CLOTH_KEY+"=?";
		Cursor cursor=db.rawQuery(sql, new String[]{keyword});
		// A null cursor is treated like no match, so the keyword is still inserted.
		if(cursor == null || cursor.getCount()==0){
			ContentValues newValues = new ContentValues();
			newValues.put(CLOTH_KEY, keyword);
			db.insert(TABLE, null, newValues);
		}
		if(cursor != null){
			cursor.close();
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
		// Builds the array in query order; with no rows it has length zero and is still returned.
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
