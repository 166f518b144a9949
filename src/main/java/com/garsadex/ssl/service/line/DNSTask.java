/*
 * Resolves a collection of host names to IP address strings on an AsyncTask background thread and
 * reports the list through DNSCallback in the completion step. doInBackground fills mAddresses one
 * name at a time, and onPostExecute decides success from its boolean result together with the last
 * resolved address.
 */
package com.garsadex.ssl.service.line;

import android.os.AsyncTask;

import com.garsadex.ssl.service.utils.logger.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DNSTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "DNSTask";
    private Collection<String> mDomains;
    private DNSCallback mCallback = null;
    private InetAddress mInetAddress = null;
    private List<String> mAddresses = new ArrayList<>();

    public DNSTask(Collection<String> domains, DNSCallback callback) {
        mDomains = domains;
        mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Iterator<String> it = mDomains.iterator();
            while (it.hasNext()) {
                // Each name overwrites mInetAddress, so after the loop it holds only the last
                // resolved host; a single UnknownHostException abandons the remaining names and
                // discards the partial list.
                mInetAddress = InetAddress.getByName(it.next());
                if (mInetAddress != null) {
                    mAddresses.add(mInetAddress.getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            Log.error(TAG, "Unknown Host. ", e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean state) {
        super.onPostExecute(state);
        Log.info(TAG, "DNS parse over, result is:" + mInetAddress);
        // An empty domain collection leaves mInetAddress null, so the callback reports failure
        // even though doInBackground returned true.
        if ((state) && (mInetAddress != null) && (mAddresses != null)) {
            mCallback.doAfterDNSTask(true, mAddresses);
        } else {
            mCallback.doAfterDNSTask(false, null);
        }
    }

    public interface DNSCallback {
        void doAfterDNSTask(boolean isSuccess, List<String> addresses);
    }
}
