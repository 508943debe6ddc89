/*
 * Abstract base for the app's screens. onCreate wraps the system content area in a vertical
 * LinearLayout holding a shared base layout, and a subclass's setContentView inflates its own
 * layout below it and then runs getData, initView and initData in that order. Each instance
 * registers with ActivityManager, builds a loading dialog, registers a time-tick receiver on
 * Android 8.0 and later, and can join EventBus; onDestroy undoes the receiver and EventBus steps.
 * The base layout carries a verification panel whose face and fingerprint buttons launch
 * verification screens, and a successful face result hides the panel.
 */
package com.elvivio.zjt.base;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.qs.aliface.AliCheckFaceActivity;
import com.elvivio.zjt.App;
import com.elvivio.zjt.R;
import com.elvivio.zjt.dialog.CommonDialog;
import com.elvivio.zjt.dialog.LoadDialogUtils;
import com.elvivio.zjt.dialog.TipPermissionsDialog;
import com.elvivio.zjt.location.AlarmReceive;
import com.elvivio.zjt.manager.ActivityManager;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.ui.activity.FingerprintActivity;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.NotifyManagerUtils;
import com.elvivio.zjt.utils.fingerprint.FingerprintAndrP;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Taken from the runtime class, so each subclass gets its own simple name rather than
     * BaseActivity.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * One Toast is kept and reused, so repeated showToast calls change its text instead of
     * queueing new toasts; it is created lazily on the first call.
     */
    private Toast toast;
    /**
     * Created in initContentView; setContentView inflates into it, so a subclass must call
     * setContentView only after super.onCreate has returned.
     */
    private LinearLayout parentLinearLayout;
    public Context mContext;
    private LoadDialogUtils dialogUtils;
    private long dialogCreateTime;
    private Handler handler = new Handler();
    /**
     * Request code that onActivityResult matches to hide the panel after the face screen returns.
     */
    public final static int AUTHOR_FACE_REQUEST_CODE = 1000111;
    public final static int MY_PERMISSION_REQUEST_CODE = 10000;
    public ImageView iv_check, iv_head;
    public TextView tv_face, tv_fingerprint;
    public LinearLayout llAuther;
    /**
     * Null until getUserData first parses the stored login JSON, then reused by later calls.
     */
    public LoginModel loginData;
    /**
     * Held in a field so the confirm callback inside openAppDetails can dismiss the same dialog.
     */
    TipPermissionsDialog permissionsDialog;

    protected abstract void initView();

    protected abstract void getData();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the wrapper must be inflated before initBaseView looks up its views,
        // and before any subclass setContentView inflates into parentLinearLayout.
        super.onCreate(savedInstanceState);
        mContext = this;
        setStatusBar();
        initContentView(R.layout.layout_baseactivity);
        ActivityManager.addActivity(this);
        dialogUtils = new LoadDialogUtils(this);
        registerAlarm();
        initBaseView();
        // Registration happens only when a subclass overrides isSupportEventBus to return true;
        // onDestroy calls the same method to unregister, so it must return the same value both
        // times.
        if (isSupportEventBus())
            EventBus.getDefault().register(this);
    }

    /**
     * These lookups succeed only because initContentView has already inflated the base layout that
     * holds these ids.
     */
    private void initBaseView() {
        llAuther = findViewById(R.id.ll_auther);
        iv_head = findViewById(R.id.iv_head);
        iv_check = findViewById(R.id.iv_check);
        view_1 = findViewById(R.id.view_1);
        tv_face = findViewById(R.id.tv_face);
        tv_fingerprint = findViewById(R.id.tv_fingerprint);
        tv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills loginData as a side effect; the lines below read loginData directly rather
                // than the returned user.
                getUserData();
                String userHead = "";
                if (loginData.getLoginUser() != null && ObjectUtils.isNotEmpty(loginData.getLoginUser().getPhoto().toString().trim())) {
                    userHead = loginData.getLoginUser().getPhoto().toString().trim();
                }
                // The face picture, when non-empty, overwrites the photo, so it wins here: photo
                // "a.jpg" and face picture "b.jpg" send "b.jpg". showAutherView prefers the photo
                // instead.
                if (loginData.getLoginUser() != null && ObjectUtils.isNotEmpty(loginData.getLoginUser().getPictureOfHumanFace())) {
                    userHead = loginData.getLoginUser().getPictureOfHumanFace();
                }
                Intent intent = new Intent();
                intent.putExtra("userHead", userHead);
                intent.setClass(mContext, AliCheckFaceActivity.class);
                // The result returns to onActivityResult under AUTHOR_FACE_REQUEST_CODE.
                startActivityForResult(intent, AUTHOR_FACE_REQUEST_CODE);
            }
        });
        tv_fingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFingerprint(mContext);
            }
        });
    }

    private View view_1;
    /**
     * Replaces whatever is in android.R.id.content with a vertical LinearLayout and inflates the
     * base layout into it first, so it stays at the top and subclass layouts stack beneath.
     */
    private void initContentView(int contentViewResID) {
        ViewGroup androidContent = findViewById(android.R.id.content);
        androidContent.removeAllViews();
        parentLinearLayout = new LinearLayout(this);
        parentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        androidContent.addView(parentLinearLayout);
        LayoutInflater.from(this).inflate(contentViewResID, parentLinearLayout, true);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, parentLinearLayout, true);
        getData();
        initView();
        initData();
    }

    /**
     * Defaults to false; subclasses that receive events override it to return true.
     */
    public boolean isSupportEventBus() {
        return false;
    }

    /**
     * 显示验证视图
     */
    public void showAutherView() {
        llAuther.setVisibility(View.VISIBLE);
        getUserData();
        // With no logged-in user the panel is still shown, but no avatar is loaded.
        if (loginData.getLoginUser() != null) {
            String photo = "";
            String faceph = "";
            if (ObjectUtils.isNotEmpty(loginData.getLoginUser().getPhoto().toString().trim())) {
                photo = loginData.getLoginUser().getPhoto().toString().trim();
            }
            if (ObjectUtils.isNotEmpty(loginData.getLoginUser().getPictureOfHumanFace())) {
                faceph = loginData.getLoginUser().getPictureOfHumanFace();
            }
            // The photo is preferred and the face picture is used only when the photo is empty:
            // photo "" and face picture "b.jpg" load "b.jpg". If both are empty, an empty string
            // is passed to Glide.
            Glide.with(this).load(photo.isEmpty() ? faceph : photo).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_head);
        }
    }

    /**
     * 隐藏
     */
    public void hideAutherView() {
        llAuther.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the face request is handled; any other result, including request code 1001 from the
        // fingerprint screen, falls to the default branch.
        switch (requestCode) {
            case AUTHOR_FACE_REQUEST_CODE:
                // A cancelled or failed face check leaves the panel visible.
                if (resultCode == RESULT_OK) {
                    hideAutherView();
                }
                break;
            default:
                break;
        }
    }

    protected void setStatusBar() {
        // The status bar color and the soft-input mode are both set only on API 21 and later;
        // older devices keep the defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.base_color));
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears any earlier system UI flags on the
            // decor view.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Empty hook, called from onRequestPermissionsResult with the combined result; subclasses
     * override it to react.
     */
    protected void afterRequestPermission(int requestCode, boolean isAllGranted) {

    }

    public void showToast(final String str) {
        try {
            if (toast == null) {
                // Uses the application context, so the toast does not hold a reference to this
                // activity.
                toast = Toast.makeText(App.getContext(), str, Toast.LENGTH_SHORT);
            } else {
                toast.setText(str);
            }
            // Showing is posted to the UI thread, so showToast can be called from background
            // threads once the toast exists.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), str, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 显示蒙层 Loading
     */
    public void showLoadingDialog() {
        // Delegates to the LoadDialogUtils instance built in onCreate, so it must not be called
        // before onCreate.
        dialogUtils.showDialog();
    }

    /**
     * 关闭蒙层 Loading
     */
    public void dissMissDialog() {
        dialogUtils.closeDialog();
    }

    @Override
    protected void onDestroy() {
        if (isSupportEventBus())
            EventBus.getDefault().unregister(this);
        // alarmReceiver is set only on Android 8.0 and later, so on older versions nothing is
        // unregistered.
        if (alarmReceiver != null)
            unregisterReceiver(alarmReceiver);
        super.onDestroy();
    }

    public LoginModel.LoginUserBean getUserData() {
        // The preference is read on every call, but it is parsed only while loginData is null;
        // later calls return the cached object even if the stored JSON has changed.
        String json = App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", "");
        if (loginData == null) {
            loginData = GsonUtils.fromJson(json, LoginModel.class);
        }
        return loginData.getLoginUser();
    }

    private AlarmReceive alarmReceiver;

    /**
     * ACTION_TIME_TICK fires once a minute and can only be received by a receiver registered at
     * runtime, which is why this is done per activity.
     */
    private void registerAlarm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0 以上动态注册时间广播
            alarmReceiver = new AlarmReceive();
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            registerReceiver(alarmReceiver, filter);
        }
    }

    /**
     * 检查权限
     */
    protected boolean checkPermissions(String[] permissions) {
        // A null or empty array counts as everything granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        boolean isAllGranted = true;
        for (String perm : permissions) {
            // The loop checks every permission without stopping early, and the result stays true
            // only if all are granted: CAMERA granted plus ACCESS_FINE_LOCATION denied gives
            // false.
            isAllGranted &= ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
        }
        return isAllGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllGranted = true;
        // An empty grantResults array, as delivered when a request is interrupted, leaves
        // isAllGranted true.
        for (int result : grantResults) {
            isAllGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        afterRequestPermission(requestCode, isAllGranted);
    }

    /**
     * Returns true only on an exact process-name match; a null manager or a null process list
     * gives false.
     */
    public static boolean isRunningProcess(android.app.ActivityManager activityManager, String processName) {
        if (activityManager == null) {
            return false;
        }

        List<android.app.ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        if (appProcessList != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
                if (TextUtils.equals(appProcessInfo.processName, processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String[] permission = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.USE_FINGERPRINT, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    //需要申请的存储权限
    protected String[] needPermission = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,

};
    // 需要GPS权限
    public String[] locationPermission = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    //必需的Camera权限
    public String[] cameraPermission = {
            Manifest.permission.CAMERA,

    };

    /**
     * Convenience overloads that build an explicit Intent from the given class with no extras.
     */
    public void startActivity(Class className) {
        Intent intent = new Intent(this, className);
        startActivity(intent);
    }

    public void startActivityForResult(Class className, int requestCode) {
        Intent intent = new Intent(this, className);
        startActivityForResult(intent, requestCode);
    }

    public void checkNotifyPermissions() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(App.getContext());
        // The notice dialog appears only when notifications are disabled for the app.
        if (!notificationManager.areNotificationsEnabled()) {
            openAppDetails("通知权限");
        }

    }

    String appName = "";
    /**
     * Shows a dialog whose message joins the app name, a fixed phrase and the given permission
     * label; confirming opens the app's notification settings through NotifyManagerUtils and
     * dismisses the dialog.
     */
    public void openAppDetails(String permission) {
        permissionsDialog = new TipPermissionsDialog();
        permissionsDialog.setOnItemClickListener(new TipPermissionsDialog.setOnItemClickListener() {
            @Override
            public void confirmClick() {
                NotifyManagerUtils.openNotificationSettingsForApp(mContext);
                permissionsDialog.dismiss();
            }
        });
        appName = getString(R.string.app_name);
        permissionsDialog.setContent(appName + "需要请求" + permission, "", "");
        permissionsDialog.show(getSupportFragmentManager(), "");
    }

    public void checkFingerprint(Context context) {
        // The no-argument checkFingerprint returns false below API 23, so only API 23 and later
        // reach the branches below.
        if (!checkFingerprint()) {
            return;
        }
        // API 23 to 27 use FingerprintManagerCompat; API 28 and later go to the else branch, which
        // uses FingerprintAndrP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                showToast("请在系统设置中添加一个指纹");
                return;
            } else {
                Intent intent = new Intent(this, FingerprintActivity.class);
                intent.putExtra("formTag", "MainActivity");
                // Launches FingerprintActivity with the "formTag" extra under request code 1001;
                // the same launch is repeated in the API 28+ branch.
                startActivityForResult(intent, 1001);
            }
        } else {
            // When no fingerprint is enrolled, a confirm/cancel dialog offers to open the
            // enrollment settings; cancelling does nothing.
            boolean isAddFingerprint = FingerprintAndrP.newInstance().isAddFingerprint(context);
            if (!isAddFingerprint) {
                CommonDialog.Builder builder = new CommonDialog.Builder();
                builder.setContentMessage(App.getContext().getString(R.string.biometricprompt_finger_add));
                builder.setButtonText(R.string.rc_confirm, R.string.rc_cancel);
                builder.setDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view, Bundle bundle) {
                        Intent intent = new Intent();
                        try {
                            // This branch runs only on API 28 and later, so in practice API 28
                            // gets ACTION_FINGERPRINT_ENROLL and API 29 and later get
                            // ACTION_BIOMETRIC_ENROLL.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                L.e( "-------------ACTION_BIOMETRIC_ENROLL-----------"
                                        + 11 + "--------");
                                intent.setAction(Settings.ACTION_BIOMETRIC_ENROLL);
                            } else {
                                intent.setAction(Settings.ACTION_FINGERPRINT_ENROLL);
                                L.e( "-------------ACTION_BIOMETRIC_ENROLL-----------"
                                        + 22 + "--------");
                            }
                            startActivity(intent);
                        } catch (Exception e) {
                            L.e("-------------ACTION_BIOMETRIC_ENROLL-----------"
                                    + 33 + "--------");
                            // If the chosen settings screen cannot be started, this falls back to
                            // a lock-screen screen picked by device brand, else to a hint.
                            try {
                                startRemoveSystemLockActivity();
                            } catch (Exception e1) {
                                showToast("请在系统设置中添加一个指纹");
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick(View view, Bundle bundle) {

                    }
                });
                CommonDialog commonDialog = builder.build();
                // The fixed tag identifies this dialog in the fragment manager.
                commonDialog.show(getSupportFragmentManager(), "add_fingerprint_dialog");
            } else {
                Intent intent = new Intent(this, FingerprintActivity.class);
                intent.putExtra("formTag", "MainActivity");
                startActivityForResult(intent, 1001);
            }
        }
    }

    /**
     * Chooses an explicit settings component by matching substrings of the lowercased Build.BRAND:
     * two brand strings each get their own component, and any other brand gets ChooseLockGeneric.
     * If the component cannot be started, the exception reaches the caller, whose catch shows a
     * toast.
     */
    public void startRemoveSystemLockActivity() {
        Intent intent;
        String brand = Build.BRAND;
        if (brand.toLowerCase().contains("xiaomi")) {
            intent = new Intent("/");
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
            intent.setComponent(cn);
            // Request code 0 is not matched in onActivityResult, so the result is ignored.
            startActivityForResult(intent, 0);
        } else if (brand.toLowerCase().contains("lge")) {
            intent = new Intent("/");
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.lockscreen.ChooseLockGeneric");
            intent.setComponent(cn);
            startActivityForResult(intent, 0);
        } else {
            intent = new Intent("/");
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
            intent.setComponent(cn);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * API 23 to 27 use the static check below, which also shows toasts; API 28 and later ask
     * FingerprintAndrP; below API 23 the answer is false with no message.
     */
    public boolean checkFingerprint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return supportFingerprint(mContext);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return FingerprintAndrP.newInstance().isSupportFingerprintReader(mContext);
        }
        return false;
    }
    /**
     * Runs the checks in order (hardware present, secure keyguard, at least one enrolled
     * fingerprint) and shows a toast and returns false at the first one that fails. A null
     * KeyguardManager skips the keyguard check.
     */
    public static boolean supportFingerprint(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(context, "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
            if (!fingerprintManager.isHardwareDetected()) {
                Toast.makeText(context, "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show();
                return false;
            } else if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
                Toast.makeText(context, "您的手机不支持指纹功能", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(context, "您至少需要在系统设置中添加一个指纹", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
    }
}
