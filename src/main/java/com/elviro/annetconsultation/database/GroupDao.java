/*
 * Stores groups in the group_info table, keyed by group_id, and reads them back as Group objects.
 * Writes are upserts: hasGroup checks for a row with the id, then updateGroup or insertGroup runs,
 * and saveGroup or saveGroups wrap that check and write in a transaction. Reads build each Group
 * from eight of the columns and filter on id prefixes. getAllGroups drops consultation and
 * transconsultation groups, getRecordDiscussionGroups keeps only record-discussion ones, and
 * findGroupIds matches an id prefix and compares the owner with the session user. Instance methods
 * share the one writable database opened in the constructor until close is called, while
 * saveTimGroups and saveGroupName go through the GroupDao that DaoManager returns.
 */
package com.elviro.annetconsultation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.tencent.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupDao {
    private MessageDatabaseHelper dbHelper;
    /**
     * Writable handle opened once in the constructor and used by the query and write methods of
     * this instance. close releases it.
     */
    private SQLiteDatabase db;

    public GroupDao(Context context) {
        dbHelper = new MessageDatabaseHelper(context);
        // Opens the database eagerly, so building a GroupDao may create or upgrade the database
        // file before any query runs.
        db = dbHelper.getWritableDatabase();
    }

    public void saveGroup(Group group) {
        try {
            // The existence check and the write run inside one transaction, so they commit
            // together.
            db.beginTransaction();
            // hasGroup decides between update and insert, so a second save with the same group_id
            // changes the existing row through this path instead of adding one.
            if (hasGroup(group.getGroup_id())) {
                updateGroup(group);
            } else {
                insertGroup(group);
            }

            // Marking success before endTransaction makes endTransaction commit the work. Without
            // this call the write would be rolled back.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(GroupDao.class, e);
        }
    }

    /**
     * Writes all twelve columns of a new row. SQLiteDatabase.insert reports a failed insert by
     * returning -1 rather than by throwing, and the result is not checked, so the catch only sees
     * errors such as a getter throwing.
     */
    public void insertGroup(Group group) {
        try {
            ContentValues values = new ContentValues();
            values.put("group_id",
                    group.getGroup_id());
            values.put("creatDate",
                    group.getCreatDate());
            values.put("declare",
                    group.getDeclare());
            values.put("type", group.getType());
            values.put("group_name",
                    group.getGroup_name());
            values.put("owner",
                    group.getOwner());
            values.put("permission",
                    group.getPermission());
            values.put("count",
                    group.getCount());
            values.put("belong",
                    group.getBelong());
            values.put("group_grade",
                    group.getGroup_grade());
            values.put("hospital",
                    group.getHospital());
            values.put("department",
                    group.getDepartment());
            db.insert("group_info", null, values);
        } catch (Exception e) {
            Logger.logException(GroupDao.class, e);
        }
    }

    /**
     * Overwrites every column of the row whose group_id equals the group's id, including group_id
     * itself with the same value. With no matching row nothing changes and no row is added.
     */
    public void updateGroup(Group group) {
        try {
            ContentValues values = new ContentValues();
            values.put("group_id",
                    group.getGroup_id());
            values.put("creatDate",
                    group.getCreatDate());
            values.put("declare",
                    group.getDeclare());
            values.put("type", group.getType());
            values.put("group_name",
                    group.getGroup_name());
            values.put("owner",
                    group.getOwner());
            values.put("permission",
                    group.getPermission());
            values.put("count",
                    group.getCount());
            values.put("belong",
                    group.getBelong());
            values.put("group_grade",
                    group.getGroup_grade());
            values.put("hospital",
                    group.getHospital());
            values.put("department",
                    group.getDepartment());


            db.update("group_info", values,
                    "group_id = ?",
                    new String[]{group.getGroup_id()});
        } catch (Exception e) {
            Logger.logException(GroupDao.class, e);
        }
    }

    /**
     * Changes only group_name and leaves the other columns as stored. An id with no row updates
     * nothing.
     */
    public void updateGroupName(String id, String name) {
        try {
            ContentValues values = new ContentValues();
            values.put("group_name", name);


            db.update("group_info", values,
                    "group_id = ?",
                    new String[]{id});
        } catch (Exception e) {
            Logger.logException(GroupDao.class, e);
        }
    }

    /**
     * Returns every row except those whose id or name begins with $consultation$ or
     * $transconsultation$, in the order the query yields them. The belong, group_grade, hospital
     * and department columns are not read, so they are not passed to the Group.
     */
    public List<Group> getAllGroups() {
        List<Group> arrayList = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * from group_info", null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor
                        .getColumnIndex("group_id"));
                String creatDate = cursor
                        .getString(cursor
                                .getColumnIndex("creatDate"));
                String declare = cursor
                        .getString(cursor
                                .getColumnIndex("declare"));
                String type = cursor.getString(cursor
                        .getColumnIndex("type"));
                String name = cursor.getString(cursor
                        .getColumnIndex("group_name"));
                String own = cursor.getString(cursor
                        .getColumnIndex("owner"));
                String per = cursor
                        .getString(cursor
                                .getColumnIndex("permission"));
                String count = cursor.getString(cursor
                        .getColumnIndex("count"));

                Group group = new Group(id, creatDate, declare, type, name, own, per, count);
                // A NULL id throws here. The catch then ends the loop, and the groups
                // collected so far are returned.
                boolean isConsultation = id.startsWith("$consultation$");
                // A NULL group_name gives false here instead of throwing, so that row is then
                // judged on its id alone.
                boolean isConsultationName = name != null && name.startsWith("$consultation$");

                // $transconsultation$ needs its own test: an id like "$transconsultation$7" does
                // not start with "$consultation$".
                boolean isTransConsultation = id.startsWith("$transconsultation$");
                boolean isTransConsultationName = name != null && name.startsWith("$transconsultation$");
                // Matching any one of the four tests skips the row. For example, id "g1" with name
                // "$consultation$x" is left out.
                if (isConsultation || isConsultationName || isTransConsultation || isTransConsultationName) {
                    continue;
                }
                arrayList.add(group);
            }
        } catch (Exception e) {
            Logger.logException(GroupDao.class, e);
        } finally {
            // The cursor is closed on both the normal path and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    public List<String> findGroupIds(String id, int type) {
        // 0: groups owned by the current user, 1: groups owned by others
        List<String> arrayList = new ArrayList<>();

        Cursor cursor;
        try {
            if (0 == type) {
                // LIKE with a trailing % matches ids that begin with id, so "abc" matches "abc",
                // "abc1" and "abcX". A % or _ inside id also acts as a wildcard. Any type other
                // than 0 or 1 returns null, not an empty list.
                cursor = db.rawQuery("SELECT * from group_info WHERE group_id like ? and owner = ?",
                        new String[]{id + "%", SessionCache.getUserId()});
                while (cursor.moveToNext()) {
                    String group_id = cursor.getString(cursor.getColumnIndex("group_id"));
                    arrayList.add(group_id);
                }
            } else if (1 == type) {
                // In SQL, owner <> ? is not true for a NULL owner, so a group with no owner
                // appears in neither list.
                cursor = db.rawQuery("SELECT * from group_info WHERE group_id like ? and owner <> ?",
                        new String[]{id + "%", SessionCache.getUserId()});
                while (cursor.moveToNext()) {
                    String group_id = cursor.getString(cursor.getColumnIndex("group_id"));
                    arrayList.add(group_id);
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            Logger.logException(GroupDao.class, e);
            // On an error, the ids gathered before it are returned.
            return arrayList;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            Logger.logException(GroupDao.class, e);
        }
        return arrayList;
    }

    /**
     * Synchronized on this GroupDao, so two getGroup calls on one instance do not interleave, but
     * the other methods are not synchronized. Returns null for an id that CommonUtil.isEmpty
     * rejects, for an unknown id, or on an error. If several rows match, only the first is used.
     */
    public synchronized Group getGroup(String id) {
        if (CommonUtil.isEmpty(id)) {
            return null;
        }

        Group group = null;
        try {
            Cursor cursor = db.rawQuery("SELECT * from group_info WHERE group_id = ?", new String[]{id});
            if (cursor.moveToFirst()) {
                String group_id = cursor.getString(cursor.getColumnIndex("group_id"));
                String creatDate = cursor.getString(cursor.getColumnIndex("creatDate"));
                String declare = cursor.getString(cursor.getColumnIndex("declare"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String name = cursor.getString(cursor.getColumnIndex("group_name"));
                String own = cursor.getString(cursor.getColumnIndex("owner"));
                String per = cursor.getString(cursor.getColumnIndex("permission"));
                String count = cursor.getString(cursor.getColumnIndex("count"));

                group = new Group(group_id, creatDate, declare, type, name, own, per, count);
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException(GroupDao.class, e);
        }
        return group;
    }

    /**
     * Returns an empty string for a null or empty id, an unknown id, or an error. A row whose
     * group_name is NULL gives null, because Cursor.getString returns null for a NULL column.
     */
    public String getGroupName(String id) {
        String groupNmae = "";
        try {
            if (id == null || "".equals(id)) {
                return groupNmae;
            }
            Cursor cursor = db.rawQuery("SELECT * FROM group_info WHERE group_id = ?", new String[]{id});
            if (cursor.moveToFirst()) {
                groupNmae = cursor.getString(cursor.getColumnIndex("group_name"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(GroupDao.class, e);
        }
        return groupNmae;
    }

    /**
     * True when at least one row has this group_id. An error leaves the result false, which makes
     * the save paths insert instead of update.
     */
    private boolean hasGroup(String group_id) {
        boolean hasGroup = false;
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM group_info where group_id=?", new String[]{group_id});
            hasGroup = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(GroupDao.class, e);
        }
        return hasGroup;
    }

    /**
     * Unlike most methods here, this has no try block, so a database error reaches the caller.
     */
    public void deleteGroup(String id) {
        db.delete("group_info",
                "group_id = ?", new String[]{id});
    }

    public void deleteAllGroups() {
        db.delete("group_info", "", null);
    }

    /**
     * Closes the shared handle. Later calls on this instance then meet a closed database, and
     * those with a try block log the error and return their default.
     */
    public void close() {
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Upserts the whole list in one transaction, so the rows commit together. An empty list writes
     * nothing.
     */
    public void saveGroups(List<Group> groups) {
        try {
            db.beginTransaction();
            for (Group group : groups) {
                if (hasGroup(group.getGroup_id())) {
                    updateGroup(group);
                } else {
                    insertGroup(group);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(GroupDao.class, e);
        }
    }

    /**
     * Unlike getAllGroups, which removes rows by prefix, this keeps only rows whose id starts with
     * $RecordDiscussion$. A row with a NULL id throws in startsWith; the catch logs it and returns
     * the groups found before that row.
     */
    public List<Group> getRecordDiscussionGroups() {
        List<Group> arrayList = new LinkedList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * from group_info", null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor
                        .getColumnIndex("group_id"));
                String creatDate = cursor
                        .getString(cursor
                                .getColumnIndex("creatDate"));
                String declare = cursor
                        .getString(cursor
                                .getColumnIndex("declare"));
                String type = cursor.getString(cursor
                        .getColumnIndex("type"));
                String name = cursor.getString(cursor
                        .getColumnIndex("group_name"));
                String own = cursor.getString(cursor
                        .getColumnIndex("owner"));
                String per = cursor
                        .getString(cursor
                                .getColumnIndex("permission"));
                String count = cursor.getString(cursor
                        .getColumnIndex("count"));

                Group group = new Group(id, creatDate, declare, type, name, own, per, count);
                boolean recordGroup = id.startsWith("$RecordDiscussion$");
                if (recordGroup) {
                    arrayList.add(group);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException(GroupDao.class, e);
        }
        return arrayList;
    }

    /**
     * Converts each TIMGroupDetailInfo into a Group and passes the whole list in one saveGroups
     * call to the GroupDao from DaoManager, not to this instance. Creation time and member count
     * become strings by concatenation, so a member count of 12 becomes "12". If DaoManager or its
     * GroupDao is null, the converted list is dropped.
     */
    public void saveTimGroups(List<TIMGroupDetailInfo> groupDetailInfos) {
        List<Group> groups = new ArrayList<>();
        try {
            for (int i = 0; i < groupDetailInfos.size(); i++) {
                String group_id = groupDetailInfos.get(i).getGroupId();
                String creatDate = groupDetailInfos.get(i).getCreateTime() + "";
                String declare = groupDetailInfos.get(i).getGroupIntroduction();
                String type = groupDetailInfos.get(i).getGroupType();
                String name = groupDetailInfos.get(i).getGroupName();
                String own = groupDetailInfos.get(i).getGroupOwner();
                // permission is filled from getGroupType, the same value that goes into type.
                String per = groupDetailInfos.get(i).getGroupType();
                String count = groupDetailInfos.get(i).getMemberNum() + "";

                groups.add(new Group(group_id, creatDate, declare, type, name, own, per, count));
            }
            DaoManager daoManager = DaoManager.getInstance();
            if (daoManager != null) {
                GroupDao groupdao = daoManager.getGroupDao();
                if (groupdao != null) {
                    groupdao.saveGroups(groups);
                }
            }
        } catch (Exception e) {
            Logger.logException(GroupDao.class, e);
        }
    }

    /**
     * 保存群组名称，本地不存在该群组时直接插入数据库
     */
    public static void saveGroupName(String groupid, String groupName) {
        // Static entry that goes through the DaoManager's GroupDao. An unknown id is inserted with
        // only id and name set. A known id has only its group_name updated.
        try {
            // Only id and name are set here. saveGroup writes the other columns from whatever the
            // no-argument Group holds.
            Group db = new Group();
            db.setGroup_id(groupid);
            db.setGroup_name(groupName);
            DaoManager daoManager = DaoManager.getInstance();
            if (daoManager != null) {
                GroupDao groupdao = daoManager.getGroupDao();
                if (groupdao != null) {
                    // The check comes before saveGroup so that a known group keeps its other
                    // columns instead of having them overwritten by this mostly empty Group.
                    if (groupdao.hasGroup(groupid)) {
                        groupdao.updateGroupName(groupid, groupName);
                    } else {
                        groupdao.saveGroup(db);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(GroupDao.class, e);
        }
    }
}
