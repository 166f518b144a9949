/*
 * Wraps the photo feature's REST calls and one image upload. The REST calls cover listing and
 * saving labels, listing templates, and creating, listing, linking and deleting attachments; the
 * upload goes through AvatarManager. Each REST method builds a URL on a fixed host, sends it
 * through the shared VolleyClient singleton, logs the raw JSON and parses it with JsonBeanParser
 * into a ResponseMessage of the expected generic type. It then reports to the caller's
 * ResultCallback. A reply counts as success only when its code is "OK" and its message is
 * "success"; failure handling differs per method as noted.
 */
package com.elviro.annetconsultation.engine;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.ServiceException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.bean.PhotoLabel;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.bean.PhotoTemplateBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.TempPhotoLabel;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.ui.AvatarManager;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PhotoApi {
    /**
     * Created eagerly when the class is loaded, so getInstance needs no locking or null check.
     */
    static PhotoApi instance = new PhotoApi();

    public static PhotoApi getInstance() {
        return instance;
    }

    /**
     * Private, so outside this class the object is reached through getInstance.
     */
    private PhotoApi() {

    }

    /**
     * Posts with no body, with the doctor id as the last path segment: id "d7" requests a path
     * ending "/getPhotoLabels/d7". Success passes the parsed ArrayList of PhotoLabel to onResult.
     * A non-success reply gives onMessage with an empty string, and a network error gives
     * onMessage with the Volley error message.
     */
    public void getPhotoLabels(String doctorId, final ResultCallback callback) {

        String restUrl = "http://203.0.113.1:9876/v1/photo/getPhotoLabels/" + doctorId;
        VolleyClient.getInstance().post(restUrl, (JSONObject response) -> {
            Logger.logInfo(PhotoApi.class, response.toString());

            // The anonymous TypeToken subclass keeps the full nested generic type at runtime,
            // which erasure would otherwise drop, so the parser knows the list holds PhotoLabel
            // items.
            Type collectionType = new TypeToken<ResponseMessage<ArrayList<PhotoLabel>>>() {
            }.getType();
            ResponseMessage<ArrayList<PhotoLabel>> responseMessage = JsonBeanParser.parseResponseMessage(response, collectionType);
            // Both checks must pass: code "OK" with message "Success" (capital S) still falls to
            // the else branch. The message is compared from the literal side, so a null message
            // counts as failure.
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                ArrayList<PhotoLabel> labelArrayList = responseMessage.getData();
                callback.onResult(labelArrayList);
            } else {
                callback.onMessage("");
            }
        }, (VolleyError error) -> {
            Logger.handleVolleyError(PhotoApi.class, error);
            callback.onMessage(error.getMessage());
        });
    }

    /**
     * Sends only userId, name and isPublic in the map body; the label's id is not sent. What
     * reaches onResult is the label as the server returns it.
     */
    public void savePhotoLabel(PhotoLabel photoLabel, final ResultCallback callback) {
        String restUrl = "http://203.0.113.1:9876/v1/photo/savePhotoLabel";
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", photoLabel.getUserId());
        map.put("name", photoLabel.getName());
        map.put("isPublic", photoLabel.getIsPublic());
        VolleyClient.getInstance().postMap(restUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.logInfo(PhotoApi.class, response.toString());

                Type collectionType = new TypeToken<ResponseMessage<PhotoLabel>>() {
                }.getType();
                ResponseMessage<PhotoLabel> responseMessage = JsonBeanParser.parseResponseMessage(response, collectionType);
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                    PhotoLabel label = responseMessage.getData();
                    callback.onResult(label);
                } else {
                    // Unlike getPhotoLabels, this branch shows a toast to the user before calling
                    // onMessage with an empty string.
                    ToastUtil.show("失败");
                    callback.onMessage("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.handleVolleyError(PhotoApi.class, error);
                // Reports an empty message rather than the Volley error text, unlike most other
                // error listeners here.
                callback.onMessage("");
            }
        }, map);

    }


    /**
     * Same flow as getPhotoLabels but with no path parameter. It delivers an ArrayList of
     * PhotoTemplateBean and shows a toast when the reply is not a success.
     */
    public void getPhotoTemplates(final ResultCallback callback) {

        String restUrl = "http://203.0.113.1:9876/v1/photo/getPhotoTemplate";
        VolleyClient.getInstance().post(restUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.logInfo(PhotoApi.class, response.toString());
                Type collectionType = new TypeToken<ResponseMessage<ArrayList<PhotoTemplateBean>>>() {
                }.getType();
                ResponseMessage<ArrayList<PhotoTemplateBean>> responseMessage = JsonBeanParser.parseResponseMessage(response, collectionType);
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                    ArrayList<PhotoTemplateBean> labelArrayList = responseMessage.getData();
                    callback.onResult(labelArrayList);
                } else {
                    ToastUtil.show("获取失败");
                    callback.onMessage("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.handleVolleyError(PhotoApi.class, error);
                callback.onMessage(error.getMessage());
            }
        });
    }

    /**
     * Copies seven attachment fields into the request map; the id and the local path are not sent.
     * photoLabels goes in as the list object itself, so its encoding is left to
     * VolleyClient.postMap. On success, onResult gets the attachment as the server returns it.
     */
    public void createPhotoAttachment(PhotoModeAttachment attachment, final ResultCallback callback) {

        String restUrl = "http://203.0.113.1:9876/v1/photo/createPhotoAttachment";
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("attachmentOwner", attachment.getAttachmentOwner());
        map.put("attachmentType", attachment.getAttachmentType());
        map.put("attachmentUrl", attachment.getAttachmentUrl());
        map.put("orgCode", attachment.getOrgCode());
        map.put("patientSno", attachment.getPatientSno());
        map.put("photoLabels", attachment.getPhotoLabels());
        map.put("remark", attachment.getRemark());

        VolleyClient.getInstance().postMap(restUrl, (JSONObject response) -> {
            Logger.logInfo(PhotoApi.class, response.toString());
            Type collectionType = new TypeToken<ResponseMessage<PhotoModeAttachment>>() {
            }.getType();
            ResponseMessage<PhotoModeAttachment> responseMessage = JsonBeanParser.parseResponseMessage(response, collectionType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                PhotoModeAttachment photoModeAttachment = responseMessage.getData();
                callback.onResult(photoModeAttachment);
            } else {
                callback.onMessage("");
            }
        }, (VolleyError error) -> {
            Logger.handleVolleyError(PhotoApi.class, error);
            callback.onMessage(error.getMessage());
        }, map);
    }

    /**
     * Appends both ids as path segments in that order: patient "p1" and user "u2" give a path
     * ending "/getPhotoAttachmentByPatient/p1/u2".
     */
    public void getPhotoAttachmentByPatient(String patientId, String userId, final ResultCallback callback) {

        String restUrl = "http://203.0.113.1:9876/v1/photo/getPhotoAttachmentByPatient/" + patientId + "/" + userId;
        VolleyClient.getInstance().post(restUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Logger.logInfo(PhotoApi.class, response.toString());
                Type collectionType = new TypeToken<ResponseMessage<ArrayList<PhotoModeAttachment>>>() {
                }.getType();
                ResponseMessage<ArrayList<PhotoModeAttachment>> responseMessage = JsonBeanParser.parseResponseMessage(response, collectionType);
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                    ArrayList<PhotoModeAttachment> labelArrayList = responseMessage.getData();
                    callback.onResult(labelArrayList);
                } else {
                    // A non-success reply is reported as onResult(null) rather than onMessage, so
                    // onResult handlers for this call must accept a null list.
                    callback.onResult(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.handleVolleyError(PhotoApi.class, error);
                callback.onMessage(error.getMessage());
            }
        });
    }

    /**
     * Like getPhotoAttachmentByPatient but keyed by patient only. It also maps a non-success reply
     * to onResult(null).
     */
    public void getPhotos(String patientId, final ResultCallback callback) {

        String restUrl = "http://203.0.113.1:9876/v1/photo/getPhotos/" + patientId;
        VolleyClient.getInstance().post(restUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.logInfo(PhotoApi.class, response.toString());
                Type collectionType = new TypeToken<ResponseMessage<ArrayList<PhotoModeAttachment>>>() {
                }.getType();
                ResponseMessage<ArrayList<PhotoModeAttachment>> responseMessage = JsonBeanParser.parseResponseMessage(response, collectionType);
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                    ArrayList<PhotoModeAttachment> labelArrayList = responseMessage.getData();

                    callback.onResult(labelArrayList);
                } else {
                    callback.onResult(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.handleVolleyError(PhotoApi.class, error);
                callback.onMessage(error.getMessage());
            }
        });
    }


    /**
     * Turns the attachment's labels into link records, one per label, each pairing the attachment
     * id with that label's id. Two labels with ids "a" and "b" on attachment "x" give two records,
     * (x, a) and (x, b). The list is serialized to a JSON string and sent as the raw body, with
     * the attachment id also in the path.
     */
    public void savePhotoAttachmentLinks(PhotoModeAttachment attachment, final ResultCallback callback) {

        String photoAttachmentId = attachment.getId();
        String restUrl = "http://203.0.113.1:9876/v1/photo/savePhotoAttachmentLinks/" + photoAttachmentId;
        ArrayList<PhotoLabel> labels = attachment.getPhotoLabels();
        ArrayList<TempPhotoLabel> labelIds = new ArrayList<>();
        for (PhotoLabel label : labels) {
            TempPhotoLabel tempPhotoLabel = new TempPhotoLabel();
            tempPhotoLabel.setAttachmentId(photoAttachmentId);
            tempPhotoLabel.setPhotoLabelId(label.getId());

            labelIds.add(tempPhotoLabel);
        }
        // Only fields marked with @Expose are sent
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        String JsonStr = gsonBuilder.create().toJson(labelIds);

        // The request is posted only when CommonUtil.isEmpty rejects the string. Otherwise nothing
        // is sent and the callback is never invoked.
        if (!CommonUtil.isEmpty(JsonStr)) {
            VolleyClient.getInstance().postString(restUrl, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.logInfo(PhotoApi.class, response.toString());
                    Type collectionType = new TypeToken<ResponseMessage<Object>>() {
                    }.getType();
                    ResponseMessage<Object> responseMessage = JsonBeanParser.parseResponseMessage(response, collectionType);
                    if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                        // Success carries no data, so onResult receives null.
                        callback.onResult(null);
                    } else {
                        // On a non-success reply the shared dialog is closed and a toast shown,
                        // and neither callback method is called on this path.
                        DialogUtil.dismiss();
                        ToastUtil.show("标签保存失败");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.handleVolleyError(PhotoApi.class, error);
                    // Closes the dialog before reporting, so the caller's onMessage handler runs
                    // with it already dismissed.
                    DialogUtil.dismiss();
                    callback.onMessage(error.getMessage());
                }
            }, JsonStr);
        }

    }

    /**
     * The attachment id is the last path segment. Success gives onResult(null); a non-success
     * reply gives a toast plus onMessage with an empty string.
     */
    public void deletePhotoAttachment(String attachmentId, final ResultCallback callback) {

        String restUrl = "http://203.0.113.1:9876/v1/photo/deletePhotoAttachment/" + attachmentId;
        VolleyClient.getInstance().post(restUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.logInfo(PhotoApi.class, response.toString());
                Type collectionType = new TypeToken<ResponseMessage<Object>>() {
                }.getType();
                ResponseMessage<Object> responseMessage = JsonBeanParser.parseResponseMessage(response, collectionType);
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                    callback.onResult(null);
                } else {

                    ToastUtil.show("失败");
                    callback.onMessage("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.handleVolleyError(PhotoApi.class, error);
                callback.onMessage(error.getMessage());
            }
        });
    }

    /**
     * Delegates to AvatarManager.uploadImage, passing attachmentUrl first and the local file path
     * second; no REST call is made here. Results arrive only through the two OSS callbacks below.
     */
    public void uploadAttachment(PhotoModeAttachment attachment, final ResultCallback callback) {

        AvatarManager.uploadImage(attachment.getAttachmentUrl(), attachment.getLocalPath(),
                new OSSProgressCallback<PutObjectRequest>() {
                    // Progress updates are received and ignored.
                    @Override
                    public void onProgress(PutObjectRequest uploadRequest, long currentSize, long totalSize) {
                    }
                }, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onFailure(PutObjectRequest uploadRequest, com.alibaba.sdk.android.oss.ClientException error, ServiceException serviceException) {
                        Logger.logInfo("上传失败" + error);
                        // Failure details are only logged; the callback gets onMessage(null), not
                        // the exception text.
                        callback.onMessage(null);
                    }

                    @Override
                    public void onSuccess(PutObjectRequest uploadRequest, PutObjectResult uploadResult) {
                        Logger.logInfo("上传成功" + uploadResult.toString());
                        // Success passes null; the upload result itself is only logged.
                        callback.onResult(null);
                    }
                });

    }


}
