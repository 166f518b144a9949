/*
 * Creates and migrates the shared user.db file at schema version 3. onCreate builds six tables and
 * then replays onUpgrade from version 1. onUpgrade is a switch without breaks, so each case from
 * the stored version onward runs in order. The friends table built here is the one
 * FriendsBaseInfoDao reads and writes, including its friendType column.
 */
package com.elviro.annetconsultation.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseHelper extends SQLiteOpenHelper{

    public UserDatabaseHelper(Context context) {
        // The file name is fixed, unlike the per-user message database, so one file serves every
        // account, and each table keeps a userId column to tell rows apart.
        super(context, "user.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS usercertification_table ( "
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "userId TEXT, "
                        + "idCardNo TEXT, "
                        + "idCardUrl TEXT, "
                        + "licenseUrl TEXT, "
                        + "uploadTime TEXT, "
                        + "state TEXT, "
                        + "remark TEXT, "
                        + "result TEXT, "
                        + "approvalTime TEXT "
                        +")");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS userbalance_table ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId TEXT, "
                + "effectiveBalance TEXT, "
                + "totalBalance TEXT "
                +")");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS userbaseinfo_table ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId TEXT, "
                + "birthday TEXT, "
                + "gender TEXT, "
                + "nickName TEXT, "
                + "headIconUrl TEXT, "
                + "signature TEXT, "
                + "goodAt TEXT,"
                + "orgCode TEXT,"
                + "orgName TEXT,"
                + "departmentName TEXT,"
                + "phone TEXT,"
                + "email TEXT,"
                + "openId TEXT,"
                + "name TEXT,"
                + "city TEXT,"
                + "role TEXT,"
                + "expert TEXT "
                +")");

        // Same columns as userbaseinfo_table plus friendType, which FriendsBaseInfoDao compares
        // with 0 when deleting non-friend rows.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS firends_baseinfo_table ( "
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "userId TEXT, "
                        + "birthday TEXT, "
                        + "gender TEXT, "
                        + "nickName TEXT, "
                        + "headIconUrl TEXT, "
                        + "signature TEXT, "
                        + "goodAt TEXT,"
                        + "orgCode TEXT,"
                        + "orgName TEXT,"
                        + "departmentName TEXT,"
                        + "phone TEXT,"
                        + "email TEXT,"
                        + "openId TEXT,"
                        + "name TEXT,"
                        + "city TEXT,"
                        + "role TEXT,"
                        + "expert TEXT ,"
                        + "friendType TEXT"
                        +")");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS userWithdraw_table( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userWithdrawId TEXT, " +
                "userId TEXT, " +
                "withdrawalAmount TEXT, " +
                "bankCardNumber TEXT, " +
                "applyTime TEXT, " +
                "dealState TEXT, " +
                "dealTime TEXT " +")");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS userSuggestion_table( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userSuggestionId TEXT, " +
                "userId TEXT, " +
                "feedback TEXT, " +
                "phone TEXT, " +
                "timeStamp TEXT " +")");

        // The replay from 1 runs case 1 and then case 2, so a fresh database creates
        // org_friends_table and drops it straight away, ending without it.
        onUpgrade(sqLiteDatabase, 1, 3);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // With no breaks, a version 1 database creates and then drops org_friends_table, and a
        // version 2 database only drops it. Adding a case for version 3 also means raising the
        // constructor's version and the target passed from onCreate.
        switch (oldVersion){
            case 1:
                db.execSQL("CREATE table IF NOT EXISTS org_friends_table "+
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "userId TEXT," +
                        "name TEXT," +
                        "gender TEXT," +
                        "headIconUrl TEXT," +
                        "orgCode TEXT," +
                        "orgName TEXT,"+
                        "deptCode TEXT,"+
                        "deptName TEXT," +
                        "office TEXT," +
                        "goodAt TEXT," +
                        "idNumber TEXT," +
                        "licenceNo TEXT" +
                        ")");
            case 2:
                db.execSQL("DROP TABLE org_friends_table");

        }
    }
}
