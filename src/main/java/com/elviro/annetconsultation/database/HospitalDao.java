/*
 * Persists the selected hospital as one object under a single preferences key through
 * JsonBeanParser, rather than in the SQLite database it opens. getSelected reads that object back,
 * updateDataToken rewrites one nested field through a read, modify and save cycle, and remove and
 * clear both delete the key. The opened database handle is touched only by close.
 */
package com.elviro.annetconsultation.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;

/**
 * 类描述：HospitalDao
 */
public class HospitalDao {

    private MessageDatabaseHelper helper;
    private SQLiteDatabase db;

    public HospitalDao(Context c) {
        helper = new MessageDatabaseHelper(c);
        db = helper.getWritableDatabase();
    }

    public void save(NewHospitalBean hospital) {
        JsonBeanParser.saveObjectToPrefs("NewHospitalBean", hospital);
    }

    /**
     * Changes the stored object only when one loads and its org code equals the given one; the
     * token is replaced by CommonUtil.md5 of the given value before the object is saved back.
     */
    public void updateDataToken(String orgCode, String dataToken) {
        NewHospitalBean lastLoginHospitalBean = getSelected();
        if (lastLoginHospitalBean != null && lastLoginHospitalBean.getOrgCode().equals(orgCode)) {
            lastLoginHospitalBean.getUserDataAccount().setDataToken(CommonUtil.md5(dataToken));
            save(lastLoginHospitalBean);
        }
    }

    /**
     * Ignores its argument and deletes the whole stored entry, exactly as clear does.
     */
    public void remove(NewHospitalBean hospital) {
        JsonBeanParser.clearPrefs("NewHospitalBean");
    }

    /**
     * When loading throws, the exception is logged rather than rethrown and null is returned.
     */
    public NewHospitalBean getSelected() {
        NewHospitalBean lastLoginHospitalBean = null;
        try {
            lastLoginHospitalBean = JsonBeanParser.loadObjectFromPrefs("NewHospitalBean", NewHospitalBean.class);
        } catch (Exception e) {
            Logger.logInfo("getSelectedHospital ---- " + e.getMessage());
        }
        return lastLoginHospitalBean;
    }

    public void clear() {
        JsonBeanParser.clearPrefs("NewHospitalBean");
    }

    /**
     * Nulls the handle after closing it; DaoManager.release drops this object right after calling
     * close.
     */
    public void close() {
        if (db.isOpen()) {
            db.close();
        }
        db = null;
    }
}
