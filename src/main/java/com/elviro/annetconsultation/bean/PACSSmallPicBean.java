/*
 * Holds one PACS thumbnail entry and builds lists of them from a server response, either JSON (a
 * "response" array, one bean per entry) or XML (one bean per Image element, or one per image
 * number in overlay mode). Before adding each new bean, both parsers pass it to getSerieFile along
 * with the list built so far and a per-call list of seen series names. As a result, beans with the
 * same series UID share one serie file key, while different UIDs with the same name get "-1", "-2"
 * suffixes. The XML parser keeps the bean under construction and its image-number list across pull
 * events, from an Image start tag to its end tag. The nested MarkList and ShapeDesc types carry
 * annotation data in the public markList and shapeDescs lists, which neither parser fills.
 */
package com.elviro.annetconsultation.bean;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * PACS 小图 bean
 */
public class PACSSmallPicBean implements Serializable {

    private String mstrStudyID = "";
    /**
     * Series key set by getSerieFile during parsing: equal for beans of the same series UID, and
     * the name plus a "-n" suffix when another UID already holds the plain name.
     */
    private String mstrSerieFile = "";
    private String mstrSerieName = "";
    private int mnImageCount = 0;
    /**
     * Series UID; getSerieFile compares it to tell whether a bean belongs to a series already in
     * the list.
     */
    private String mstrSGUIDName = "";
    private String mstrImageNo;//单张哪一张图，初始值为null
    private String mstrSeriedEsc;
    private int mnDisplayMode = 0;//1为非叠加，2为叠加
    /**
     * The XML parser sets 1 in mode 1 and the 1-based position in the image-number list in mode 2;
     * the JSON parser leaves it 0.
     */
    private int mnInstanceNo = 0;
    private boolean mbIsJpg = false;
    private boolean mbIsDcm = false;
    private boolean mbIsPlay = false;
    private boolean isNewAI = false;//是否AI阅片
    /**
     * Both parsers set this to "TCP".
     */
    private String mStrProtocol = "";
    /**
     * Set only through setLocalPATH; CopyFrom carries it over.
     */
    private String mstrLocalPath = "";

    public int aiResult = -1;//是否有疑似病灶，-1 未阅片，0 无疑似病灶，1 有
    /**
     * Public and also returned by reference from getMarkList; setMarkList replaces the list object
     * itself rather than its contents.
     */
    public ArrayList<MarkList> markList = new ArrayList<>();
    public ArrayList<ShapeDesc> shapeDescs = new ArrayList<>();

    public String getStudyID() {
        return mstrStudyID;
    }

    public void setStudyID(String strTmp) {
        this.mstrStudyID = strTmp;
    }

    public String getSerieFile() {
        return mstrSerieFile;
    }

    public void setSerieFile(String strTmp) {
        this.mstrSerieFile = strTmp;
    }

    public int getAiResult() {
        return aiResult;
    }

    public void setAiResult(int aiResult) {
        this.aiResult = aiResult;
    }

    public boolean isNewAI() {
        return isNewAI;
    }

    public void setNewAI(boolean newAI) {
        isNewAI = newAI;
    }

