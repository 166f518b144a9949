/*
 * Keeps one row per user in userbaseinfo_table and maps it to and from UserBaseInfoBean by column
 * name. Saves are upserts: saveUserBaseInfo asks hasUserBaseInfo whether a row with the same
 * userId exists, then updates or inserts, and saveUserBaseInfoList runs that same path inside one
 * transaction. Reads copy a cursor into beans column by column, and queryAllUserBaseInfo leaves
 * out the row of the user held in SessionCache.
 */
package com.elviro.annetconsultation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;

import java.util.ArrayList;
import java.util.List;

/*** 用户基础信息 */
public class UserBaseInfoDao {

	private UserDatabaseHelper   dbHelper;
	private SQLiteDatabase database;

	public UserBaseInfoDao(Context context) {
		dbHelper = new UserDatabaseHelper(context);
		// The writable handle is fetched once here and shared by every method of this instance,
		// including the transaction in saveUserBaseInfoList.
		database = dbHelper.getWritableDatabase();
	}
	/**
	 * 保存一条用户基本信息
	 */
	public void saveUserBaseInfo(UserBaseInfoBean info) {
		ContentValues cv = new ContentValues();
		cv.put("userId", info.getUserId());
		cv.put("birthday", info.getBirthday());
		cv.put("gender", info.getGender());
		cv.put("nickName", info.getNickName());
		cv.put("headIconUrl", info.getHeadIconUrl());
		cv.put("signature", info.getSignature());
		cv.put("goodAt", info.getGoodAt());
		cv.put("orgCode", info.getOrgCode());
		cv.put("orgName", info.getOrgName());
		cv.put("departmentName", info.getDepartmentName());
		cv.put("phone", info.getPhone());
		cv.put("email", info.getEmail());
		cv.put("openId", info.getOpenId());
		cv.put("name", info.getName());
		cv.put("city", info.getCity());
		cv.put("role", info.getRole());
		cv.put("expert", info.getExpert());
		// The check and the write are two separate statements; an empty or null userId makes the
		// check false, so such a bean is inserted, never updated.
		boolean hasData = hasUserBaseInfo(info);
		if (hasData) {
			// Every column of the existing row is rewritten, so fields that are null in the bean
			// are stored as null.
			database.update("userbaseinfo_table", cv, "userId = ? ", new String[] { info.getUserId() });
		}
		else {
			database.insert("userbaseinfo_table", null, cv);
		}

	}

	/**
	 * 根据用户ID删除用户信息
	 * 
	 * @param userId
	 * @return
	 */
	public boolean deleteUserBaseInfo(String userId) {
		// An empty id deletes nothing and returns false at once.
		if (!CommonUtil.isEmpty(userId)) {
			database.delete("userbaseinfo_table", "userId = ? ", new String[] { userId });

		}
		else {
			return false;
		}
		// The result is a fresh lookup made after the delete: true only if a row for userId is
		// still present, so a delete that removed the row yields false.
		return hasUserBaseInfoById(userId);
	}

	/**
	 * 用户信息列查询
	 * 
	 * @param userId
	 * @return
	 */
	public UserBaseInfoBean queryUserBaseInfo(String userId) {
		// The bean exists before the lookup, so callers get a non-null object; when the id is
		// empty, no row matches or the query throws, its fields keep the bean's defaults.
		UserBaseInfoBean userBaseInfo = new UserBaseInfoBean();
		try {
			String selectSql = "select * from userbaseinfo_table where userId = ? ";

			if (!CommonUtil.isEmpty(userId)) {
				Cursor cursor = database.rawQuery(selectSql, new String[] { userId });
				if (cursor.moveToFirst()) {
					userBaseInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
					userBaseInfo.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
					userBaseInfo.setGender(cursor.getString(cursor.getColumnIndex("gender")));
					userBaseInfo.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
					userBaseInfo.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("headIconUrl")));
					userBaseInfo.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
					userBaseInfo.setGoodAt(cursor.getString(cursor.getColumnIndex("goodAt")));
					userBaseInfo.setOrgCode(cursor.getString(cursor.getColumnIndex("orgCode")));
					userBaseInfo.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
					userBaseInfo.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
					userBaseInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
					userBaseInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
					userBaseInfo.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
					userBaseInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
					userBaseInfo.setCity(cursor.getString(cursor.getColumnIndex("city")));
					userBaseInfo.setRole(cursor.getString(cursor.getColumnIndex("role")));
					userBaseInfo.setExpert(cursor.getString(cursor.getColumnIndex("expert")));
				}
				cursor.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return userBaseInfo;
	}


