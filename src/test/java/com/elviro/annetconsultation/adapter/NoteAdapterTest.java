/*
 * Checks that a note's timestamp shows the note's own calendar date whether msgTime holds epoch
 * seconds or epoch milliseconds. For each form it builds an adapter over a single note, creates
 * and binds a view holder on the Robolectric application context, then compares the date part of
 * the shown text with today's date.
 */
package com.elviro.annetconsultation.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.NoteBean;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteAdapterTest {
    @Test
    public void timestampShowsTheNoteDateForSecondsAndMillis() {
        long now = System.currentTimeMillis();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        // With now = 1700000000123, the two forms are "1700000000" (seconds) and "1700000000123"
        // (millis); both must give the same date.
        for (String msgTime : new String[]{String.valueOf(now / 1000), String.valueOf(now)}) {
            NoteBean note = new NoteBean();
            note.setMsgSource("1");
            note.setMsgTime(msgTime);
            List<NoteBean> notes = new ArrayList<>();
            notes.add(note);
            NoteAdapter adapter = new NoteAdapter(notes, RuntimeEnvironment.getApplication());
            FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
            // The view type for position 0 chooses the layout, so the holder matches what
            // onBindViewHolder binds.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
            adapter.onBindViewHolder(holder, 0);
            String shown = ((TextView) holder.itemView.findViewById(R.id.tv_note_timestamp)).getText().toString();
            // msgTime is the failure message, naming the form that failed; only the first ten
            // characters are compared, so the time part is ignored.
            assertEquals(msgTime, today, shown.substring(0, 10));
        }
    }
}