    /**
     * serieFile
     * 序列编码，同一序列编码一致，
     * 可定义为serieName，如果serieName有重复，就在第二次出现的serieName后加下标，
     * “serieName-1”
     *
     * @param mList              mlist
     * @param mArrSerie          mArrSerie
     * @param strSerieName       strSerieName
     * @param strSgUidName
     * @return
     */
    private static String getSerieFile(List<PACSSmallPicBean> mList, ArrayList<String> mArrSerie, String strSerieName, String strSgUidName) {
        // An empty name becomes "1" for both the returned key and the entry added to mArrSerie;
        // the bean's own serie name is not changed.
        if (strSerieName.isEmpty()) strSerieName = "1";
        boolean bIsExist = false;
        String strFile = strSerieName;
        int nSameSerieCount = 0;
        int nSerieCount = 0;
        // bNew stays true until a listed bean has the same UID; bIsExist turns true when a bean
        // with a different UID already holds the plain name as its serie file.
        boolean bNew = true;
        for (PACSSmallPicBean bean : mList) {
            String serieFile = bean.getSerieFile();
            String tmpSGUIDName = bean.getSGUIDName();
            // A same-UID bean's serie file is never compared, and a key like "pa01-1" does not
            // equal "pa01", so only plain-name keys of other UIDs count as a clash.
            if (tmpSGUIDName.equals(strSgUidName))//判断是否已有的建立SerieNode，将标志改为false
                bNew = false;
            else if (!bIsExist && serieFile.equals(strSerieName))
                bIsExist = true;
            // Each flag changes at most once, so later beans cannot alter the result once both are
            // set.
            if (!bNew && bIsExist)
                break;
        }

        if (bIsExist) {
            //是否已存在此serie（如pa01）
            for (String serieName : mArrSerie) {
                if (serieName.equals(strSerieName))
                    nSerieCount++;
            }
            // Example: beans u1 "pa01", u2 "pa01", u2 "pa01". The second finds u1's "pa01" and is
            // new, so the count is 1, giving "pa01-1" and a second "pa01" in mArrSerie. The third
            // is not new, so the count is 2 minus 1, giving "pa01-1" again and matching its
            // series.
            if (bNew) {//此处是新的serie
                nSameSerieCount = nSerieCount;
            } else {//此处已存在serie的基础上添加节点
                nSameSerieCount = nSerieCount - 1;//添加此serie其中一个节点
            }
            if (nSameSerieCount > 0)
                strFile = strSerieName + "-" + nSameSerieCount;
        }

        // Recording only first-seen UIDs keeps the count above equal to the number of distinct
        // UIDs that used this name.
        if (bNew)
            mArrSerie.add(strSerieName);

        return strFile;
    }

    public String getSerieName() {
        return mstrSerieName;
    }

    public void setSerieName(String strTmp) {
        this.mstrSerieName = strTmp;
    }

    public int getImageCount() {
        return mnImageCount;
    }

    public void setImageCount(int nTmp) {
        this.mnImageCount = nTmp;
    }

    public String getSGUIDName() {
        return mstrSGUIDName;
    }

    public void setSGUIDName(String strTmp) {
        this.mstrSGUIDName = strTmp;
    }

    public String getstrSeriedEsc() {
        return mstrSeriedEsc;
    }

    public void setstrSeriedEsc(String strTmp) {
        this.mstrSeriedEsc = strTmp;
    }


    public String getImageNo() {
        return mstrImageNo;
    }

    public void setImageNo(String strTmp) {
        this.mstrImageNo = strTmp;
    }

    public int getInstanceNo() {
        return mnInstanceNo;
    }

    public void setInstanceNo(int nTmp) {
        this.mnInstanceNo = nTmp;
    }

    /**
     * 分割PACS调阅数据,传回的可能有多个图像编号
     *
     * @param strImageNos 多个图像编号构成的字符串
     * @return ArrayList<String>    返回包含多张图像编号的数组
     */
    private static ArrayList<String> getListImgNo(String strImageNos) {
        ArrayList<String> lstrTmp = new ArrayList<>();

        // String.split drops trailing empty pieces, so "3,4," gives [3, 4], while an empty string
        // gives a single empty element.
        String[] strImgNoIdx = strImageNos.split(",");
        for (int i = 0; i < strImgNoIdx.length; i++) {
            lstrTmp.add(strImgNoIdx[i]);
        }

        return lstrTmp;
    }

    public int getDisplayMode() {
        return mnDisplayMode;
    }

    public void setDisplayMode(int nTmp) {
        this.mnDisplayMode = nTmp;
    }

    public boolean isJpg() {
        return mbIsJpg;
    }

    public void setIsJpg(boolean bTmp) {
        this.mbIsJpg = bTmp;
    }

    public boolean isDcm() {
        return mbIsDcm;
    }

    public void setIsDcm(boolean bTmp) {
        this.mbIsDcm = bTmp;
    }

    public boolean isPlay() {
        return mbIsPlay;
    }

