/*
 * Stateless singleton that puts an AI reading result onto a list of series thumbnail beans in two
 * steps, each changing the beans in place and returning the same list. mergeAiDicom gives every
 * bean the overall result, resets its marks and adds copies of the marks whose seriesUid equals
 * the bean's SGUIDName. updateSeries then turns one bean's marks into one ShapeDesc per listed
 * image number, so it relies on the mark lists mergeAiDicom leaves behind.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts an AI result onto the series thumbnails: the marks go to the series they name, and the
 * current series gets one shape per marked image.
 */
public class AiDicomHelper {

    private static final AiDicomHelper instance = new AiDicomHelper();

    private AiDicomHelper() {
    }

    public static AiDicomHelper getInstance() {
        return instance;
    }

    public List<PACSSmallPicBean> mergeAiDicom(AIDicom dicom, List<PACSSmallPicBean> beans) {
        // Null input returns the list unchanged, with no marks reset.
        if (dicom == null || beans == null) {
            return beans;
        }
        for (PACSSmallPicBean bean : beans) {
            bean.setAiResult(dicom.getResult());
            // Reset per bean, so merging twice does not double the marks, and beans with no
            // matching mark end with an empty list.
            bean.setMarkList(new ArrayList<>());
            if (dicom.getMarkList() == null) {
                continue;
            }
            for (AIDicom.MarkList aiMark : dicom.getMarkList()) {
                // Example: a bean with SGUIDName "1.2" and marks for "1.2" and "1.3" receives only
                // the first; getSGUIDName must not be null.
                if (!bean.getSGUIDName().equals(aiMark.getSeriesUid())) {
                    continue;
                }
                PACSSmallPicBean.MarkList mark = new PACSSmallPicBean.MarkList();
                mark.setSeriesUid(aiMark.getSeriesUid());
                mark.setDesc(aiMark.getDesc());
                mark.setMarkType(aiMark.getMarkType());
                mark.setNo(aiMark.getNo());
                mark.setSeriesNo(aiMark.getSeriesNo());
                mark.setShape(aiMark.getShape());
                mark.setDcmNoList(aiMark.getDcmNoList());
                mark.setShapeDesc(aiMark.getShapeDesc());
                bean.addMarkList(mark);
                // newAI becomes true only when a mark matches and is never set back to false here.
                bean.setNewAI(true);
            }
        }
        return beans;
    }

    public List<PACSSmallPicBean> updateSeries(int index, List<PACSSmallPicBean> beans) {
        // An index outside the list leaves every bean as it was.
        if (beans == null || index < 0 || index >= beans.size()) {
            return beans;
        }
        PACSSmallPicBean bean = beans.get(index);
        ArrayList<PACSSmallPicBean.ShapeDesc> shapes = new ArrayList<>();
        // Requires the bean's mark list, set by mergeAiDicom, and each mark's dcmNoList to be
        // non-null.
        for (PACSSmallPicBean.MarkList mark : bean.getMarkList()) {
            for (String dcmNo : mark.getDcmNoList()) {
                PACSSmallPicBean.ShapeDesc source = mark.getShapeDesc();
                PACSSmallPicBean.ShapeDesc shape = new PACSSmallPicBean.ShapeDesc();
                // Example: dcmNoList [" 3", "4"] gives two shapes, for images 3 and 4, both with
                // the mark's x, y, radii and area.
                shape.setImageNo(CommonUtil.toInt(dcmNo.trim()));
                shape.setxPos(source.getxPos());
                shape.setyPos(source.getyPos());
                shape.setRadiuses(source.getRadiuses());
                shape.setArea(source.getArea());
                shape.setRadii(source.getRadii());
                shapes.add(shape);
            }
        }
        // Replaces any earlier shapes of this bean only; the other beans keep theirs.
        bean.setShapeDescs(shapes);
        return beans;
    }
}
