package com.elviro.annetconsultation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultationszxyyl.R;
import com.garsadex.gateway.GatewayStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import server.BackendStub;

/** Test support: starts the stand-in servers of stubs/, grants the manifest's permissions, logs in as a user does. */
public final class TestApp {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "Doctor@2024";
    private static boolean started;
    private static FileLock portsLock;

    /** Starts the backend (the app's HTTP proxy) and the VPN gateway once per JVM, and grants the app's permissions. */
    public static void start() throws Exception {
        synchronized (TestApp.class) {
            if (!started) {
                // test JVMs of parallel runs share the servers' fixed ports: take turns, holding the lock until exit
                try {
                    portsLock = FileChannel.open(Paths.get("/tmp/annet-testapp-ports-" + backendPort() + ".lock"),
                            StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
                    // held JVM-wide: a dropped sandbox must not let the lock be collected while the servers run
                    Runtime.getRuntime().addShutdownHook(new Thread(portsLock::isValid));
                } catch (java.nio.channels.OverlappingFileLockException e) {
                    started = true; // another Robolectric sandbox of this JVM (other graphics mode) runs the servers
                }
            }
            if (!started) {
                Properties backend = new Properties();
                backend.setProperty("port", backendPort());
                Properties gateway = new Properties();
                try (FileInputStream in = new FileInputStream("stubs/com/garsadex/gateway/gateway.properties")) {
                    gateway.load(in);
                }
                String gatewayPort = System.getProperty("gateway.port");
                if (gatewayPort != null) { // parallel test JVMs: this one's gateway port, named in its copy of the seed
                    gateway.setProperty("port", gatewayPort);
                    java.nio.file.Path seed = java.nio.file.Files.createTempFile("backend-seed", ".json");
                    java.nio.file.Files.writeString(seed, java.nio.file.Files.readString(Paths.get("stubs/server/backend-seed.json"))
                            .replace("\"vpnPort\": \"4430\"", "\"vpnPort\": \"" + gatewayPort + "\""));
                    backend.setProperty("seed", seed.toString());
                }
                // the device trusts the stand-ins' certificates (the object store's and the smart-note server's)
                System.setProperty("javax.net.ssl.trustStore", "stubs/server/oss-files.p12");
                System.setProperty("javax.net.ssl.trustStorePassword", "oss-files");
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                // the platform's TLS provider keeps the trust it loaded first in this JVM: let it load the device's again
                for (String cached : new String[]{"defaultX509TrustManager", "defaultParameters"}) {
                    java.lang.reflect.Field field = Class.forName("org.conscrypt.SSLParametersImpl").getDeclaredField(cached);
                    field.setAccessible(true);
                    field.set(null, null);
                }
                BackendStub.start(backend);
                GatewayStub.start(gateway);
                started = true;
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) Shadows.shadowOf(app).grantPermissions(permissions);
        // the audio device plays any sound the app hands it (message tones, voice messages)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The backend's port: the one the app's proxy setting (ui/UrlConfig) names. */
    private static String backendPort() {
        String proxy = System.getProperty("annet.service.proxy", "127.0.0.1:18080");
        return proxy.substring(proxy.indexOf(':') + 1);
    }

    /** Runs the main looper (and lets background requests answer) until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The next activity that this one started, skipping intents with no target class; null when none. */
    public static Intent nextStarted(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = Shadows.shadowOf(activity).getNextStartedActivity();
        return next;
    }

    /** Whether a toast with this text was shown, also one that shows its own TextView (ToastUtil.show). */
    public static boolean toasted(String text) {
        for (android.widget.Toast toast : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() instanceof android.widget.TextView
                    && text.contentEquals(((android.widget.TextView) toast.getView()).getText())) return true;
        }
        return org.robolectric.shadows.ShadowToast.showedToast(text);
    }

    /** Signs out (IM/AV as the app's sign-out does) and logs in as another user; true once IM is signed in and the services it started ran. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean switchUser(String phone, String password) throws Exception {
        if (com.elviro.annetconsultation.tencent.IMConfig.loggedIn) {
            com.elviro.annetconsultation.tencent.IMSessionManager.getInstance().logout();
            waitFor(() -> com.elviro.annetconsultation.CCPApplication.getInstance().getAvSession().getAvContext() == null, 5);
        }
        com.elviro.annetconsultation.tencent.IMConfig.loggedIn = false;
        LoginActivity screen = login(phone, password);
        boolean signedIn = waitFor(() -> com.elviro.annetconsultation.tencent.IMConfig.loggedIn, 10);
        while (nextStarted(screen) != null) ; // the main screen it opened
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service; (service = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            android.app.Service running = (android.app.Service) Robolectric.buildService((Class) Class.forName(service.getComponent().getClassName()), service).create().startCommand(0, 1).get();
            waitFor(() -> Shadows.shadowOf(running).isStoppedBySelf(), 10);
        }
        return signedIn;
    }

    /** Opens the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * After login: selects the user's bound hospital H001 (from the server's data accounts) and makes its in-patient
     * 王建国 (S1001, 内科一病区) the focus patient, as picking them in the patient list does.
     */
    public static PatientBean focusPatient() throws InterruptedException {
        NewHospitalBean[] bound = new NewHospitalBean[1];
        HospitalRepository.getInstance().loadAllDataAccounts(SessionCache.getUserId(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                for (Object h : (List<?>) result) if ("H001".equals(((NewHospitalBean) h).getOrgCode())) bound[0] = (NewHospitalBean) h;
            }

            @Override
            public void onMessage(String message) {
            }
        });
        waitFor(() -> bound[0] != null, 10);
        PatientBean patient = new PatientBean();
        patient.setPatientSno("S1001");
        patient.setPatientNo("ZY1001");
        patient.setPatientName("王建国");
        patient.setGender("1");
        patient.setAge("70");
        patient.setBedNo("3");
        patient.setDeptNo("0101");
        patient.setDeptName("内科一病区");
        NewHospitalBean hospital = bound[0];
        hospital.setFocusPatient(patient);
        DaoManager.getInstance().getHospitalDao().save(hospital);
        FocusPatientCache.clear();
        return patient;
    }

    /** Logs in on the login screen with the given account; returns the login screen after the answer came. */
    public static LoginActivity login(String phone, String password) throws Exception {
        start();
        com.elviro.annetconsultation.tencent.IMConfig.loggedIn = false; // an earlier test's session in this JVM is gone
        DaoManager.getInstance().release(); // and so are its databases
        com.elviro.annetconsultation.database.CacheDaoManager.getInstance().release();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.findViewById(R.id.et_login_phone), phone);
        type(login.findViewById(R.id.et_login_password), password);
        tap(login.findViewById(R.id.btn_login));
        waitFor(() -> login.isFinishing() || Shadows.shadowOf(login).peekNextStartedActivity() != null, 10);
        return login;
    }
    /** Taps a view as a user does: fails unless it is shown on the window with a size and a word or an image. */
    public static void tap(View view) {
        seen(view, true);
        view.performClick();
    }