    public void setIsPlay(boolean bTmp) {
        this.mbIsPlay = bTmp;
    }

    public void setProtocol(String sTmp) {
        this.mStrProtocol = sTmp;
    }

    public String getProtocol() {
        return mStrProtocol;
    }

    public ArrayList<MarkList> getMarkList() {
        return markList;
    }

    public void setMarkList(ArrayList<MarkList> markList) {
        this.markList = markList;
    }

    /**
     * Null is ignored here; addShapeDescs appends whatever it is given.
     */
    public void addMarkList(MarkList markList) {
        if (markList != null)
            this.markList.add(markList);
    }

    public ArrayList<ShapeDesc> getShapeDescs() {
        return shapeDescs;
    }

    public void setShapeDescs(ArrayList<ShapeDesc> shapeDescs) {
        this.shapeDescs = shapeDescs;
    }

    public void addShapeDescs(ShapeDesc shapeDescs) {
        this.shapeDescs.add(shapeDescs);
    }

    /**
     * Copies only the scalar fields. Serie file, the AI flag and result, and the mark and shape
     * lists are left as they are on this bean, so the XML parser assigns the serie file itself
     * afterwards.
     */
    public void CopyFrom(PACSSmallPicBean PicBean) {
        this.mstrStudyID = PicBean.mstrStudyID;
        this.mstrSerieName = PicBean.mstrSerieName;
        this.mstrSeriedEsc = PicBean.mstrSeriedEsc;
        this.mnImageCount = PicBean.mnImageCount;
        this.mstrSGUIDName = PicBean.mstrSGUIDName;
        this.mstrImageNo = PicBean.mstrImageNo;
        this.mnDisplayMode = PicBean.mnDisplayMode;
        this.mnInstanceNo = PicBean.mnInstanceNo;
        this.mbIsJpg = PicBean.mbIsJpg;
        this.mbIsDcm = PicBean.mbIsDcm;
        this.mbIsPlay = PicBean.mbIsPlay;
        this.mStrProtocol = PicBean.mStrProtocol;
        this.mstrLocalPath = PicBean.mstrLocalPath;
    }

    @Override
    public String toString() {
        return "PACSSmallPicBean{" +
                "mstrStudyID='" + mstrStudyID + '\'' +
                ", mstrSerieFile='" + mstrSerieFile + '\'' +
                ", mstrSerieName='" + mstrSerieName + '\'' +
                ", mnImageCount=" + mnImageCount +
                ", mstrSGUIDName='" + mstrSGUIDName + '\'' +
                ", mstrImageNo='" + mstrImageNo + '\'' +
                ", mstrSeriedEsc='" + mstrSeriedEsc + '\'' +
                ", mnDisplayMode=" + mnDisplayMode +
                ", mnInstanceNo=" + mnInstanceNo +
                ", mbIsJpg=" + mbIsJpg +
                ", mbIsDcm=" + mbIsDcm +
                ", mbIsPlay=" + mbIsPlay +
                ", isNewAI=" + isNewAI +
                ", mStrProtocol='" + mStrProtocol + '\'' +
                ", mstrLocalPath='" + mstrLocalPath + '\'' +
                ", aiResult=" + aiResult +
                ", markList=" + markList +
                ", shapeDescs=" + shapeDescs +
                '}';
    }

