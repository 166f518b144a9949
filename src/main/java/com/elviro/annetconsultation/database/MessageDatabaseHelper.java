/*
 * Creates and migrates the per-user message database, named from SessionCache.getUserId() plus
 * "_Msg.db", at schema version 14. onCreate builds each table in an early layout and then replays
 * onUpgrade from version 1, so fresh and upgraded installs go through the same migration steps and
 * end with the same schema. onUpgrade is a switch without breaks: the case for the stored version
 * runs, then every later case in order, each adding columns or recreating or dropping tables. A
 * new schema change belongs in a new final case, together with a higher version number in the
 * constructor.
 */
package com.elviro.annetconsultation.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elviro.annetconsultation.session.SessionCache;

public class MessageDatabaseHelper extends SQLiteOpenHelper {

    public MessageDatabaseHelper(Context context) {
        // The user id read at construction time picks the database file, so each user id gets its
        // own file. The version 14 must match both the last case in onUpgrade and the target that
        // onCreate passes.
        super(context, SessionCache.getUserId() + "_Msg.db", null, 14);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Also created in case 9 with IF NOT EXISTS, so the replay from onCreate leaves it alone;
        // case 10 adds EffectiveDays.
        sqLiteDatabase.execSQL("CREATE table IF NOT EXISTS annet_pc_authorize_msg " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type TEXT," +
                "requestId TEXT," +
                "respondId TEXT," +
                "pushGuid TEXT," +
                "annetKey TEXT," +
                "name TEXT," +
                "telNo TEXT," +
                "reason TEXT," +
                "hospital TEXT," +
                "salesmanName TEXT," +
                "salesmanTelNo TEXT," +
                "pushMsgTime TEXT," +
                "isSelf TEXT," +
                "isRead TEXT," +
                "isAuthorize TEXT)");
        // Same layout as case 6, whose IF NOT EXISTS makes that case do nothing on fresh installs.
        sqLiteDatabase.execSQL("CREATE table IF NOT EXISTS annet_push_msg " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type TEXT," +
                "count TEXT," +
                "indexing TEXT," +
                "hospitalCode TEXT," +
                "patientSno TEXT," +
                "name TEXT," +
                "bedNum TEXT," +
                "pushType TEXT," +
                "title TEXT," +
                "examineTime TEXT," +
                "pushMsgTime TEXT," +
                "descJson TEXT," +
                "isRead TEXT)");
        // This early layout with msgCount is dropped and rebuilt by case 2, so every database
        // passing through case 2 ends with the msgSession/requestTime layout instead.
        sqLiteDatabase.execSQL("CREATE table IF NOT EXISTS system_msg "+
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "msgType TEXT," +
                "msgCount TEXT," +
                "isRead TEXT" +
                " )");
        // Cases 3, 4, 7, 8 and 13 add columns to this table, so its final layout is wider than
        // shown here.
        sqLiteDatabase.execSQL("CREATE table IF NOT EXISTS message "+
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "messageId TEXT," +
                "messageType TEXT," +
                "headIconUrl TEXT," +
                "date TEXT," +
                "isCome TEXT," +
                "message TEXT," +
                "isNew TEXT," +
                "messageSrc TEXT," +
                "messageLocal TEXT," +
                "voiceTime TEXT," +
                "isVread TEXT," +
                "sessionId TEXT," +
                "identify TEXT, " +
                "isSuccessSend TEXT "
                +
                ")");
        sqLiteDatabase.execSQL("CREATE table IF NOT EXISTS recent " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sessionId TEXT, " +
                "name TEXT, " +
                "headIconUrl TEXT," +
                "time TEXT," +
                "message TEXT," +
                "messageType TEXT, " +
                "sessionType TEXT "
                +
                ")");
        sqLiteDatabase.execSQL("CREATE table IF NOT EXISTS group_member " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sessionId TEXT, " +
                "dispalyname TEXT, "+
                "remark TEXT, " +
                "voip_id TEXT, " +
                "isban TEXT, " +
                "telephone TEXT, " +
                "email TEXT, " +
                "userName TEXT, " +
                "headIcon TEXT, " +
                "age TEXT, " +
                "gender TEXT, " +
                "orgName TEXT, "+
                "department TEXT, "+
                "orgId TEXT, " +
                "birthday TEXT, " +
                "identify TEXT "
                +
                ")");
        sqLiteDatabase.execSQL("CREATE table IF NOT EXISTS group_info " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "group_id TEXT, " +
                " creatDate TEXT, "+
                "declare TEXT, " +
                "type TEXT, " +
                "group_name TEXT, " +
                "owner TEXT, " +
                "permission TEXT, " +
                "count TEXT, " +
                "belong TEXT, " +
                "group_grade TEXT, " +
                "hospital TEXT, " +
                "department TEXT, " +
                "isConsultation TEXT "
                +
                ")");

        // case 12 drops this table and the two consultation tables below, so none of the three
        // exists once onCreate returns. Its DROP TABLE has no IF EXISTS and would throw if they
        // were absent, so removing these CREATE statements would break the replay.
        sqLiteDatabase.execSQL("CREATE table IF NOT EXISTS consultation_appliation " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "consultationId TEXT, " +
                "applicant TEXT, " +
                "title TEXT, "+
                "orgCode TEXT, "+
                "type TEXT, "+
                "group_name TEXT, "+
                "orgName TEXT , "+
                "departmentNo TEXT ,"+
                "departmentName TEXT, "+
                "applyTime TEXT, "+
                "patientHospital TEXT, "+
                "patientDepartment TEXT, "+
                "patientName TEXT, "+
                "patientGender TEXT, "+
                "patientAge TEXT,"+
                "patientBedno TEXT, "+
                "patientSno TEXT, "+
                "patientSnoType TEXT,"+
                "consultationType TEXT, "+
                "appointmentTime TEXT, "+
                "diagnosis TEXT, "+
                "purpose TEXT,"+
                "state TEXT, "+
                "remark TEXT, "+
                "endTime TEXT,"+
                "memberCount TEXT, "+
                "sessionId TEXT ,"+
                "isSelfCreate TEXT,"+
                "memberInfo TEXT,"+
                "attachmentInfo TEXT,"+
                "orgIP TEXT,"+
                "orgPort TEXT,"+
                "orgToken TEXT"
                +
                ")");

        sqLiteDatabase.execSQL("CREATE table IF NOT EXISTS consultation_member " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "consultationMemberId TEXT, " +
                " consultationId TEXT, "+
                "username TEXT, " +
                "orgName TEXT, " +
                "orgCode TEXT, " +
                "consultationOpinion TEXT, " +
                "opinionTime TEXT"
                +
                ")");

        sqLiteDatabase.execSQL("CREATE table IF NOT EXISTS consultation_attachment "+
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "consultationAttachmentId TEXT, " +
                "consultationId TEXT," +
                "attachmentType TEXT, "+
                "attachmentURL TEXT, "+
                "attachmentLocal TEXT, "+
                "voiceTime TEXT,"+
                "isMyVoice TEXT "
                +
                ")");

        // Cases 1, 5 and 11 add the VPN, accountDataTimeout, disableDataAccountPermissions and
        // cdsVersion columns to this table.
        sqLiteDatabase.execSQL("CREATE table IF NOT EXISTS selected_hospital "+
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "patientSno TEXT, " +
                "departmentName TEXT, "+
                "departmmentCode TEXT, "+
                "dataAccount TEXT, "+
                "dataToken TEXT, "+
                "orgCode TEXT, "+
                "orgName TEXT,"+
                "province TEXT, "+
                "city TEXT, "+
                "county TEXT , "+
                "webServiceAddress TEXT , "+
                "cdrAddress TEXT , "+
                "level TEXT , "+
                "departPatientCount TEXT"
                +
                ")");

        // Runs every migration from version 1 to reach 14. SQLiteOpenHelper runs onCreate inside a
        // transaction, so a failing statement leaves no half-built schema.
        onUpgrade(sqLiteDatabase, 1, 14);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // oldVersion picks the entry point and execution falls through to the end. For example,
        // oldVersion 11 runs cases 11, 12 and 13: two selected_hospital columns, three table drops
        // and six message columns.
        switch (oldVersion) {
            case 1:
                // ADD COLUMN fails if the column already exists, so each case must run at most
                // once per database, which the stored version ensures.
                db.execSQL("ALTER TABLE selected_hospital ADD COLUMN 'isVpn' TEXT");
                db.execSQL("ALTER TABLE selected_hospital ADD COLUMN 'vpnIp' TEXT");
                db.execSQL("ALTER TABLE selected_hospital ADD COLUMN 'vpnPort' TEXT");
                db.execSQL("ALTER TABLE selected_hospital ADD COLUMN 'vpnUser' TEXT");
                db.execSQL("ALTER TABLE selected_hospital ADD COLUMN 'vpnPassword' TEXT");
            case 2://修改系统消息数据库表
                // The drop discards stored system messages; the new layout replaces msgCount with
                // msgSession and requestTime.
                db.execSQL("DROP TABLE system_msg");
                db.execSQL("CREATE table IF NOT EXISTS system_msg "+
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "msgType TEXT," +
                        "msgSession TEXT," +
                        "isRead TEXT," +
                        "requestTime TEXT" +
                        ")");
            case 3:
                db.execSQL("ALTER TABLE message ADD COLUMN 'msgName' TEXT");
            case 4:
                db.execSQL("ALTER TABLE message ADD COLUMN 'orgName' TEXT");
                db.execSQL("ALTER TABLE message ADD COLUMN 'departmentName' TEXT");
            case 5:
                db.execSQL("ALTER TABLE selected_hospital ADD COLUMN 'accountDataTimeout' TEXT");
            case 6://推送消息
                // Databases that reach this case without the table get it here; on those that
                // already have it, IF NOT EXISTS skips the statement.
                db.execSQL("CREATE table IF NOT EXISTS annet_push_msg "+
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "type TEXT," +
                        "count TEXT," +
                        "indexing TEXT," +
                        "hospitalCode TEXT," +
                        "patientSno TEXT," +
                        "name TEXT,"+
                        "bedNum TEXT,"+
                        "pushType TEXT," +
                        "title TEXT," +
                        "examineTime TEXT," +
                        "pushMsgTime TEXT," +
                        "descJson TEXT," +
                        "isRead TEXT" +
                        ")");
            case 7:
                db.execSQL("ALTER TABLE message ADD COLUMN 'recordId' TEXT");
                db.execSQL("ALTER TABLE message ADD COLUMN 'recordTitle' TEXT");
                db.execSQL("ALTER TABLE message ADD COLUMN 'recordMessage' TEXT");
                db.execSQL("ALTER TABLE message ADD COLUMN 'recordFee' TEXT");
            case 8:
                db.execSQL("ALTER TABLE message ADD COLUMN 'recordRedirectId' TEXT");
            case 9://授权请求
                // Same pattern as case 6: creates the table only where it does not exist yet.
                db.execSQL("CREATE table IF NOT EXISTS annet_pc_authorize_msg " +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "type TEXT," +
                        "requestId TEXT," +
                        "respondId TEXT," +
                        "pushGuid TEXT," +
                        "annetKey TEXT," +
                        "name TEXT," +
                        "telNo TEXT," +
                        "reason TEXT," +
                        "hospital TEXT," +
                        "salesmanName TEXT," +
                        "salesmanTelNo TEXT," +
                        "pushMsgTime TEXT," +
                        "isSelf TEXT," +
                        "isRead TEXT," +
                        "isAuthorize TEXT)");
            case 10:
                db.execSQL("ALTER TABLE annet_pc_authorize_msg ADD COLUMN 'EffectiveDays' TEXT");
            case 11:
                db.execSQL("ALTER TABLE selected_hospital ADD COLUMN 'disableDataAccountPermissions' TEXT");
                db.execSQL("ALTER TABLE selected_hospital ADD COLUMN 'cdsVersion' TEXT");
            case 12:
                // Drops the three consultation tables with their data; no later case recreates
                // them.
                db.execSQL("DROP TABLE consultation_appliation");
                db.execSQL("DROP TABLE consultation_attachment");
                db.execSQL("DROP TABLE consultation_member");
            case 13:
                // Final step to version 14: call and consultation fields added to each message
                // row.
                db.execSQL("ALTER TABLE message ADD COLUMN 'avCreateTime' TEXT");
                db.execSQL("ALTER TABLE message ADD COLUMN 'avRoomId' TEXT");
                db.execSQL("ALTER TABLE message ADD COLUMN 'avMsgIsValid' TEXT");
                db.execSQL("ALTER TABLE message ADD COLUMN 'consultationId' TEXT");
                db.execSQL("ALTER TABLE message ADD COLUMN 'sameScreenRoomNo' TEXT");//同屏会诊房间号
                db.execSQL("ALTER TABLE message ADD COLUMN 'sameScreenRoomPassWord' TEXT");//同屏会诊房间密码
        }

    }

}
