package com.rallario.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallario.bean.Shangqing;
import com.rallario.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the Shangqing table. A closed connection is always reopened as writable.
 */
public class ShangqingDAO {
	private DBOpenHelper openHelper ;
	private SQLiteDatabase db ;
	
	public ShangqingDAO(Boolean writeable, Context context){
		this.openHelper = new DBOpenHelper(context);		
		
		// writeable must not be null, since unboxing a null Boolean throws NullPointerException.
		if(writeable)
			this.db = this.openHelper.getWritableDatabase();		
		else
			this.db = this.openHelper.getReadableDatabase();
	}
	
	/**
	 * The table name
	 */
	public static final String TABLE = "Shangqing";

	/**
	 * The name of the {@link_define} table;
	 */
	public static final String PRODUCT_NAME = "Product_Name";
	
	/**
	 * The date of publish {@link_define} table;
	 */
	public static final String PUBLISH_DATE = "Publish_Date";
	
	/**
	 * The publisher of the {@link_define} table;
	 */
	public static final String PUBLISHER = "Publisher";
	
	/**
	 * The description of the {@link_define} table;
	 */
	public static final String DESCRIPTION = "Description";

	
	/**
	 * The telephone number of the {@link_define} table;
	 */
	public static final String TEL_PHONE = "Tel_Phone";
	
	/**
	 * The deadline of the {@link_define} table;
	 */
	public static final String DEADLINE = "DeadLine";

	/**
	 * SQL to create {@link_define} table;
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE
			+ " (" + PRODUCT_NAME + " vachar(20)," + PUBLISH_DATE + " vachar(20)," + PUBLISHER + " vachar(20),"
			+ DESCRIPTION + " vachar(20)," + TEL_PHONE + " vachar(20)," + DEADLINE + " vachar(20)"+" )";
	/**
	 * Insert function
	 * @param shangqing The item to insert
	 */
	public void insert(Shangqing shangqing){
		if(!db.isOpen())
			this.db = this.openHelper.getWritableDatabase();
		ContentValues newValues = new ContentValues();
		newValues.put(PRODUCT_NAME, shangqing.getProduct_name());
		newValues.put(PUBLISH_DATE, shangqing.getPublish_datetime());
		newValues.put(PUBLISHER, shangqing.getPublisher());
		newValues.put(DESCRIPTION, shangqing.getDesc());
		newValues.put(TEL_PHONE, shangqing.getTel_phone());
		newValues.put(DEADLINE, shangqing.getDeadline());
		db.insert(TABLE, null, newValues);
		closeDB();
	}
	
	//这个使用的是先删除，之后再填入info，因为没有主键所以这样的
	public void saveData(List<Shangqing> _shangList){
		// A null or empty list leaves the stored rows untouched. Otherwise every row is deleted
		// first, so the table ends up holding exactly this list.
		if(_shangList!= null && _shangList.size()>0){
			deleteAllData();	
			if(!db.isOpen())
				this.db = this.openHelper.getWritableDatabase();
			for(Shangqing a:_shangList){
				// Each insert reopens the connection and closes it again, once per item.
				insert(a);
			}
			closeDB();
		}
		
	}
	/**
	 * To get all Shangqing items
	 * @return the list of Shangqing items
	 */
	public List<Shangqing> getAllData(){
		List<Shangqing> newlist = new ArrayList<Shangqing>();
		String sql = "select * from "+TABLE;
		// A connection closed by an earlier call is reopened. There is no ORDER BY, so SQLite gives
		// no guaranteed row order.
		if(!db.isOpen())
			this.db = this.openHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		
		if(cursor != null && cursor.moveToFirst()){
			do{
				Shangqing shangqing = new Shangqing();
				shangqing.setProduct_name(cursor.getString(cursor.getColumnIndex(PRODUCT_NAME)));
				shangqing.setPublish_datetime(cursor.getString(cursor.getColumnIndex(PUBLISH_DATE)));
				shangqing.setPublisher(cursor.getString(cursor.getColumnIndex(PUBLISHER)));
				shangqing.setDesc(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
				shangqing.setTel_phone(cursor.getString(cursor.getColumnIndex(TEL_PHONE)));
				shangqing.setDeadline(cursor.getString(cursor.getColumnIndex(DEADLINE)));
				newlist.add(shangqing);
			}while(cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		closeDB();
		return newlist;
	}
	
	
	/**
	 * Delete all items in the database
	 */
	public void deleteAllData(){
		if(!db.isOpen())
			this.db = this.openHelper.getWritableDatabase();
		db.delete(TABLE, null, null);
		closeDB();
	}
	
	/**
	 * Update an item 
	 * @param shangqing the Shangqing item
	 * @return the number of rows affected
	 */
	public long updateOneData(Shangqing shangqing){
		if(!db.isOpen())
			this.db = this.openHelper.getWritableDatabase();
		ContentValues newValues = new ContentValues();
		newValues.put(PRODUCT_NAME, shangqing.getProduct_name());
		newValues.put(PUBLISH_DATE, shangqing.getPublish_datetime());
		newValues.put(PUBLISHER, shangqing.getPublisher());
		newValues.put(DESCRIPTION, shangqing.getDesc());
		newValues.put(TEL_PHONE, shangqing.getTel_phone());
		newValues.put(DEADLINE, shangqing.getDeadline());
		
		// a null name matches no row
		if(shangqing.getProduct_name() == null)
			return 0;
		// Every row with this product name is overwritten, and the return value is that row count.
		// The connection is left open.
		return db.update(TABLE, newValues, PRODUCT_NAME+"=?", new String[] { shangqing.getProduct_name() });
	}
	
		
	/**
	 * Close the database
	 */
	
	
	public void closeDB(){
		if(db.isOpen()){
			db.close();
		}
		
	}
}