    /**
     * 解析PACS调阅JSON
     *
     * @param strResponse   json String
     * @return              List<PACSSmallPicBean>
     */
    public static List<PACSSmallPicBean> parsePACSSmallPicBeanJSON(String strResponse) {
        // Declared outside the try block. Per-entry reads use opt accessors, so a JSONException
        // can only come from parsing the text or reading the "response" array, and in that case
        // this list is returned empty.
        List<PACSSmallPicBean> mlPACSSmallPic = new ArrayList<>();
        try {
            // Series names seen during this call only; getSerieFile appends to it, so each
            // response must start with a fresh list.
            ArrayList<String> mArrSerie = new ArrayList<>();//非全局变量
            JSONObject object = new JSONObject(strResponse);
            JSONArray mEntries = object.getJSONArray("response");
            for (int i = 0; i < mEntries.length(); i++) {
                JSONObject jsonObjectSub = null;
                PACSSmallPicBean tmpPACSSmallPic = new PACSSmallPicBean();

                jsonObjectSub = mEntries.optJSONObject(i);
                // optString gives an empty string for a missing key, so a missing SERIENAME ends
                // up with serie file "1" through getSerieFile.
                tmpPACSSmallPic.setStudyID("" + jsonObjectSub.optString("STUDYID"));
                tmpPACSSmallPic.setSerieName("" + jsonObjectSub.optString("SERIENAME"));
                // IMAGENUM and DISPLAYMODE go through Integer.parseInt, so a missing or
                // non-numeric value throws NumberFormatException, which the JSONException handler
                // does not catch.
                tmpPACSSmallPic.setImageCount(Integer.parseInt("" + jsonObjectSub.optString("IMAGENUM")));
                tmpPACSSmallPic.setSGUIDName("" + jsonObjectSub.optString("SERIEUID"));
                // IMAGENO is stored whole here, not split on commas as in the XML path.
                tmpPACSSmallPic.setImageNo("" + jsonObjectSub.optString("IMAGENO"));

                tmpPACSSmallPic.setDisplayMode(Integer.parseInt("" + jsonObjectSub.optString("DISPLAYMODE")));
                // A flag is true only when the value reads as the integer 1; optInt gives 0 for a
                // missing key.
                tmpPACSSmallPic.setIsJpg(jsonObjectSub.optInt("ISJPG") == 1);
                tmpPACSSmallPic.setIsDcm(jsonObjectSub.optInt("ISDICOM") == 1);
                tmpPACSSmallPic.setIsPlay(jsonObjectSub.optInt("ISPLAY") == 1);


                // 序列唯一编码(用于唯一标识序列)
                String strFile = getSerieFile(mlPACSSmallPic, mArrSerie, tmpPACSSmallPic.getSerieName(),
                        tmpPACSSmallPic.getSGUIDName());
                tmpPACSSmallPic.setSerieFile(strFile);
                tmpPACSSmallPic.setProtocol("TCP");

                // The bean is added only after its key is computed, so getSerieFile never sees the
                // bean it is keying.
                mlPACSSmallPic.add(tmpPACSSmallPic);
            }
        } catch (JSONException e) {
            Log.e("PACSSmallPicBean", "JSONException");
        }
        return mlPACSSmallPic;
    }

