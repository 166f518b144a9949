/*
 * Static helpers that keep medical-record image attachments grouped by type in lists of
 * RecordImageTypeBean and keep those groups in step with the server. A group's attachment list is
 * expected to end with two placeholder attachments, built as "addType" and "editType" and
 * recognized by those attribute values. appendPlaceholders and buildAttachmentsFromUris add the
 * placeholders, and removePlaceholders or flattenAttachments strip them before the data is sent or
 * flattened. addAttachmentsToType depends on the placeholders being the last two entries.
 * Deletions and modifications are posted through VolleyClient, uploads go through
 * AttachmentManager, and sortTypeMap and sortTypeBeans put groups in a fixed type order: "1", "2",
 * then "11" to "21".
 */
package com.elviro.annetconsultation.engine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Response;
import com.elviro.MatisseHelper;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalPresenter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.CustomRecordBottomBean;
import com.elviro.annetconsultation.bean.CustomRecordTopBean;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.AttachmentManager;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class MedicalRecordImageManager {

    /**
     * Attachment集合转换为RecordImageTypeBean
     */
    public static RecordImageTypeBean attachmentToTypeBean(List<Attachment> list) {
        // Returns null for a null or empty list, or when the first element is null. The group's
        // type comes from the first attachment alone, and its creation date is the current time.
        RecordImageTypeBean bean = null;
        if (list == null || list.size() < 1) {
            Logger.logInfo("attachment2TypeBean ---- list == null || list.size() < 1");
            return bean;
        }
        Attachment attachment = list.get(0);
        if (attachment == null) {
            Logger.logInfo("attachment2TypeBean ---- attachment == null");
            return bean;
        }
        bean = new RecordImageTypeBean();
        bean.setImageAttachments(list);
        bean.setImageType(attachment.getAttachmentAttribute());
        bean.setCreateDate(DateUtil.formatDate(System.currentTimeMillis()));
        return bean;
    }

    /**
     * 查找与Attachment类型相同的RecordImageTypeBean
     */
    public static RecordImageTypeBean findImageTypeBean(List<RecordImageTypeBean> allBean, List<Attachment> medicalList) {
        // medicalList must be non-empty, with a non-null first element whose attribute is
        // non-null. Returns the first group with that type, or null if none matches.
        String typeStr = medicalList.get(0).getAttachmentAttribute();
        RecordImageTypeBean result = null;
        for (RecordImageTypeBean bean : allBean) {
            if (typeStr.equals(bean.getImageType())) {
                result = bean;
                break;
            }
        }
        return result;
    }

    /**
     * 将本地选取的文件组装成Attachment集合
     */
    public static List<Attachment> buildAttachmentsFromUris(List<Uri> uris, String type, String medicalId) {
        // Each file's name is medicalId, "_", the millisecond time without its first five digits,
        // a random 0 to 98, "_" and the current list size. For example, "m1", 1234567890123, 42
        // and the first file give "m1_789012342_0". The list-size suffix keeps names apart within
        // one call.
        List<Attachment> list = new ArrayList<>();
        for (Uri uri : uris) {
            Random random = new Random();
            String path = MatisseHelper.getFilePath(CCPApplication.getInstance(), uri);
            AttachmentManager attachmentManager = new AttachmentManager();
            File file = new File(path);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date d = new Date(); //以当前日期作为目录名
            String format = sdf.format(d);
            String aaa = System.currentTimeMillis() + "";
            String name = medicalId + "_" + aaa.substring(5, aaa.length()) + random.nextInt(99) + "_" + list.size();
            // The upload path puts the file under a folder named for today's yyyyMMdd date, with
            // the extension taken from the local file.
            String url = "medicalRecordAttachment/" + format + "/" + name + FileUtils.getFileExtension(file.getName());
            Attachment attachment = new Attachment("2", url, path, "", "");
            attachment.setMedicalId(medicalId);
            attachment.setFlag("1");
            attachment.setAttachmentOwner(SessionCache.getUserId());
            attachment.setAttachmentAttribute("1");
            attachment.setAttachmentAttribute(type);
            attachment.setAttachmentOwner(SessionCache.getUserId());
            list.add(attachment);
        }
        // The two placeholders are always appended after the real entries, even when uris is
        // empty; appendPlaceholders would skip an empty list.
        Attachment addModel = new Attachment("addType");
        Attachment editModel = new Attachment("editType");
        list.add(addModel);
        list.add(editModel);
        return list;
    }

    /**
     * 将一批Attachment添加到RecordImageTypeBean集合里
     */
    public static void addAttachmentsToType(List<Attachment> attachments, List<RecordImageTypeBean> allBean) {
        if (attachments == null || attachments.size() < 1) {
            Logger.logInfo("addList2Type ---- list == null || list.size() < 1");
            return;
        }
        Attachment firstAttachment = attachments.get(0);
        if (firstAttachment == null) {
            Logger.logInfo("addList2Type ---- firstAttachment == null");
            return;
        }
        //将类型相同的列表里添加新加的条目
        String attachmentAttribute = firstAttachment.getAttachmentAttribute();
        //先移除加号
        Iterator<Attachment> listIterator = attachments.iterator();
        for (; listIterator.hasNext(); ) {
            Attachment next = listIterator.next();
            String dataType = next.getAttachmentAttribute();
            if ("addType".equals(dataType) || "editType".equals(dataType)) {
                listIterator.remove();
            }
        }
        //添加条目
        for (RecordImageTypeBean imgBean : allBean) {
            String imageType = imgBean.getImageType();
            if (attachmentAttribute.equals(imageType)) {
                List<Attachment> imageAttachments = imgBean.getImageAttachments();
                // Inserting at size - 2 keeps the two placeholders last. For example, [a, b, add,
                // edit] plus [c] becomes [a, b, c, add, edit]. A group with fewer than two entries
                // makes this index negative and addAll throws.
                imageAttachments.addAll(imageAttachments.size() - 2, attachments);
            }
        }
    }

    /**
     * Overwrites the attribute of each passed attachment with typeCode. An empty input yields a
     * group with an empty list, because appendPlaceholders skips empty lists.
     */
    public static RecordImageTypeBean createImageTypeBean(int typeCode, ArrayList<Attachment> attachments) {
        RecordImageTypeBean bean = new RecordImageTypeBean();
        List<Attachment> pcAttachments = new ArrayList<>();
        for (Attachment attachment : attachments) {
            attachment.setAttachmentAttribute(typeCode + "");
            pcAttachments.add(attachment);
        }
        appendPlaceholders(pcAttachments);
        bean.setImageType(typeCode + "");
        bean.setImageAttachments(pcAttachments);
        bean.setCreateDate(DateUtil.formatDate(System.currentTimeMillis()));
        return bean;
    }

    public static void replaceAllBeans(List<RecordImageTypeBean> allBean, List<RecordImageTypeBean> beans) {
        if (allBean == null) {
            allBean = new ArrayList<>();
        }
        allBean.clear();
        allBean.addAll(beans);
    }

    /**
     * deleteList must be non-empty, because medicalId is read from its first element. Entries
     * without an attachment id are removed from the caller's list, and the ids of the rest are
     * collected.
     */
    public static void deleteAttachments(final ArrayList<Attachment> deleteList) {
        ArrayList<Object> deleteMedicalIds = new ArrayList<>();
        String medicalId = deleteList.get(0).getMedicalId();
        for (int i = 0; i < deleteList.size(); i++) {
            if (CommonUtil.isEmpty(deleteList.get(i).getMedicalAttachmentId())) {
                deleteList.remove(i);
                // Stepping back after a removal rechecks the element that shifted into index i.
                // For example, [x (no id), y] removes x, and i goes from 0 to -1 and back to 0, so
                // y is checked.
                i--;
            } else {
                deleteMedicalIds.add(deleteList.get(i).getMedicalAttachmentId());
            }
        }
        // The request is sent when there are ids or when medicalId is non-empty, so a non-empty
        // medicalId posts even with an empty id list.
        if (deleteMedicalIds.size() != 0 || !CommonUtil.isEmpty(medicalId)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("medicalId", medicalId);
            map.put("attachmentIds", deleteMedicalIds);
            // Asynchronous: the outcome is only logged and nothing reaches the caller.
            VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/medical/deleteMedicalAttachment", s -> {
                Logger.logInfo(ControlHospitalPresenter.class, s.toString());
                ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(s,
                        new TypeToken<ResponseMessage<Object>>() {
                        }.getType());
                // Success requires code "OK" and message "success"; anything else is logged as a
                // failure.
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                    Logger.logInfo("删除成功" + responseMessage.getMessage());
                } else {
                    Logger.logInfo("删除失败");
                }
            }, error -> {
                Logger.handleVolleyError(error);
            }, map);
        }
    }

    /**
     * pcAttachments is built before the clear, so passing the group's own list as attachments does
     * not empty it. The contents are replaced in place, and no placeholders are added.
     */
    public static void setTypeAttachments(RecordImageTypeBean currentRecordImageTypeBean, ArrayList<Attachment> attachments) {
        List<Attachment> imageAttachments = currentRecordImageTypeBean.getImageAttachments();
        List<Attachment> pcAttachments = new ArrayList<>();
        String imageType = currentRecordImageTypeBean.getImageType();
        for (Attachment a : attachments) {
            a.setAttachmentAttribute(imageType);
            pcAttachments.add(a);
        }
        imageAttachments.clear();
        imageAttachments.addAll(pcAttachments);
    }

    /**
     * The new list is a copy with exactly one trailing placeholder pair. Each matching group's old
     * list is cleared before being swapped out, so anyone still holding the old list sees it
     * empty. If imageTypeBean is itself in allBean, its entries were copied first, so nothing is
     * lost.
     */
    public static void updateTypeBean(List<RecordImageTypeBean> allBean, RecordImageTypeBean imageTypeBean) {
        String type = imageTypeBean.getImageType();
        List<Attachment> imageAttachments = imageTypeBean.getImageAttachments();
        List<Attachment> newList = new ArrayList<>();
        if (imageAttachments != null) {
            newList.addAll(imageTypeBean.getImageAttachments());
        }
        appendPlaceholders(newList);
        for (RecordImageTypeBean bean : allBean) {
            if (type.equals(bean.getImageType())) {
                List<Attachment> list = bean.getImageAttachments();
                list.clear();
                bean.setImageAttachments(newList);
            }
        }
    }

    /**
     * Removes placeholders in place through the iterator, which avoids
     * ConcurrentModificationException during the loop.
     */
    public static void removePlaceholders(List<Attachment> list) {
        Iterator<Attachment> iterator = list.iterator();
        while (iterator.hasNext()) {
            Attachment next = iterator.next();
            Object t = next.getAttachmentAttribute();
            if ("addType".equals(t) || "editType".equals(t)) {
                iterator.remove();
            }
        }
    }

    /**
     * Starts one upload per attachment and returns at once. Results are recorded only on the
     * attachment objects, as a success flag and a progress value.
     */
    public static void uploadAttachments(List<Attachment> list) {
        AttachmentManager attachmentManager = new AttachmentManager();
        for (Attachment attachment : list) {
            attachmentManager.uploadAttachment(attachment, new AttachmentManager.UploadListener() {
                @Override
                public void onSuccess(Attachment attachment) {
                    attachment.setUpdateSuccess(true);
                    String attachmentAttribute = attachment.getAttachmentAttribute();
                    Logger.logInfo("uploadAliyun ---- uploadSuccess ---- " + attachment.toString());
                }

                @Override
                public void onFailure(Attachment attachment) {
                    Logger.logInfo("uploadAliyun ---- uploadFail ---- " + attachment.toString());
                }

                @Override
                public void onProgress(Attachment attachment, int progress) {
                    Logger.logInfo("uploadAliyun ---- uploadProgress ---- " + attachment.toString());
                    attachment.setProgress(progress);
                }
            });
        }
    }

    /**
     * The listener gets one onResult per attachment and every progress update. Nothing signals
     * that the whole batch is done, so a caller needing that must count results.
     */
    public static void uploadAttachmentsWithCallback(List<Attachment> list, AttachmentUploadListener listener) {
        AttachmentManager attachmentManager = new AttachmentManager();
        for (Attachment attachment : list) {
            attachmentManager.uploadAttachment(attachment, new AttachmentManager.UploadListener() {
                @Override
                public void onSuccess(Attachment attachment) {
                    attachment.setUpdateSuccess(true);
                    String attachmentAttribute = attachment.getAttachmentAttribute();
                    listener.onResult(attachment, true);
                    Logger.logInfo("uploadAliyun ---- uploadSuccess ---- " + attachment.toString());
                }

                @Override
                public void onFailure(Attachment attachment) {
                    listener.onResult(attachment, false);
                    Logger.logInfo("uploadAliyun ---- uploadFail ---- " + attachment.toString());
                }

                @Override
                public void onProgress(Attachment attachment, int progress) {
                    Logger.logInfo("uploadAliyun ---- uploadProgress ---- " + attachment.toString());
                    listener.onProgress(attachment, progress);
                    attachment.setProgress(progress);
                }
            });
        }
    }

    /**
     * Collects entries in group order into a new list and then strips placeholders. The group
     * lists themselves keep their placeholders.
     */
    public static List<Attachment> flattenAttachments(List<RecordImageTypeBean> allBean) {
        List<Attachment> result = new ArrayList<>();
        for (RecordImageTypeBean bean : allBean) {
            List<Attachment> imageAttachments = bean.getImageAttachments();
            result.addAll(imageAttachments);
        }
        removePlaceholders(result);
        return result;
    }

    /**
     * Returns null for null input. Types are collected in first-seen order, and sortTypeMap then
     * reorders them.
     */
    public static LinkedHashMap<String, List<Attachment>> groupAttachmentsByType(List<Attachment> AttachmentsList) {
        LinkedHashMap<String, List<Attachment>> wklhMap = null;
        if (AttachmentsList == null) {
            return wklhMap;
        }
        wklhMap = new LinkedHashMap<>();
        List<String> typeList = new ArrayList<>();
        for (Attachment attachment : AttachmentsList) {
            String type = attachment.getAttachmentAttribute();
            if (!typeList.contains(type)) {
                typeList.add(type);
            }
        }

        // Makes one full pass over the input for each distinct type, so each map value keeps the
        // input order.
        for (String type : typeList) {
            List<Attachment> list = new ArrayList<>();
            for (Attachment a : AttachmentsList) {
                if (type.equals(a.getAttachmentAttribute())) {
                    list.add(a);
                }
            }
            wklhMap.put(type, list);
        }
        sortTypeMap(wklhMap);
        return wklhMap;
    }

    /**
     * Null or empty lists are left untouched. Removing placeholders first leaves exactly one pair
     * at the end; for example, [a, add, edit, b] becomes [a, b, add, edit].
     */
    public static void appendPlaceholders(List<Attachment> list) {
        if (list == null || list.size() < 1) {
            return;
        }
        removePlaceholders(list);
        Attachment addModel = new Attachment("addType");
        Attachment editModel = new Attachment("editType");
        list.add(addModel);
        list.add(editModel);
    }

    /**
     * Walks backwards so that removing by index skips no element. Entries without an attachment id
     * are dropped from the caller's list, and the rest are posted as the request body; nothing is
     * sent if none remain.
     */
    public static void modifyAttachments(List<Attachment> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            Attachment attachment = list.get(i);
            if (CommonUtil.isEmpty(attachment.getMedicalAttachmentId())) {
                list.remove(i);
            }
        }
        if (list.size() == 0) {
            return;
        }
        VolleyClient.getInstance().postObject("http://203.0.113.10:9876/v1/medical/modifyMedicalAttachment", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                Logger.logInfo(ControlHospitalPresenter.class, s.toString());
                ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(s,
                        new TypeToken<ResponseMessage<Object>>() {
                        }.getType());
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                    Logger.logInfo("修改成功" + responseMessage.getMessage());
                } else {
                    Logger.logInfo("修改失败");
                }
            }
        }, error -> {
            Logger.handleVolleyError(error);
        }, list);
    }

    /**
     * Moves the entries of every group with the same type into mergeBean and removes those groups,
     * then re-adds the placeholders once and appends mergeBean last. For example, [g1 (type 1: a,
     * add, edit), g2] merged with m (type 1: c) gives [g2, m], with m holding [c, a, add, edit].
     * mergeBean's list must be mutable.
     */
    public static void mergeTypeBean(List<RecordImageTypeBean> allBean, RecordImageTypeBean mergeBean) {
        if (allBean == null) {
            Logger.logInfo("allBean == null");
            return;
        }
        if (mergeBean == null) {
            Logger.logInfo("bean == null");
            return;
        }
        for (Iterator<RecordImageTypeBean> recordImageTypeBeanIterator = allBean.iterator(); recordImageTypeBeanIterator.hasNext(); ) {
            RecordImageTypeBean next = recordImageTypeBeanIterator.next();
            if (next.getImageType().equals(mergeBean.getImageType())) {
                mergeBean.getImageAttachments().addAll(next.getImageAttachments());
                recordImageTypeBeanIterator.remove();
            }
        }
        appendPlaceholders(mergeBean.getImageAttachments());
        allBean.add(mergeBean);
    }

    /**
     * Removes only groups with zero entries; a group holding just the two placeholders has size 2
     * and stays.
     */
    public static void removeEmptyTypes(List<RecordImageTypeBean> allBean) {
        for (Iterator<RecordImageTypeBean> iterator = allBean.iterator(); iterator.hasNext(); ) {
            RecordImageTypeBean imgBean = iterator.next();
            List<Attachment> attachments = imgBean.getImageAttachments();
            if (attachments.size() < 1) {
                iterator.remove();
            }
        }
    }

    /**
     * Clears the selection flag on every entry, placeholders included.
     */
    public static void deselectAllAttachments(List<RecordImageTypeBean> allBeanList) {
        for (Iterator<RecordImageTypeBean> iterator = allBeanList.iterator(); iterator.hasNext(); ) {
            RecordImageTypeBean imageTypeBean = iterator.next();
            List<Attachment> imageTypes = imageTypeBean.getImageAttachments();
            for (Attachment attachment : imageTypes) {
                attachment.setSelect(false);
            }
        }
    }

    /**
     * Skips null or empty URLs, so positions in the result can shift from those in the input list.
     */
    public static ArrayList<String> extractUrls(List<Attachment> imageAttachments) {
        ArrayList<String> urlList = new ArrayList<>();
        for (Attachment attachment : imageAttachments) {
            String url = attachment.getAttachmentUrl();
            if (!CommonUtil.isEmpty(url)) {
                urlList.add(url);
            }
        }
        return urlList;
    }

    /**
     * position indexes urlList. Empty input or an out-of-range position is only logged; otherwise
     * ChatBigImgActivity opens with the "imgUrl" and "position" extras.
     */
    public static void openBigImageView(ArrayList<String> urlList, int position, MedicalRecordActivity activity) {
        if (urlList == null || urlList.size() < 1) {
            Logger.logInfo("goToBigImageView ---- urlList == null || urlList.size() < 1");
        } else if (position >= urlList.size()) {
            Logger.logInfo("goToBigImageView ---- position >= urlList.size()");
        } else {
            Intent intent = new Intent(activity, ChatBigImgActivity.class);
            Bundle bundleObject = new Bundle();
            bundleObject.putStringArrayList("imgUrl", urlList);
            bundleObject.putInt("position", position);
            intent.putExtras(bundleObject);
            activity.startActivity(intent);
        }
    }

    /**
     * Rebuilds the map in the fixed order 1, 2, 11 to 21 and drops other types and empty lists.
     * For example, {"12", "1", "99"} becomes {"1", "12"}. If no known type is present, the map is
     * left unchanged.
     */
    private static void sortTypeMap(LinkedHashMap<String, List<Attachment>> wklhMap) {
        if (wklhMap == null || wklhMap.size() < 1) {
            return;
        }
        LinkedHashMap<String, List<Attachment>> tempMap = new LinkedHashMap<>();
        putTypeEntry(tempMap, wklhMap, "1");
        putTypeEntry(tempMap, wklhMap, "2");

        putTypeEntry(tempMap, wklhMap, "11");
        putTypeEntry(tempMap, wklhMap, "12");
        putTypeEntry(tempMap, wklhMap, "13");
        putTypeEntry(tempMap, wklhMap, "14");
        putTypeEntry(tempMap, wklhMap, "15");
        putTypeEntry(tempMap, wklhMap, "16");
        putTypeEntry(tempMap, wklhMap, "17");
        putTypeEntry(tempMap, wklhMap, "18");
        putTypeEntry(tempMap, wklhMap, "19");
        putTypeEntry(tempMap, wklhMap, "20");
        putTypeEntry(tempMap, wklhMap, "21");
        if (tempMap.size() > 0) {
            wklhMap.clear();
            wklhMap.putAll(tempMap);
        }
    }

    /**
     * Copies an entry only when its list is non-null and non-empty.
     */
    private static void putTypeEntry(LinkedHashMap<String, List<Attachment>> tempMap,
                                     LinkedHashMap<String, List<Attachment>> wklhMap, String type) {
        if (tempMap == null) {
            Logger.logInfo("putMapBean ---- tempMap == null");
            return;
        }
        if (wklhMap == null || wklhMap.size() < 1) {
            Logger.logInfo("putMapBean ---- map == null || map.size() < 1");
            return;
        }
        if (CommonUtil.isEmpty(type)) {
            Logger.logInfo("putMapBean ---- StringUtil.StringisEmpty(type)");
            return;
        }

        List<Attachment> attachmentList = wklhMap.get(type);
        if (attachmentList == null || attachmentList.size() < 1) {
            return;
        }
        tempMap.put(type, attachmentList);
    }

    /**
     * A later bean with the same type overwrites an earlier one, and beans with an empty or
     * unlisted type are dropped. For example, [2, 1, 2'] becomes [1, 2']. Unlike sortTypeMap, the
     * list stays cleared when no known type is found.
     */
    public static void sortTypeBeans(List<RecordImageTypeBean> datas) {
        if (datas == null) {
            Logger.logInfo("datas == null");
            return;
        }
        HashMap<String, RecordImageTypeBean> tempMap = new HashMap<>();
        for (RecordImageTypeBean bean : datas) {
            String key = bean.getImageType();
            if (!CommonUtil.isEmpty(key)) {
                tempMap.put(key, bean);
            }
        }
        datas.clear();

        addTypeBean(datas, tempMap, "1");
        addTypeBean(datas, tempMap, "2");

        addTypeBean(datas, tempMap, "11");
        addTypeBean(datas, tempMap, "12");
        addTypeBean(datas, tempMap, "13");
        addTypeBean(datas, tempMap, "14");
        addTypeBean(datas, tempMap, "15");
        addTypeBean(datas, tempMap, "16");
        addTypeBean(datas, tempMap, "17");
        addTypeBean(datas, tempMap, "18");
        addTypeBean(datas, tempMap, "19");
        addTypeBean(datas, tempMap, "20");
        addTypeBean(datas, tempMap, "21");
    }

    /**
     * Adds the bean for this type if the map has one, so the call order in sortTypeBeans sets the
     * final order.
     */
    private static void addTypeBean(List<RecordImageTypeBean> datas, HashMap<String, RecordImageTypeBean> tempMap, String type) {
        if (datas == null) {
            Logger.logInfo("addBean ---- datas == null");
            return;
        }
        if (tempMap == null || tempMap.size() < 1) {
            return;
        }

        if (CommonUtil.isEmpty(type)) {
            Logger.logInfo("addBean ---- StringUtil.StringisEmpty(type)");
            return;
        }

        RecordImageTypeBean recordImageTypeBean = tempMap.get(type);
        if (recordImageTypeBean != null) {
            datas.add(recordImageTypeBean);
        }
    }

    /**
     * Makes one bottom bean per attachment, each carrying the top bean's group code and name plus
     * that attachment's URL.
     */
    public static List<CustomRecordBottomBean> toCustomBottomBeans(CustomRecordTopBean topBean) {
        List<Attachment> list = topBean.getAttachments();
        List<CustomRecordBottomBean> customRecordBottomBeanList = new ArrayList<>();
        for (Attachment attachment : list) {
            customRecordBottomBeanList.add(new CustomRecordBottomBean(topBean.getGroupCode(),
                    topBean.getGroupName(), attachment.getAttachmentUrl(), attachment));
        }
        return customRecordBottomBeanList;
    }

    /**
     * Called once per attachment with its upload result, and on each progress update.
     */
    public interface AttachmentUploadListener {
        void onResult(Attachment attachment, boolean isSuccess);
        void onProgress(Attachment attachment, int progress);
    }
}
