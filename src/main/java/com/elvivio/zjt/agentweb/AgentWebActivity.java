/*
 * Hosts a full-screen AgentWeb page that starts at the login URL, hides the loading dialog when
 * the login route first finishes, and opens NotifyActivity once a home route finishes if the
 * launching intent carried a notify_url. File chooser requests from the page are answered
 * natively: an audio accept type opens RecordAudioDialog, and an image accept type launches the
 * camera. Either path stores the WebView's callback in filesPathCallback, and onActivityResult,
 * setUploadPictureData or setAudioData later hand it a file URI or null and clear it. Back presses
 * walk the web history, but on the login or home routes they go through a double-press exit that
 * sends the task to the home screen.
 */
package com.elvivio.zjt.agentweb;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.hutool.core.util.ObjectUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebPermissions;
import com.just.agentweb.AgentWebUtils;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.qs.aliface.utils.FilePathUtil;
import com.elvivio.zjt.App;
import com.elvivio.zjt.R;
import com.elvivio.zjt.base.BaseActivity;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.dialog.RecordAudioDialog;
import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.ui.activity.NotifyActivity;
import com.elvivio.zjt.utils.AppBadgeNumUtils;
import com.elvivio.zjt.utils.L;

import io.rong.imkit.utils.PermissionCheckUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AgentWebActivity extends BaseActivity {
    /**
     * Built in initView, so getWebView, onKeyDown and onDestroy all assume initView has already
     * run.
     */
    protected AgentWeb mAgentWeb;
    private RelativeLayout mContainer;
    /**
     * isAppLoad stays true until the login route first finishes loading, and only that first
     * finish dismisses the dialog and hides the splash.
     */
    public boolean isAppBackground = true;
    public boolean isAppLoad = true;
    /**
     * One-shot flag paired with notify_url: both are set in getNotifyData and reset after
     * NotifyActivity is started, so a later return to a home route does not reopen it.
     */
    public boolean isOpenMessageActivity = false;
    private String notify_url = "";
    public WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Log.i("Info", "BaseWebActivity onPageStarted");

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Example: ".../#/login" finishing while isAppLoad is true dismisses the dialog, hides
            // the splash and clears the flag, so later visits to the login page change nothing.
            if (isAppLoad) {
                if (url.contains("/#/login")) {
                    dissMissDialog();
                    llSplash.setVisibility(View.GONE);
                    isAppLoad = false;
                }
            }
            //如果打开进入APP，并且传递了跳转信息，根据传递的链接跳转消息页面
            if (url.endsWith("/#/staff") || url.endsWith("/#/volunteers")|| url.endsWith("/#/correctionOffenders")) {
                if (isOpenMessageActivity && ObjectUtil.isNotEmpty(notify_url)) {
                    Intent intent = new Intent();
                    intent.putExtra("notify_uri", notify_url);
                    intent.setClass(mContext, NotifyActivity.class);
                    startActivity(intent);
                    isOpenMessageActivity = false;
                    notify_url = "";
                }
            }
            L.e("-------onPageFinished-------" + url);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

    }

    ValueCallback<Uri[]> filesPathCallback;

    @Override
    protected void initView() {
        isAppLoad = true;
        mContainer = findViewById(R.id.container);
        showLoadingDialog();
        llSplash = findViewById(R.id.ll_splash);
        llSplash.setVisibility(View.GONE);
        long currentTime = System.currentTimeMillis();
        // Both clients are set on the builder before go(getUrl()), so the very first page load
        // already passes through mWebViewClient and mWebChromeClient.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))// 传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数请传入 RelativeLayout.LayoutParams
                .closeIndicator()//使用默认进度条-- 隐藏进度条
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)// 参数1是错误显示的布局，参数2点击刷新控件ID -1表示点击整个布局都刷新
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //校验模式
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(getUrl())
        ;
        // Exposes JsInterface to page scripts under the name "injectedIdp".
        mAgentWeb.getJsInterfaceHolder().addJavaObject("injectedIdp", new JsInterface(this));
        Log.i("Info", "init used time:" + (System.currentTimeMillis() - currentTime));
        if (isAppLoad) {
            llSplash.setVisibility(View.GONE);
        }
        mAgentWeb.clearWebCache();
    }

    @Override
    protected void initData() {
        // The notification data must be read from the intent before a home route finishes, because
        // onPageFinished checks isOpenMessageActivity and notify_url.
        getNotifyData();
    }

    @Override
    protected void getData() {
    }

    //监听WebChromeClient 获取H5界面的点击事件
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
                List<String> acceptTypes = Arrays.asList(fileChooserParams.getAcceptTypes());
                if (ObjectUtils.isNotEmpty(acceptTypes) && acceptTypes.contains("audio/*")) {
                    filesPathCallback = filePathCallback;
                    L.e("------录音------");
                    if (PermissionCheckUtil.checkPermissions(mContext, audioPermissions)) {
                        L.e("------录音---show---");
                        recordAudioShow();
                        return true;
                    } else {
                        L.e("-----没权限-录音---请求权限---");
                        // After asking for permission, the chooser returns false without retrying,
                        // so the page has to open the chooser again once access is granted.
                        PermissionCheckUtil.requestPermissions((Activity) mContext, audioPermissions);
                        filesPathCallback = null;
                        return false;
                    }
                } else if (ObjectUtils.isNotEmpty(acceptTypes) && acceptTypes.contains("image/*")) {
                    filesPathCallback = filePathCallback;
                    //android12 拍照没有权限系统不提示了
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                        if (!AgentWebUtils.hasPermission(mContext, AgentWebPermissions.CAMERA_STORAGE)) {
                            PermissionCheckUtil.requestPermissions((Activity) mContext, AgentWebPermissions.CAMERA_STORAGE);
                            filesPathCallback = null;
                            return false;
                        }
                    } else {
                        if (!PermissionCheckUtil.checkPermissions(mContext, cameraPermissions)) {
                            L.e("-----没有相机权限---请求权限---");
                            PermissionCheckUtil.requestPermissions((Activity) mContext, cameraPermissions);
                            filesPathCallback = null;
                            return false;
                        }
                    }
                    takePhotos();
                    return true;
                }
            }
            // Null params, null accept types and any other accept types fall through to AgentWeb's
            // default chooser.
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    };

    /**
     * As a side effect, reloads loginData from the JSON saved under "loginUserInfo"; onKeyDown
     * calls this on every back press only for the URL comparison.
     */
    public String getUrl() {
        loginData = GsonUtils.fromJson(App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", ""), LoginModel.class);
        return InterfaceFinals.URL_BASE_LOGIN;
    }

    private void getNotifyData() {
        // The extra must be non-empty to arm the jump; an absent or empty "notify_url" leaves the
        // flag false.
        if (ObjectUtil.isNotEmpty(getIntent().getStringExtra("notify_url"))) {
            isOpenMessageActivity = true;
            notify_url = getIntent().getStringExtra("notify_url");
            L.e("-----getNotifyData-----" + getIntent().getStringExtra("notify_url"));
        } else {
            isOpenMessageActivity = false;
        }
    }

    public void notifyNum() {
        // Badge count is the sum of the two stored counters, each defaulting to 0; for example 3
        // chat and 2 notification items give a badge of 5.
        int num = App.getContext().getSharedPreferencesUtil().getInt("action_im_num", 0) + App.getContext().getSharedPreferencesUtil().getInt("action_notifications_num", 0);
        L.e("----数量-----" + num);
        AppBadgeNumUtils.setVivoBadgeNumber(mContext, num);
    }

    //拍照上传开始--------------------------
    String mFilePath = "";

    private void takePhotos() {
        //获取图片存储目录
        mFilePath = FilePathUtil.getExternalFilesDir(mContext, "/elvivio_image");
        File mCameraFile = new File(mFilePath);
        if (!mCameraFile.exists()) {
            //目录不存在 就进行创建
            mCameraFile.mkdirs();
        }
        String imageName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            imageName = format.format(date);
        }
        //拼接上文件名称
        mFilePath = mFilePath + "/" + imageName + ".jpg";
        File file = new File(mFilePath);
        // The authority is the package name plus ".fileProvider", which must match a FileProvider
        // declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileProvider", file);
        //调用相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera writes the full-size image to the EXTRA_OUTPUT uri, and the result comes back
        // to onActivityResult under REQUEST_CODE_FILE.
        startActivityForResult(intent, REQUEST_CODE_FILE);
    }

    final int REQUEST_CODE_FILE = 1001;

    /**
     * 拍照
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With EXTRA_OUTPUT set, camera apps often return no data or data without a URI. A
        // returned URI is passed on as is; otherwise the saved file at mFilePath is compressed and
        // delivered.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_FILE) {
                if (filesPathCallback == null) {
                    return;
                }
                if (data != null) {
                    final Uri currentPath = data.getData();
                    //相册选择图片上传
                    if (currentPath != null) {
                        filesPathCallback.onReceiveValue(new Uri[]{currentPath});
                    } else if (ObjectUtil.isAllEmpty(currentPath) && ObjectUtil.isNotEmpty(mFilePath)) {
                        setUploadPictureData();
                        mFilePath = "";
                    } else {
                        filesPathCallback.onReceiveValue(null);
                    }
                    filesPathCallback = null;
                } else {
                    // When the intent is null, the photo is processed without resetting mFilePath,
                    // unlike the branch above.
                    setUploadPictureData();
                }
            }
        } else {
            // Any non-OK result, such as a cancelled camera, answers the pending chooser with null
            // so the page's file input can be opened again.
            if (filesPathCallback != null) {
                filesPathCallback.onReceiveValue(null);
                filesPathCallback = null;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Callers only reach this after checking that filesPathCallback is non-null, which the
     * onReceiveValue calls below rely on.
     */
    private void setUploadPictureData() {
        //手机拍照上传图片
        File currentPath = new File(mFilePath);
        L.e("-----currentPath---", mFilePath);
        L.e("-----currentPath 2---", currentPath.getPath());
        // The full-size photo is decoded and re-saved as JPEG quality 70 next to it with a "_YS"
        // suffix. A URI is delivered only when compress reports success, else null, and the
        // callback is cleared either way.
        if (ObjectUtil.isAllNotEmpty(mFilePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(mFilePath);
            // The compressed copy goes into the same image directory as the capture. The original
            // file is left in place.
            String tempPath = FilePathUtil.getExternalFilesDir(mContext, "/elvivio_image");
            String imageName = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date();
                imageName = format.format(date);
            }
            //压缩后的图片路径
            String outPath = tempPath + "/" + imageName + "_YS.jpg";
            try {
                boolean success = compressBitmap(bitmap, outPath);
                filesPathCallback.onReceiveValue(success ? new Uri[]{Uri.parse("file://" + outPath)} : null);
            } catch (IOException e) {
                e.printStackTrace();
                filesPathCallback.onReceiveValue(null);
            }
            filesPathCallback = null;
        } else {
            filesPathCallback.onReceiveValue(null);
            filesPathCallback = null;
        }
    }

    //以JPEG格式压缩图片
    public static boolean compressBitmap(Bitmap bitmap, String currentPath) throws IOException {
        //获取文件输出流  传入要存储的路径
        FileOutputStream fos = new FileOutputStream(currentPath);
        // Quality 70 on the 0–100 JPEG scale. Bitmap.compress reports whether the write succeeded,
        // and that result is returned to setUploadPictureData.
        boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
        fos.close();
        return compress;
    }

    //鲁班压缩开始--------------------------------------------------
    private void lunBanPress(String filePath) {
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            // For a FileInputStream on a fresh file, available() gives the remaining byte count,
            // so this logs the size before compression.
            int size = fis.available();
            Log.i("tag", "鲁班压缩 --old size--->:" + "byte:" + size + "    kb:" + (size / 1024f) / 1024f);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String tempPath = FilePathUtil.getExternalFilesDir(mContext, "/elvivio_image");
        // Luban skips files under the ignoreBy threshold of 100 KB and writes results into the
        // image directory. onSuccess delivers the result to the page and clears the callback,
        // while onError only clears it.
        Luban.with(this)
                .load(filePath)  //传人要压缩的图片
                .ignoreBy(100)  //忽略不压缩图片的大小    单位为kb
                .setTargetDir(tempPath) //设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        Log.i(TAG, "onStart:开始鲁班压缩 ");
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.i(TAG, "onSuccess: 鲁班压缩成功 ：");
                        //压缩成功后调用，返回压缩后的图片对象
                        try {
                            Log.i(TAG, "onSuccess: 鲁班压缩成功 outPath ：" + file.getAbsolutePath());
                            filesPathCallback.onReceiveValue(new Uri[]{Uri.parse("file://" + file.getAbsolutePath())});
                            filesPathCallback = null;
                            FileInputStream fis = new FileInputStream(file);
                            int size = fis.available();
                            Log.i("tag", "鲁班压缩 size--->:" + "byte:" + size + "    kb:" + (size / 1024f) / 1024f);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        filesPathCallback = null;
                        Log.i(TAG, "onError: 鲁班压缩出错");

                    }
                }).launch();
        //鲁班压缩结束--------------------------------------------------
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the HOME key event here keeps it from reaching the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        //捕捉返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // When the current page differs from the login URL, a home route triggers exit and any
            // other page goes back one step. The login page, or having no history, also leads to
            // exit.
            if (getWebView().canGoBack()) {
                if (!getWebView().getUrl().equals(getUrl())) {
                    if (getWebView().getUrl().endsWith("/#/staff") || getWebView().getUrl().endsWith("/#/volunteers") || getWebView().getUrl().endsWith("/#/correctionOffenders")) {
                        exit();
                        return true;
                    }
                    getWebView().goBack();
                    return true;
                }
                exit();
                return true;
            } else {
                exit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected WebView getWebView() {
        return mAgentWeb.getWebCreator().getWebView();
    }

    /**
     * Starts at 0, so the first back press always lands in the toast branch of exit.
     */
    private long exitTime = 0;

    private void exit() {
        // Example: presses 300 ms apart (300 ≤ 500) send the task home, while presses 600 ms apart
        // show the toast again and restart the window. The home intent leaves this activity
        // running in the background.
        if ((System.currentTimeMillis() - exitTime) > 500) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            getWebView().clearCache(true);
            getWebView().clearFormData();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    private LinearLayout llSplash;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销消息
        if (isSupportEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Lets AgentWeb release its WebView when the activity is destroyed.
        mAgentWeb.getWebLifeCycle().onDestroy();
    }

    //录音权限
    private String[] audioPermissions = new String[]{Manifest.permission.RECORD_AUDIO,};
    //相机权限
    private String[] cameraPermissions = new String[]{Manifest.permission.CAMERA,};

    /**
     * One dialog instance is reused across recordings and created lazily in recordAudioShow.
     */
    RecordAudioDialog recordAudioDialog;

    private void recordAudio() {
        recordAudioDialog = new RecordAudioDialog();
    }

    /**
     * 底部白色弹框界面
     */
    public void recordAudioShow() {
        // A dialog still attached from an earlier show is removed before it is reconfigured and
        // shown again.
        if (ObjectUtil.isNotNull(recordAudioDialog)) {
            if (recordAudioDialog.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(recordAudioDialog).commit();
            }
        }
        if (recordAudioDialog == null) {
            recordAudioDialog = new RecordAudioDialog();
        }
        // The listener is replaced on every show, so the dismissed path always reaches
        // setAudioData and the callback that is pending now.
        recordAudioDialog.setOnDismissListener(new RecordAudioDialog.setOnDismissListener() {
            @Override
            public void OnDismissListener(String audioPath) {
                L.e(TAG, "---audioPath--111" + audioPath);
                setAudioData(audioPath);
            }
        });
        recordAudioDialog.setContent(this);
        getSupportFragmentManager().beginTransaction().remove(recordAudioDialog).commit();
        // Shown under the tag "recordAudioDialog" with the activity's own fragment manager.
        recordAudioDialog.show(getSupportFragmentManager(), "recordAudioDialog");

    }

    //录音返回数据
    private void setAudioData(String filePath) {
        L.e("-----返回录音文件----------" + filePath);
        // The dialog reports the string "cancel" when no recording is kept, and the page then
        // receives null.
        if (filePath.equals("cancel")) {
            if (filesPathCallback != null) {
                filesPathCallback.onReceiveValue(null);
                filesPathCallback = null;
            }
        } else {
            if (ObjectUtil.isAllNotEmpty(filePath) && ObjectUtil.isNotNull(filesPathCallback)) {
                filesPathCallback.onReceiveValue(new Uri[]{Uri.parse("file://" + filePath)});
            } else {
                if (filesPathCallback != null) {
                    filesPathCallback.onReceiveValue(null);
                }
            }
            filesPathCallback = null;

        }

        // The dialog is dismissed after every result, whether the recording was cancelled or kept.
        recordAudioDialog.dismiss();
    }
}
