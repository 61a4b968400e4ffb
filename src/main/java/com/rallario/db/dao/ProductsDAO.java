package com.rallario.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallario.bean.Product;
import com.rallario.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the Products table. It opens the connection on demand and closes it after most
 * calls.
 */
public class ProductsDAO {
	
	private DBOpenHelper openHelper = null;
	private SQLiteDatabase db = null;
	
	/**
	 * 
	 * @param writeable true for writing database; false for reading database;
	 * @param context   to open the database
	 */
	public ProductsDAO(Boolean writeable, Context context){
		this.openHelper = new DBOpenHelper(context);
		
		if(db != null)
			closeDB();
		// writeable must not be null, since unboxing a null Boolean throws NullPointerException.
		if(writeable)
			this.db = this.openHelper.getWritableDatabase();
		else
			this.db = this.openHelper.getReadableDatabase();
		
	}
	
	
	/**
	 * The table name
	 */
	public static final String TABLE = "Products";
	/**
	 * The id of the {@link_define} table;
	 */
	public static final String PRODUCT_ID = "Product_ID";
	
	/**
	 * The corporation id of the {@link_define} table;
	 */
	public static final String CORP_ID = "Corp_ID";
	
    /**
     * The Product Name of the {@link_define} table;
     */
	public static final String PRODUCT_NAME = "Product_Name";
	
	/**
	 * The Standard of the {@link_define} table;
	 */
	public static final String STANDARD = "Standard"; 
	
	/**
	 * The Width Control of the {@link_define} table;
	 */
	public static final String WIDTH_CONTROL = "Width_Control";
	

	/**
	 * SQL to create {@link_define} table;
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE
			+ " (" + PRODUCT_ID + " vachar(20)," + CORP_ID + " vachar(20)," + PRODUCT_NAME + " vachar(20),"
			+ STANDARD + " vachar(20)," + WIDTH_CONTROL + " vachar(20)" +   " )";
	

	
	public void insert(Product p){
		if(!db.isOpen())
			this.db = this.openHelper.getWritableDatabase();
		ContentValues newValues = new ContentValues();
		newValues.put(PRODUCT_ID, p.getId());
		newValues.put(CORP_ID, p.getCorp_id());
		newValues.put(PRODUCT_NAME, p.getName());
		newValues.put(STANDARD, p.getStandards());	
		newValues.put(WIDTH_CONTROL, p.getWidth_control());
		db.insert(TABLE, null, newValues);
		closeDB();
	}
	
	/**
	 * Insert function
	 * @param products The items to insert
	 */
	public void insert(List<Product> products){
		if (products != null) {
			// A non-null products must hold at least one item. Rows with the first item's Corp_ID
			// are deleted before inserting, so the list replaces that corporation's products, and
			// items with other Corp_IDs are only appended.
			String corp_id = products.get(0).getCorp_id();
			//判断是否是重复的资讯了如果重复，就先删除知道把重复的资讯全部删除为止
			if (corp_id != null) {
				if(!db.isOpen())
					this.db = this.openHelper.getWritableDatabase();
				String sql = "select * from "+TABLE+" where "+CORP_ID+" =?";
				Cursor c = db.rawQuery(sql, new String[] { corp_id });	
					
				String sql_d = "delete  from "+TABLE+" where "+CORP_ID+" = ?";							
					
				if (c != null) {
					if (c.getCount() >0) {							
						// The delete closes the connection, and each insert(pb) below reopens it
						// and closes it again.
						db.execSQL(sql_d, new Object[] { corp_id });
						closeDB();
					} 
					c.close();
				}
			}
			for (Product pb : products) {
				insert(pb);
			}
		}
		closeDB();
		
	}
	
	/**
	 * Reopens the connection if an earlier call closed it, and closes it at the end. An unknown
	 * corp_id gives an empty list.
	 */
	public List<Product> getAllData(String corp_id){
		openDB();
		List<Product> newlist = new ArrayList<Product>();
		String sql = "select * from "+TABLE+" where "+CORP_ID+"=?";
		Cursor cursor = db.rawQuery(sql, new String[]{corp_id});
		
		if(cursor != null && cursor.moveToFirst()){
			do{
				Product product = new Product();
				product.setId(cursor.getString(cursor.getColumnIndex(PRODUCT_ID)));
				product.setCorp_id(cursor.getString(cursor.getColumnIndex(CORP_ID)));
				product.setName(cursor.getString(cursor.getColumnIndex(PRODUCT_NAME)));
				product.setStandards(cursor.getString(cursor.getColumnIndex(STANDARD)));
				product.setWidth_control(cursor.getString(cursor.getColumnIndex(WIDTH_CONTROL)));				
				newlist.add(product);
			}while(cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		closeDB();
		return newlist;
	}
	
	
	/**
	 * Delete all data in the database
	 */
	public void deleteAllData(){
		openDB();
		// This call leaves the connection open.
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
