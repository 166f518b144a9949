/*
 * Lists voice attachments and plays them on tap. getView inflates a right- or left-aligned bubble
 * depending on whether the clip is the user's own voice, and labels it with its duration. It also
 * pads a text view with spaces so the bubble widens with duration. onItemClick must be registered
 * as the list's item click listener; it drives playback through one static MediaPlayer plus fields
 * recording the current path, icon view and side. A tap while idle starts the tapped clip. A tap
 * while playing stops the current animation, then either stops playback when the same path was
 * tapped or switches to the new clip.
 */
package com.elviro.annetconsultation.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.io.IOException;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Static, so one player is shared by every adapter instance. Each new start releases whatever
     * player is current before creating another.
     */
    public static MediaPlayer player = null;
    private List<Attachment> attachments;
    //判断混合中的每条语音是自己还是对方
    private String isMyVoice;
    //判断动画对象是否在播放状态，是、中断动画播放
    private boolean playing = false;
    /**
     * Local path of the clip last started, compared with the tapped attachment to choose between
     * stopping and switching.
     */
    private String currentPath;
    /**
     * Frame animation on the icon of the clip now playing; it is stopped when a tap arrives during
     * playback.
     */
    private AnimationDrawable animation;
    /**
     * Icon view of the last started or stopped clip; its idle background is restored when another
     * tap interrupts playback.
     */
    private View playingVoice;
    /**
     * Side of that clip, "1" for the user's own voice, which selects the right-hand idle
     * background when restoring.
     */
    private String playingSide;


    public AttachmentAdapter(List<Attachment> Attachment) {
        this.attachments = Attachment;
    }


    public MediaPlayer getPlayer() {
        return player;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Turns a duration in seconds into spaces, with width = 1.1333333·v − 0.009444444·v²,
     * truncated to an int. An unparsable value counts as 0 and yields no spaces. For example, "30"
     * gives 34 − 8.5 = 25.5, so 25 spaces. The width peaks at 60 seconds and reaches zero at 120,
     * and longer durations also give no spaces.
     */
    private String buildWidthPadding(String value) {
        float val = 0;
        try {
            val = Float.valueOf(value);
        } catch (Exception e) {

        }
        float width = 1.1333333f * val - val * val * 0.009444444f;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < (int) width; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VoiceViewHolder viewHolder = null;
        Attachment voice = attachments.get(position);
        if (convertView != null && convertView.getTag(position) != null) {
            viewHolder = (VoiceViewHolder) convertView.getTag(position);
        } else {
            // The layout side is chosen from this attachment only when a new view is inflated.
            isMyVoice = voice.getIsMyVoice();
            if ("1".equals(isMyVoice)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.attachment_voice_r_item, parent, false);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.attachment_voice_l_item, parent, false);
            }

            viewHolder = new VoiceViewHolder();
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.voiceIcon = (ImageView) convertView.findViewById(R.id.iv_voice);
            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_voice_content);
            viewHolder.lengthView = (TextView) convertView.findViewById(R.id.tv_voice_length);

            convertView.setTag(position);
        }
        String duration = voice.getVoiceTime();
        // A duration string longer than four characters is shown as "1s", so "12345" shows "1s".
        // The padding below still uses the raw value.
        if (duration.length() > 4) {
            duration = "1";
        }
        //时间显示
        UiHelper.setTextViewValue(viewHolder.timeView, duration + "s");
        //长度：设置长度影响布局
        viewHolder.lengthView.setText(buildWidthPadding(voice.getVoiceTime()));

        return convertView;
    }

    /**
     * Restores the previous icon only when a tap arrives during playback. playingVoice and
     * playingSide are updated at the end only if no start attempt failed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final View voice = view.findViewById(R.id.iv_voice);
        //播放
        final Attachment attachment = attachments.get(position);
        final String side = attachment.getIsMyVoice();

        if (!playing) { //动画暂停状态，播放动画
            // Releases the previous player, possibly one stopped by an earlier tap, so at most one
            // player holds native resources.
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            //控制动画
            if ("1".equals(side)) {
                // If setDataSource, prepare or start throws, the error is printed, playing stays
                // false, and the method returns before any animation or state update.
                try {
                    currentPath = attachment.getAttachmentLocal();
                    player.setDataSource(currentPath);
                    player.prepare();
                    player.start();
                    playing = true;

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // playing is set to true only once playback has started.
                if (!playing) {
                    return;
                }
                // Own voices use the right-hand playing animation, looped until stopped or
                // replaced.
                voice.setBackgroundResource(R.drawable.translate_voice_play_right);
                animation = (AnimationDrawable) voice.getBackground();
                animation.setOneShot(false);
                animation.start();

                // On completion the flag clears and the right-hand idle background replaces the
                // animated one, so the next tap starts fresh.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playing = false;
                        voice.setBackgroundResource(R.drawable.annet_volume_right_zero);

                    }
                });
            } else {

                // Mirrors the own-voice branch above with the left-hand drawables.
                try {
                    currentPath = attachment.getAttachmentLocal();
                    player.setDataSource(currentPath);
                    player.prepare();
                    player.start();
                    playing = true;

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!playing) {
                    return;
                }
                voice.setBackgroundResource(R.drawable.translate_voice_play_left);
                animation = (AnimationDrawable) voice.getBackground();
                animation.setOneShot(false);
                animation.start();

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playing = false;
                        voice.setBackgroundResource(R.drawable.annet_volume_left_grey_zero);

                    }
                });
            }
        } else {
            //先停止动画和播放，再决定是否需要播放当前click对应的声音
            //暂停动画
            animation.stop();
            //背景资源还原
            if ("1".equals(playingSide)) {
                playingVoice.setBackgroundResource(R.drawable.annet_volume_right_zero);
            } else {
                playingVoice.setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
            }
            //判断停止动画后是否需要播放当前语音
            if (currentPath.equals(attachment.getAttachmentLocal())) {
                playing = false;
                // The stopped player is kept in the field and released by the next start.
                player.stop();
            } else {

                // The old player is released before the field is given a new player.
                player.release();
                playing = false;
                player = new MediaPlayer();
                try {
                    currentPath = attachment.getAttachmentLocal();
                    player.setDataSource(currentPath);
                    player.prepare();
                    player.start();
                    playing = true;

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!playing) {
                    return;
                }
                // The animation side follows the tapped attachment, not the one that was playing.
                if ("1".equals(side)) {
                    voice.setBackgroundResource(R.drawable.translate_voice_play_right);
                } else {
                    voice.setBackgroundResource(R.drawable.translate_voice_play_left);
                }
                animation = (AnimationDrawable) voice.getBackground();
                animation.setOneShot(false);
                animation.start();

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playing = false;
                        if ("1".equals(side)) {
                            voice.setBackgroundResource(R.drawable.annet_volume_right_zero);
                        } else {
                            voice.setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
                        }
                    }
                });
            }
        }
        // Remembered so the next interrupting tap can restore this icon's idle background.
        playingVoice = voice;
        playingSide = side;

    }


    /**
     * Holds the views looked up at inflation; getView writes only timeView and lengthView.
     */
    private class VoiceViewHolder {
        private TextView timeView;
        private ImageView voiceIcon;
        private LinearLayout contentLayout;
        private TextView lengthView;
    }

}
