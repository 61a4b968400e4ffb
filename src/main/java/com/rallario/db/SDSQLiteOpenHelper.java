/*
 * Makes subclasses open their database at a full path inside the app's rallario folder on external
 * storage, not in the default database directory.
 */
package com.rallario.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallario.helper.GetPicFromURL;

import java.io.File;

/**
 * An open helper whose database file lives on the SD card, in the app's rallario folder.
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		// getAppDir creates the folder when it is missing, so the path already has its parent
		// directory.
		super(context, new File(GetPicFromURL.getAppDir(), name).getPath(), factory, version);
	}
}