	/**
	 * 保存用户信息列表
	 * @param infoList
	 */
	public void saveUserBaseInfoList(List<UserBaseInfoBean> infoList) {
		try {
			// saveUserBaseInfo uses this same database, so its selects, inserts and updates all
			// join this transaction.
			database.beginTransaction();

			for (UserBaseInfoBean info : infoList) {
				saveUserBaseInfo(info);
			}

			// Reached only if no save threw; otherwise endTransaction rolls the batch back, e.g. a
			// null third bean in a list of five throws on getUserId and discards the first two
			// saves as well.
			database.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
			Logger.logInfo(UserBaseInfoDao.class, e.getMessage());
		}
		finally {
			// Runs on every path, so the transaction opened above is always ended, committed or
			// rolled back.
			database.endTransaction();
		}
	}

	/**
	 * 查询所有用户信息
	 * 
	 * @return
	 */
	public List<UserBaseInfoBean> queryAllUserBaseInfo() {
		List<UserBaseInfoBean> resultList = new ArrayList<UserBaseInfoBean>();
		String selectSql = "select * from userbaseinfo_table";
		Cursor cursor = database.rawQuery(selectSql, null);
		while (cursor.moveToNext()) {
			UserBaseInfoBean info = new UserBaseInfoBean();
			// Rows whose userId equals the session user are skipped, so with three rows of which
			// one belongs to the session user, two beans are returned.
			if (!cursor.getString(cursor.getColumnIndex("userId")).equals(SessionCache.getUserId())) {
				info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				info.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
				info.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				info.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
				info.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("headIconUrl")));
				info.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				info.setGoodAt(cursor.getString(cursor.getColumnIndex("goodAt")));
				info.setOrgCode(cursor.getString(cursor.getColumnIndex("orgCode")));
				info.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
				info.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
				info.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				info.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
				info.setName(cursor.getString(cursor.getColumnIndex("name")));
				info.setCity(cursor.getString(cursor.getColumnIndex("city")));
				info.setRole(cursor.getString(cursor.getColumnIndex("role")));
				info.setExpert(cursor.getString(cursor.getColumnIndex("expert")));
				resultList.add(info);
			}
		}
		cursor.close();
		return resultList;
	}

	/**
	 * 判断是否有用户基础信息
	 * 
	 * @param info
	 * @return
	 */
	public boolean hasUserBaseInfo(UserBaseInfoBean info) {
		boolean result = false;
		String userId = info.getUserId();
		String sql = "select * from userbaseinfo_table where userId = ?";
		// An empty or null id gives false without querying.
		if (!CommonUtil.isEmpty(userId)) {
			Cursor cursor = database.rawQuery(sql, new String[] { userId });
			if (cursor.moveToNext()) {
				result = true;
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * 判断是否有用户基础信息
	 * 
	 * @param userId
	 * @return
	 */
	public boolean hasUserBaseInfoById(String userId) {
		// Same lookup as hasUserBaseInfo, keyed by a raw id instead of a bean; deleteUserBaseInfo
		// uses it to look for the row after deleting.
		boolean result = false;
		String sql = "select * from userbaseinfo_table where userId = ?";
		if (!CommonUtil.isEmpty(userId)) {
			Cursor cursor = database.rawQuery(sql, new String[] { userId });
			if (cursor.moveToNext()) {
				result = true;
			}
			cursor.close();
		}

		return result;
	}
	// 清空所有数据
	public void clearUserBaseInfo() {
		try {
			// The empty where clause applies the delete to all rows; failures are only logged, so
			// callers cannot tell whether the table was cleared.
			database.delete("userbaseinfo_table", "", null);
		}
		catch (Exception e) {
			Logger.logException(e);
		}
	}

}
