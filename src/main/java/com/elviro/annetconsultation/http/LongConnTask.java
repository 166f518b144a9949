/*
 * Runs in the background to optionally close and then optionally open a long connection through
 * the native DcmtkJni binding, using the first LongConnBean passed to startTask. connect returns a
 * status code, and onResult, on the main thread, maps that code to a message for the callback set
 * earlier with setCallback. A successful open writes the bean to the cache under
 * "lastSuccessLongLink", and a failed open deletes that entry.
 */
package com.elviro.annetconsultation.http;

import android.os.AsyncTask;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.LongConnBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.NetworkUtils;
import com.elviro.annetconsultation.util.ToastUtil;

/**
 * 用与切换并创建长连接的类
 */
public class LongConnTask<Params> extends AsyncTask<LongConnBean, Void, Integer> {

    /**
     * This is optional. When it is null, outcomes are only logged, and codes 500 and -5 produce
     * nothing.
     */
    private ResultCallback callback;

    @Override
    protected Integer doInBackground(LongConnBean... params) {
        return connect(params);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        onResult(integer);
    }

    /**
     * 设置创建长链接结果的回调
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * The network check only shows a toast, and both branches still execute the task. Like any
     * AsyncTask, an instance can be started only once.
     */
    public final AsyncTask<LongConnBean, Void, Integer> startTask(LongConnBean... longConnBean) {
        // 没有网络时只提示，仍然执行请求
        if (!NetworkUtils.isNetworkAvailable(CCPApplication.getInstance().getApplicationContext())) {
            ToastUtil.showToast("网络请求失败");
            return super.execute(longConnBean);
        }
        return super.execute(longConnBean);
    }

    protected Integer connect(LongConnBean... params) {
        // Only the first bean is used. An empty varargs array throws here.
        LongConnBean bean = params[0];
        // 500 is this class's own code for a null bean, and onResult reports it through onMessage.
        if (bean == null) return 500;
        boolean closeLongConnIfOpened = bean.isCloseLongConn();
        boolean openLongConn = bean.isOpenLongConn();
        Logger.logInfo("\n" + bean.toString());
        Integer ret = -1;
        DcmtkJni jniUtil = new DcmtkJni();
        // The same millisecond timestamp string is passed to both the close call and the create
        // call.
        String time = "" + System.currentTimeMillis();
        if (closeLongConnIfOpened) {
            long t1 = System.currentTimeMillis();
            // The close result is only logged and never changes the returned code.
            int result = jniUtil.CloseLongConn(bean.getStrToken(), time);
            long t2 = System.currentTimeMillis();
            Logger.logInfo("关闭长连接：" + CommonUtil.getErrorMessage(result) + "\t耗时：" + (t2 - t1) + "毫秒");
        }
        if (openLongConn) {
            long t1 = System.currentTimeMillis();
            ret = jniUtil
                    .CreateLongConn(bean.getStrSvrIp(), bean.getnSvrPort(),
                            bean.getStrToken(), time, bean.getStrOrgCode(),
                            bean.getStrUserID(), CommonUtil.getUniqueId());
            long t2 = System.currentTimeMillis();
            // 0 counts as success, and the bean is written to the cache. Any other code removes
            // whatever bean was cached under that key.
            if (ret == 0) {
                CacheUtil.writeObjectToCache(bean, "lastSuccessLongLink");
            } else {
                CacheUtil.deleteCacheFile("lastSuccessLongLink");
            }
            Logger.logInfo("创建长连接：" + CommonUtil.getErrorMessage(ret) + "\t耗时：" + (t2 - t1) + "毫秒");
        } else {
            // When no open is requested the code is -1, which onResult reports as a failure even
            // if a close was done.
            ret = -1;
        }
        return ret;
    }

    protected void onResult(Integer result) {
        // 500 and -5 are checked before the general case. A -5 from CreateLongConn goes to
        // onResult as "same connection as last time", not as an error.
        if (500 == result) {
            if (callback != null)
                callback.onMessage("传入的长连接对象不能为空：" + result);
        } else if (-5 == result) {
            if (callback != null)
                callback.onResult("和上次创建的是同一个长连接，不需要再次创建！");
        } else {
            // For every other code, a missing callback is only logged. 0 goes to onResult, and
            // anything else, such as -1, goes to onMessage with the code appended.
            if (callback == null) {
                Logger.logInfo("此处切换长连接不需要回调！");
            } else if (result == 0) {
                callback.onResult("创建长连接成功！");
            } else {
                callback.onMessage("创建长连接失败！" + result);
            }
        }
    }

}
