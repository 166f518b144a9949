/*
 * Turns battery change broadcasts into an integer percentage posted on the default EventBus inside
 * a ValueHolder.
 */
package com.elviro.annetconsultation.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.elviro.annetconsultation.engine.event.ValueHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * 电量变化：把电量百分比（Integer）以 ValueHolder 发到 EventBus
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras default to level 0 and scale 100, which gives 0 percent.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer math: level 37 of scale 50 gives 74, level 1 of 3 gives 33; a zero or negative
        // scale posts 0.
        EventBus.getDefault().post(new ValueHolder(scale > 0 ? level * 100 / scale : 0));
    }
}
