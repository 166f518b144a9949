/*
 * Stores one certification row per user in usercertification_table and maps it to and from
 * UserCertificationBean by column name. saveUserCertification upserts by userId, asking
 * hasUserCertification whether a row exists before it chooses update or insert. All methods share
 * the writable database opened in the constructor.
 */
package com.elviro.annetconsultation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.UserCertificationBean;

/*** 用户认证 */
public class UserCertificationDao {

    private UserDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public UserCertificationDao(Context context) {
        dbHelper = new UserDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * 查询用户认证信息
     *
     * @param userId
     * @return
     */
    public UserCertificationBean queryUserCertification(String userId) {
        String selectSql = "select * from usercertification_table where userId = ? ";

        Cursor cursor = database.rawQuery(selectSql, new String[]{userId});
        UserCertificationBean info = new UserCertificationBean();
        // Only the first matching row is read; with no match the returned bean is new and empty,
        // never null.
        if (cursor.moveToFirst()) {
            info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            info.setIdCardNo(cursor.getString(cursor.getColumnIndex("idCardNo")));
            info.setIdCardUrl(cursor.getString(cursor.getColumnIndex("idCardUrl")));
            info.setLicenseUrl(cursor.getString(cursor.getColumnIndex("licenseUrl")));
            info.setUploadTime(cursor.getString(cursor.getColumnIndex("uploadTime")));
            info.setState(cursor.getString(cursor.getColumnIndex("state")));
            info.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            info.setResult(cursor.getString(cursor.getColumnIndex("result")));
            info.setApprovalTime(cursor.getString(cursor.getColumnIndex("approvalTime")));
        }
        // The row is already copied into the bean, so a failure in close does not change the
        // result.
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 存用户认证
     *
     * @param info
     */
    public void saveUserCertification(UserCertificationBean info) {
        ContentValues cv = new ContentValues();
        cv.put("userId", info.getUserId());
        cv.put("idCardNo", info.getIdCardNo());
        cv.put("idCardUrl", info.getIdCardUrl());
        cv.put("licenseUrl", info.getLicenseUrl());
        cv.put("uploadTime", info.getUploadTime());
        cv.put("state", info.getState());
        cv.put("remark", info.getRemark());
        cv.put("result", info.getResult());
        cv.put("approvalTime", info.getApprovalTime());
        // Check and write are two statements; a matching row has all nine columns overwritten,
        // otherwise a new row is inserted.
        boolean hasData = hasUserCertification(info);
        if (hasData) {
            database.update("usercertification_table", cv, "userId = ? ",
                    new String[]{info.getUserId()});
        } else {
            database.insert("usercertification_table", null, cv);
        }
    }

    /**
     * 判断是否有用户实名认证
     *
     * @param info
     * @return
     */
    public boolean hasUserCertification(UserCertificationBean info) {
        String userId = info.getUserId();
        String sql = "select * from usercertification_table where userId = ?";

        Cursor cursor = database.rawQuery(sql, new String[]{userId});
        // On a fresh cursor moveToNext is true exactly when at least one row matched.
        boolean result = cursor.moveToNext();
        cursor.close();

        return result;
    }
}