    /**
     * 解析PACS调阅XML
     *
     * @param strResponse           xml String
     * @return                      List<PACSSmallPicBean>
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static List<PACSSmallPicBean> parsePACSSmallPicBeanXMl(String strResponse)
                            throws IOException, XmlPullParserException {
        List<PACSSmallPicBean> mlPACSSmallPic = new ArrayList<>();

        // getBytes uses the platform default charset while the parser is told UTF-8; on Android
        // the default is UTF-8, so the two agree.
        InputStream is = new ByteArrayInputStream(strResponse.getBytes());
        // 当前解析的图像
        PACSSmallPicBean mPACSSmallPic = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据
        int eventType = parser.getEventType();
        // Closing a ByteArrayInputStream has no effect, so the parser can still read from it after
        // this line.
        is.close();

        ArrayList<String> mArrSerie = new ArrayList<>();//非全局变量

        // 当前图像的图像编号
        List<String> mlstrImgNoIdx = new ArrayList<>();
        // 继续循环
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:

                    // Field tags are handled only after an Image start tag has created the bean; a
                    // field tag outside an Image would find mPACSSmallPic null.
                    if ("Image".equals(parser.getName())) {

                        // 实例化实体
                        mPACSSmallPic = new PACSSmallPicBean();
                    } else if ("STUDYID".equals(parser.getName())) {

                        // next() moves onto the element's text event, so getText returns the value
                        // between the tags.
                        parser.next();
                        mPACSSmallPic.setStudyID("" + parser.getText());
                    } else if ("SERIEUID".equals(parser.getName())) {

                        parser.next();
                        mPACSSmallPic.setSGUIDName("" + parser.getText());
                    } else if ("SERIENAME".equals(parser.getName())) {

                        parser.next();
                        mPACSSmallPic.setSerieName("" + parser.getText());
                    } else if ("IMAGENUM".equals(parser.getName())) {

                        parser.next();
                        mPACSSmallPic.setImageCount(Integer.parseInt("" + parser.getText()));
                    } else if ("IMAGENO".equals(parser.getName())) {

                        parser.next();
                        // Image numbers are kept apart from the bean because how they are used
                        // depends on DISPLAYMODE, which is only acted on at the Image end tag.
                        mlstrImgNoIdx = getListImgNo("" + parser.getText());
                    } else if ("DISPLAYMODE".equals(parser.getName())) {

                        parser.next();
                        mPACSSmallPic.setDisplayMode(Integer.parseInt("" + parser.getText()));
                    } else if ("ISJPG".equals(parser.getName())) {

                        parser.next();
                        // Any text other than "0", such as "1" or "2", counts as true.
                        mPACSSmallPic.setIsJpg(!parser.getText().equals("0"));
                    } else if ("ISDICOM".equals(parser.getName())) {

                        parser.next();
                        mPACSSmallPic.setIsDcm(!parser.getText().equals("0"));
                    } else if ("ISPLAY".equals(parser.getName())) {

                        parser.next();
                        mPACSSmallPic.setIsPlay(!parser.getText().equals("0"));
                    }else if ("SERIEDESC".equals(parser.getName())) {

                        parser.next();
                        mPACSSmallPic.setstrSeriedEsc(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // At the end of an Image the bean is finished. Display modes other than 1 and
                    // 2 add nothing, so that image is dropped.
                    if ("Image".equals(parser.getName())) {
                        mPACSSmallPic.setProtocol("TCP");

                        // 非叠加模式
                        if (mPACSSmallPic.getDisplayMode() == 1) {
                            // Mode 1 yields one bean with instance 1 and only the first image
                            // number, or an empty string when IMAGENO was absent.
                            mPACSSmallPic.setInstanceNo(1);
                            // 序列唯一编码(用于唯一标识序列)
                            String strFile = getSerieFile(mlPACSSmallPic, mArrSerie, mPACSSmallPic.getSerieName(),
                                    mPACSSmallPic.getSGUIDName());
                            mPACSSmallPic.setSerieFile(strFile);

                            mPACSSmallPic.setImageNo(mlstrImgNoIdx.size() > 0 ? mlstrImgNoIdx.get(0) : "");
                            mlPACSSmallPic.add(mPACSSmallPic);

                        }

                        // 叠加模式
                        else if (mPACSSmallPic.getDisplayMode() == 2) {
                            // Example: IMAGENO "5,6,7" gives three copies with instances 1 to 3
                            // and image numbers 5, 6 and 7, each counting one image. The first
                            // copy may be a new UID, and the later ones find it in the list and
                            // get the same serie file.
                            int nMaxNo = mlstrImgNoIdx.size();
                            for (int i = 0; i < nMaxNo; i++) {
                                PACSSmallPicBean PACSSmallPicBeanTmp = new PACSSmallPicBean();
                                PACSSmallPicBeanTmp.CopyFrom(mPACSSmallPic);
                                PACSSmallPicBeanTmp.setImageCount(1);
                                PACSSmallPicBeanTmp.setInstanceNo(i + 1);
                                PACSSmallPicBeanTmp.setImageNo(mlstrImgNoIdx.get(i));

                                // 序列唯一编码
                                String strFile = getSerieFile(mlPACSSmallPic, mArrSerie, PACSSmallPicBeanTmp.getSerieName(),
                                        PACSSmallPicBeanTmp.getSGUIDName());
                                PACSSmallPicBeanTmp.setSerieFile(strFile);

                                mlPACSSmallPic.add(PACSSmallPicBeanTmp);
                            }
                        }
                        // Resetting both means the next Image starts fresh and does not reuse this
                        // one's image numbers if it has no IMAGENO tag.
                        mlstrImgNoIdx.clear();
                        mPACSSmallPic = null;
                    }
                    break;
            }
            // Advances after every event; field cases have already consumed their text event with
            // their own next().
            eventType = parser.next();
        }

        return mlPACSSmallPic;
    }

    // 设置路径
    public void setLocalPATH(String strPath) {
        this.mstrLocalPath = strPath;
    }

    public String getLocalPATH() {
        return mstrLocalPath;
    }


    /**
     * One annotation: its type, the dcmNoList strings it applies to and, for shape annotations,
     * geometry in shapeDesc. The list and shapeDesc start as new empty objects, never null.
     */
    public static class MarkList implements Serializable {
        private String seriesUid;
        private String desc;
        private int markType;//标注类型，1、箭头，2、图形标注
        private String no;
        private int seriesNo;
        private ArrayList<String> dcmNoList = new ArrayList<>();
        private int shape;//图形标注可用字段 形状 1:矩形 2圆形 3直线 4多边形 5自由形状,6手动，其他值表示未知
        private ShapeDesc shapeDesc = new ShapeDesc();

