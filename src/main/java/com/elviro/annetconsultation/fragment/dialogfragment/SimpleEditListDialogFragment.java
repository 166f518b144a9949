/*
 * Shows a full-screen dialog of titled rows whose values are either edited inline or shown
 * read-only with taps reported to the host activity. The caller runs configure before the view is
 * created; initViews then applies those fields through updateData, which sizes values to the
 * titles. Inline edits write into values and re-evaluate the commit button. Commit hands values
 * and requestCode to the host if it implements OnEditListener and then dismisses the dialog, while
 * setValue lets the host fill a row itself, for example after onItemClick in read-only mode.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;

public class SimpleEditListDialogFragment extends BaseFullScreenDialogFragment {

    private View rootView;
    private ImageView closeButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private Button commitButton;

    private ArrayList<String> titles;
    protected String[] values;
    protected String hint = "";
    protected int requestCode;
    /**
     * True shows an EditText per row. False shows a plain TextView and forwards row taps to the
     * host.
     */
    private boolean editable = true;

    private EditListAdapter adapter;

    public static Fragment newInstance() {
        return new SimpleEditListDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.dialog_fragmen_simple_edit_list_base, container, false);
            initViews(rootView);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected void initViews(View rootView) {
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(view -> SimpleEditListDialogFragment.this.dismiss());
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        recyclerView = (RecycleEmptyView) rootView.findViewById(R.id.rv_list);
        commitButton = (Button) rootView.findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(view -> commit());
        adapter = new EditListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This applies whatever configure stored; configure calls made after the view exists take
        // effect only through a later updateData.
        updateData(titles, values);
    }

    /**
     * Stores the arrays as given; values is not resized to match titles until updateData runs.
     */
    public void configure(ArrayList<String> titles, String[] values, String hint, boolean editable, int requestCode) {
        this.titles = titles;
        this.values = values;
        this.hint = hint;
        this.requestCode = requestCode;
        this.editable = editable;
    }

    public void updateData(ArrayList<String> titles, String[] values) {
        // Null or empty titles leave both fields unchanged, and the adapter is still notified.
        if (titles != null && titles.size() > 0) {
            this.titles = titles;
            // values is always rebuilt at the titles' length. With 3 titles, 5 given values keep
            // the first 3, while 1 given value yields the value followed by two nulls.
            this.values = new String[this.titles.size()];
            if (values != null) {
                for (int index = 0; index < values.length; index++) {
                    if (index < this.values.length) {
                        this.values[index] = values[index];
                    } else {
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setValue(String value, int position) {
        // Positions at or beyond the array length are ignored; only the changed row is rebound.
        if (values != null && values.length > position) {
            this.values[position] = value;
            adapter.notifyItemChanged(position);
        }
    }

    private void commit() {
        // Without a host activity implementing OnEditListener, nothing is sent and the dialog
        // stays open.
        if (getActivity() != null && getActivity() instanceof OnEditListener) {
            ((OnEditListener) getActivity()).onCommit(values, requestCode);
            dismiss();
        }
    }

    /**
     * The button is enabled once at least one value is non-empty by CommonUtil.isEmpty. It is
     * re-evaluated only from the text watcher, so its state before the first edit comes from the
     * layout.
     */
    private void updateCommitButton() {
        if (values != null) {
            boolean hasInput = false;
            for (String item:values){
                if (!CommonUtil.isEmpty(item)){
                    hasInput = true;
                    break;
                }
            }
            commitButton.setEnabled(hasInput);
        } else {
            commitButton.setEnabled(false);
        }
    }

    public interface OnEditListener {
        void onItemClick(int position, int requestCode);

        void onCommit(String[] values, int requestCode);
    }

    class EditListAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public ItemHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_simple_edit, parent, false);
            return new ItemHolder(view);
        }

        public void bindHolder(@NonNull ItemHolder holder, int position) {
            // The tag is set before the texts because setText on the EditText triggers
            // afterTextChanged, which reads this tag to choose the index it writes to.
            holder.itemView.setTag(position);
            holder.titleView.setText(titles.get(position));
            // That watcher call writes the same value back into values and refreshes the commit
            // button.
            holder.editText.setText(values[position]);
            holder.contentView.setText(values[position]);

            if (editable){
                holder.contentView.setVisibility(View.GONE);
                holder.editText.setVisibility(View.VISIBLE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return titles == null ? 0 : titles.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private TextView contentView;
            private EditText editText;

            public ItemHolder(View itemView) {
                super(itemView);
                // Taps are forwarded only in read-only mode, with the row's tag as the position.
                itemView.setOnClickListener(v -> {
                    if (!editable && getActivity() != null && getActivity() instanceof OnEditListener){
                        ((OnEditListener) getActivity()).onItemClick((Integer) v.getTag(), requestCode);
                    }
                });

                this.titleView = (TextView) itemView.findViewById(R.id.tv_title);

                this.contentView = (TextView) itemView.findViewById(R.id.tv_content);

                this.editText = (EditText) itemView.findViewById(R.id.tv_edit_content);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each edit is stored at the row index held in the tag, so the values
                        // array always mirrors the text in the row.
                        values[(int) itemView.getTag()] = s.toString();
                        updateCommitButton();
                    }
                });
            }
        }
    }


}
