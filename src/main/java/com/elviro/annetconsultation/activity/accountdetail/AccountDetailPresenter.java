/*
 * Holds the logic behind the account detail screen: filling the profile views, editing fields
 * through a text dialog, the pick, crop and apply steps for the avatar, and loading hospitals.
 * Each edit writes the new value into the shared userInfo bean and saves it through the local DAO.
 * It then serializes the bean with Gson and posts it to the server, and a successful response also
 * calls TencentImHelper.updateSelfInfo. startCrop stores the crop output Uri in a field that
 * applyCroppedImage reads later, so the crop must be started on this same presenter instance
 * first.
 */
package com.elviro.annetconsultation.activity.accountdetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.activity.ProfessionActivity;
import com.elviro.annetconsultation.activity.SelectDeptActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultation.ui.AvatarManager;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AccountDetailPresenter extends BasePresenter<AccountDetailContract.View> {
    /**
     * This Uri is set by startCrop and read by applyCroppedImage. It stays null until a crop has
     * been started, and in that case applying does nothing.
     */
    private Uri cropImageUri = null;
    /**
     * These are the request and result codes of the profession (1000/1001) and department
     * (1006/1007) flows, matching the checks in the activity's onActivityResult.
     */
    private final int professionRequestCode = 1000;
    private final int professionResultCode = 1001;
    private final int selectDeptRequestCode = 1006;
    private final int selectDeptResultCode = 1007;

    void fillUserInfo(UserBaseInfoBean userInfo, TextView nameText, TextView userIdText, TextView hospitalText, TextView departmentText, TextView professionText, CircleImageView faceImage) {
        // A null profile leaves every view unchanged. Each text field is trimmed, and an empty one
        // is shown as empty text. The avatar is loaded, with a placeholder, only when a URL is
        // present.
        if (null != userInfo) {

            //姓名
            UiHelper.setTextViewValue(nameText, CommonUtil.isEmpty(userInfo.getName()) ? "" : userInfo.getName().trim());
            //用户Id
            String userId = CommonUtil.isEmpty(userInfo.getUserId()) ? "" : userInfo.getUserId().trim();
            UiHelper.setTextViewValue(userIdText, userId);
            //医院
            UiHelper.setTextViewValue(hospitalText, CommonUtil.isEmpty(userInfo.getOrgName()) ? "" : userInfo.getOrgName().trim());
            //科室
            UiHelper.setTextViewValue(departmentText, CommonUtil.isEmpty(userInfo.getDepartmentName()) ? "" : userInfo.getDepartmentName().trim());
            //职称
            UiHelper.setTextViewValue(professionText, CommonUtil.isEmpty(userInfo.getRole()) ? "" : userInfo.getRole().trim());
            //图像
            String headIconUrl = userInfo.getHeadIconUrl();
            if (!CommonUtil.isEmpty(headIconUrl)) {
                UiHelper.loadImageWithPlaceholder(headIconUrl, faceImage, R.drawable.annet_chat_male);
            }
        }
    }

    /**
     * 将用户的基本信息转为JSON并上传
     *
     * @param userInfo 用户信息Bean
     * @return 用户信息字符串
     */
    String saveUserInfo(Object userInfo) {
        // Only fields annotated with @Expose are serialized, so a bean field without that
        // annotation is neither uploaded nor logged.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String userInfoString = gson.toJson(userInfo);
        // An empty JSON string skips the upload but is still returned for logging. The upload runs
        // asynchronously, so returning here does not mean the server accepted it.
        if (!CommonUtil.isEmpty(userInfoString)) {
            uploadUserInfo(userInfoString);
        }
        return userInfoString;
    }

    /**
     * 上传用户基本信息
     *
     * @param userInfo 用户基本信息
     */
    private void uploadUserInfo(String userInfo) {
        String url = "http://203.0.113.10:9876/v1/users/modifyUserInfo";
        // The serialized profile is posted together with a response listener and an error
        // listener. Neither listener changes local data.
        VolleyClient.getInstance().postObject(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.logInfo(response.toString());
                ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                // Success requires both the code "OK" and the message "success", and only then is
                // updateSelfInfo called. Any other reply is only logged, and the locally saved
                // changes stay in place.
                if (("OK".equals(responseMessage.getCode()) && "success".equals(responseMessage.getMessage()))) {
                    TencentImHelper.updateSelfInfo();
                    Logger.logInfo(AccountDetailPresenter.class, "修改用户基本信息成功！！！");
                } else {
                    Logger.logInfo(AccountDetailPresenter.class, "修改用户基本信息失败！！！");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged.
                Logger.handleVolleyError(AccountDetailPresenter.class, volleyError);
            }
        }, userInfo);
    }

    /**
     * 开始裁剪图像
     *
     * @param data     原始图像uri
     * @param size     裁剪后图像大小
     * @param activity 上下文对象
     */
    void startCrop(AccountDetailActivity activity, Uri data, int size) {
        // Uses the system crop intent to ask for a square 1:1 crop of size by size pixels, for
        // example 160 by 160 from the activity. The crop is written as JPEG to the EXTRA_OUTPUT
        // Uri rather than returned in the Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");

        // aspectX,aspectY 是宽高的比例 
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX, outputY 是裁剪后图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // Every crop writes to the same temp.jpg in the avatar folder. The Uri is remembered for
        // applyCroppedImage.
        cropImageUri = Uri.parse("file:///" + StorageDirs.getAvatarDir() + "/temp.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The result reaches the activity as request 200, which then calls applyCroppedImage.
        activity.startActivityForResult(intent, 200);
    }

    /**
     * 应用裁剪后图像
     *
     * @param faceImage 头像
     * @param activity  上下文对象
     */
    void applyCroppedImage(AccountDetailActivity activity, CircleImageView faceImage, UserBaseInfoBean userInfo) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        // A missing file is only printed. The bitmap then stays null, and nothing else changes.
        try {
            if (null != cropImageUri) {
                inputStream = activity.getContentResolver().openInputStream(cropImageUri);
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether decoding succeeded or not.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only a decoded bitmap is compressed, shown and saved. A failed decode leaves both the
        // avatar and the profile unchanged.
        if (null != bitmap) {
            bitmap = UiHelper.compressBitmap(bitmap);
            faceImage.setImageBitmap(bitmap);
            //上传头像并修改本地数据库
            saveHeadImage(bitmap, userInfo);
        }
    }

    /**
     * 保存头像
     *
     * @param bitmap
     */
    private void saveHeadImage(Bitmap bitmap, UserBaseInfoBean userInfo) {
        String dir = StorageDirs.getAvatarDir().toString() + "/";
        // The local PNG is named by a timestamp down to the second. The same name appears in the
        // remote path headimage/<userId>/<name>, so local and remote files share it.
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
        String remotePath = "headimage/" + SessionCache.getUserId() + "/" + fileName;
        // The profile stores this relative remote path and is saved locally before the bitmap is
        // written to disk and uploaded.
        userInfo.setHeadIconUrl(remotePath);
        CacheDaoManager.getInstance().getServiceDao()
                .saveUserBaseInfo(userInfo);
        AvatarManager.saveBitmap(bitmap, dir + fileName);
        AvatarManager.uploadAvatar(remotePath, dir + fileName, userInfo);
    }

    void applyProfession(Intent data, TextView professionText, UserBaseInfoBean userInfo) {
        // A null Intent is ignored. Otherwise the chosen profession is shown, stored as the role,
        // saved locally and uploaded.
        if (null != data) {
            String selectedProfession = data.getStringExtra("selectedProfession");

            UiHelper.setTextViewValue(professionText, selectedProfession);
            userInfo.setRole(selectedProfession);
            CacheDaoManager.getInstance()
                    .getServiceDao()
                    .saveUserBaseInfo(userInfo);
            Logger.logInfo(AccountDetailActivity.class, saveUserInfo(userInfo));
        }
    }

    void startSelectDept(AccountDetailActivity activity) {
        Intent intent = new Intent(activity, SelectDeptActivity.class);
        // The activity handles the reply for request 1006 with result 1007 and reads the deptName
        // extra from it.
        activity.startActivityForResult(intent, 1006);
    }

    void pickImage(AccountDetailActivity activity) {
        // Picks from external images. The activity crops the returned Uri when request 100 comes
        // back with RESULT_OK.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 100);
    }

    void startProfession(AccountDetailActivity activity) {
        Intent intent = new Intent(activity, ProfessionActivity.class);
        // The activity expects result code 1001 with the selectedProfession extra.
        activity.startActivityForResult(intent, 1000);
    }

    void showEditDialog(AccountDetailActivity activity, UserBaseInfoBean userInfo, int type, TextView nameText, TextView hospitalText, TextView departmentText) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        // The DAO is fetched once here and captured by the confirm listener.
        UserBaseInfoDao userInfoManager = CacheDaoManager.getInstance().getServiceDao();
        builder.setLayoutId(R.layout.view_edittext_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String result = "";
                String inputText = builder.getInputText();
                // Empty input keeps the dialog open and shows a toast. Non-empty input dismisses
                // it and updates the field chosen by type: 2001 is the name, 2002 is the hospital
                // (orgName) and 2003 is the department. Any other type only dismisses the dialog
                // and logs an empty string.
                if (!CommonUtil.isEmpty(inputText)) {
                    dialog.dismiss();

                    switch (type) {
                        case 2001:
                            UiHelper.setTextViewValue(nameText, inputText);
                            userInfo.setName(inputText);
                            // Each case saves locally before uploading, and result holds the JSON
                            // that was sent.
                            userInfoManager.saveUserBaseInfo(userInfo);
                            result = saveUserInfo(userInfo);
                            break;
                        case 2002:
                            UiHelper.setTextViewValue(hospitalText, inputText);
                            userInfo.setOrgName(inputText);
                            userInfoManager.saveUserBaseInfo(userInfo);
                            result = saveUserInfo(userInfo);
                            break;
                        case 2003:
                            UiHelper.setTextViewValue(departmentText, inputText);
                            userInfo.setDepartmentName(inputText);
                            userInfoManager.saveUserBaseInfo(userInfo);
                            result = saveUserInfo(userInfo);
                            break;
                        default:
                            break;
                    }
                    Logger.logInfo(AccountDetailActivity.class, result);
                } else {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.annet_input_not_empty));
                }
            }
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Sets the title and prefills the input with the field's current displayed text. An
        // unknown type leaves the title unset and the input empty.
        String editText = "";
        switch (type) {
            case 2001:
                builder.setTitle(CommonUtil.getStringRes(R.string.account_detail_name));
                editText = nameText.getText().toString();
                break;
            case 2002:
                builder.setTitle(CommonUtil.getStringRes(R.string.account_detail_hospital));
                editText = hospitalText.getText().toString();
                break;
            case 2003:
                builder.setTitle(CommonUtil.getStringRes(R.string.account_detail_dept));
                editText = departmentText.getText().toString();
                break;
            default:
                break;
        }

        builder.createEditDialog().show();
        builder.setInputText(editText);
    }

    void loadHospitals() {
        ResultCallback hospitalCallback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // A null or empty list shows the failure toast instead of changing the screen's
                // list. The view is checked before every call because it may no longer be attached
                // when the callback runs.
                List<NewHospitalBean> newhospitals = (List<NewHospitalBean>) result;
                if (null != newhospitals && newhospitals.size() >= 1) {
                    if (null != view) {
                        view.showHospitals(newhospitals);
                    }
                } else {
                    if (null != view) {
                        view.showToast("数据获取失败");
                    }
                }
            }

            @Override
            public void onMessage(String content) {
                if (null != view) {
                    view.showToast(content);
                }
            }
        };
        // Hospitals are requested for the session user id, not for the id held in userInfo.
        HospitalRepository.getInstance().loadAllDataAccounts(SessionCache.getUserId(), hospitalCallback);
    }
}
