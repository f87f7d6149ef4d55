/*
 * Creates and versions the SQLite database that holds a single track table, whose column names
 * come from TrackDal. An upgrade discards the table and rebuilds it, and dropDatabase deletes the
 * whole database file through the stored Context.
 */
package com.bk.lrandom.multilpodcastplayer.dals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB extends SQLiteOpenHelper {
    public static final String DB_NAME="multilpodcast_player";
    public static final int DB_VERSION=1;
    Context context;
    public DB(Context context){
        super(context,DB_NAME,null,DB_VERSION);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The path column is UNIQUE, so a second row with the same path is rejected. Bookmark and
        // downloaded are integer flags that match TrackDal's constants.
        String sql = "CREATE  TABLE " + TrackDal.TBL_TRACKS + "(" + TrackDal.COL_ID + " INTEGER PRIMARY KEY,"
                + TrackDal.COL_AUTHOR + " TEXT,"
                + TrackDal.COL_TITLE + " TEXT, "
                + TrackDal.COL_PATH + " TEXT UNIQUE, "
                + TrackDal.COL_BOOKMARK + " INTEGER, "
                +TrackDal.COL_DURATION+" TEXT, "
                +TrackDal.COL_SIZE+" TEXT,"
                +TrackDal.COL_CONTENT+" TEXT, "
                +TrackDal.COL_DOWNLOAD_PATH+" TEXT, "
                +TrackDal.COL_DOWNLOADED+" INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored track before the empty table is recreated.
        db.execSQL("DROP TABLE IF EXISTS "+TrackDal.TBL_TRACKS);
        onCreate(db);
    }
    public void dropDatabase(){
        context.deleteDatabase(DB_NAME);
    }
}
