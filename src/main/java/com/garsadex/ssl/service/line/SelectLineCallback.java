package com.garsadex.ssl.service.line;

public interface SelectLineCallback {
    void onSelectLineSuccess(LineResult lineResult, boolean lineChanged);

    /**
     * @param errorCode one of LineSelectionTask.ErrorCode
     */
    void onSelectLineFailed(int errorCode);
}
