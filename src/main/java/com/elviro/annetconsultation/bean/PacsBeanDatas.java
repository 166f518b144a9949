/*
 * Holds a study's detail beans and thumbnail beans, along with timestamps that decide whether a
 * pending view update is still current. SaveInstanceState and GetSaveInstanceState copy all of
 * this state to and from a Bundle under matching keys. Each Update method stamps
 * System.currentTimeMillis(). UpdateOperateStartTime and UpdateFirstLoadTaskStartTime also pass
 * their stamp and series UID to UpdateUpdateStartTime, and IsUpdateViewStart later compares a
 * caller's time against that stamp. The index accessors lock the list, check the bounds and return
 * a fixed default when the list is null or the index is out of range.
 */
package com.elviro.annetconsultation.bean;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PacsBeanDatas {

  /**
   * Both lists are public and replaced wholesale on restore. The accessors below synchronize on
   * the list object itself.
   */
  public List<PACSDetailedBean> mDetailedBeans = new ArrayList<>();
  public List<PACSSmallPicBean> mSmallPicBeans = new ArrayList<>();

  private Long    mlOperateExamTime = 0L;                // 操作病历时间
  /**
   * Series UID recorded together with mlUpdateStartTime. IsUpdateViewStart uses it to let the
   * first view of that series through regardless of time.
   */
  private String  mstrUpdateSeUID = "";                // 更新视图时的SeUID
  /**
   * Newest update start time. Updates stamped earlier than this are rejected by IsUpdateViewStart.
   */
  private Long    mlUpdateStartTime = 0L;              // 更新视图的最后一次开始时间
  private Long    mlOperateStartTime = 0L;             // 操作病历的开始时间
  private Long    mlStartLoadingTime = 0L;             // 开始加载视图的时间
  private Long    mlStartDwLdSeriesDcm = 0L;           // 开始下载序列的时间
  private Long    mlFirstLoadTaskStartTime = 0L;       // 调用第一个下载任务的开始时间
  private Integer mnSerieLoadNum = 0;                  // 加载的序列数

  /**
   * Separate locks for each timestamp let the operate, exam and update times be changed without
   * blocking one another.
   */
  private final Object mOperateExamTimeLock = new Object();
  private final Object mOperateStartTimeLock = new Object();
  private final Object mUpdateStartTimeLock = new Object();

  /**
   * Reads back the keys written by SaveInstanceState, and must use the same names. Bundle.getLong
   * and getInt give 0 for a missing key, and getString and getSerializable give null, so a partial
   * bundle leaves zero or null fields.
   */
  public void GetSaveInstanceState(Bundle savedInstanceState) {
    mDetailedBeans = (List<PACSDetailedBean>) savedInstanceState.getSerializable("mDetailedBeans");
    mSmallPicBeans = (List<PACSSmallPicBean>) savedInstanceState.getSerializable("mSmallPicBeans");
    mlOperateExamTime = savedInstanceState.getLong("mlOperateExamTime");
    mstrUpdateSeUID = savedInstanceState.getString("mstrUpdateSeUID");
    mlUpdateStartTime = savedInstanceState.getLong("mlUpdateStartTime");
    mlStartLoadingTime = savedInstanceState.getLong("mlStartLoadingTime");
    mlStartDwLdSeriesDcm = savedInstanceState.getLong("mlStartDwLdSeriesDcm");
    mlFirstLoadTaskStartTime = savedInstanceState.getLong("mlFirstLoadTaskStartTime");
    mlOperateStartTime = savedInstanceState.getLong("mlOperateStartTime");
    mnSerieLoadNum = savedInstanceState.getInt("mnSerieLoadNum");
  }

  public void SaveInstanceState(Bundle outState) {
    // The lists are stored through a cast to Serializable, so their runtime type and elements must
    // be serializable for putSerializable to accept them.
    outState.putSerializable("mDetailedBeans", (Serializable) mDetailedBeans);
    outState.putSerializable("mSmallPicBeans", (Serializable) mSmallPicBeans);
    outState.putLong("mlOperateExamTime", mlOperateExamTime);
    outState.putString("mstrUpdateSeUID", mstrUpdateSeUID);
    outState.putLong("mlUpdateStartTime", mlUpdateStartTime);
    outState.putLong("mlStartLoadingTime", mlStartLoadingTime);
    outState.putLong("mlStartDwLdSeriesDcm", mlStartDwLdSeriesDcm);
    outState.putLong("mlFirstLoadTaskStartTime", mlFirstLoadTaskStartTime);
    outState.putLong("mlOperateStartTime", mlOperateStartTime);
    outState.putInt("mnSerieLoadNum", mnSerieLoadNum);
  }

  //更新操作病历时间并返回
  public final Long UpdateOperateExamTime() {
    // Stores and returns the same stamp inside the lock, so the caller sees exactly the value now
    // held.
    synchronized (mOperateExamTimeLock) {
      mlOperateExamTime = System.currentTimeMillis();
      return mlOperateExamTime;
    }
  }

  //获取操作病历时间
  public final long GetOperateExamTime() {
    synchronized (mOperateExamTimeLock) {
      return mlOperateExamTime;
    }
  }

  //更新操作病历的开始时间，并同步更新视图的开始时间
  public final void UpdateOperateStartTime(String seUID) {
    // The stamp is copied out and the lock released before UpdateUpdateStartTime takes its own
    // lock, so both fields get one identical time while only one lock is held at a time.
    long lOperateStartTime;
    synchronized (mOperateStartTimeLock) {
      mlOperateStartTime = System.currentTimeMillis();
      lOperateStartTime = mlOperateStartTime;
    }
    UpdateUpdateStartTime(lOperateStartTime, seUID);
  }

  //获取操作病历的开始时间
  public final long GetOperateStartTime() {
    synchronized (mOperateStartTimeLock) {
      return mlOperateStartTime;
    }
  }

  //设置更新视图的最后开始时间，时间不大于0时取当前时间
  public final void UpdateUpdateStartTime(long lUpdateTime, String seUID) {
    synchronized (mUpdateStartTimeLock) {
      // A time of zero or less means "now". For example, UpdateUpdateStartTime(0, uid) stores the
      // current clock, while UpdateUpdateStartTime(1500, uid) stores 1500.
      if (lUpdateTime > 0L) {
        mlUpdateStartTime = lUpdateTime;
      } else {
        mlUpdateStartTime = System.currentTimeMillis();
      }
      // Setting the UID under the same lock as the time keeps the pair consistent for readers
      // holding mUpdateStartTimeLock.
      mstrUpdateSeUID = seUID;
    }
  }

  //判断视图是否需要更新
  public final boolean IsUpdateViewStart(long lUpdateTime, String strUpdateSeUID, int nViewIndex) {
    long lCurUpdateTime;
    // Only the time is read under the lock; the UID comparison below reads mstrUpdateSeUID
    // directly.
    synchronized (mUpdateStartTimeLock) {
      lCurUpdateTime = mlUpdateStartTime;
    }

    // The first view (index 1) of the recorded series is always allowed. Any other request needs
    // lUpdateTime not older than the last start. With a stored start of 1000, a request at 900
    // returns false, and one at 1000 or later returns true.
    if (mstrUpdateSeUID.equals(strUpdateSeUID) && nViewIndex == 1) {
      return true;
    }

    if (lUpdateTime < lCurUpdateTime) {
      return false;
    }
    return true;
  }

  //设置开始加载视图的时间
  public final void UpdateStartLoadingTime() {
    // Records when view loading began; GetStartLoadingTime returns it.
    synchronized (mlStartLoadingTime) {
      mlStartLoadingTime = System.currentTimeMillis();
    }
  }

  // 获取开始加载视图的开始时间
  public final long GetStartLoadingTime() {
    synchronized (mlStartLoadingTime) {
      return mlStartLoadingTime;
    }
  }

  // 设置开始下载的序列时间
  public final void UpdateStartDwLdSeriesDcm() {
    // Records when series download began; GetStartDwLdSeriesDcm returns it.
    synchronized (mlStartDwLdSeriesDcm) {
      mlStartDwLdSeriesDcm = System.currentTimeMillis();
    }
  }

  // 获取开始下载序列的时间
  public final long GetStartDwLdSeriesDcm() {
    synchronized (mlStartDwLdSeriesDcm) {
      return mlStartDwLdSeriesDcm;
    }
  }

  // 设置第一个下载任务的开始时间
  public final void UpdateFirstLoadTaskStartTime(String seUID) {
    long lFirstLoadTaskStartTime;
    // Same pattern as UpdateOperateStartTime. The new stamp becomes the update start time for
    // seUID after the lock is released.
    synchronized (mlFirstLoadTaskStartTime) {
      mlFirstLoadTaskStartTime = System.currentTimeMillis();
      lFirstLoadTaskStartTime = mlFirstLoadTaskStartTime;
    }
    UpdateUpdateStartTime(lFirstLoadTaskStartTime, seUID);
  }

  // 获取第一个下载任务的开始时间
  public final long GetFirstLoadTaskStartTime() {
    synchronized (mlFirstLoadTaskStartTime) {
      return mlFirstLoadTaskStartTime;
    }
  }

  /**
   * Returns the index of the first thumbnail whose SGUID name equals strSDCUID and whose instance
   * number equals strSerieFile parsed as an integer, or -1 if none match. Integer.valueOf throws
   * NumberFormatException when strSerieFile is not numeric.
   */
  public int getIndexOfSmallPic(String strSDCUID, String strSerieFile) {
    if (mSmallPicBeans != null) {
      synchronized (mSmallPicBeans) {
        int nPicBeanssize = mSmallPicBeans.size();
        for (int i = 0; i < nPicBeanssize; i++) {
          if (strSDCUID.equals(mSmallPicBeans.get(i).getSGUIDName()) &&  Integer.valueOf(strSerieFile)==mSmallPicBeans.get(i).getInstanceNo()) {
            return i;
          }
        }
        return -1;
      }
    }
    return -1;
  }

  public final int getDisplayMode(int index) {
    // Defaults for a null list or bad index: -1 for display mode and instance number, 0 for image
    // count, "" for strings and false for the jpg and dcm checks.
    int ndisplaymode = -1;
    if (mSmallPicBeans != null) {
      synchronized (mSmallPicBeans) {
        if (index >= 0 && index < mSmallPicBeans.size()) {
          ndisplaymode = mSmallPicBeans.get(index).getDisplayMode();
          return ndisplaymode;
        }
      }
    }
    return ndisplaymode;
  }

  public final String getSGUIDName(int index) {
    String strSGUIDName = "";
    if (mSmallPicBeans != null) {
      synchronized (mSmallPicBeans) {
        if (index >= 0 && index < mSmallPicBeans.size()) {
          strSGUIDName = mSmallPicBeans.get(index).getSGUIDName();
          return strSGUIDName;
        }
      }
    }
    return strSGUIDName;
  }

  public final int getInstanceNo(int index) {
    int nInstanceNo = -1;
    if (mSmallPicBeans != null) {
      synchronized (mSmallPicBeans) {
        if (index >= 0 && index < mSmallPicBeans.size()) {
          nInstanceNo = mSmallPicBeans.get(index).getInstanceNo();
          return nInstanceNo;
        }
      }
    }
    return nInstanceNo;
  }

  public final int getImageCount(int index) {
    int nImageCount = 0;
    if (mSmallPicBeans != null) {
      synchronized (mSmallPicBeans) {
        if (index >= 0 && index < mSmallPicBeans.size()) {
          nImageCount = mSmallPicBeans.get(index).getImageCount();
          return nImageCount;
        }
      }
    }
    return nImageCount;
  }

  public final String getSerieFile(int index) {
    String strSerieFile = "";
    if (mSmallPicBeans != null) {
      synchronized (mSmallPicBeans) {
        if (index >= 0 && index < mSmallPicBeans.size()) {
          strSerieFile = mSmallPicBeans.get(index).getSerieFile();
          return strSerieFile;
        }
      }
    }
    return strSerieFile;
  }

  public final String getImageNo(int index) {
    String strImageNo = "";
    if (mSmallPicBeans != null) {
      synchronized (mSmallPicBeans) {
        if (index >= 0 && index < mSmallPicBeans.size()) {
          strImageNo = mSmallPicBeans.get(index).getImageNo();
          return strImageNo;
        }
      }
    }
    return strImageNo;
  }

  public final boolean isJpg(int index) {
    boolean isJpg = false;
    if (mSmallPicBeans != null) {
      synchronized (mSmallPicBeans) {
        if (index >= 0 && index < mSmallPicBeans.size()) {
          isJpg = mSmallPicBeans.get(index).isJpg();
          return isJpg;
        }
      }
    }
    return isJpg;
  }

  //判断是否为dcm文件
  public final boolean isDcm(int index) {
    boolean isDcm = false;
    if (mSmallPicBeans != null) {
      synchronized (mSmallPicBeans) {
        if (index >= 0 && index < mSmallPicBeans.size()) {
          isDcm = mSmallPicBeans.get(index).isDcm();
          return isDcm;
        }
      }
    }
    return isDcm;
  }

  /**
   * Linear search returning the first detail bean whose exam ID equals strEXAMID, or -1. A null
   * strEXAMID throws rather than matching.
   */
  public int getIndexOfEXAMID(String strEXAMID){
    if (mDetailedBeans != null) {
      synchronized (mDetailedBeans) {
        int nPicBeanssize = mDetailedBeans.size();
        for (int i = 0; i < nPicBeanssize; i++) {
          if(strEXAMID.equals(mDetailedBeans.get(i).getFEXAMID())){
            return i;
          }
        }
        return -1;
      }
    }
    return -1;
  }

  /**
   * Returns "" rather than null for a missing index, so callers can compare without a null check.
   */
  public final String getFEXAMID(int index) {
    String strEXAMID = "";
    if (mDetailedBeans != null) {
      synchronized (mDetailedBeans) {
        if (index >= 0 && index < mDetailedBeans.size()) {
          strEXAMID = mDetailedBeans.get(index).getFEXAMID();
          return strEXAMID;
        }
      }
    }
    return strEXAMID;
  }

  //获取检查的设备类型
  public final String getFEXAM_MODALITY(int index){
    String strModality = "";
    if (mDetailedBeans != null) {
      synchronized (mDetailedBeans) {
        if (index >= 0 && index < mDetailedBeans.size()) {
          strModality = mDetailedBeans.get(index).getFEXAM_MODALITY();
          return strModality;
        }
      }
    }
    return strModality;
  }

  public final PACSDetailedBean getDetailedBeans(int index){
    PACSDetailedBean pacsDetailedBean=null;
    if (mDetailedBeans != null) {
      synchronized (mDetailedBeans) {
        if (index >= 0 && index < mDetailedBeans.size()) {
          // Returns a new PACSDetailedBean built from the stored one instead of the list element
          // itself. The result is null when the index is out of range or the list is null.
          pacsDetailedBean = new PACSDetailedBean(mDetailedBeans.get(index));
          return pacsDetailedBean;
        }
      }
    }
    return pacsDetailedBean;
  }

  /**
   * Stores how many series are to be loaded; GetSerieLoadNum returns the value last set, 0
   * initially.
   */
  public final void SetSerieLoadNum(int nSeriesNum) {
    synchronized (mnSerieLoadNum) {
      mnSerieLoadNum = nSeriesNum;
    }
  }

  public final int GetSerieLoadNum() {
    synchronized (mnSerieLoadNum) {
      return mnSerieLoadNum;
    }
  }
}
