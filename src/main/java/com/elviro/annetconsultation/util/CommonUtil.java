/*
 * Static helpers for the app's screens. They turn text into numbers and dates, falling back to a
 * default instead of throwing. They sort bean lists, most of them newest first, by comparing time
 * or title strings. They group and order Chinese names by pinyin, and turn codes into Chinese
 * labels. They store logins, drafts, search history and the update-reminder stamp in named
 * SharedPreferences files through the application singleton. Some of these stored values are keyed
 * by the logged-in user id from SessionCache. sortPacsDetailMap reuses sortByPinyin and
 * toUniqueKeyMap, and isUpdateTimeExpired only reads what saveUpdateTime has written.
 */
package com.elviro.annetconsultation.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.smartinputconfirm.SmartInputConfirmActivity;
import com.elviro.annetconsultation.activity.smartnote.SmartNoteTempActivity;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.bean.CriticalValueBean;
import com.elviro.annetconsultation.bean.CustomNoticeMsgBean;
import com.elviro.annetconsultation.bean.EMRGroup;
import com.elviro.annetconsultation.bean.EmrDailyVisitBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.EmrOtherBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.MedicalInsuranceBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.bean.RemoteRoundBean;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.image.Node;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.PreferenceHelper;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;
import com.github.promeg.pinyinhelper.Pinyin;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static methods and no fields, so calls share no in-memory state; anything lasting
 * goes through SharedPreferences, SessionCache or the application resources.
 */
public class CommonUtil {