    /** Taps the shown row of a list at a position, after scrolling the list to it as a user does. */
    public static void tapRow(AdapterView<?> list, int position) {
        assertTrue("no row " + position, list.getAdapter().getCount() > position);
        list.setSelection(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", row);
        seen(row, true);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The shown row of a recycler list at a position, after scrolling the list to it. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", holder);
        return holder.itemView;
    }

    /** Types into a field that is shown on the window with a size. */
    public static void type(View field, String text) {
        seen(field, false);
        ((TextView) field).setText(text);
    }

    /** Touches a view at x, y (its own coordinates) as a finger does: fails unless it is shown with a size and shows something. */
    public static boolean touch(View view, int action, float x, float y) {
        seen(view, true);
        assertTrue("touch outside " + name(view), x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight());
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        return view.dispatchTouchEvent(event);
    }

    /** Fails unless the view is shown on its window (scrolled to, as a user does), has a size and, when asked, a word or an image. */
    public static void seen(View view, boolean showsSomething) {
        assertNotNull("no such view", view);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name(view) + " not shown", view.isShown());
        assertTrue(name(view) + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            frames(view); // a page's slide or a scroll that the screen started ends first
            if (!view.getGlobalVisibleRect(rect)) view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            frames(view);
            assertTrue(name(view) + " off the window", view.getGlobalVisibleRect(rect));
        }
        assertTrue(name(view) + " shows no word or image", !showsSomething || shows(view));
    }

    /** A second passes and the window draws its frames, which move sliding pages and scrolls. */
    private static void frames(View view) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = view.getRootView();
        for (int frame = 0; frame < 2; frame++) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static boolean shows(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) return false;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) return true;
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) return true;
        Drawable background = view.getBackground() == null ? null : view.getBackground().getCurrent();
        if (background instanceof BitmapDrawable || background instanceof NinePatchDrawable) return true;
        for (Class<?> type = view.getClass(); !type.getName().startsWith("android."); type = type.getSuperclass()) {
            try { // a view of the app's or a library's that draws its own content
                type.getDeclaredMethod("onDraw", Canvas.class);
                return true;
            } catch (NoSuchMethodException ignored) {
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    private static String name(View view) {
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
    }
}
