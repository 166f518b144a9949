/*
 * Carries one study's AI result as plain data: a study id, an integer result code and a list of
 * marks. Each MarkList keeps frame indexes and shape geometry as raw strings and converts them
 * only when read. As a result, getDcmNoList and getShapeDesc build new objects on each call, while
 * the setters take the unparsed text.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AIDicom implements Serializable {

    private String studyId;
    private int result;
    private List<MarkList> markList;

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setMarkList(List<MarkList> markList) {
        this.markList = markList;
    }

    public List<MarkList> getMarkList() {
        return markList;
    }

    /**
     * Declared as an inner (non-static) class, so each instance can only be created through an
     * enclosing AIDicom and holds a reference to it; serializing a MarkList also serializes that
     * outer object.
     */
    public class MarkList implements Serializable{

        private String seriesUid;
        private String no;
        private int seriesNo;
        private String desc;
        private int shape;
        /**
         * JSON 描述，圆形含 center(xPos, yPos) 与 radiuses
         */
        private String shapeDesc;
        private int markType;
        /**
         * 序列中帧索引，逗号分隔
         */
        private String dcmNoList;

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

        public void setDcmNoList(String dcmNoList) {
            this.dcmNoList = dcmNoList;
        }

        /**
         * Splits the stored text on commas and copies the pieces into a new, modifiable list:
         * "3,7,12" gives ["3", "7", "12"]. Pieces are not trimmed, so "3, 7" yields " 7". Trailing
         * empty pieces are dropped by split, so "3,7," gives two items. An empty string gives one
         * empty item, and a null field throws NullPointerException.
         */
        public ArrayList<String> getDcmNoList() {
            // Arrays.asList returns a fixed-size view, which is why the loop below copies it into
            // an ArrayList that callers can add to.
            List<String> result = Arrays.asList(dcmNoList.split(","));
            ArrayList<String> imageList = new ArrayList<>();
            for(String i : result){
                imageList.add(i);
            }
            return imageList;
        }

        public void setShape(int shape) {
            this.shape = shape;
        }

        public int getShape() {
            return shape;
        }

        public void setShapeDesc(String shapeDesc) {
            this.shapeDesc = shapeDesc;
        }

        /**
         * Parses the stored JSON on each call into a fresh ShapeDesc. It reads the center object,
         * takes xPos and yPos from it and rounds each through CommonUtil.toRoundedInt. It also
         * reads radiuses as a list of strings, stored without conversion.
         */
        public PACSSmallPicBean.ShapeDesc getShapeDesc() {
            PACSSmallPicBean.ShapeDesc shapeDescBean = new PACSSmallPicBean.ShapeDesc();
            //圆形
            String center = JsonBeanParser.getJsonString(shapeDesc, "center");
            String xPos = JsonBeanParser.getJsonString(center, "xPos");
            String yPos = JsonBeanParser.getJsonString(center, "yPos");
            ArrayList<String> radiuses = (ArrayList<String>) JsonBeanParser.parseBeanList(JsonBeanParser.getJsonString(shapeDesc, "radiuses"), String.class);

            shapeDescBean.setxPos(CommonUtil.toRoundedInt(xPos));
            shapeDescBean.setyPos(CommonUtil.toRoundedInt(yPos));
            shapeDescBean.setRadiuses(radiuses);
            return shapeDescBean;
        }

    }
}
