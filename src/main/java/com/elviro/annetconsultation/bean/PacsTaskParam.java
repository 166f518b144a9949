/*
 * Holds the shared work queues for image tasks: a queue of per-image task parameters, a queue of
 * first-load tasks and a single-slot update task, each guarded by synchronizing on its own list,
 * plus two counters guarded by the instance lock. Image and first-load tasks are read at the head
 * with a get call and removed later by index. The removal reports whether the removed task was a
 * mode-0 task not flagged as local. Update tasks are instead taken and removed in one call. Empty
 * queues give back fresh placeholder objects in place of null.
 */
package com.elviro.annetconsultation.bean;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务参数的保存结构
 **/
public class PacsTaskParam {
    //需增加保护    pacs+update
    private List<ImageTaskParam> mListTaskParam = new ArrayList<>();  //保存每张图片队列
    /**
     * Public and null until a caller assigns it; nothing in this class posts to it.
     */
    public Handler mTaskProHandler = null;          //进度处理Hander
    /**
     * Guarded by the instance lock, not the list lock, and changed only through increaseTaskSize
     * and decreaseTaskSize, so nothing here ties it to the list's actual size.
     */
    private Integer mTaskSize = 0;                 //总共图片数

    //需增加保护：   初次任务
    private List<DicomFirstLoadTask> mListFirstLoadTask = new ArrayList<>(); //第一次加载队列
    public Handler mFirstLoadTaskProHandler = null;   //第一次加载进度条
    private Integer mFirstLoadTaskSize = 0;    //第一次加载队列数目


    /**
     * Holds at most one element, because addUpdateTask clears the list before each add;
     * getFirstUpdateTask reads and empties it.
     */
    private List<ImageUpdateTask> mListUpdateTask = new ArrayList<>();  //当需要更新的时候进行存储

    /**
     * 获取第一个参数,一般第一个参数需要删除
     **/
    public ImageTaskParam getFirstTaskParam() {
        // Reads the head without removing it: the head stays queued until removeTaskParam(0) runs,
        // so repeated calls return the same object. On an empty queue a new placeholder with
        // bIsValid false comes back, so callers test bIsValid rather than null.
        ImageTaskParam TP = null;
        if (mListTaskParam != null) {
            synchronized (mListTaskParam) {
                TP = new ImageTaskParam();
                TP.bIsValid = false;  //假如没有数据 设置无效数据
                if (mListTaskParam.size() > 0) {
                    TP = mListTaskParam.get(0);
                }
            }
        }
        return TP;
    }

    /**
     * 添加新任务
     **/
    public boolean addTaskParam(ImageTaskParam TParam) {
        if (mListTaskParam != null) {
            synchronized (mListTaskParam) {
                // Only valid tasks are checked and rescaled; a task with bIsValid false is
                // appended unchanged and the method returns true.
                if (TParam.bIsValid == true) {
                    // A rejected task is not added and the method returns false; quality must lie
                    // in (0, 1] and both FuncParam[5] and FuncParam[6] must be at least 1.
                    if (TParam.fQuality <= 0.0f || TParam.fQuality > 1.0f)
                        return false;
                    if (TParam.FuncParam[5] < 1.0f || TParam.FuncParam[6] < 1.0f) {
                        return false;
                    }
                    if (TParam.fQuality < 1.0f) {     //质量小于1 则对图片进行缩放
                        // Quality scales the area, so each side is multiplied by its square root:
                        // quality 0.25 gives factor 0.5, turning 512 by 400 into 256 by 200, and
                        // indexes 19 and 20 receive the same scaled values.
                        float fQuality = (float) Math.sqrt(TParam.fQuality);
                        TParam.FuncParam[5] *= fQuality;
                        TParam.FuncParam[19] = TParam.FuncParam[5];                    //同时设置切片
                        TParam.FuncParam[6] *= fQuality;
                        TParam.FuncParam[20] = TParam.FuncParam[6];                    //同时设置切片

                        // Resetting quality to 1 marks the object as already scaled, so adding the
                        // same object again does not shrink it twice; the caller's object is
                        // changed in place.
                        TParam.fQuality = 1.0f;        //设置操作标志
                    }
                }
                mListTaskParam.add(TParam);
            }
        }
        return true;
    }

