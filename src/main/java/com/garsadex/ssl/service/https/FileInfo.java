package com.garsadex.ssl.service.https;

import java.util.ArrayList;
import java.util.List;

/**
 * Files of a POST body: each form field name with the path of the file sent under it.
 */
public class FileInfo {
    private final List<String> mNames = new ArrayList<String>();
    private final List<String> mPaths = new ArrayList<String>();

    /**
     * @return {names, paths}, paired by index
     */
    String[][] toArrays() {
        return new String[][]{mNames.toArray(new String[0]), mPaths.toArray(new String[0])};
    }
}
