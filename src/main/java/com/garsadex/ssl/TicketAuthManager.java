package com.garsadex.ssl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;

/**
 * The login ticket the gateway issues on a successful login, with the VPN address it was issued
 * for; a later ticket login uses both instead of the user's credentials. Kept in memory and, once
 * init has given a context, in preferences.
 */
public class TicketAuthManager {
    private static final String TAG = "TicketAuthManager";
    private static final String PREFS = "com.garsadex.ticket";
    private static final String KEY_CODE = "ticket.code";
    private static final String KEY_ADDRESS = "ticket.vpn_address";

    private static final TicketAuthManager INSTANCE = new TicketAuthManager();

    private Context mContext;
    private String mTicketCode = "";
    private String mVpnAddress = "";
    // set once the ticket was saved or cleared here, so stored values no longer count
    private boolean mChanged = false;

    public static TicketAuthManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        if (mChanged) {
            store();
        } else {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            mTicketCode = prefs.getString(KEY_CODE, "");
            mVpnAddress = prefs.getString(KEY_ADDRESS, "");
        }
    }

    public synchronized boolean ticketAuthAvailable(Context context) {
        init(context);
        return !TextUtils.isEmpty(mTicketCode) && !TextUtils.isEmpty(mVpnAddress);
    }

    public synchronized String getmTicketCode() {
        return mTicketCode;
    }

    public synchronized String getmVpnAddress() {
        return mVpnAddress;
    }

    /**
     * Keeps the ticket of the login that just succeeded. A gateway that issued none leaves no
     * ticket. The one-time code the flag names is never kept as a ticket.
     */
    public synchronized void saveTicketInfo(boolean needSaveDingTalkCode) {
        String ticket = GarsadexAuth.getInstance().getLoginTicket();
        mTicketCode = ticket == null ? "" : ticket;
        mVpnAddress = TextUtils.isEmpty(mTicketCode) ? "" : LineSelectionModel.getInstance().getSelectAddress();
        mChanged = true;
        Log.info(TAG, "ticket saved: " + !TextUtils.isEmpty(mTicketCode));
        store();
    }

    public synchronized void clearTicketInfo() {
        mTicketCode = "";
        mVpnAddress = "";
        mChanged = true;
        store();
    }

    private void store() {
        if (mContext != null) {
            mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_CODE, mTicketCode).putString(KEY_ADDRESS, mVpnAddress).apply();
        }
    }
}
