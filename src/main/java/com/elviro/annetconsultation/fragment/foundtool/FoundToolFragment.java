/*
 * Shows two three-column grids of card buttons, tools and services, and turns a tap into an action
 * chosen by its position. Each builder fills a card list and a parallel list of activity classes
 * in the same order. A non-null class is started directly, while null entries are handled by
 * branches in the click listeners: scanning, a USB disk monitor, smart input, an operation order
 * screen, a web dashboard fetched by POST, and an external digital operating room app. The app
 * name read while building the tool cards changes both which cards exist and how positions map to
 * actions.
 */
package com.elviro.annetconsultation.fragment.foundtool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.activity.AnesthesiaActivity;
import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.activity.OperationOrderActivity;
import com.elviro.annetconsultation.activity.smartinput.SmartInputActivity;
import com.elviro.annetconsultation.activity.smartinputvoice.SmartInputVoiceActivity;
import com.elviro.annetconsultation.activity.smartnote.SmartNoteTempActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.CardButtonAdapter;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.HospitalDao;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.udisk.UdiskMonitor;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;

/**
 * 功能工具碎片
 */
public class FoundToolFragment extends Fragment {
    private View rootView;
    private RecyclerView toolRecyclerView, serviceRecyclerView;
    private CardButtonAdapter toolAdapter, serviceAdapter;
    /**
     * Index i holds the activity for tool card i, or null when the listener handles that card
     * itself; it must keep the same length and order as the tool cards.
     */
    private List<Class<?>> toolActivities = new ArrayList<>();
    private List<Class<?>> serviceActivities = new ArrayList<>();
    /**
     * App name stored by buildToolCards; the tool click handler compares it again, so the card
     * layout and the click mapping stay in step.
     */
    private String channel;

