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
 * Data access for the Peibu table. Most calls close the connection when done, and later calls
 * reopen it with getWritableDatabase.
 */
public class PeibuDAO {
	
	private DBOpenHelper openHelper = null;
	private SQLiteDatabase db = null;
	
	/**
	 * 
	 * @param writeable true for writing database; false for reading database;
	 * @param context   to open the database
	 */
	public PeibuDAO(Boolean writeable, Context context){
		this.openHelper = new DBOpenHelper(context);
		
		if(db != null)
			closeDB();
		// writeable must not be null, since unboxing a null Boolean throws NullPointerException.
		// Reopening always asks for a writable database, so only this first connection can be
		// read-only.
		if(writeable)
			this.db = this.openHelper.getWritableDatabase();
		else
			this.db = this.openHelper.getReadableDatabase();
		
	}
	
	
	/**
	 * The table name
	 */
	public static final String TABLE = "Peibu";
	/**
	 * The type of {@link_define} table;
	 */
	public static final String TYPE = "Type";
	
	/**
	 * The ID of the {@link_define} table;
	 */
	public static final String CORP_ID = "Corp_ID";
	
    /**
     * The Enterprise Name of the {@link_define} table;
     */
	public static final String ENTERPRISE = "Enterprise";
	
	/**
	 * The Link Man Name of the {@link_define} table;
	 */
	public static final String LINK = "Link"; 
	
	/**
	 * The Description of the {@link_define} table;
	 */
	public static final String DESC = "Desc";

	/**
	 * The Address of the {@link_define} table;
	 */
	public static final String ADDRESS = "Address";
	
	/**
	 * The Owner Name of the {@link_define} table;
	 */
	public static final String OWNER = "Owner";
	
	/**
	 * The Telephone Number of the {@link_define} table;
	 */
	public static final String TEL_PHONE = "Tel_Phone";

	/**
	 * SQL to create {@link_define} table;
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE
			+ " (" + TYPE + " vachar(20)," + ENTERPRISE + " vachar(20)," + LINK + " vachar(20)," + DESC
			+ " vachar(20)," + ADDRESS + " vachar(20)," + OWNER + " vachar(20)," + TEL_PHONE + " vachar(20)," 
			+ CORP_ID + " vachar(20)"
			+ " )";
	

	/**
	 * Insert function
	 * @param b The item to insert
	 */
	public void insert(Peibu b){
		if(!db.isOpen())
			this.db = this.openHelper.getWritableDatabase();
		ContentValues newValues = new ContentValues();
		newValues.put(TYPE, b.getType());
		newValues.put(CORP_ID, b.getCorp_Id());
		newValues.put(ENTERPRISE, b.getEnterprise());
		newValues.put(LINK, b.getLink());
		newValues.put(DESC, b.getDesc());	
		newValues.put(OWNER, b.getOwner());
		newValues.put(ADDRESS, b.getAddress());
		newValues.put(TEL_PHONE, b.getTel_phone());

		db.insert(TABLE, null, newValues);
		closeDB();
		
	}
	
	
	/**
	 * Insert function
	 * @param pbs The items to insert
	 */
	public void insert(List<Peibu> pbs){
		// A non-null pbs must hold at least one item, because get(0) on an empty list throws
		// IndexOutOfBoundsException. Only rows with the first item's Type are cleared, so the list
		// replaces that type's rows while items of other types are just appended.
		if (pbs != null) {
			String type = pbs.get(0).getType();
			//判断是否是重复的资讯了如果重复，就先删除知道把重复的资讯全部删除为止
			if (type != null) {
				if(!db.isOpen())
					this.db = this.openHelper.getWritableDatabase();
				String sql = "select * from "+TABLE+" where "+TYPE+" =?";
				Cursor c = db.rawQuery(sql, new String[] { type });	
				
				if (c != null) {
					if (c.getCount() >0) {
						String sql_d = "delete  from "+TABLE+" where "+TYPE+" = ?";						
						db.execSQL(sql_d, new Object[] { type });
						// The delete closes the connection, and the first insert(pb) below reopens
						// it.
						closeDB();
					} 
					c.close();
				}
			}
			// Each insert(pb) opens the database, writes one row and closes it again, once per
			// item.
			for (Peibu pb : pbs) {
				insert(pb);
			}
		}
		closeDB();
		
	}
	
	/**
	 * Reopens the connection if an earlier call closed it, then closes it. An unmatched key gives
	 * an empty list.
	 */
	public List<Peibu> getAllData(String key){
		openDB();
		List<Peibu> newlist = new ArrayList<Peibu>();
		String sql = "select * from "+TABLE+" where "+TYPE+"=?";
		Cursor cursor = db.rawQuery(sql, new String[]{key});
		
		if(cursor != null && cursor.moveToFirst()){
			do{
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
			}while(cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		closeDB();
		return newlist;
	}
	
	/**
	 * To get a specific Peibu item
	 * @param id the Corp_ID of the item to get
	 * @return the Peibu item
	 */ 
	public Peibu getOneData(String id){
		openDB();
		Peibu peibu = new Peibu();
		// LIMIT 0,1 skips no rows and keeps one, so with duplicate Corp_ID values only the first
		// match is read.
		String sql = "select  * from "+TABLE+" where "+CORP_ID+"=? LiMIT 0,1";
		Cursor cursor = db.rawQuery(sql, new String[]{id});
		if(cursor != null && cursor.moveToFirst()){
			peibu.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
			peibu.setCorp_Id(cursor.getString(cursor.getColumnIndex(CORP_ID)));
			peibu.setEnterprise(cursor.getString(cursor.getColumnIndex(ENTERPRISE)));
			peibu.setLink(cursor.getString(cursor.getColumnIndex(LINK)));
			peibu.setDesc(cursor.getString(cursor.getColumnIndex(DESC)));
			peibu.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
			peibu.setOwner(cursor.getString(cursor.getColumnIndex(OWNER)));
			peibu.setTel_phone(cursor.getString(cursor.getColumnIndex(TEL_PHONE)));
		}
		if (cursor != null)
			cursor.close();
		closeDB();
		// With no match this is an empty Peibu, never null.
		return peibu;
		
	}
	
	/**
	 * Update an item 
	 * @param peibu the Peibu item
	 */
	public void updateOneData(Peibu peibu){
		openDB();
		
		ContentValues newValues = new ContentValues();
		newValues.put(ENTERPRISE, peibu.getEnterprise());
		newValues.put(LINK, peibu.getLink());
		newValues.put(DESC, peibu.getDesc());	
		newValues.put(TEL_PHONE, peibu.getTel_phone());
		newValues.put(OWNER, peibu.getOwner());
		
		// Rows are matched on both Corp_ID and Type, and Address and Type themselves are never
		// changed here.
		db.update(TABLE, newValues, CORP_ID+" = ? AND "+TYPE+" = ?",
				new String[] { String.valueOf(peibu.getCorp_Id()), String.valueOf(peibu.getType()) });
		closeDB();
	}
	
	/**
	 * Delete all data in the database
	 */
	public void deleteAllData(){
		openDB();
		db.delete(TABLE, null, null);
	}
	
	public void openDB(){
		if(!db.isOpen()){
			this.db = this.openHelper.getWritableDatabase();
		}
	}
	
	public void closeDB(){
		if(db.isOpen()){
			db.close();
		}
		
	}
	

}
