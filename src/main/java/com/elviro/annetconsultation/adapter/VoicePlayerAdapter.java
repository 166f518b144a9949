/*
 * Lists voice attachments and plays one when a row is tapped. Each row shows the duration in
 * seconds and a run of spaces whose length follows the duration. All rows share one MediaPlayer.
 * Tapping the playing row stops it, and tapping another row stops the current clip and starts the
 * new one. playing, playingView and animation describe the clip in progress, and releasePlayer
 * frees the player and sets it to null.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultationszxyyl.R;

import java.io.IOException;
import java.util.List;

/**
 * 语音播放适配器
 */

public class VoicePlayerAdapter extends LayoutListAdapter<Attachment> implements AdapterView.OnItemClickListener {

    private MediaPlayer player;
    private AnimationDrawable animation;
    private boolean playing = false;
    private View playingView;

    public VoicePlayerAdapter(Context context, List<Attachment> items, int layoutId) {
        super(context, items, layoutId);
        player = new MediaPlayer();
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, Attachment adjuncts) {
        String period = adjuncts.getVoiceTime();
        // Duration strings longer than four characters are shown as "1", e.g. "12.345" becomes
        // "1s"; the spacing below still uses the raw value.
        if (period.length() > 4) {
            period = "1";
        }
        viewHolder.setText(R.id.tv_time, period + "s");
        viewHolder.setText(R.id.tv_voice_length, voiceSpaces(adjuncts.getVoiceTime()));
    }

    /**
     * 生成语音长度空格
     */
    private String voiceSpaces(String recordTime) {
        // An unparsable duration stays 0 and yields no spaces.
        float num = 0;
        try {
            num = Float.valueOf(recordTime);
        } catch (Exception ignored) {
        }
        // 语音越长,空格增幅越小
        float t = 1.1333333F * num - num * num * 0.009444444F;
        // The curve peaks at 60 s: 10 s gives 11.33 − 0.94 = 10 spaces, 60 s gives 68 − 34 = 34,
        // and 120 s drops to 0. Negative results add none.
        StringBuffer blank = new StringBuffer();
        for (int i = 0; i < (int) t; i++) {
            blank.append(" ");
        }
        return blank.toString();
    }

    /**
     * 点击播放录音
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final View ivVoice = view.findViewById(R.id.iv_voice);
        // Stops the current clip first and resets its icon, whichever row was tapped.
        if (playing) { // 正在播放中(另外一个语音播放中)
            playingView.setBackgroundResource(R.drawable.annet_volume_right_zero);
            player.stop();
            animation.stop();
            playing = false;
            // Tapping the row already playing only stops it, acting as a toggle.
            if (playingView == ivVoice) { // 是同一录音,则只停止播放语音
                playingView = ivVoice;
                return;
            }
        }
        playingView = ivVoice; // 当前播放的录音view

        Attachment adjuncts = items.get(position);
        String voicePathStr = adjuncts.getAttachmentLocal();
        // reset returns the player to its idle state so that setDataSource is allowed after an
        // earlier stop or completion.
        player.reset();
        try {
            player.setDataSource(voicePathStr);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        playing = true;
        ivVoice.setBackgroundResource(R.drawable.translate_voice_play_right);
        // The cast works only if the drawable set just above is an AnimationDrawable.
        animation = (AnimationDrawable) ivVoice.getBackground();
        animation.setOneShot(false);
        animation.start();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { //播放完毕
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the flag is cleared and the static icon is restored.
                playing = false; //取消播放标志
                ivVoice.setBackgroundResource(R.drawable.annet_volume_right_zero); //播放完毕后背景图片复原
            }
        });
    }

    /**
     * After this call, player stays null.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

}
