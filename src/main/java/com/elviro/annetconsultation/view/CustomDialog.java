/*
 * Builds no-title dialogs from a caller-chosen layout through the nested Builder, which collects
 * title, texts, names, layout id and button listeners before one of four create methods inflates
 * the layout. Each create method looks up views by fixed ids, fills them from the builder fields,
 * wires the buttons and returns the dialog without showing it. Button clicks pass the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE to the listeners, and the dialog never dismisses itself, so
 * the listeners must do that. The builder keeps the input field of the last user or edit dialog it
 * built, and getInputText and setInputText act on that field.
 */
package com.elviro.annetconsultation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns the builder for chaining. layoutId starts at 0, so setLayoutId must be
     * called with a layout that has the ids the chosen create method looks up.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String orgName;
        private String userName;
        private String content;
        private int layoutId;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;
        private String confirmText;
        private String cancelText;
        /**
         * Only createLoadingDialog stores its dialog here; the other create methods return a local
         * instance.
         */
        private CustomDialog dialog;
        private ImageView loadingImage;
        private RotateAnimation rotateAnimation;
        private TextView messageView;
        /**
         * Assigned by createUserDialog and createEditDialog and overwritten on each call. It is
         * shared with getInputText and setInputText.
         */
        private EditText inputText;
        private TextView orgNameView;
        private TextView userNameView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOrgName(String orgName) {
            this.orgName = orgName;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * A null listener is allowed: the button still shows its text, but a click does nothing.
         */
        public Builder setConfirmButton(String text,
                                        DialogInterface.OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelButton(String text,
                                       DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        /**
         * Prepares the endless rotation of the loading image.
         */
        private void startLoadingAnimation() {
            // Rotates from 360 to 0 degrees, so the turn runs counterclockwise around the image
            // center (0.5 of its own size on each axis). It makes one turn per 1000 ms.
            rotateAnimation = new RotateAnimation(360, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(-1); // repeat forever
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The image is made visible when the spin starts, so the layout may keep it
                    // hidden until then.
                    loadingImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // With an endless repeat count this runs only when the animation is cancelled
                    // or cleared, and it hides the image again.
                    loadingImage.setVisibility(View.INVISIBLE);
                }
            });
        }

        /**
         * The layout must contain iv_loading and tv_dialog. The message goes through
         * UiHelper.setTextViewValue, and the dialog is also kept in the dialog field.
         */
        public CustomDialog createLoadingDialog(String text) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new CustomDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View layout = inflater.inflate(layoutId, null);
            loadingImage = (ImageView) layout.findViewById(R.id.iv_loading);
            // startLoadingAnimation must run first because it creates rotateAnimation; before that
            // the field is still null.
            startLoadingAnimation();
            loadingImage.startAnimation(rotateAnimation);
            messageView = (TextView) layout.findViewById(R.id.tv_dialog);
            UiHelper.setTextViewValue(messageView, text);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // setContentView clears the content area and installs the same layout as the only
            // child, replacing what addContentView attached.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Fills title and content text and wires both buttons. The layout needs bt_dialog_condirm,
         * bt_dialog_cancel, tv_dialog_tittle and tv_dialog_content.
         */
        public CustomDialog createMessageDialog() {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so the click handlers below can hand this same dialog to the
            // DialogInterface listeners.
            final CustomDialog customDialog = new CustomDialog(context);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View layout = inflater.inflate(layoutId, null);
            final Button conFirmButton = (Button) layout
                    .findViewById(R.id.bt_dialog_condirm);
            conFirmButton.setText(confirmText);
            conFirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onClick(customDialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            final Button cancelButton = (Button) layout
                    .findViewById(R.id.bt_dialog_cancel);
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(customDialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            TextView titleText = (TextView) layout.findViewById(R.id.tv_dialog_tittle);
            titleText.setText(title);
            TextView dialogText = (TextView) layout.findViewById(R.id.tv_dialog_content);
            dialogText.setText(content);

            customDialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            customDialog.setContentView(layout);
            return customDialog;
        }

        /**
         * Like the message dialog, but without content text. It shows the org and user names and
         * keeps its editable field in inputText, so the layout also needs et_dialog_content,
         * tv_dialog_org_name and tv_dialog_data_uesr_name.
         */
        public CustomDialog createUserDialog() {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog customDialog = new CustomDialog(context);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View layout = inflater.inflate(layoutId, null);
            final Button conFirmButton = (Button) layout
                    .findViewById(R.id.bt_dialog_condirm);
            conFirmButton.setText(confirmText);
            conFirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onClick(customDialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            final Button cancelButton = (Button) layout
                    .findViewById(R.id.bt_dialog_cancel);
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(customDialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            TextView titleText = (TextView) layout.findViewById(R.id.tv_dialog_tittle);
            titleText.setText(title);

            // After this call, getInputText and setInputText work on this dialog's field, even if
            // an earlier dialog's field was stored before.
            inputText = (EditText) layout.findViewById(R.id.et_dialog_content);
            orgNameView = (TextView) layout.findViewById(R.id.tv_dialog_org_name);
            userNameView = (TextView) layout.findViewById(R.id.tv_dialog_data_uesr_name);

            orgNameView.setText(orgName);
            userNameView.setText(userName);

            customDialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            customDialog.setContentView(layout);
            return customDialog;
        }

        /**
         * A title, two buttons and an editable field. The content, org and user name fields are
         * not used here.
         */
        public CustomDialog createEditDialog() {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog customDialog = new CustomDialog(context);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View layout = inflater.inflate(layoutId, null);
            final Button conFirmButton = (Button) layout.findViewById(R.id.bt_dialog_condirm);
            conFirmButton.setText(confirmText);
            conFirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onClick(customDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            final Button cancelButton = (Button) layout.findViewById(R.id.bt_dialog_cancel);
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(customDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            TextView titleText = (TextView) layout.findViewById(R.id.tv_dialog_tittle);
            titleText.setText(title);

            inputText = (EditText) layout.findViewById(R.id.et_dialog_content);

            customDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            customDialog.setContentView(layout);
            return customDialog;
        }

        /**
         * Needs createUserDialog or createEditDialog to have run first, since inputText is
         * otherwise null. Besides returning the text, it moves the cursor to the end; for "abc"
         * the selection goes to 3.
         */
        public String getInputText() {
            String s = inputText.getText().toString();
            inputText.setSelection(s.length());
            return s;
        }

        /**
         * A null value leaves the field untouched. Otherwise the text is replaced and the cursor
         * is placed after the last character.
         */
        public void setInputText(String s) {
            if (s != null) {
                inputText.setText(s);
                inputText.setSelection(s.length());
            }
        }
    }
}