        public void setSeriesUid(String seriesUid) {
            this.seriesUid = seriesUid;
        }

        public String getSeriesUid() {
            return seriesUid;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        public void setMarkType(int markType) {
            this.markType = markType;
        }

        public int getMarkType() {
            return markType;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getNo() {
            return no;
        }

        public void setSeriesNo(int seriesNo) {
            this.seriesNo = seriesNo;
        }

        public int getSeriesNo() {
            return seriesNo;
        }

        public void setShape(int shape) {
            this.shape = shape;
        }

        public int getShape() {
            return shape;
        }

        public ArrayList<String> getDcmNoList() {
            return dcmNoList;
        }

        public void setDcmNoList(ArrayList<String> dcmNoList) {
            this.dcmNoList = dcmNoList;
        }

        public ShapeDesc getShapeDesc() {
            return shapeDesc;
        }

        public void setShapeDesc(ShapeDesc shapeDesc) {
            this.shapeDesc = shapeDesc;
        }

        @Override
        public String toString() {
            return "MarkList{" +
                    "seriesUid='" + seriesUid + '\'' +
                    ", desc='" + desc + '\'' +
                    ", markType=" + markType +
                    ", no='" + no + '\'' +
                    ", seriesNo=" + seriesNo +
                    ", dcmNoList=" + dcmNoList +
                    ", shape=" + shape +
                    ", shapeDesc=" + shapeDesc +
                    '}';
        }
    }

    /**
     * imageNo and radii default to -1, while radiuses stays null until setRadiuses is called, so
     * callers reading it must check for null.
     */
    public static class ShapeDesc implements Serializable {
        private int imageNo = -1;
        private int xPos;
        private int yPos;
        private ArrayList<String> radiuses;
        private double area;
        private int radii = -1;//如果shape为2圆形，此值表示水平半径

        public int getxPos() {
            return xPos;
        }

        public void setxPos(int xPos) {
            this.xPos = xPos;
        }

        public int getyPos() {
            return yPos;
        }

        public void setyPos(int yPos) {
            this.yPos = yPos;
        }

        public ArrayList<String> getRadiuses() {
            return radiuses;
        }

        public void setRadiuses(ArrayList<String> radiuses) {
            this.radiuses = radiuses;
        }

        public double getArea() {
            return area;
        }

        public void setArea(double area) {
            this.area = area;
        }

        public int getRadii() {
            return radii;
        }

        public void setRadii(int radii) {
            this.radii = radii;
        }

        public int getImageNo() {
            return imageNo;
        }

        public void setImageNo(int imageNo) {
            this.imageNo = imageNo;
        }

        @Override
        public String toString() {
            return "ShapeDesc{" +
                    "imageNo=" + imageNo +
                    ", xPos=" + xPos +
                    ", yPos=" + yPos +
                    ", radiuses=" + radiuses +
                    ", area=" + area +
                    ", radii=" + radii +
                    '}';
        }
    }

}
