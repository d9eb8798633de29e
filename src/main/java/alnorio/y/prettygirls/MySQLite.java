/*
 * Wraps the app's "setting.db" database with helpers that build equality WHERE clauses from
 * parallel arrays of column names and values. The constructor opens a writable database through
 * the helper, which creates both tables on first use and drops and recreates them when the version
 * changes. writeDB updates the rows that match all key columns or inserts a row when none match;
 * readDB returns one column of the first match; and deleteDB removes matches.
 */
package alnorio.y.prettygirls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLite {
    private static class DBHelper extends SQLiteOpenHelper{
        private static final String DB_NAME = "setting.db";
        /**
         * Raising this makes onUpgrade drop and recreate both tables, which discards their rows.
         */
        private static final int DB_VERSION = 2;

        public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            log("DB_onCreate");
            db.execSQL("create table if not exists " + Global.chara_table + Global.sql_chara_display);
            db.execSQL("create table if not exists " + Global.chara_widget_table + Global.sql_chara_widget_display);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            log("DB_onUpgrade");
            // Because onCreate uses "if not exists", the first call recreates only chara_table.
            // The second call, after the second drop, recreates chara_widget_table.
            db.execSQL("drop table if exists " + Global.chara_table);
            onCreate(db);
            db.execSQL("drop table if exists " + Global.chara_widget_table);
            onCreate(db);
        }
    }

    public static void log(String s) {
    }
    private static final String TAG_WRITE = "write";
    private static final String TAG_READ = "read";
    private SQLiteDatabase db;
    public MySQLite(Context context) {
        DBHelper helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }
    // key_values2の値をkey_nameのkeyに持つkey_values1の値を入れる
    public void writeDB(String mTableName,String key_name[],String key_values1[],String key_name2,String key_values2) throws Exception{
        // key_name and key_values1 must have equal lengths, since each index pairs a column with
        // its value.
        for(int i=0;i<key_values1.length;i++){
            log("key_name = "+key_name[i]+" key_values = "+key_values1[i]);
        }
        ContentValues values = new ContentValues();
        int i,colNum=0;
        String query = "";
        // 書き込み
        for(i=0;i<key_name.length;i++){
            values.put(key_name[i], key_values1[i]);
        }
        values.put(key_name2, key_values2);
        log("column = " + key_name2);
        // UPDATE - WHEREを記述（アップデートの対象を特定）
        for (i = 0; i < key_name.length; i++) {
            if(i == 0){
                query = key_name[i] + " = ?";
            }else {
                query = query + " and " +key_name[i] + " = ?";
            }
        }
        log("query = "+query);
        colNum = db.update(mTableName, values, query, key_values1);
        log("colNum = " + colNum);
        // 上書き対象が無ければ新規に行を作成
        if(colNum == 0 ){
            db.insert(mTableName, "", values);
        }
    }

    //idを引数として、それに対応する要素を返す
    public String readDB(String mTableName,String record_colum[],String record_id[],String key_name) throws Exception{
        String select;
        for(int i=0;i<record_id.length;i++){
            log("record_id = "+record_id[i]);
        }
        String query="";
        // Builds the same AND-joined WHERE as writeDB. The cursor returns only the key_name
        // column, and an empty result throws.
        for(int i = 0;i < record_colum.length;i++){
            if(i == 0){
                query = record_colum[i] + " = ?";
            }else{
                query = query + " and " + record_colum[i] + " = ?";
            }
        }
        log(query);
        Cursor cs =db.query(mTableName,new String[]{key_name},query,record_id,null,null,null
        );

        if(cs.getCount() != 0) {
            cs.moveToFirst();
        }
        else{
            cs.close();
            throw new Exception();
        }
        select = cs.getString(0);
        cs.close();
        log("key_values = "+record_id[0]+"  content = " + select);
        return select;
    }

    public void deleteDB(String mTableName,String delete_id_name[],String delete_id_number[]) throws Exception{
        String query = "";
        // Builds "a=? and b=?" from the names; delete_id_number binds in the same order, and the
        // returned row count is only logged.
        for(int i = 0;i < delete_id_name.length;i++){
            if(i == 0){
                query += delete_id_name[i] + "=?";
            }
            else{
                query += " and " + delete_id_name[i] + "=?";
            }
        }
        int i = db.delete(mTableName,query,delete_id_number);
        log("delete_id = "+ delete_id_name[0] + "  deleteNo = "+i);
    }
}
