/*
 * Stores ad entries (image path, index, count and website) in the AD table and reads them back.
 * Each call that touches the database closes the handle when it is done. insert and getAllData
 * reopen it as writable when it was closed, so one instance can serve several of those calls.
 * insert(List) replaces the whole table: it deletes all rows, then inserts each ad with one
 * open-insert-close cycle per row.
 */
package com.rallario.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallario.bean.Ad;
import com.rallario.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ADDAO {

	private SQLiteDatabase db; 
	private DBOpenHelper openHelper = null;
	public final static String TABLE="AD";
	public final static String IMG_PATH = "Img_Path";
	public final static String WEBSITE = "Website";
	public final static String IMG_INDEX = "Img_Index";
	public final static String IMG_NUM = "Img_Num";
	public final static String CORP_NAME = "Corp_Name";
	
	public final static String CREATE_TABLE="CREATE TABLE "+TABLE+" ("+IMG_PATH+" vachar(20),"+WEBSITE+" vachar(20),"+IMG_INDEX+" vachar(20),"+IMG_NUM+" vachar(20) )";

	/**
	 * writable only picks the mode of the first handle; every later reopen asks the helper for a
	 * writable one.
	 */
	public ADDAO(Boolean writable, Context context) {
		openHelper = new DBOpenHelper(context);
		if (writable) {
			db = openHelper.getWritableDatabase();
		} else {
			db = openHelper.getReadableDatabase();
		}
	}

	public void insert(Ad ad) {
		if(! db.isOpen()){
			db = openHelper.getWritableDatabase();
		}
		ContentValues newValues = new ContentValues();
		newValues.put(IMG_PATH, ad.getImg_path());
		newValues.put(IMG_INDEX, ad.getImg_index());
		newValues.put(IMG_NUM, ad.getImg_num());
		newValues.put(WEBSITE, ad.getWebsite());
		db.insert(TABLE, null, newValues);
		closeDB();
	}
	
	public void insert(List<Ad> ads) {
		// The delete comes before the null check, so a null or empty list leaves the table empty.
		deleteAllData();
		if(ads!=null){
			for(Ad ad:ads){
				insert(ad);
			}
		}
		closeDB();
	}

	public List<Ad> getAllData() {
		List<Ad> newlist=new ArrayList<Ad>();
		String sql="select * from "+TABLE;
		// A handle closed by an earlier call is reopened, and closed again afterwards.
		if(! db.isOpen()){
			db = openHelper.getWritableDatabase();
		}
		Cursor cursor=db.rawQuery(sql, null);
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Ad ad=new Ad();
					ad.setImg_path(cursor.getString(cursor.getColumnIndex(IMG_PATH)));
					ad.setImg_index(cursor.getString(cursor.getColumnIndex(IMG_INDEX)));
					ad.setImg_num(cursor.getString(cursor.getColumnIndex(IMG_NUM)));
					ad.setWebsite(cursor.getString(cursor.getColumnIndex(WEBSITE)));
					newlist.add(ad);
				} while (cursor.moveToNext());
			}
		}                   
		if(cursor != null){
			cursor.close();
		}
		closeDB();
		return newlist;
	}


	/**
	 * Uses the handle as it stands, without reopening it, and leaves it open afterwards.
	 */
	public void deleteAllData() {
		db.delete(TABLE, null, null);
	}

	public void closeDB() {
		if (db.isOpen()) {
			db.close();
		}
	}

}