    /**
     * 删除指定位置的任务
     **/
    public final boolean removeTaskParam(int i32Index) {
        // Returns true only when the removed task has nOperateMode 0 and bLocalOperat false; an
        // index out of range removes nothing and returns false, the same result as removing a
        // local task.
        boolean bIsServer = false;
        if (mListTaskParam != null) {
            synchronized (mListTaskParam) {
                if (i32Index >= 0 && i32Index < mListTaskParam.size()) {
                    ImageTaskParam TP = mListTaskParam.get(i32Index);
                    if (TP != null && TP.nOperateMode == 0) {
                        bIsServer = !TP.bLocalOperat;    //当任务类型为 0：为pacs处理时 由服务器进行完成
                    }
                    mListTaskParam.remove(i32Index);
                }
            }
        }
        return bIsServer;
    }

    /**
     * 给任务总数加1
     **/
    public final void increaseTaskSize() {
        // Locks the instance rather than the list, so counting and queueing are separate critical
        // sections.
        synchronized (this) {
            ++mTaskSize;
        }
    }

    /**
     * 给任务总数减1
     **/
    public final void decreaseTaskSize() {
        synchronized (this) {
            // Stops at zero, so an extra decrease leaves the count at 0 instead of going negative.
            if (mTaskSize > 0)
                --mTaskSize;
        }
    }

    /**
     * 获取任务总数
     **/
    public final int getTaskSize() {
        synchronized (this) {
            return mTaskSize;
        }
    }

    /********************************* 数据更新任务 *************************/
    /**
     * 添加图像更新任务接口
     **/
    public final void addUpdateTask(ImageUpdateTask IUT) {
        if (mListUpdateTask != null) {
            synchronized (mListUpdateTask) {
                // Clearing first keeps only the latest update: a task not yet taken by
                // getFirstUpdateTask is dropped when a newer one arrives.
                mListUpdateTask.clear();
                mListUpdateTask.add(IUT);
            }
        }
    }

    /*获取第一个首次加载任务*/
    public final DicomFirstLoadTask getFirstLoadTask() {
        // Follows the same rule as getFirstTaskParam, but the empty-queue placeholder is a plain
        // new DicomFirstLoadTask with no validity flag set here.
        DicomFirstLoadTask TP = null;
        if (mListFirstLoadTask != null) {
            synchronized (mListFirstLoadTask) {
                TP = new DicomFirstLoadTask();
                if (mListFirstLoadTask.size() > 0) {
                    TP = mListFirstLoadTask.get(0);
                }
            }
        }
        return TP;
    }

    /*添加首次加载任务*/
    public final void addFirstLoadTask(DicomFirstLoadTask TParam) {
        if (mListFirstLoadTask != null) {
            synchronized (mListFirstLoadTask) {
                mListFirstLoadTask.add(TParam);
            }
        }
    }

    public final boolean removeFirstLoadTask(int i32Index) {
        // Mirrors removeTaskParam for the first-load queue, reading bLocalOperate on this type.
        boolean bIsServer = false;
        if (mListFirstLoadTask != null) {
            synchronized (mListFirstLoadTask) {
                if (i32Index >= 0 && i32Index < mListFirstLoadTask.size()) {
                    DicomFirstLoadTask TP = mListFirstLoadTask.get(i32Index);
                    if (TP != null && TP.nOperateMode == 0) {
                        bIsServer = !TP.bLocalOperate;    //当任务类型为 0：为pacs处理时 由服务器进行完成
                    }
                    mListFirstLoadTask.remove(i32Index);
                }
            }
        }
        return bIsServer;
    }

    /**
     * 给任务总数加1
     **/
    public final void increaseFirstLoadTaskSize() {
        synchronized (this) {
            ++mFirstLoadTaskSize;
        }
    }

    /**
     * 给任务总数减1
     **/
    public final void decreaseFirstLoadTaskSize() {
        synchronized (this) {
            // Floors at zero like decreaseTaskSize.
            if (mFirstLoadTaskSize > 0)
                --mFirstLoadTaskSize;
        }
    }

    /**
     * 获取任务总数
     **/
    public final int getFirstLoadTaskSize() {
        synchronized (this) {
            return mFirstLoadTaskSize;
        }
    }


    /**
     * 获取更新任务参数接口
     **/
    public final ImageUpdateTask getFirstUpdateTask() {
        // Unlike the other getters, this one takes the task off the list, so each update is
        // returned once. An empty list yields a new default ImageUpdateTask, which is created
        // before the lock even when a queued task replaces it.
        ImageUpdateTask IUT = new ImageUpdateTask();
        if (mListUpdateTask != null) {
            synchronized (mListUpdateTask) {
                if (mListUpdateTask.size() > 0) {
                    IUT = mListUpdateTask.get(0);
                    mListUpdateTask.remove(0);
                }
            }
        }
        return IUT;
    }

}
