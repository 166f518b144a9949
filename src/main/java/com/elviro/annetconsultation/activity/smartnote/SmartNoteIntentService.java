/*
 * A service that, when started with the "commend" extra "StartLoadMoreNote", posts a load-more
 * SimpleBox event on EventBus on a repeating timer. A bound client can stop the timer through
 * LocalBinder, and destroying the service also cancels it.
 */
package com.elviro.annetconsultation.activity.smartnote;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elviro.annetconsultation.engine.event.SimpleBox;
import com.elviro.annetconsultation.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SmartNoteIntentService extends Service {
    private LocalBinder binder = null;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    public IBinder onBind(Intent intent) {
        binder = new LocalBinder();
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        String commend = intent.getStringExtra("commend");
        if ("StartLoadMoreNote".equals(commend)) {
            // Any earlier timer is cancelled first, so repeated start commands leave only one
            // schedule running.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Logger.logInfo(SmartNoteIntentService.class,
                            "加载更多：" + System.currentTimeMillis());
                    EventBus.getDefault().post(new SimpleBox("RESULT_LOAD_MORE_SUCCESS"));
                }
            };
            // The first post comes after 1000 ms and then every 3000 ms, from the Timer's own
            // background thread rather than the main thread.
            timer.schedule(timerTask,1000,3000);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    public class LocalBinder extends Binder{

        public void stopLoadMore(String commend){
            if (timer == null) {
                Logger.logInfo(SmartNoteIntentService.class,
                        "timer == null");
            }else if (timerTask == null){
                Logger.logInfo(SmartNoteIntentService.class,
                        "task == null");
            }else if ("StopLoadMoreNotes".equals(commend)){
                timer.cancel();
                timerTask.cancel();
            }
        }
    }
}