    /**
     * Parses a whole decimal integer and returns 0 for null, blank or unparsable input, so a
     * caller cannot tell a real "0" from a failure. For example, "12" gives 12, while "12a" and "
     * 5" (the space makes parseInt fail) both give 0.
     */
    public static int toInt(String data) {

        int result = 0;

        if (!isEmpty(data)) {

            try {
                result = Integer.parseInt(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Compares the first three dot-separated segments numerically, left to right, so "1.2.10"
     * beats "1.2.9" (10 > 9) even though it sorts lower as text. The first segment that differs
     * decides: a larger new segment returns true, a smaller one returns false at once. Both names
     * must have at least three segments, or the array index throws. A non-numeric segment counts
     * as 0 through toInt.
     */
    public static boolean isVersionNewer(String oldVersionName, String newVersionName,
                                          int oldVersionCode, int newVersionCode) {

        boolean isUpdate = false;

        String[] net = newVersionName.split("\\.");
        String[] local = oldVersionName.split("\\.");

        for (int i = 0; i < 3; i++) {
            if (toInt(net[i]) > toInt(local[i])) {
                isUpdate = true;
                break;
            } else if (toInt(net[i]) == toInt(local[i])) {
                Logger.logInfo("compVersionName ---- StringToInt(net[i]) == StringToInt(local[i])");
            } else {
                return false;
            }
        }

        // Reached only when all three name segments tie; the decision then falls to the two
        // version codes.
        if (!isUpdate) {
            isUpdate = oldVersionCode > newVersionCode;
        }

        return isUpdate;
    }

    /**
     * Replaces &amp; last so that one level of escaping is removed at a time. For example,
     * "&amp;lt;" becomes "&lt;", not "<". Empty or blank input is returned unchanged, including
     * null.
     */
    public static String unescapeHtml(String inputStr) {

        if (!isEmpty(inputStr)) {
            inputStr = inputStr.replaceAll("&lt;", "<").replaceAll("&gt;",
                    ">").replaceAll("&quot;", "\"").replaceAll("&apos;", "'").replaceAll("&amp;", "&");
        }

        return inputStr;
    }

    /**
     * Same fallback rule as toInt but for doubles: null, blank or unparsable text gives 0.0.
     */
    public static double stringToDouble(String data) {

        double result = 0d;

        if (!isEmpty(data)) {

            try {
                result = Double.parseDouble(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Unlike stringToDouble there is no isEmpty check, so null and blank input reach parseFloat.
     * They fail inside the try and are caught by the broad Exception, which logs them and returns
     * 0.
     */
    public static float parseFloat(String data) {

        float result = 0;

        try {
            result = Float.parseFloat(data);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logInfo("StringToFloat：" + data + "----" + e.getMessage());
        }

        return result;
    }

    /**
     * Keeps the leading run of ASCII digits and dots and stops at the first other character. For
     * example, "12.5mg" gives "12.5" and "mg12" gives "". More than one dot is kept as is, so
     * "1.2.3x" gives "1.2.3".
     */
    public static String leadingNumber(String strInput) {

        String strOut = "";

        for (int i = 0; i < strInput.length(); i++) {

            char ch = strInput.charAt(i);

            // 46 is the ASCII code of '.', and 48 to 57 are '0' to '9'; && binds tighter than ||,
            // so this reads "dot, or a digit".
            if (ch == (char) 46 || ch >= 48 && ch <= 57) {
                strOut = strOut + ch;
            } else {
                break;
            }
        }

        return strOut;
    }

    /**
     * Treats whitespace-only text as empty. Nearly every method here uses this check, so "  " is
     * handled the same as null.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0 || "".equals(str.trim());
    }

    /**
     * Returns the 32-character upper-case hex MD5 of the UTF-8 bytes, or "" for blank input or any
     * digest error.
     */
    public static String md5(String src) {

        if (isEmpty(src)) {
            return "";
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(src.getBytes("UTF-8"));
            byte[] data = digest.digest();
            StringBuilder buffer = new StringBuilder();
            for (byte b : data) {
                // toHexString drops leading zeros, so a byte such as 0x0A would give one digit;
                // padding with "0" keeps exactly two hex digits per byte and a fixed length of 32.
                if (Integer.toHexString(b & 0xFF).length() == 1) {
                    buffer.append("0").append(Integer.toHexString(b & 0xFF));
                } else {
                    buffer.append(Integer.toHexString(b & 0xFF));
                }
            }
            return buffer.toString().toUpperCase(Locale.US);
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Encodes each char with the single-byte ISO-8859-1 charset and wraps the bytes in an
     * in-memory stream. The caller owns the returned stream.
     */
    public static InputStream toLatin1Stream(String input) throws UnsupportedEncodingException {
        return new ByteArrayInputStream(input.getBytes("ISO-8859-1"));
    }

    /**
     * Returns a zero-length array instead of null for blank input. String.split drops trailing
     * empty parts, so "a;b;" gives two elements, while "a;;b" keeps the empty middle one.
     */
    public static String[] splitSemicolon(String str) {

        String sub[] = new String[0];

        if (!isEmpty(str)) {
            sub = str.split(";");
        }

        return sub;
    }

    /**
     * Takes a 1-based index into a fixed table of 56 names. "1" maps to the first entry and "56"
     * to the last. "0", negative, out-of-range and non-numeric input (which toInt turns into 0)
     * give null.
     */
    public static String getEthnicName(String strIndex){

        String[] name = new String[]{"汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族", "彝族", "壮族",
                "布依族", "朝鲜族", "满族", "侗族", "瑶族", "白族", "土家族", "哈尼族", "哈萨克族", "傣族",
                "黎族", "傈僳族", "佤族", "畲族","高山族","拉祜族", "水族", "东乡族", "纳西族", "景颇族",
                "柯尔克孜族", "土族","达斡尔族", "仫佬族", "羌族", "布朗族", "撒拉族",  "毛难族","仡佬族",
                "锡伯族", "阿昌族", "普米族", "塔吉克族", "怒族", "乌孜别克族", "俄罗斯族", "鄂温克族",
                "崩龙族", "保安族", "裕固族", "京族", "塔塔尔族", "独龙族", "鄂伦春族", "赫哲族", "门巴族",
                "珞巴族", "基诺族"};

        int index = toInt(strIndex);

        if (index>=1&&index<=name.length){
            return name[index - 1];
        }else{
            return null;
        }

    }

    /**
     * Copies the map into a TreeMap with a reversed comparator, so keys come out in descending
     * string order. This order is lexical, so "9" comes before "10". Null or empty input returns
     * null instead of an empty map, and the input map is left unchanged.
     */
    public static Map<String, List<AdviceAllBean>> sortMapKeysDesc(Map<String, List<AdviceAllBean>> adviceMap) {

        if (adviceMap != null && !adviceMap.isEmpty()) {
            Map<String, List<AdviceAllBean>> sortMap = new TreeMap<>((o1, o2) -> o2.compareTo(o1));
            //传入要排序的map
            sortMap.putAll(adviceMap);
            //返回一个排序后的集合
            return sortMap;
        } else {
            return null;
        }

    }

    /**
     * Sorts the given list in place by title, in descending string order, and returns the same
     * list instance.
     */
    public static List<EmrDailyVisitBean> sortEmrDailyVisits(List<EmrDailyVisitBean> beans) {
        Collections.sort(beans, (lhs, rhs) -> {
            String t1 = rhs.getTitle();
            String t2 = lhs.getTitle();
            return t1.compareTo(t2);
        });
        return beans;
    }

    /**
     * Sorts in place, newest first, by comparing createDate values, with the later one placed
     * first.
     */
    public static List<RemoteRoundBean> sortRemoteRounds(List<RemoteRoundBean> beans) {
        Collections.sort(beans, (bean1, bean2) -> bean2.getCreateDate().compareTo(bean1.getCreateDate()));
        return beans;
    }

    /**
     * Null or empty input returns null, not the list. Otherwise the list is sorted in place by
     * time string, descending, and returned.
     */
    public static List<MedicalInsuranceBean> sortMedicalInsurances(List<MedicalInsuranceBean> beans) {
        if (beans == null || beans.size() < 1) {
            return null;
        }

        Collections.sort(beans, (bean1, bean2) -> bean2.getTime().compareTo(bean1.getTime()));

        return beans;

    }

    /**
     * Same contract as sortMedicalInsurances: null for null or empty input, otherwise an in-place
     * descending sort by time.
     */
    public static List<CriticalValueBean> sortCriticalValues(List<CriticalValueBean> beans) {

        if (beans == null || beans.size() < 1) {
            return null;
        }

        Collections.sort(beans, (bean1, bean2) -> bean2.getTime().compareTo(bean1.getTime()));

        return beans;
    }

    /**
     * Sorts push messages in place by push time, descending, so the newest is first.
     */
    public static List<PushBaseBean> sortPushBeans(List<PushBaseBean> beans) {
        Collections.sort(beans, (bean1, bean2) -> bean2.getPushMsgTime().compareTo(bean1.getPushMsgTime()));
        return beans;
    }

    /**
     * Same descending push-time order as sortPushBeans, applied to authorization beans.
     */
    public static List<PCAuthorizeBean> sortPcAuthorizeBeans(List<PCAuthorizeBean> beans) {
        Collections.sort(beans, (bean1, bean2) -> bean2.getPushMsgTime().compareTo(bean1.getPushMsgTime()));
        return beans;
    }

    /**
     * Sorts in place by title, descending, the same way as sortEmrDailyVisits.
     */
    public static List<EmrOtherBean> sortEmrOtherBeans(List<EmrOtherBean> beans) {
        Collections.sort(beans, (bean1, bean2) -> bean2.getTitle().compareTo(bean1.getTitle()));
        return beans;
    }

    /**
     * Sorts in place by report time string, descending; rhs is compared against lhs to reverse the
     * natural order.
     */
    public static List<LisTimeBean> sortLisTimes(List<LisTimeBean> beans) {
        Collections.sort(beans, (lhs, rhs) -> {
            String t1 = rhs.getReportTime();
            String t2 = lhs.getReportTime();
            return t1.compareTo(t2);
        });
        return beans;
    }

    /**
     * A null-tolerant descending sort by report time. Null elements sort first. Elements with a
     * report time come next, newest first, and elements whose report time is null go last.
     */
    public static List<LisDataBean> sortLisData(List<LisDataBean> beans) {
        Collections.sort(beans, (obj1, obj2) -> {
            if (obj1 == null) {
                return obj2 == null ? 0 : -1;
            } else if (obj2 == null) {
                return 1;
            } else {
                String t1 = obj2.getReportTime();
                String t2 = obj1.getReportTime();
                // t1 belongs to obj2 and t2 to obj1, which reverses the order. A null t1 returns
                // -1, so the bean with no time is placed after the one that has a time.
                return t1 == null ? (t2 == null ? 0 : -1) : (t2 == null ? 1 : t1.compareTo(t2));
            }
        });
        return beans;
    }

    /**
     * Same null handling and descending order as sortLisData, keyed on CREATETIME: null elements
     * first, then newest first, then entries whose time is null.
     */
    public static List<EmrListBean> sortEmrList(List<EmrListBean> beans) {
        Collections.sort(beans, (obj1, obj2) -> {
            if (obj1 == null) {
                return obj2 == null ? 0 : -1;
            } else if (obj2 == null) {
                return 1;
            } else {
                String t1 = obj2.getCREATETIME();
                String t2 = obj1.getCREATETIME();
                return t1 == null ? (t2 == null ? 0 : -1) : (t2 == null ? 1 : t1.compareTo(t2));
            }
        });
        return beans;
    }

    /**
     * Sorts in place by exam report time, descending, with rhs compared against lhs.
     */
    public static List<PacsSummaryBean> sortPacsSummaries(List<PacsSummaryBean> beans) {
        Collections.sort(beans, (lhs, rhs) -> {
            String t1 = rhs.getExamReportTime();
            String t2 = lhs.getExamReportTime();
            return t1.compareTo(t2);
        });
        return beans;
    }

    /**
     * Parses a yyyy-MM-dd string and falls back to the current moment for blank or unparsable
     * input. Because SimpleDateFormat.parse reads only the leading match, a string followed by a
     * time part still parses to the date at midnight.
     */
    public static Date parseDate(String dateStr) {

        Date date = new Date();

        if (!isEmpty(dateStr)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                date = simpleDateFormat.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    /**
     * Counts whole calendar days from dateStr to today, inclusive of both ends. The same day gives
     * "1" and the day before gives "2". Null or unparsable input gives "".
     */
    public static String daysSinceDate(String dateStr) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        long time1 = 0;
        long time2 = 0;
        // Today is formatted and parsed back so that both instants fall at midnight, which makes
        // the millisecond difference a whole number of days.
        String date2 = simpleDateFormat.format(new Date());

        try {
            cal.setTime(simpleDateFormat.parse(dateStr));
            time1 = cal.getTimeInMillis();
            cal.setTime(simpleDateFormat.parse(date2));
            time2 = cal.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Integer division truncates toward zero; the +1 makes the count inclusive.
        long between_days = (time2 - time1) / (1000 * 3600 * 24) + 1;

        return "" + between_days;
    }

    /**
     * Returns endTime minus startTime in whole days, with no +1, so the same day gives 0 and an
     * earlier end gives a negative count. Unlike daysSinceDate, a parse failure is thrown to the
     * caller as ParseException.
     */
    public static int daysBetween(String startTime, String endTime) throws ParseException {

        int days;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        long time1;
        long time2;

        cal.setTime(simpleDateFormat.parse(startTime));
        time1 = cal.getTimeInMillis();

        cal.setTime(simpleDateFormat.parse(endTime));
        time2 = cal.getTimeInMillis();

        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        days = Integer.parseInt(String.valueOf(between_days));

        return days;
    }

    /**
     * Shifts the date by n days, negative values allowed, and formats it as yyyy-MM-dd. For
     * example, n = -1 gives the previous day and n = 0 gives the same day. If formatting fails,
     * the unshifted date is formatted instead.
     */
    public static String addDays(Date currentTime, int n) {
        String strDate;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(currentTime);
        calendar.add(Calendar.DAY_OF_MONTH, n);//增加n天
        Date starttime;
        try {
            starttime = calendar.getTime();
            strDate = simpleDateFormat.format(starttime);
        } catch (Exception e) {
            e.printStackTrace();
            strDate = simpleDateFormat.format(currentTime);
        }

        return strDate;

    }

    /**
     * Round-trips a yyyy-MM-dd string through parse and format, so "2024-1-5"-style input comes
     * back zero-padded. For blank or unparsable input it returns Date.toString() of the current
     * time, which is in a different, non-yyyy-MM-dd format.
     */
    public static String normalizeDate(String date) {
        if (isEmpty(date)) {
            return new Date().toString();
        }
        String currentTime;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = simpleDateFormat.parse(date);
            currentTime = simpleDateFormat.format(curDate);
        } catch (ParseException e) {
            Logger.logException(e);
            currentTime = new Date().toString();
        }
        return currentTime;
    }

    /**
     * Returns text up to the first space. If the trimmed text contains no space, the original,
     * untrimmed string is returned. For example, "abc def" gives "abc", " abc" comes back
     * unchanged, and "  abc def" gives "" because the first space is at index 0. Blank input gives
     * "".
     */
    public static String firstWord(String str) {

        String firstWord = "";

        if (!isEmpty(str)) {

            if (str.trim().lastIndexOf(" ") == -1) {
                return str;
            }

            try {
                firstWord = str.substring(0, str.indexOf(" "));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return firstWord;//截取字符串  
    }

    // 判断一个字符串是否都为数字  
    public static boolean isDigits(String strNum) {
        boolean isDigit = false;
        try {

            if (!isEmpty(strNum)) {
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher match = pattern.matcher(strNum);
                isDigit = match.matches();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return isDigit;
    }

    /**
     * Sorts ascending by the string form of getDate(), so the order is lexical, not numeric. For
     * example, "9" sorts after "10", and a null date compares as the text "null".
     */
    public static List<MessageItem> sortMessageItems(List<MessageItem> data) {

        Collections.sort(data, (o1, o2) -> {
            String s1 = o1.getDate() + "";
            String s2 = o2.getDate() + "";
            return s1.compareTo(s2);
        });

        return data;
    }

    /**
     * Sorts ascending by the string form of the group id, so ids order lexically: "10" before "9".
     */
    public static List<EMRGroup> sortEmrGroups(List<EMRGroup> data) {

        Collections.sort(data, (o1, o2) -> {
            String s1 = o1.getGroupId() + "";
            String s2 = o2.getGroupId() + "";
            return s1.compareTo(s2);
        });

        return data;
    }

    /**
     * Returns a random UUID with its dashes removed, leaving 32 hex characters.
     */
    public static String randomUuid() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Returns the first character of the pinyin produced for the text's first character, or "" for
     * blank input or any error.
     */
    public static String firstPinyinLetter(String str) {

        String convert = "";

        try {
            if (isEmpty(str)) {
                return convert;
            }

            char word = str.charAt(0);
            String pinyinArray = Pinyin.toPinyin(word);
            convert += pinyinArray.charAt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convert;
    }

    /**
     * Converts the whole string to pinyin with "" as the separator, so the syllables run together.
     */
    public static String toPinyin(String str) {
        return Pinyin.toPinyin(str, "");
    }

    /**
     * Maps each name's pinyin key to the name, in list order. When a pinyin key is already taken,
     * the new entry gets the key plus "♥" plus its list index, so two names that share pinyin P at
     * indexes 0 and 1 give the keys P and P♥1. The suffix always uses the index, so a third
     * duplicate at index 2 gets P♥2 and keys stay distinct.
     */
    public static LinkedHashMap<String, String> toUniqueKeyMap(List<String> nameList) {

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < nameList.size(); i++) {
            // 扩展后的key
            if (map.containsKey(toPinyin(nameList.get(i)))) {
                map.put(toPinyin(nameList.get(i)) + "♥" + i, nameList.get(i));
            } else {
                map.put(toPinyin(nameList.get(i)), nameList.get(i));
            }

        }
        return map;
    }

    /**
     * True only for a non-blank string made entirely of ASCII letters; blank input is false.
     */
    public static boolean isEN(String string) {
        if (!isEmpty(string)) {
            return string.matches("^[a-zA-Z]*");
        } else {
            return false;
        }
    }

    /**
     * Checks the first non-space character; blank input is false.
     */
    public static boolean startsWithChinese(String string) {
        return !isEmpty(string) && Pinyin.isChinese(string.trim().charAt(0));
    }

    /**
     * Orders names by their pinyin keys, sorted with an English Collator, then maps each key back
     * to its name. The second map is keyed by name, so identical names collapse to a single entry
     * in the result. Its position is set by the first of its keys, because put on an existing key
     * keeps the old insertion slot.
     */
    public static List<String> sortByPinyin(List<String> list) {

        LinkedHashMap<String, String> map = toUniqueKeyMap(list);
        List<String> dic = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dic.add(entry.getKey());
        }

        Collections.sort(dic, Collator.getInstance(java.util.Locale.ENGLISH));
        map = new LinkedHashMap<String, String>();
        for (int i = 0; i < dic.size(); i++) {
            // toUniqueKeyMap(list) is rebuilt for each key; it yields the same keys each time, so
            // every key finds its name.
            map.put(toUniqueKeyMap(list).get(dic.get(i)), dic.get(i));
        }
        List<String> returnList = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            returnList.add(entry.getKey());
        }
        return returnList;
    }

    /**
     * Multiplies the amount by 100 as a float and truncates it to an int. For example, "12.5"
     * gives "1250" and "0.009" gives "0". Null or unparsable input also gives "0", because both
     * exception branches return the default.
     */
    public static String yuanToFen(String amount) {//元到分
        String result = "0";
        Float parseFloat;
        int i;
        try {
            parseFloat = Float.valueOf(amount) * 100;
            i = parseFloat.intValue();
        } catch (IllegalArgumentException ex) {
            return result;
        } catch (Throwable throwable) {
            return result;
        }
        if (i == 0 || parseFloat == null) {
            return "0";
        }
        return "" + i;
    }

    /**
     * Formats a numeric string with at least one integer digit and exactly two decimals. For
     * example, "3" gives "3.00" and "0.5" gives "0.50". Any parse failure leaves the default
     * "0.00".
     */
    public static String formatMoney(String data) {
        String returns = "0.00";
        try {
            DecimalFormat df = new DecimalFormat("######0.00");
            returns = df.format(Float.valueOf(data));
        } catch (Exception ex) {

        }
        return returns;
    }

    /**
     * Attaches a watcher that rewrites the field as the user types, keeping it a money-style value
     * with at most two decimals and no leading zeros. Each setText call here fires the watcher
     * again, and the rewritten text already satisfies the rules, so the nested call changes
     * nothing more.
     */
    public static void limitDecimalInput(final EditText editText) {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //删除.后面超过两位后的数据
                if (s.toString().contains(".")) {
                    // The number of characters after the dot; for "12.345" that is 6 - 1 - 2 = 3 >
                    // 2, so the text is cut to "12.34" and the cursor moved to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                //如果.在起始位置,则起始位置自动补0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                //如果起始位置为0,且第二位跟的不是".",则无法后续输入
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds an ordered map from first letter to users. Letters follow the order of first
     * appearance in newOrder. Users are first put in newOrder sequence by exact sortName match.
     * Users whose sortName is not in newOrder are dropped, and a name listed twice in newOrder
     * adds its users twice. Every letter gets an entry, even one whose list ends up empty.
     */
    public static LinkedHashMap<String, List<UserBaseInfoBean>> groupBySortName(List<UserBaseInfoBean> userList, List<String> newOrder) {
        LinkedHashMap<String, List<UserBaseInfoBean>> result = new LinkedHashMap<>();
        List<String> sortLetter = new ArrayList<>();
        for (String name : newOrder) {
            if (!isEmpty(name)) {
                String firstLetter = getFirstLetter(name);
                if (!sortLetter.contains(firstLetter)) {
                    sortLetter.add(firstLetter);
                }
            }
        }
        List<UserBaseInfoBean> newUserList = new ArrayList<>();
        for (String s : newOrder) {
            for (UserBaseInfoBean bean : userList) {
                String sortName = bean.getSortName();
                if (!isEmpty(sortName)) {
                    if (s.equals(sortName)) {
                        newUserList.add(bean);
                    }
                }
            }
        }
        for (String letter : sortLetter) {
            List<UserBaseInfoBean> userGroupList = new ArrayList<>();
            for (UserBaseInfoBean bean : newUserList) {
                String sortName = bean.getSortName();
                if (!isEmpty(sortName)) {
                    String firstLetter = getFirstLetter(sortName);
                    if (letter.equals(firstLetter)) {
                        userGroupList.add(bean);
                    }
                }
            }
            result.put(letter, userGroupList);
        }
        return result;
    }


    /**
     * Returns the first pinyin character of the name's first character. It returns "" for a blank
     * name or a name starting with whitespace, and "★" when that character is not an ASCII letter,
     * so names starting with digits or symbols share one group.
     */
    private static String getFirstLetter(String contactName) {
        String firstLetter = "";
        String s = "";
        if (isEmpty(contactName)) {
            return s;
        }
        char c = contactName.charAt(0);
        if (isEmpty(c + "")) {
            return s;
        }
        char word = contactName.charAt(0);
        String pinyinArray = Pinyin.toPinyin(word);
        firstLetter = "" + pinyinArray.charAt(0);
        if (!isEN(firstLetter)) {
            firstLetter = "★";
        }
        return firstLetter;
    }

    /**
     * Reads a text asset through the application's AssetManager and decodes each chunk as UTF-8.
     * The buffer is sized by available(), and the loop keeps reading until the stream returns -1.
     * An IOException gives "".
     */
    public static String readAssetText(String resourceName) {
        String filePath = "";
        InputStream is;
        AssetManager assetManager = CCPApplication.getInstance().getAssets();

        try {
            StringBuilder Result = new StringBuilder();
            is = assetManager.open(resourceName);
            int ch;
            byte[] buffer = new byte[is.available()];
            while ((ch = is.read(buffer)) != -1) {
                Result.append(new String(buffer, 0, ch, "UTF-8"));//读取字符串
            }
            is.close();
            return Result.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePath;
    }


    /**
     * PreferenceHelper is pointed at the "user_info" store before the read, so the value comes
     * from that store; "" when nothing was saved.
     */
    public static String getUniqueId() {
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        preferences.init(CCPApplication.getInstance().getApplicationContext(), "user_info");
        return preferences.getString("strUniqueID", "");
    }

    /**
     * Stores the current time in milliseconds under "show_update_time". isUpdateTimeExpired
     * measures its 14-day window from this stamp.
     */
    public static void saveUpdateTime() {
        SharedPreferences sh_update_time = CCPApplication.getInstance().getSharedPreferences("update_app_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh_update_time.edit();
        long currentTimeMillis = Long.parseLong(System.currentTimeMillis() + "");
        editor.putLong("show_update_time", currentTimeMillis);
        editor.apply();
        Logger.logInfo("保存show_update_time----" + currentTimeMillis);
    }


    /**
     * True when no stamp was ever saved (stored default 0) or when more than 14 days have passed
     * since the stamp, that is 1000 × 60 × 60 × 24 × 14 = 1,209,600,000 ms. Exactly 14 days is not
     * yet expired.
     */
    public static boolean isUpdateTimeExpired() {
        SharedPreferences sh_update_time = CCPApplication.getInstance().getSharedPreferences("update_app_time", Context.MODE_PRIVATE);
        long time = sh_update_time.getLong("show_update_time", 0);
        if (0 == time) {
            return true;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long diffTime = currentTimeMillis - time;
        if (diffTime > 1000L * 60 * 60 * 24 * 14) {
            return true;
        }
        return false;
    }

    /**
     * 保存登录信息到SharedPreferences
     *
     * @param userName
     * @param passWord
     * @param login_state
     */
    public static void saveLoginInfo(String userName, String passWord, boolean login_state) {

        // Writes into the same "user_info" file name that getUniqueId passes to PreferenceHelper;
        // apply() saves in the background, so the call returns before the data is on disk.
        SharedPreferences sp_login_info = CCPApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_login_info.edit();
        editor.putString("userName", userName);
        editor.putString("password", passWord);
        editor.putBoolean("login_state", login_state);
        editor.apply();
    }


    /**
     * Like normalizeDate, but returns "" instead of a current-time string for blank or unparsable
     * input.
     */
    public static String formatDate(String dateStr) {

        String reStr = "";

        SimpleDateFormat formatter;

        if (isEmpty(dateStr)) {
            return reStr;
        }

        formatter = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = formatter.parse(dateStr);
            reStr = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reStr;
    }

    /**
     * Returns an HTML font tag. For example, ("#FFFFFF", "14px", "hi") gives <font color='#FFFFFF'
     * size='14px'>hi</font>. The text is inserted without escaping.
     */
    public static String wrapColorHtml(String fontColor, String fontSize, String displayStr) {

        return "" + String.format("<font color='%s' size='%s'>%s</font>", fontColor, fontSize, displayStr);
    }

    /**
     * 获取Strings.xml中字符串资源
     * @param resId
     * @return 对应的字符串
     */
    public static String getStringRes(int resId) {
        return CCPApplication.getInstance().getResources().getString(resId);
    }


    /**
     * 会诊通知消息专用：data2json
     *
     * @param data
     * @return json
     */
    public static String parseCustomNoticeMsg(String data) {

        // Splits the dot-separated payload into five fields in fixed order and serializes them to
        // JSON. Fewer than five parts throws inside the try and returns "". Extra parts are
        // ignored, so a field that itself contains a dot shifts every later field.
        CustomNoticeMsgBean customNoticeMsgBean = null;

        try {
            //会诊通知消息专用：data2json
            String[] array = data.split("\\.");

            String consultationId = array[0];
            String noticeCode = array[1];
            String senderId = array[2];
            String receiveIds = array[3];
            String timeStamp = array[4];


            customNoticeMsgBean = new CustomNoticeMsgBean();
            customNoticeMsgBean.setConsultationId(consultationId);
            customNoticeMsgBean.setNoticeCode(noticeCode);
            customNoticeMsgBean.setSenderId(senderId);
            customNoticeMsgBean.setReceiveIds(receiveIds);
            customNoticeMsgBean.setTimeStamp(timeStamp);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logInfo("解析会诊通知消息专用：data2json：" + e.getMessage());
            return "";
        }

        return JsonBeanParser.toJson(customNoticeMsgBean);
    }


    /**
     * Returns the profession string array from resources as a new mutable list, or null when the
     * array is empty.
     */
    public static List<String> getProfessionList() {

        List<String> professionList = new ArrayList<>();

        String[] professions = CCPApplication.getInstance().getResources().getStringArray(R.array.profession);

        if (professions == null || professions.length < 1) {
            return null;
        }

        Collections.addAll(professionList, professions);

        return professionList;
    }

    /**
     * 根据医务人员类型返回职称字符串
     *
     * @param title
     * @return
     */
    public static String getMedicalStaffTitle(String title) {

        // toRoundedInt accepts decimal strings, so "3.0" selects case 3. "2.5" rounds half up to
        // 3. Non-numeric or blank input becomes -1 and ends in the default "".
        int type = toRoundedInt(title);

        String str;

        switch (type) {
            case 1:
                str = "主任医师";
                break;
            case 2:
                str = "副主任医师";
                break;
            case 3:
                str = "主治医师";
                break;
            case 4:
                str = "医师";
                break;
            case 5:
                str = "主任药师";
                break;
            case 6:
                str = "副主任药师";
                break;
            case 7:
                str = "主管药师";
                break;
            case 8:
                str = "药师";
                break;
            case 9:
                str = "主任技师";
                break;
            case 10:
                str = "副主任技师";
                break;
            case 11:
                str = "主治技师";
                break;
            case 12:
                str = "技师";
                break;
            case 13:
                str = "主任护师";
                break;
            case 14:
                str = "副主任护师";
                break;
            case 15:
                str = "主管护师";
                break;
            case 16:
                str = "护师";
                break;
            default:
                str = "";
                break;
        }


        return str;
    }

    /**
     * @return 返回一个时间段的毫秒表示
     */
    public static long getTimeRangeMillis(String timeRange) {

        // Matches the label against localized string resources, so the argument must equal the
        // exact displayed text. Any other label returns 0. For example, the 72-hour label gives
        // 1000 × 60 × 60 × 72 = 259,200,000 ms.
        long time = 0;

        if (getStringRes(R.string.select_thirty_days).equals(timeRange)) {
            time = 1000L * 60 * 60 * 24 * 30;
        } else if (getStringRes(R.string.select_seven_days).equals(timeRange)) {
            time = 1000L * 60 * 60 * 24 * 7;
        } else if (getStringRes(R.string.select_72_hours).equals(timeRange)) {
            time = 1000L * 60 * 60 * 72;
        } else if (getStringRes(R.string.select_48_hours).equals(timeRange)) {
            time = 1000L * 60 * 60 * 48;
        } else if (getStringRes(R.string.select_24_hours).equals(timeRange)) {
            time = 1000L * 60 * 60 * 24;
        }

        return time;
    }

    /**
     * Delegates to commons-lang3, where null, empty and whitespace-only sequences are all blank.
     */
    public static boolean isBlank(final CharSequence str) {
        return StringUtils.isBlank(str);
    }

    /**
     * 根据会话对象获取会话类型
     *
     * @return 会话类型
     */
    public static int getConversationType(TIMConversation conversation) {

        // Returns 0 for one-to-one chats. For other conversations it returns 1 to 4 by the first
        // marker found in the peer id, and -1 when none matches or the id is blank. Checks run in
        // order, so an id containing both "@TGS#" and "$consultation$" is type 1.
        int conversationType = -1;

        // C2C消息
        if (TIMConversationType.C2C == conversation.getType()) {
            conversationType = 0;
        } else {

            String id = conversation.getPeer();

            if (isEmpty(id)) {
                Logger.logInfo("会话Id为空");
            } else if (id.contains("@TGS#")) {
                conversationType = 1;
            } else if (id.contains("$consultation$")) {
                conversationType = 2;
            } else if (id.contains("TransConsultation")) {
                conversationType = 3;
            } else if (id.contains("$RecordDiscussion$")) {
                conversationType = 4;
            }

        }

        return conversationType;
    }

    /**
     * 根据会话Id判断会话类型
     * @param id 会话Id
     * @return 会话类型
     */
    public static int getConversationTypeFromId(String id){

        // Same marker checks as getConversationType, but an id with no marker is treated as type 0
        // instead of -1; only a blank id gives -1.
        int conversationType = -1;


        if (isEmpty(id)) {
            Logger.logInfo("会话Id为空");
        } else if (id.contains("@TGS#")) {
            conversationType = 1;
        } else if (id.contains("$consultation$")) {
            conversationType = 2;
        } else if (id.contains("TransConsultation")) {
            conversationType = 3;
        } else if (id.contains("$RecordDiscussion$")) {
            conversationType = 4;
        } else {
            conversationType = 0;
        }

        return conversationType;
    }

    /**
     * Parses as a double and rounds half up, so "2.5" gives 3 and "-2.5" gives -2. Blank or
     * unparsable input gives -1, which callers such as getMedicalStaffTitle treat as "no match".
     */
    public static int toRoundedInt(String numStr) {

        int num = -1;

        if (!isEmpty(numStr)) {

            try {
                num = (int) Math.round(Double.valueOf(numStr));
            } catch (Exception e) {
                Logger.logInfo("类型转换错误：" + numStr + "  异常：" + e.getMessage());
            }

        }

        return num;
    }

    /**
     * Returns 0f for blank or unparsable input; the result is boxed but never null.
     */
    public static Float parseFloatSafe(String numStr) {

        Float num = 0f;

        if (!isEmpty(numStr)) {

            try {
                num = Float.valueOf(numStr);
            } catch (Exception e) {
                Logger.logInfo("类型转换错误：" + numStr + "  异常：" + e.getMessage());
            }

        }

        return num;
    }

    /**
     * Long.valueOf rejects decimals, so "1.0" falls back to 0 just like blank or invalid input.
     */
    public static Long parseLongSafe(String numStr) {

        Long num = 0L;

        if (!isEmpty(numStr)) {

            try {
                num = Long.valueOf(numStr);
            } catch (Exception e) {
                Logger.logInfo("类型转换错误：" + numStr + "  异常：" + e.getMessage());
            }

        }

        return num;
    }

    /**
     * Sorts newest first by the string form of getTime(), so times of different text lengths order
     * lexically.
     */
    public static LinkedList<RecentItem> sortRecentItems(LinkedList<RecentItem> itemList) {
        //按照时间降序排列
        Collections.sort(itemList, (o1, o2) -> {
            String s1 = o2.getTime() + "";
            String s2 = o1.getTime() + "";
            return s1.compareTo(s2);
        });
        return itemList;
    }

    /**
     * 保存会诊意见草稿到SharedPreferences
     *
     * @param consultationId
     * @param consultationDraft
     */
    public static void saveConsultationDraft(String consultationId, String consultationDraft) {

        if (isEmpty(consultationId)) {
            Logger.logInfo("saveConsultationDraft ---- StringUtil.StringisEmpty(consultationId)");
            return;
        }

        if (isEmpty(consultationDraft)) {
            Logger.logInfo("saveConsultationDraft ---- 会诊草稿为空");
            return;
        }

        // Suffixing the consultation id with the user id keeps drafts apart when different users
        // on the same device open the same consultation; loadConsultationDraft builds the key the
        // same way.
        consultationId += SessionCache.getUserId();

        SharedPreferences consultation_opinion_draft_sp = CCPApplication.getInstance().getSharedPreferences("consultation_opinion_draft", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = consultation_opinion_draft_sp.edit();
        editor.putString(consultationId, consultationDraft);
        editor.apply();
        Logger.logInfo("保存 consultationDraft----" + consultationDraft);
    }

    /**
     * 根据ConsultationId获取本地会诊草稿
     *
     * @param consultationId
     */
    public static void loadConsultationDraft(String consultationId, EditText editOpinion) {

        if (isEmpty(consultationId)) {
            Logger.logInfo("getConsultationDraft ---- StringUtil.StringisEmpty(consultationId)");
            return;
        }

        if (editOpinion == null) {
            Logger.logInfo("getConsultationDraft ---- editOpinion == null");
            return;
        }

        consultationId += SessionCache.getUserId();

        SharedPreferences consultation_opinion_draft_sp = CCPApplication.getInstance().getSharedPreferences("consultation_opinion_draft", Context.MODE_PRIVATE);

        String consultationDraft = consultation_opinion_draft_sp.getString(consultationId, "");

        if (!isEmpty(consultationDraft)) {
            Logger.logInfo("获取 getConsultationDraft ----" + consultationDraft);
            UiHelper.setEditTextValue(editOpinion, (Object) consultationDraft);
            editOpinion.setSelection(consultationDraft.length());
        }

    }

    /**
     * 保存“智能病历”登录信息到SharedPreferences
     *
     * @param ip
     * @param port
     * @param uuid
     */
    public static void saveSmartNoteLoginInfo(String ip, String port, String uuid) {
        SharedPreferences smartLoginInfoSp = CCPApplication.getInstance().getSharedPreferences("smart_note_login_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = smartLoginInfoSp.edit();
        editor.putString("ip", ip);
        editor.putString("port", port);
        editor.putString("uuid", uuid);
        editor.apply();
        Logger.logInfo("保存 smartLoginInfoSp ----" + smartLoginInfoSp);
    }

    /**
     * 获取“智能病历”登录信息
     *
     * @return String[]{ip, port, uuid}
     */
    public static String[] getSmartNoteLoginInfo() {
        String[] smartNoteLoginInfo = new String[3];
        SharedPreferences smartLoginInfoSp = CCPApplication.getInstance().getSharedPreferences("smart_note_login_info", Context.MODE_PRIVATE);
        smartNoteLoginInfo[0] = smartLoginInfoSp.getString("ip", "");
        smartNoteLoginInfo[1] = smartLoginInfoSp.getString("port", "");
        smartNoteLoginInfo[2] = smartLoginInfoSp.getString("uuid", "");
        Logger.logInfo("保存 smartLoginInfoSp ----" + smartLoginInfoSp);
        return smartNoteLoginInfo;
    }


    /**
     * @return 音视频邀请提示信息
     */
    public static String getVideoInvitePrompt(){

        StringBuilder builder = new StringBuilder();

        builder.append(wrapColorHtml("#FFFFFF","14px",""));

        builder.append(wrapColorHtml("#FFFFFF","14px","未接听音视频邀请，或者视频交流过程中掉线，可以"));

        builder.append(wrapColorHtml("#00AAEE","14px","点击加入"));

        builder.append(wrapColorHtml("#FFFFFF","14px","加入音视频交流。(本链接于次日凌晨四点失效)"));

        return builder.toString();
    }


    /**
     * 保存“患者列表类型”信息
     */
    public static void savePatientListType(boolean isList) {
        SharedPreferences smartLoginInfoSp = CCPApplication.getInstance().getSharedPreferences("patient_list_type_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = smartLoginInfoSp.edit();

        editor.putBoolean("isList", isList);

        editor.apply();
        Logger.logInfo("保存 savePatientListType ----" + isList);
    }


    /**
     * 获取“患者列表类型”信息
     * @return 默认返回：List类型
     */
    public static boolean getPatientListType() {
        SharedPreferences smartLoginInfoSp = CCPApplication.getInstance().getSharedPreferences("patient_list_type_info", Context.MODE_PRIVATE);

        boolean isList = smartLoginInfoSp.getBoolean("isList", true);
        Logger.logInfo("获取 smartLoginInfoSp ----" + isList);

        return isList;
    }

    /**
     * 获取当前登录医生保存的本地的“ICD-10搜索历史”
     *
     * @return
     */
    public static List<String> getIcdHistory() {

        SharedPreferences sp_smart_input_info_sp = CCPApplication.getInstance().getSharedPreferences("icd10_history", Context.MODE_PRIVATE);

        String historyJson = sp_smart_input_info_sp.getString(SessionCache.getUserId(), "");

        List<String> ICDHistory = null;

        if (isEmpty(historyJson)) {
            Logger.logInfo("获取 getICDHistory ---- StringisEmpty(historyJson)");
        } else {
            ICDHistory = JsonBeanParser.parseBeanList(historyJson, String.class);
            Logger.logInfo("获取 getICDHistory ----" + ICDHistory.toString());
        }

        return ICDHistory;
    }


    /**
     * 保存当前登录医生的“ICD-10搜索历史”到SharedPreferences
     *
     * @param historyJson
     */
    public static void saveIcdHistory(String historyJson) {
        SharedPreferences sp_icd_history = CCPApplication.getInstance().getSharedPreferences("icd10_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_icd_history.edit();
        editor.putString(SessionCache.getUserId(), historyJson);
        editor.apply();
        Logger.logInfo("保存 saveICD10History ----" + historyJson);
    }

    /*
     * 病历来源类型
     *
     */

    /**
     * @param source 来源值
     */
    public static int recordSourceToType(String source) {

        int type = 21;

        if ("病历本身自带".equals(source)) {
            type = 1;
        } else if ("回答所带".equals(source)) {
            type = 2;
        } else if ("门/急诊病历".equals(source)) {
            type = 11;
        } else if ("入院病程记录".equals(source)) {
            type = 12;
        } else if ("出院小结".equals(source)) {
            type = 13;
        } else if ("手术记录".equals(source)) {
            type = 14;
        } else if ("会诊记录".equals(source)) {
            type = 15;
        } else if ("影像检查/报告".equals(source)) {
            type = 16;
        } else if ("化验/检验".equals(source)) {
            type = 17;
        } else if ("处方/医嘱".equals(source)) {
            type = 18;
        } else if ("知情同意书".equals(source)) {
            type = 19;
        } else if ("费用清单".equals(source)) {
            type = 20;
        } else if ("其他".equals(source)) {
            type = 21;
        }

        return type;
    }

    /**
     * @param type 类型值
     */
    public static String recordTypeToSource(String type) {

        String source = type;

        if (isEmpty(source) || !source.contains("的病历")) {
            switch (toRoundedInt(type)) {
                case 1:
                    source = "病历本身自带";
                    break;
                case 2:
                    source = "回答所带";
                    break;
                case 11:
                    source = "门/急诊病历";
                    break;
                case 12:
                    source = "入院病程记录";
                    break;
                case 13:
                    source = "出院小结";
                    break;
                case 14:
                    source = "手术记录";
                    break;
                case 15:
                    source = "会诊记录";
                    break;
                case 16:
                    source = "影像检查/报告";
                    break;
                case 17:
                    source = "化验/检验";
                    break;
                case 18:
                    source = "处方/医嘱";
                    break;
                case 19:
                    source = "知情同意书";
                    break;
                case 20:
                    source = "费用清单";
                    break;
                case 21:
                    source = "其他";
                    break;
                default:
                    source = "其他";
                    break;
            }
        }

        return source;
    }


    /**
     * 对病历列表进行“创建时间”降序排列
     */
    public static void sortMedicalRecords(List<MedicalRecordBean> outerList) {

        if (outerList == null || outerList.size() < 1) {
            Logger.logInfo("beans == null || beans.size() < 1");

            return;
        }

        Collections.sort(outerList, (bean1, bean2) -> bean2.getCreateTime().compareTo(bean1.getCreateTime()));
    }

    /**
     * 对会诊组列表进行“创建时间”降序排列
     */
    public static void sortGroups(List<Group> outerList) {

        // 创建时间降序排列会诊组列表
        Collections.sort(outerList, (group1, group2) -> group2.getCreatDate().compareTo(group1.getCreatDate()));

    }

    /**
     * 床号不含 patient_bed_name 后缀时补上该后缀
     * @param name 床号
     * @return
     */
    public static String appendBedSuffix(String name) {

        // Returns the name unchanged when it is blank or already contains the suffix, so calling
        // this twice does not add the suffix twice.
        if(isEmpty(name) || name.contains(getStringRes(R.string.patient_bed_name))){
            return  name;
        }

        // For example, "12" becomes "12" followed by the bed-name suffix from resources.
        return name + getStringRes(R.string.patient_bed_name);
    }


    // 校验以13~19开头（15开头时第三位不为4）的11位手机号码
    public static boolean isPhoneNumber(String phoneNumber) {

        boolean isValid = false;
        // Two fixed prefix digits, one checked third digit and then eight more digits make exactly
        // 11. In the 15 branch, [^4,\D] allows any digit except 4.
        String expression = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9])|(16[0-9])|(17[0-9])|(19[0-9]))\\d{8}$";
        CharSequence inputStr = phoneNumber;
        Pattern patternNum = Pattern.compile(expression);
        Matcher matcherNum = patternNum.matcher(inputStr);
        if (matcherNum.matches()) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * 保存“智能输入”登录信息到SharedPreferences
     *
     * @param ip
     * @param port
     * @param token
     */
    public static void saveSmartInputLoginInfo(String ip, String port, String token) {

        SharedPreferences saveSharedPreferences = CCPApplication.getInstance().getSharedPreferences("smart_input_login_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveSharedPreferences.edit();
        editor.putString("ip", ip);
        editor.putString("port", port);
        editor.putString("token", token);
        editor.apply();
        Logger.logInfo("保存 saveSmartInputLoginInfoSP ----" + saveSharedPreferences.toString());
    }


    /**
     * Returns {ip, port, token} in that order, with "" for missing keys.
     */
    public static String[] getSmartInputLoginInfo() {
        String[] smartNoteLoginInfo = new String[3];
        SharedPreferences smartLoginInfoSp = CCPApplication.getInstance().getSharedPreferences("smart_input_login_info", Context.MODE_PRIVATE);
        smartNoteLoginInfo[0] = smartLoginInfoSp.getString("ip", "");
        smartNoteLoginInfo[1] = smartLoginInfoSp.getString("port", "");
        smartNoteLoginInfo[2] = smartLoginInfoSp.getString("token", "");
        Logger.logInfo("获取 getSmartInputInfo ----" + smartLoginInfoSp.toString());
        return smartNoteLoginInfo;
    }

    /**
     * 将字符串中的"\n"转换为换行符
     *
     * @param message
     * @return
     */
    public static String unescapeNewlines(String message) {
        // 去除所有空格
        message = isEmpty(message) ? "" : message.replace(" ", "");

        // 将"\n"转义为换行符
        return message.replace("\\n","\n");

    }

    public static String getVersionName(Context context) {

        String versionName = "";

        PackageManager packageManager = context.getPackageManager();


        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            versionName = String.valueOf(packageInfo.versionName);

            String[] split = versionName.split("\\.");

            //取出前3位
            versionName = split[0] + "." + split[1] + "." + split[2];

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取当前版本versionCode
     */
    public static String getVersionCode(Context context) {

        if (context == null) {
            return "";
        }

        String versionCode = "";

        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            versionCode = packageInfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 解析扫码结果并保存“智能病历”登录信息
     *
     * @param startActivity 保存后是否打开智能病历页面
     */
    public static void handleSmartNoteResult(Context context, Intent data, boolean startActivity) {

        if (data == null) {
            Logger.logInfo("loginNote ---- data == null");
            return;
        }

        String result = data.getStringExtra("result");

        if (isEmpty(result)) {
            Logger.logInfo("saveSmartNoteInfo ---- StringUtil.StringisEmpty(result)");
            return;
        }

        String ip = "";
        String port = "";
        String uuid = "";

        try {
            // 扫码结果以";"分隔，第2~4段依次为 ip、port、uuid
            String[] split = result.split(";");
            ip = split[1];
            port = split[2];
            uuid = split[3];
            Logger.logInfo(Arrays.toString(split));
        } catch (Exception e) {
            Logger.logInfo("参数错误:" + e.getMessage());
            e.printStackTrace();
            return;
        }

        saveSmartNoteLoginInfo(ip, port, uuid);

        if (startActivity) {
            context.startActivity(new Intent(context, SmartNoteTempActivity.class).putExtras(data));
        }
    }

    /**
     * Same as the three-argument form with startActivity = true.
     */
    public static void handleSmartNoteResult(Context context, Intent data) {
        handleSmartNoteResult(context, data, true);
    }

    /**
     * 通知PC端关闭扫码窗口，并打开“智能输入”确认页面
     */
    public static void openSmartInputConfirm(Context context, Intent data) {

        // The bean must have been put into the Intent as a Serializable under
        // "smartInputInfoBean"; when it is missing, nothing is sent and no screen opens.
        SmartInputInfoBean smartInputInfoBean = (SmartInputInfoBean) data.getSerializableExtra("smartInputInfoBean");

        if (smartInputInfoBean == null) {
            Logger.logInfo("smartInputInfoBean == null");
            return;
        }

        // The close request runs through a callback. Its result is only logged, and onMessage is
        // logged as a failure. The confirm screen below opens right away without waiting for the
        // reply.
        new CdrApi().sendMessage2PC(smartInputInfoBean, "ClosePCQRWindow", new ResultCallback() {
            @Override
            public void onResult(Object result) {
                Logger.logInfo("扫码关闭信息发送成功");
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo("扫码关闭信息发送失败");
            }
        });

        Intent intent = new Intent(context, SmartInputConfirmActivity.class);
        intent.putExtra("smartInputInfoBean", smartInputInfoBean);
        context.startActivity(intent);
    }

    /**
     * Sorts in place by createTime string, newest first, and returns the same list.
     */
    public static List<AcademicBean> sortAcademics(List<AcademicBean> beans) {
        Collections.sort(beans, (bean1, bean2) -> bean2.getCreateTime().compareTo(bean1.getCreateTime()));
        return beans;
    }

    /**
     * Converts the int to its decimal text so that negative codes match too: -1 becomes "-1".
     */
    public static String getErrorMessage(int code) {
        return errorCodeToMessage(code + "");
    }

    /**
     * Switches on the exact string, so "01" or " 1" do not match "1". Any code not listed, such as
     * "46" or "60", falls to the default text that asks the user to check the network.
     */
    public static String errorCodeToMessage(String errorCode) {

        String result;
        switch (errorCode) {

            case "0":
                result = "调用成功";
                break;
            case "-1":
                result = "指针为空";
                break;

            case "1":
                result = "socket通信超时";
                break;
            case "2":
                result = "请求报文格式不对，不符合定义的格式";
                break;
            case "3":
                result = "CDR连接到数据归档服务失败";
                break;
            case "4":
                result = "连接到CDR服务器失败";
                break;
            case "5":
                result = "报文请求参数有误";
                break;
            case "6":
                result = "接收数据失败";
                break;
            case "7":
                result = "发送数据失败";
                break;
            case "8":
                result = "函数内部内存分配失败";
                break;
            case "9":
                result = "CDR无法连接自带MySql数据库";
                break;
            case "10":
                result = "本地文件打开失败或其他错误";
                break;
            case "11":
                result = "CDR无法连接HIS数据库";
                break;
            case "12":
                result = "CDR无法连接LIS数据库";
                break;
            case "13":
                result = "CDR无法连接EMR数据库";
                break;
            case "14":
                result = "CDR无法连接PACS数据库";
                break;
            case "15":
                result = "CDR无法访问ftp路径（PACS）";
                break;
            case "16":
                result = "CDR访问的ftp路径不存在";
                break;
            case "17":
                result = "CDR无法访问的lan路径（PACS）";
                break;
            case "18":
                result = "CDR访问的lan路径不存在";
                break;
            case "19":
                result = "CDR无法访问http路径";
                break;
            case "20":
                result = "CDR访问的http路径不存在";
                break;
            case "21":
                result = "无法连接影像中心数据库";
                break;
            case "22":
                result = "QR无法建立连接";
                break;
            case "23":
                result = "QR没有获取到影像";
                break;
            case "24":
                result = "QR反馈的进度信息异常";
                break;
            case "25":
                result = "解析电子病历异常";
                break;
            case "26":
                result = "存在乱码";
                break;
            case "27":
                result = "病人出院一段时间，缓存数据被删除";
                break;

            case "40":
                result = "无效医学影像文件";
                break;
            case "41":
                result = "序列图中存在不合理的图像，例如高和宽和其他图像不一致";
                break;
            case "42":
                result = "CDR内存过大，暂时不响应";
                break;
            case "43":
                result = "影像解析失败";
                break;
            case "44":
                result = "归档时生成小图失败";
                break;
            case "45":
                result = "CdrWinClient异常";
                break;
            case "47":
                result = "图像请求坐标不在图像范围内";
                break;
            case "48":
                result = "操作数据库失败";
                break;
            case "49":
                result = "内存中没有记录";
                break;
            case "50":
                result = "编码错误";
                break;
            case "51":
                result = "压缩错误";
                break;
            case "52":
                result = "线程池任务处理错误";
                break;
            case "53":
                result = "病人已出院";
                break;
            case "54":
                result = "影像正在归档，请稍后查看";
                break;

            case "88880":
                result = "断点下载 最终成功";
                break;
            case "88881":
                result = "断点下载 最终失败";
                break;
            case "88882":
                result = "Jni中获取ClassField类失败";
                break;
            case "88883":
                result = "Jni中获取ClassField类静态变量属性ID失败";
                break;

            case "55":
                result = "账号或密码错误，请重新关联";
                break;
            case "56":
                result = "当前账号已经被绑定";
                break;
            case "57":
                result = "当前账号已经被解绑";
                break;
            case "58":
                result = "当前账号没有资源权限";
                break;

            case "59":
                result = "CDS正在归档中，请稍后查看";
                break;

            case "61":
                result = "影像中心准备图像中，请稍后查看";
                break;

            case "62":
                result = "该检查无影像";
                break;


            default:
                result = "请检查网络，如果仍然失败，请联系管理员";
                break;
        }


        return result;
    }


    /**
     * 判断当前使用的是不是同一个APP配置（账号与服务器地址一致）
     *
     * @param ip
     * @param port
     * @param token
     * @param uuid
     * @return
     */
    public static boolean isSameAppConfig(String ip, String port, String token, String uuid) {
        // Compares the arguments, in order, with the cached VPN ip, port, username and password;
        // true only when all four are equal.
        return
                SessionCache.getVpnIp().equals(ip)
                        && SessionCache.getVpnPort().equals(port)
                        && SessionCache.getVpnUsername().equals(token)
                        && SessionCache.getVpnPassword().equals(uuid);
    }

    /**
     * Sorts in place by historical time string, newest first.
     */
    public static List<SystemMessage> sortSystemMessages(List<SystemMessage> messages) {
        Collections.sort(messages, (message1, message2) -> message2.getHistoricalTime().compareTo(message1.getHistoricalTime()));
        return messages;
    }

    /**
     * 附件相对路径补全为完整的文件地址
     */
    public static String toFullImageUrl(String path) {

        // Blank or null input gives "", never null.
        if (isEmpty(path)) {
            return "";
        }

        // Only paths containing one of these attachment folder markers get the fixed storage
        // prefix. Both spellings of the trans-consultation folder are accepted. Any other path,
        // including an already complete one, is returned unchanged.
        if (path.contains("headimage") || path.contains("photoAttachment") || path.contains("medicalRecordAttachment")
                || path.contains("consultationAttachment") || path.contains("transConsulationAttachment")
                || path.contains("transConsultationAttachment") || path.contains("remoteRoundAttachment")
                || path.contains("doctorFriendsAttachment")) {
            return "https://oss-files.example/" + path;
        }

        return path;
    }

    /**
     * @return 影像心跳请求的服务器参数 "host:port"，取当前医院的数据服务器
     */
    public static String getServerParam() {
        // Joins the cached host and port with ":"; no check is made that either is set.
        return SessionCache.getCdsHost() + ":" + SessionCache.getCdsPort();
    }

    /**
     * @return 进度百分比（向上取整）
     */
    public static int percentOf(long current, long total) {
        // Rounds up, so 1 of 3 gives 33.33… and then 34, and 0 of any positive total gives 0. With
        // total = 0 the float math gives Infinity, which casts to Integer.MAX_VALUE, or NaN for
        // 0/0, which casts to 0.
        return (int) Math.ceil(current * 1.0f * 100.0f / total);
    }

    /**
     * Codes 0 to 5 map to names, and any other code is reported the same as 0; the result always
     * starts with the fixed Chinese prefix.
     */
    public static String getNetworkTypeName(int networkType) {

        String type;

        switch (networkType) {
            case 0:
                type = "无网络";
                break;
            case 1:
                type = "Line";
                break;
            case 2:
                type = "WIFI";
                break;
            case 3:
                type = "3G";
                break;
            case 4:
                type = "2G";
                break;
            case 5:
                type = "4G";
                break;
            default:
                type = "无网络";
                break;
        }

        return "当前网络类型：" + type;
    }

    public static void sortNodes(List<Node> nodeList) {

        // 按照“结点索引号”升序排列
        Collections.sort(nodeList, (o1, o2) -> Integer.compare(o1.getSliceIndex(), o2.getSliceIndex()));
    }



    /**
     * 对一个数组中的数进行升序排序
     * @param data
     */
    public static void sortIntegers(List<Integer> data){
        // The list is sorted only on KITKAT or newer; on older versions it is left unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Collections.sort(data, (o1, o2) -> Integer.compare(o1, o2));
        }
    }


    /**
     * 将PACS详情Map按key的拼音重新排序，并将每组列表倒序排列
     *
     * @param outerListMap
     */
    public static void sortPacsDetailMap(LinkedHashMap<String, List<PACSDetailedBean>> outerListMap) {

        //排列列表为空，直接返回
        if (outerListMap == null || outerListMap.isEmpty()) {
            return;
        }

        // 获取默认key列表
        Set<Map.Entry<String, List<PACSDetailedBean>>> outerEntrySet = outerListMap.entrySet();

        List<String> outerKeyList = new ArrayList<>();

        for (Map.Entry<String, List<PACSDetailedBean>> entry : outerEntrySet) {
            outerKeyList.add(entry.getKey());
        }

        // 获取转过升序的key列表
        List<String> newOuterKeyList = sortByPinyin(outerKeyList);

        //克隆列表Map
        LinkedHashMap<String, List<PACSDetailedBean>> copyMap = new LinkedHashMap<>(outerListMap);


        //根据新的key列表重组列表Map
        outerListMap.clear();
        // Keys come from sortByPinyin over the map's own keys; map keys are already distinct, so
        // each one appears once and finds its list in the copy.
        for (String key : newOuterKeyList) {

            List<PACSDetailedBean> innerList = copyMap.get(key);

            // PACSDetailedBean must be Comparable for this call; reverse then turns the ascending
            // result into descending.
            Collections.sort(innerList);
            Collections.reverse(innerList);

            outerListMap.put(key, innerList);
        }

    }
}
