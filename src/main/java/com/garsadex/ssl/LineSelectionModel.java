package com.garsadex.ssl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.line.LineResult;
import com.garsadex.ssl.service.line.LineSelectManager;
import com.garsadex.ssl.service.line.LineSelectionTask;
import com.garsadex.ssl.service.line.SelectLineCallback;
import com.garsadex.ssl.service.netmonitor.NetworkBean;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;

/**
 * Line selection for the VPN login: a line cached for the same VPN address and network is used
 * again, otherwise LineSelectManager selects a new one.
 */
public class LineSelectionModel {
    private static final String TAG = "LineSelectionModel";

    // the type of a selection made among candidates; only such selections are cached
    private static final int TYPE_SELECTED = 2;

    private static final LineSelectionModel INSTANCE = new LineSelectionModel();

    // the VPN address the last used selection was made for
    private String mSelectAddress = "";

    public static LineSelectionModel getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        NetworkMonitor.getInstance().startMonitor(context);
    }

    public void postLineSelectTask(String address, LineSelectionTask.TaskType type, SelectLineCallback callback,
                                   Handler handler) {
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        NetworkBean network = monitor.buildNetworkInformation();
        if (network != null && !monitor.isNeedSelectLine(address)) {
            String[] line = monitor.getCacheSelectLineWithAddress(network.networkType);
            if (line.length > 1) {
                Log.info(TAG, "use cached line " + line[0]);
                callback.onSelectLineSuccess(new LineResult(line[0], TYPE_SELECTED, line[1],
                        monitor.getCacheCandidates(network.networkType)), false);
                return;
            }
        }
        if (!LineSelectManager.getInstance().doLineSelectTask(address, type, callback, handler)) {
            callback.onSelectLineFailed(LineSelectionTask.ErrorCode.NOT_CONN);
        }
    }

    public void doCancelLineTask(LineSelectionTask.TaskType type) {
        LineSelectManager.getInstance().doCancelLineTask(type);
    }

    /**
     * Records the selection about to be used for address; false if either lacks an address.
     */
    public synchronized boolean saveSelectInfo(String address, LineResult lineResult) {
        if (TextUtils.isEmpty(address) || lineResult == null || TextUtils.isEmpty(lineResult.vpnAddress)) {
            return false;
        }
        mSelectAddress = address;
        return true;
    }

    synchronized String getSelectAddress() {
        return mSelectAddress;
    }
}
