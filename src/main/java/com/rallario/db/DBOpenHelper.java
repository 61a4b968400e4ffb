/*
 * Defines the schema of the SQLite file mydb.db and hands out cached handles. onCreate runs seven
 * DAO CREATE TABLE statements plus one inline Shangqing table, and onUpgrade drops those eight
 * tables and calls onCreate, so an upgrade discards every stored row. dbW and dbR each open a
 * handle once and reuse it until close clears both. The DAOs shown build their own helper and open
 * handles directly instead.
 */
package com.rallario.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rallario.db.dao.ADDAO;
import com.rallario.db.dao.ArrangeDAO;
import com.rallario.db.dao.GrayClothDAO;
import com.rallario.db.dao.HouZhengLiDAO;
import com.rallario.db.dao.MarketDAO;
import com.rallario.db.dao.PeibuDAO;
import com.rallario.db.dao.ProductsDAO;
import com.rallario.db.dao.ShangqingDAO;

public class DBOpenHelper extends SDSQLiteOpenHelper {

	private static final int VERSION = 2;
	private static final String DATA = "mydb.db";

	public DBOpenHelper(Context context) {
		super(context, DATA, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(GrayClothDAO.CREATE_TABLE);
		db.execSQL(ArrangeDAO.CREATE_TABLE);
		db.execSQL(MarketDAO.CREATE_TABLE);
		db.execSQL(ADDAO.CREATE_TABLE);
		db.execSQL(PeibuDAO.CREATE_TABLE);
		// The upgrade drops this table by ShangqingDAO.TABLE, so that constant has to name it for
		// onCreate to run again without a clash.
		db.execSQL("CREATE TABLE Shangqing (Product_Name vachar(20),Publish_Date vachar(20),Publisher vachar(20),Description vachar(20),DeadLine vachar(20),Tel_Phone vachar(20) )");
		db.execSQL(HouZhengLiDAO.CREATE_TABLE);
		db.execSQL(ProductsDAO.CREATE_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 try {
	            db.execSQL("DROP TABLE if exists " + GrayClothDAO.TABLE);
	            db.execSQL("DROP TABLE if exists " + ArrangeDAO.TABLE);
	            db.execSQL("DROP TABLE if exists " + MarketDAO.TABLE);
	            db.execSQL("DROP TABLE if exists " + PeibuDAO.TABLE);
	            db.execSQL("DROP TABLE if exists " + ADDAO.TABLE);
	            db.execSQL("DROP TABLE if exists " + ShangqingDAO.TABLE);
	            db.execSQL("DROP TABLE if exists " + HouZhengLiDAO.TABLE);
	            db.execSQL("DROP TABLE if exists " + ProductsDAO.TABLE);
	            onCreate(db);
	        } catch (Exception e) {
	            Log.d("DB", e.getMessage());
	        }
	}

	@Override
	public synchronized void close() {
		// Closes the cached handles after the superclass and nulls them, so the next dbW or dbR
		// call opens fresh ones.
		super.close();
		if (_dbW != null) {
			_dbW.close();
		}
		if (_dbR != null) {
			_dbR.close();
		}
		_dbR = null;
		_dbW = null;
	}

	private SQLiteDatabase _dbW = null;private SQLiteDatabase _dbR = null;
	/**
	 * If opening throws, the message is logged and null is returned; dbR lets the exception
	 * propagate instead.
	 */
	public SQLiteDatabase dbW() {
		if(_dbW == null){
			try{
				_dbW = getWritableDatabase();
			}catch(Exception e){
				Log.d("DB",e.getMessage());
			}
		}
		return _dbW;
	}
	public SQLiteDatabase dbR() {
		if(_dbR == null){
			_dbR = getReadableDatabase();
		}
		return _dbR;
	}
}