    public FoundToolFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, adapters and the hospital DAO are set up only on the first call; later calls
        // reuse them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_found_tool, container, false);
            initViews(rootView);
            initHospitalManager();
        }
        return rootView;
    }

    private void initHospitalManager() {
        // Must run before openCockpit or openOperationOrder, which call getSelected on it.
        hospitalManager = DaoManager.getInstance().getHospitalDao();
    }

    private void initViews(View root) {
        toolRecyclerView = (RecyclerView) root.findViewById(R.id.rv_tool);
        serviceRecyclerView = (RecyclerView) root.findViewById(R.id.rv_service);
        // Built once; buildToolCards appends to toolActivities without clearing it, so a second
        // build would misalign positions.
        if (null == toolAdapter) {
            toolAdapter = new CardButtonAdapter(buildToolCards());
            toolAdapter.setViewType(1);
            toolRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            toolRecyclerView.setAdapter(toolAdapter);
            toolAdapter.setListener(position -> {
                // Taps beyond the class list are ignored.
                if (position < toolActivities.size()) {
                    reportToolClick(position, "toolCardAdapter");
                    // Scan is always the first card; its result arrives in onActivityResult under
                    // request code 100.
                    if (0 == position) {
                        Intent intent = new Intent(getContext(), CaptureActivity.class);
                        startActivityForResult(intent, 100);
                    } else {
                        // With the zlhz app name the cards are scan, USB and voice, so USB is 1
                        // and voice input is 2; otherwise smart note is inserted at 1, moving USB
                        // to 2 and voice input to 3.
                        if (CommonUtil.getStringRes(R.string.app_zlhz_name).equals(channel)) {
                            if (1 == position) {
                                UdiskMonitor.getInstance().start(getActivity());
                                return;
                            }
                            if (2 == position) {
                                openSmartInput();
                                return;
                            }
                        } else {
                            if (2 == position) {
                                UdiskMonitor.getInstance().start(getActivity());
                                return;
                            }
                            if (3 == position) {
                                openSmartInput();
                                return;
                            }

                        }
                        // Only the smart note card in the non-zlhz build reaches here with a
                        // class; every other tool card has already returned.
                        if (toolActivities.get(position) != null) {
                            startActivity(new Intent(getContext(), toolActivities.get(position)));
                        }
                    }
                }
            });
        }

        if (null == serviceAdapter) {
            serviceAdapter = new CardButtonAdapter(buildServiceCards());
            serviceAdapter.setViewType(1);
            serviceRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            serviceRecyclerView.setAdapter(serviceAdapter);
            serviceAdapter.setListener(position -> {
                if (position < serviceActivities.size()) {
                    reportToolClick(position, "serviceAdapter");

                    // These checks do not return, so each tap also reaches the class lookup below;
                    // that lookup is null for 0, 2 and 3, so only position 1 starts
                    // AnesthesiaActivity.
                    if (0 == position) {
                        openOperationOrder();
                    }
                    if (2 == position) {
                        openDigitalOperatingRoom();
                    }
                    if (3 == position) {
                        openCockpit();
                    }

                    if (serviceActivities.get(position) != null) {
                        startActivity(new Intent(getContext(), serviceActivities.get(position)));
                    }
                }
            });
        }
    }

    /**
     * Records codes 39 to 42 for tool positions 0 to 3 and 43 to 46 for any other adapter name.
     * For example, service position 2 records 45, and positions above 3 record nothing. The tool
     * position is used as is, so in the zlhz build the USB card at 1 records 40.
     */
    private void reportToolClick(int position, String adapterType) {
        switch (position) {
            case 0:
                UserBehaviorRecorder.recordOperation("toolCardAdapter".equals(adapterType) ? 39 : 43);
                break;
            case 1:
                UserBehaviorRecorder.recordOperation("toolCardAdapter".equals(adapterType) ? 40 : 44);
                break;
            case 2:
                UserBehaviorRecorder.recordOperation("toolCardAdapter".equals(adapterType) ? 41 : 45);
                break;
            case 3:
                UserBehaviorRecorder.recordOperation("toolCardAdapter".equals(adapterType) ? 42 : 46);
                break;
        }
    }

    /**
     * Appends to toolActivities rather than replacing it, and sets channel as a side effect, so it
     * must run before any tool tap.
     */
    private List<CardButtonBean> buildToolCards() {
        List<CardButtonBean> cards = new ArrayList<>();
        cards.add(new CardButtonBean(R.drawable.btn_found_scan_32, getString(R.string.found_scan)));
        // Read here so the click handler can repeat the same comparison.
        channel = DialogUtil.getAppName(getContext());
        if (!CommonUtil.getStringRes(R.string.app_zlhz_name).equals(channel)) {
            cards.add(new CardButtonBean(R.drawable.btn_found_smartnote_32, getString(R.string.found_smartnote)));
        }
        cards.add(new CardButtonBean(R.drawable.btn_found_usb_32, getString(R.string.found_usb),
                getString(R.string.found_usb_subhead)));
        cards.add(new CardButtonBean(R.drawable.btn_found_voice_input, getString(R.string.found_voice_input),
                getString(R.string.found_voice_input_subhead)));
        // One entry per card in the same order: null for scan, the smart note activity only when
        // that card exists, then null for USB and voice input, giving 4 entries or 3.
        toolActivities.add(null);
        if (!CommonUtil.getStringRes(R.string.app_zlhz_name).equals(channel)) {
            toolActivities.add(SmartNoteTempActivity.class);
        }
        toolActivities.add(null);
        toolActivities.add(null);
        return cards;
    }

    /**
     * Cards are operation, anaesthesia, digital operating room and cockpit; only anaesthesia has
     * an activity class, and the service listener handles the rest.
     */
    private List<CardButtonBean> buildServiceCards() {
        List<CardButtonBean> cards = new ArrayList<>();
        cards.add(new CardButtonBean(R.drawable.btn_found_or_32, getString(R.string.found_operation)));
        cards.add(new CardButtonBean(R.drawable.btn_found_anaesthesia_32, getString(R.string.found_anaesthesia)));
        cards.add(new CardButtonBean(R.drawable.btn_found_digitalor_32, getString(R.string.found_digitalor)));
        cards.add(new CardButtonBean(R.drawable.anent_found_cockpit, getString(R.string.found_cockpit)));
        serviceActivities.add(null);
        serviceActivities.add(AnesthesiaActivity.class);
        serviceActivities.add(null);
        serviceActivities.add(null);
        return cards;
    }

    /**
     * Needs a selected hospital; without one it shows a toast and sends nothing.
     */
    private void openCockpit() {
        hospital = hospitalManager.getSelected();
        if (null == hospital) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.first_select_hospitals));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("orgName", hospital.getOrgName());
        params.put("userId", SessionCache.getUserId());
        params.put("dataAccount", SessionCache.getDataAccount());
        // The token field is the MD5 of the account and the data token, each followed by a
        // semicolon; for example, account a and token t hash the string a;t;.
        String strMd5 = SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";";
        params.put("token", CommonUtil.md5(strMd5));
        // IP and port come from the selected hospital's organization config, and the port is sent
        // as a decimal string.
        params.put("ip", hospital.getOrganizationConfig().getCdsIp());
        params.put("port", hospital.getOrganizationConfig().getCdsWebSocketPort() + "");

        // The response is parsed into a ResponseMessage; only code OK with message success leads
        // on to reading data.url.
        VolleyClient.getInstance().postMap("http://203.0.113.10:8081/deanCockpit/mainPage", response -> {
            Type type = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage<Object> dto = (ResponseMessage<Object>) JsonBeanParser.parseResponseMessage(response, type);
            if (dto.getCode().equals("OK") && dto.getMessage().equals("success")) {
                Logger.logInfo(response.toString());
                String url = "";
                try {
                    // If data is missing, the JSONException leaves url empty, and an empty url
                    // opens nothing.
                    url = response.getJSONObject("data").optString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!CommonUtil.isEmpty(url)) {
                    // Opens the returned address in the in-app web view with a fixed title.
                    X5WebViewActivity.start(getActivity(), url, "院长驾驶舱");
                }
            } else {
                Logger.logInfo(response.toString());
            }
        }, error -> Logger.logInfo(error.toString()), params);

    }

    /**
     * Launches the other package's entry activity only when the installed version name matches the
     * one hard-coded below; every other case goes to the download dialog.
     */
    private void openDigitalOperatingRoom() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.elviro.open", "com.videogo.LoginSelectActivity"));
        intent.setAction("android.intent.action.MAIN");
        try {
            // When the package is not installed this throws, and the catch offers the download
            // instead; any other exception in this block does the same.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo("com.elviro.open", 0);
            if (packageInfo != null && !packageInfo.versionName.equals("2.3.4.0714")) {
                // A mismatched install passes StorageDirs.apkPath to FileUtils.deleteFile before
                // the dialog checks for a saved file under that path.
                FileUtils.deleteFile(StorageDirs.apkPath);
                showDownloadDialog();
            } else {
                startActivity(intent);
            }

        } catch (Exception e) {
            showDownloadDialog();
            e.printStackTrace();
        }
    }

    /**
     * If the apk is already saved under StorageDirs.apkPath, the message and the OK action switch
     * to installing it; otherwise OK starts a download. Cancel only closes the dialog.
     */
    protected void showDownloadDialog() {
        // Same directory and file name that downloadApk saves to, so a finished download is
        // offered for install next time.
        String fileName = StorageDirs.apkPath + "/Digital-operating-room-2.3.4.0714.apk";
        boolean isDownload = FileUtils.isFileExist(fileName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        String installStr = CommonUtil.getStringRes(R.string.download_install);
        if (isDownload) {
            installStr = CommonUtil.getStringRes(R.string.have_download_install);
        }
        //设置对话框标题
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setMessage(installStr);
        //设置对话框确定按钮
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialogInterface, i) -> {
            if (isDownload) {
                installApk(fileName);
            } else {
                downloadApk();
            }
        });
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> {
        });
        builder.create().show();
    }

    /**
     * Opens the file through ACTION_VIEW with the package archive MIME type; NEW_TASK is added,
     * and a failure to start is printed and ignored.
     */
    private void installApk(String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data = Uri.parse("file://" + name);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        try {
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable horizontal progress dialog from 0 to 100 and downloads the apk with
     * OkHttpUtils into the path showDownloadDialog checks. On success the saved file is handed to
     * installApk.
     */
    private void downloadApk() {

        final ProgressDialog mProgressDialog = new ProgressDialog(
                getActivity());
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setTitle(CommonUtil.getStringRes(R.string.on_download_plug));
        mProgressDialog.show();
        //参数一：下载路径 参数二：文件名
        OkHttpUtils
                .get()
                .url("https://downloads.example/Android/Plug-In/Digital-operating-room-2.3.4.0714.apk")
                .build()
                .execute(new FileCallBack(StorageDirs.apkPath, "Digital-operating-room-2.3.4.0714.apk") {
                    @Override
                    public void onError(Call call, Exception e) {
                        //下载失败则执行
                        mProgressDialog.dismiss();
                        // The exception message is toasted and logged, and nothing is installed.
                        ToastUtil.show(e.getMessage());
                        Logger.logInfo(FoundToolFragment.class, e.toString());
                    }

                    @Override
                    public void onResponse(File response) {
                        onDownloaded(response);
                    }

                    public void onDownloaded(File response) {
                        //下载完成时执行
                        mProgressDialog.dismiss();
                        Logger.logInfo(FoundToolFragment.class, response.toString());
                        // Installs from the path of the file the callback returns.
                        String fileName = response.getPath();
                        installApk(fileName);
                    }

                    @Override
                    public void inProgress(float progress) {
                        // 进度条的进度
                        int mProgress = (int) (100 * progress);
                        // The progress value is a fraction, so 0.42 becomes 42 on the 0 to 100
                        // bar.
                        mProgressDialog.setProgress(mProgress);
                    }
                });

    }

    /**
     * The selected hospital only gates the launch; nothing about it is put in the intent.
     */
    private void openOperationOrder() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OperationOrderActivity.class);
        hospital = hospitalManager.getSelected();
        if (hospital != null) {
            getContext().startActivity(intent);
        } else {
            ToastUtil.show(CommonUtil.getStringRes(R.string.first_select_hospitals));
        }
    }

    private void openSmartInput() {
        // The three values are used as IP, port and token; if any is empty, SmartInputActivity
        // opens instead of the voice screen.
        String[] loginInfo = CommonUtil.getSmartInputLoginInfo();
        String ip = loginInfo[0];
        String port = loginInfo[1];
        String token = loginInfo[2];
        if (CommonUtil.isEmpty(ip) || CommonUtil.isEmpty(port) || CommonUtil.isEmpty(token)) {
            startActivity(new Intent(getContext(), SmartInputActivity.class));
            return;
        }
        SmartInputInfoBean smartInputInfoBean = new SmartInputInfoBean();
        smartInputInfoBean.setIP(ip);
        smartInputInfoBean.setPORT(port);
        smartInputInfoBean.setTOKEN(token);
        // The voice activity receives all settings in one bean under the smartInputInfoBean extra.
        smartInputInfoBean.setTYPE("AnnetSmartInput");
        Intent intent = new Intent(getContext(), SmartInputVoiceActivity.class);
        intent.putExtra("smartInputInfoBean", smartInputInfoBean);
        startActivity(intent);
    }

    private HospitalDao hospitalManager;
    /**
     * Overwritten by every hospital lookup, so it holds the selection from the latest cockpit or
     * operation order tap.
     */
    private NewHospitalBean hospital;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan request uses code 100; the same result goes first to the smart input
        // confirm and then to the smart note handler.
        if (100 == requestCode) {
            if (null == data) {
                Logger.logInfo(getActivity().getClass(), "data == null");
                return;
            }
            CommonUtil.openSmartInputConfirm(getContext(), data);
            CommonUtil.handleSmartNoteResult(getContext(), data);
        }

    }

}
