/*
 * Reads and writes track rows in the table built by DB, converting between Track objects and rows.
 * A caller builds it with a Context, calls getConnect to open a writable handle, uses the insert,
 * update, query and existence methods, and finally calls close. Every data method uses the handle
 * set by getConnect, so it must be called first. Rows are addressed either by numeric id or by
 * download path. Each list query returns rows newest id first, through one shared cursor-to-Track
 * converter that closes its cursor.
 */
package com.bk.lrandom.multilpodcastplayer.dals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bk.lrandom.multilpodcastplayer.models.Track;

import java.util.ArrayList;

public class TrackDal {
    //Download flag
    public static final int FLAG_DOWNLOADED =1;
    public static final int FLAG_DOWNLOAD_CANCEL =0;

    //Bookmark flag
    public static final int FLAG_BOOKMARK =1;
    public static final int FLAG_UNBOOKMARK =0;

    Context context;
    DB dbOpen;
    /**
     * Writable handle opened by getConnect and shared by every query; it is null until then.
     */
    SQLiteDatabase dbHandler;
    public static String TBL_TRACKS="_track";
    public static String COL_ID="_id";
    public static String COL_AUTHOR="_author";
    public static String COL_TITLE="_title";
    public static String COL_PATH="_path";
    public static String COL_BOOKMARK="_bookmark";
    public static String COL_DURATION="_duration";
    public static String COL_SIZE="_size";
    public static String COL_CONTENT="_content";
    public static String COL_DOWNLOAD_PATH="_download_path";
    public static String COL_DOWNLOADED="_downloaded";

    ContentResolver contentResolver;

    /**
     * Leaves context unset, so database access needs the Context constructor.
     */
    public TrackDal(){

    }

    public TrackDal(Context context){
        this.context=context;
        contentResolver=context.getContentResolver();
    }

    /**
     * Each call builds a new DB helper and handle; pair it with close so the handle is released.
     */
    public void getConnect(){
        dbOpen=new DB(context);
        dbHandler=dbOpen.getWritableDatabase();
    }

    /**
     * Writes every column except id, which SQLite assigns. Returns the new row id, or -1 if the
     * insert fails, for example when another row already has the same path.
     */
    public Long insertTrack(Track track){
        ContentValues values=new ContentValues();
        values.put(COL_TITLE,track.getTitle());
        values.put(COL_CONTENT,track.getDescription());
        values.put(COL_AUTHOR,track.getAuthor());
        values.put(COL_BOOKMARK,track.getBookmark());
        values.put(COL_DURATION,track.getDuration());
        values.put(COL_SIZE,track.getSize());
        values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
        values.put(COL_PATH, track.getPath());
        values.put(COL_DOWNLOADED,track.getDownloaded());
        return dbHandler.insert(TBL_TRACKS,null,values);
    }

    /**
     * Overwrites the descriptive columns of the row with this id but leaves the downloaded flag
     * untouched. An id of 0 is treated as no row and does nothing.
     */
    public void updateTrack(Track track,int id){
        if(id!=0){
            ContentValues values=new ContentValues();
            values.put(COL_AUTHOR,track.getAuthor());
            values.put(COL_BOOKMARK, track.getBookmark());
            values.put(COL_CONTENT,track.getDescription());
            values.put(COL_DURATION,track.getDuration());
            values.put(COL_DOWNLOAD_PATH,track.getDownloadPath());
            values.put(COL_PATH,track.getPath());
            values.put(COL_SIZE,track.getSize());
            values.put(COL_TITLE,track.getTitle());

            dbHandler.update(TBL_TRACKS,values,COL_ID+"="+id,null);
        }
    }

    /**
     * Sets only the downloaded flag, FLAG_DOWNLOADED or FLAG_DOWNLOAD_CANCEL, on the row with this
     * id; id 0 is skipped.
     */
    public void updateDownloaded(int downloaded,int id){
        if(id!=0){
            ContentValues values=new ContentValues();
            values.put(COL_DOWNLOADED,downloaded);
            dbHandler.update(TBL_TRACKS,values,COL_ID+"="+id,null);
            Log.i("Update", "update downloaded");
        }
    }

