/*
 * Reads and writes rows of firends_baseinfo_table in user.db, which is opened through
 * UserDatabaseHelper, and maps each row to a FriendsBaseInfoBean one field at a time. A row is
 * found by userId, narrowed by orgCode when the bean has one. saveFriendsBaseInfo uses
 * isExistContact with that same key to choose between update and insert. saveUserBaseInfos runs
 * many saves in one transaction on the shared database handle, and both save methods lock on the
 * DAO instance. Query and write failures are logged and swallowed, so callers get false, an empty
 * bean or no change instead of an exception.
 */
package com.elviro.annetconsultation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FriendsBaseInfoDao {
    private UserDatabaseHelper userDatabaseHelper;
    /**
     * Writable handle opened once in the constructor and shared by every method, including the
     * transaction in saveUserBaseInfos and the nested saves it makes.
     */
    private SQLiteDatabase database;
    private static ExecutorService executor = Executors.newFixedThreadPool(2);
    public FriendsBaseInfoDao(Context context){
        userDatabaseHelper = new UserDatabaseHelper(context);
        // The first getWritableDatabase call runs the helper's onCreate or onUpgrade, so building
        // this DAO can do schema work and disk I/O on the calling thread.
        database = userDatabaseHelper.getWritableDatabase();
    }

    /**
     * Upserts one friend: it builds the column values, then updates the row or rows matched by
     * isExistContact, or inserts a new row when none match. A null bean is logged and ignored.
     */
    public synchronized void saveFriendsBaseInfo(FriendsBaseInfoBean bean){
        if(bean == null){
            Logger.logInfo(FriendsBaseInfoDao.class,"saveFriendsBaseInfo ---- bean == null");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("userId", bean.getUserId());
            values.put("birthday",bean.getBirthday());
            values.put("gender",bean.getGender());
            // nickName, headIconUrl and name are trimmed and written only when non-empty, so an
            // update keeps the stored value when the bean has none; for example, "  x " is stored
            // as "x".
            if(!CommonUtil.isEmpty(bean.getNickName()))
            values.put("nickName",bean.getNickName().trim() );
            if(!CommonUtil.isEmpty(bean.getHeadIconUrl()))
            values.put("headIconUrl",bean.getHeadIconUrl().trim() );
            // The other fields are put as given, so a null getter overwrites the stored column
            // with NULL on update.
            values.put("signature",bean.getSignature() );
            values.put("goodAt",bean.getGoodAt() );
            values.put("orgCode",bean.getOrgCode());
            values.put("orgName",bean.getOrgName() );
            values.put("departmentName",bean.getDepartmentName() );
            values.put("phone",bean.getPhone() );
            values.put("email",bean.getEmail() );
            values.put("openId",bean.getOpenId() );
            if(!CommonUtil.isEmpty(bean.getName()))
            values.put("name",bean.getName().trim() );
            values.put("city",bean.getCity() );
            values.put("role",bean.getRole());
            values.put("expert",bean.getExpert());
            values.put("friendType",bean.getFriendType());
            // The existence check uses the same userId/orgCode key as the update below, so the
            // rows it finds are the rows that get updated.
            if (isExistContact(bean)){
                // With no orgCode the key is removed so the stored orgCode is kept, and the update
                // matches on userId alone, changing every row for that user whatever its orgCode.
                if (CommonUtil.isEmpty(bean.getOrgCode())) {
                    values.remove("orgCode");
                    database.update("firends_baseinfo_table",values,"userId = ? ", new String[]{bean.getUserId()});
                } else {
                    database.update("firends_baseinfo_table",values,"userId = ? and orgCode = ? ", new String[]{bean.getUserId(), bean.getOrgCode()});
                }
            }else {
                // A new row gets its _id from AUTOINCREMENT and stores orgCode exactly as the bean
                // gives it.
                database.insert("firends_baseinfo_table",null,values);
            }
        }catch (Exception ex){
            Logger.logInfo(FriendsBaseInfoDao.class,"saveFriendsBaseInfo ---- ex.getMessage() ---- "+ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Returns true when any row has this userId, whatever its orgCode. An empty id or a failed
     * query gives false.
     */
    public boolean isExistUser(String userId) {
        boolean ret = false;
        if(CommonUtil.isEmpty(userId)){
            Logger.logInfo(FriendsBaseInfoDao.class,"isExistUser ---- StringUtil.StringisEmpty(userId)");
            return ret;
        }

        try {
            if (!CommonUtil.isEmpty(userId)) {
                Cursor cursor = database.rawQuery("select * from firends_baseinfo_table where userId = ?", new String[]{userId});
                if (cursor.moveToNext()) {

                    ret = true;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logException(FriendsBaseInfoDao.class, ex);
        }
        return ret;
    }

    /**
     * 通过用户id获取用户基本信息
     */
    public FriendsBaseInfoBean getUserBaseInfoByUserId(String userId){
        // Returns null only for an empty userId. Otherwise it returns a bean with unset fields
        // when no row matches or the query throws, so a null check cannot detect a missing friend.
        FriendsBaseInfoBean user = null;
        if(CommonUtil.isEmpty(userId)){
            Logger.logInfo(FriendsBaseInfoDao.class,"getUserBaseInfoByUserId ---- StringUtil.StringisEmpty(userId)");
            return user;
        }
        user = new FriendsBaseInfoBean();
        try {
            Cursor cursor = database.rawQuery("select * from firends_baseinfo_table where userId = ? ",
                    new String[]{userId});

            // Only the first matching row is read. With several orgCode rows for one userId, the
            // query has no ORDER BY, so it does not fix which row comes first.
            if (cursor.moveToFirst()) {
                user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                user.setGender(cursor.getString(cursor.getColumnIndex("gender")));
                user.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
                user.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("headIconUrl")));
                user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                user.setGoodAt(cursor.getString(cursor.getColumnIndex("goodAt")));
                user.setOrgCode(cursor.getString(cursor.getColumnIndex("orgCode")));
                user.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
                user.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
                user.setName(cursor.getString(cursor.getColumnIndex("name")));
                user.setCity(cursor.getString(cursor.getColumnIndex("city")));
                user.setRole(cursor.getString(cursor.getColumnIndex("role")));
                user.setExpert(cursor.getString(cursor.getColumnIndex("expert")));
                user.setFriendType(cursor.getString(cursor.getColumnIndex("friendType")));

            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException(FriendsBaseInfoDao.class, e);
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Saves a list of friends. A null or empty list is logged and ignored.
     */
    public synchronized void saveUserBaseInfos(List<FriendsBaseInfoBean> beans){
        if(beans == null || beans.size() < 1){
            Logger.logInfo(FriendsBaseInfoDao.class,"saveUserBaseInfos ---- beans == null || beans.size() < 1");
            return;
        }
        try {
            // One transaction around the loop gives a single commit for the whole list instead of
            // one per row.
            database.beginTransaction();
            for (FriendsBaseInfoBean bean : beans){
                // Calling the synchronized saveFriendsBaseInfo while holding the same lock is
                // allowed because Java monitors are reentrant.
                saveFriendsBaseInfo(bean);
            }
            database.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
            Logger.logInfo(FriendsBaseInfoDao.class,ex.getMessage());
        }finally {
            // endTransaction commits if setTransactionSuccessful was reached, otherwise it rolls
            // back every save in the loop.
            database.endTransaction();
        }

    }

    /**
     * 判断联系人是否存在
     */
    public boolean isExistContact(FriendsBaseInfoBean contact) {
        // Matches on userId plus orgCode when the contact has an orgCode, else on userId alone.
        // For example, with only a (u1, B) row stored, contact (u1, A) is not found, and
        // saveFriendsBaseInfo then inserts a second row for u1.
        boolean ret = false;
        if(contact == null){
            Logger.logInfo(FriendsBaseInfoDao.class,"isExistUser ---- contact == null");
            return ret;
        }
        String userId = contact.getUserId();
        String peerOrgCode = contact.getOrgCode();
        try {
            if (!CommonUtil.isEmpty(userId)) {
                Cursor cursor;
                if (!CommonUtil.isEmpty(peerOrgCode)) {
                    cursor = database.rawQuery("select * from firends_baseinfo_table where userId = ? and orgCode = ?", new String[]{userId, peerOrgCode});
                } else {
                    cursor = database.rawQuery("select * from firends_baseinfo_table where userId = ?", new String[]{userId});
                }
                if (cursor.moveToNext()) {
                    ret = true;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logException(FriendsBaseInfoDao.class, ex);
        }
        return ret;

    }

    /**
     * Only non-friend rows are removed; friend rows and the other tables in user.db are kept.
     */
    public void clearAll(){
        deleteNonFriends();
    }

    /**
     * 删除数据库中非好友信息
     */
    public void deleteNonFriends() {
        // Rows whose friendType is 0 are deleted. Rows with NULL or any other friendType stay,
        // because NULL = 0 is never true in SQL.
        database.delete("firends_baseinfo_table","friendType = 0",null);
    }

    /**
     * Unlike getUserBaseInfoByUserId, there is no empty-argument check and null is never returned;
     * a missing row or a failed query yields an empty bean.
     */
    public FriendsBaseInfoBean getUserBaseInfoByOrgCodeAndUserId(String orgCode,String userId) {
        FriendsBaseInfoBean user = null;
        user = new FriendsBaseInfoBean();
        try {
            Cursor cursor = database.rawQuery("select * from firends_baseinfo_table where userId = ? and orgCode = ?",
                    new String[]{userId,orgCode});

            if (cursor.moveToFirst()) {
                user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                user.setGender(cursor.getString(cursor.getColumnIndex("gender")));
                user.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
                user.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("headIconUrl")));
                user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                user.setGoodAt(cursor.getString(cursor.getColumnIndex("goodAt")));
                user.setOrgCode(cursor.getString(cursor.getColumnIndex("orgCode")));
                user.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
                user.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
                user.setName(cursor.getString(cursor.getColumnIndex("name")));
                user.setCity(cursor.getString(cursor.getColumnIndex("city")));
                user.setRole(cursor.getString(cursor.getColumnIndex("role")));
                user.setExpert(cursor.getString(cursor.getColumnIndex("expert")));
                user.setFriendType(cursor.getString(cursor.getColumnIndex("friendType")));
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logException(FriendsBaseInfoDao.class, ex);
        }
        return user;
    }
}