    /**
     * Matches rows by download path rather than id and writes both the downloaded flag and the
     * path from the track. A null download path does nothing.
     */
    public void updateDownloadedByDownloadPath(Track track){
        if(track.getDownloadPath()!=null){
            ContentValues values=new ContentValues();
            values.put(COL_DOWNLOADED,track.getDownloaded());
            values.put(COL_PATH,track.getPath());
            dbHandler.update(TBL_TRACKS,values,COL_DOWNLOAD_PATH+"=?",new String[]{track.getDownloadPath()});
        }
    }

    /**
     * Sets the bookmark flag, FLAG_BOOKMARK or FLAG_UNBOOKMARK, on the row with this id; id 0 is
     * skipped.
     */
    public void updateBookmarked(int bookmarked,int id){
        if(id!=0){
            ContentValues values=new ContentValues();
            values.put(COL_BOOKMARK,bookmarked);
            dbHandler.update(TBL_TRACKS,values,COL_ID+"="+id,null);
        }
    }

    /**
     * Like updateBookmarked, but changes every row whose download path equals the argument; null
     * does nothing.
     */
    public void updateBookmarkedByDownloadPath(int bookmarked,String downloadPath){
        if(downloadPath!=null){
            ContentValues values=new ContentValues();
            values.put(COL_BOOKMARK,bookmarked);
            dbHandler.update(TBL_TRACKS,values,COL_DOWNLOAD_PATH+"=?",new String[]{downloadPath});
        }
    }

    /**
     * Rewrites all columns, including the downloaded flag, of rows whose stored download path
     * equals downloadedPath. The track's own download path is written too, so it can give the row
     * a new key. A null or empty downloadedPath does nothing.
     */
    public void updateTrackByPath(Track track,String downloadedPath){
        if(downloadedPath!=null && !downloadedPath.equals("")){
            ContentValues values=new ContentValues();
            values.put(COL_AUTHOR,track.getAuthor());
            values.put(COL_BOOKMARK, track.getBookmark());
            values.put(COL_CONTENT,track.getDescription());
            values.put(COL_DURATION,track.getDuration());
            values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
            values.put(COL_PATH,track.getPath());
            values.put(COL_SIZE,track.getSize());
            values.put(COL_TITLE,track.getTitle());
            values.put(COL_DOWNLOADED,track.getDownloaded());

            dbHandler.update(TBL_TRACKS,values,COL_DOWNLOAD_PATH+"=?",new String[]{downloadedPath});
        }
    }

    /**
     * All rows, highest id first, so the most recently inserted track leads.
     */
    public ArrayList<Track> getTracks(){
        String query="SELECT * FROM "+TBL_TRACKS + " ORDER BY " + COL_ID + " DESC" ;
        Cursor cursor=dbHandler.rawQuery(query,null);
        return convertOwnDBCursorToArrayList(cursor);
    }

    public Track getTracksByID(int id){
        String query="SELECT * FROM "+TBL_TRACKS + " WHERE " + COL_ID
                + "=" + id + " ORDER BY " + COL_ID + " DESC";
        Cursor cursor=dbHandler.rawQuery(query,null);
        // When a row exists, the converter closes the cursor; otherwise the cursor is closed below
        // before returning null.
        if(cursor.moveToFirst() && cursor!=null){
            return convertOwnDBCursorToArrayList(cursor).get(0);
        }
        cursor.close();
        return null;
    }

    /**
     * True only if at least one row was deleted.
     */
    public boolean removeTracksByID(int id){
        return dbHandler.delete(TBL_TRACKS,COL_ID+"="+id, null)>0;
    }

    public ArrayList<Track> getTracksByBookmarked(){
        String query="SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_BOOKMARK+"="+FLAG_BOOKMARK + " ORDER BY " + COL_ID + " DESC" ;
        Cursor cursor=dbHandler.rawQuery(query,null);
        return convertOwnDBCursorToArrayList(cursor);
    }

    public ArrayList<Track> getTracksByDownloaded(){
        String query="SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_DOWNLOADED+"="+FLAG_DOWNLOADED + " ORDER BY " + COL_ID + " DESC";
        Cursor cursor=dbHandler.rawQuery(query,null);
        return convertOwnDBCursorToArrayList(cursor);
    }

    /**
     * String.valueOf turns a null path into the text "null", so the bind argument is never null
     * and a null path matches only a row storing that text.
     */
    public boolean checkExistTrackByDownloadPath(String downloadPath){
        String query="SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_DOWNLOAD_PATH+"=?";
        Cursor cursor=dbHandler.rawQuery(query,new String[]{String.valueOf(downloadPath)});
        // moveToFirst is true exactly when at least one row matched; the cursor is closed before
        // returning.
        boolean exist=cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    /**
     * True only when a row has both this downloaded flag and this download path.
     */
    public boolean checkExistTrackByDownloadPathAndDownloadFlag(String downloadPath,int flag){
        String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_DOWNLOADED +"=" + flag + " AND " + COL_DOWNLOAD_PATH + "=?";
        Cursor cursor=dbHandler.rawQuery(query,new String[]{String.valueOf(downloadPath)});

        boolean exist=cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    /**
     * Same pattern as above, checking the bookmark column instead of the downloaded column.
     */
    public boolean checkExistTrackByDownloadPathAndBookmarkFlag(String downloadPath,int flag){
        String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_BOOKMARK +"=" + flag + " AND " + COL_DOWNLOAD_PATH + "=?";
        Cursor cursor=dbHandler.rawQuery(query,new String[]{String.valueOf(downloadPath)});
        boolean exist=cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    /**
     * Looks up by id rather than path; true if that row's downloaded column equals downloadFlag.
     */
    public boolean checkExistTrackByDownloadFlag(int id,int downloadFlag){
        String query="SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_DOWNLOADED+"="+downloadFlag+" AND "+COL_ID+"="+id;
        Cursor cursor=dbHandler.rawQuery(query,null);
        boolean exist=cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    /**
     * Needs a matching row: with none, the converter returns an empty list and get(0) throws
     * IndexOutOfBoundsException, so check existence first.
     */
    public Track getTrackByDownloadPath(String downloadPath){
        String query="SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_DOWNLOAD_PATH+"=?";
        Cursor cursor=dbHandler.rawQuery(query,new String[]{String.valueOf(downloadPath)});
        return convertOwnDBCursorToArrayList(cursor).get(0);
    }

    /**
     * The id is written as a quoted literal; the INTEGER affinity of the id column still makes
     * SQLite compare it as a number.
     */
    public boolean checkExistTrackById(int id){
        String query="SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_ID+"='"+id+"'";
        Cursor cursor=dbHandler.rawQuery(query,null);
        boolean exist=cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    /**
     * Returns an empty list for an empty cursor; the cursor is closed either way.
     */
    private ArrayList<Track> convertOwnDBCursorToArrayList(Cursor cursor){
        ArrayList<Track> tracks=new ArrayList<>();
        if(cursor.moveToFirst() && cursor!=null){
            do{
                Track track=new Track();
                // Columns are looked up by name, so the column order of SELECT * does not matter.
                // Each row becomes a new Track in cursor order.
                track.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
                track.setAuthor(cursor.getString(cursor.getColumnIndex(COL_AUTHOR)));
                track.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
                track.setPath(cursor.getString(cursor.getColumnIndex(COL_PATH)));
                track.setDescription(cursor.getString(cursor.getColumnIndex(COL_CONTENT)));
                track.setDuration(cursor.getString(cursor.getColumnIndex(COL_DURATION)));
                track.setSize(cursor.getString(cursor.getColumnIndex(COL_SIZE)));
                track.setDownloadPath(cursor.getString(cursor.getColumnIndex(COL_DOWNLOAD_PATH)));
                track.setDownloaded(cursor.getInt(cursor.getColumnIndex(COL_DOWNLOADED)));
                track.setBookmark(cursor.getInt(cursor.getColumnIndex(COL_BOOKMARK)));

                tracks.add(track);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return tracks;
    }

    /**
     * Releases the handle if getConnect ran; getConnect must be called again before further use.
     */
    public void close(){
        if(dbHandler!=null) dbHandler.close();
    }
}
