package com.elvivio.zjt.viewmodel;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.hutool.core.util.ObjectUtil;

import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.elvivio.zjt.App;
import com.elvivio.zjt.common.Constants;
import com.elvivio.zjt.dialog.ProgessDialog;
import com.elvivio.zjt.im.IMManager;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.model.UserDetailsJWTModel;
import com.elvivio.zjt.model.UserDetailsXJTModel;
import com.elvivio.zjt.model.UserDetailsZJTModel;
import com.elvivio.zjt.net.HttpRequestServer;
import com.elvivio.zjt.net.OkHttpException;
import com.elvivio.zjt.net.RequestParams;
import com.elvivio.zjt.net.intface.ResponseCallback;
import com.elvivio.zjt.utils.AppUtils;
import com.elvivio.zjt.utils.DeviceIdUtils;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.PhoneInfoUtils;

import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class HomeViewModel extends BaseViewModel {
    public MutableLiveData<Integer> activeResult = new MutableLiveData<>();
    private MutableLiveData<Boolean> initFinished = new MutableLiveData<>();
    private MutableLiveData<Integer> unReadNum = new MutableLiveData<>();

    private MutableLiveData<File> localFile = new MutableLiveData<>();

    private int PAGE_SIZE = 10;

    private Context mContext;

    private IMManager imManager;//IM管理器

    private int unreadMessageNum = 0;

    private Conversation.ConversationType[] conversationTypes;

    static ProgessDialog progessDialog;

    public HomeViewModel(@NonNull Application application) {
        super(application);
        mContext = application;
        imManager = IMManager.getInstance();
        conversationTypes = new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE};
        //注册未读数量
        imManager.addUnReadMessageCountChangedObserver(observer,conversationTypes );
    }

    @Override
    protected void onCleared() {
        imManager.removeUnReadMessageCountChangedObserver(observer);
    }


    UnReadMessageManager.IUnReadMessageObserver observer = new UnReadMessageManager.IUnReadMessageObserver() {
        @Override
        public void onCountChanged(int unreadMessageNum) {
            HomeViewModel.this.unreadMessageNum = unreadMessageNum;
            unReadNum.postValue(HomeViewModel.this.unreadMessageNum);
            L.e( "----UnReadMessageManager-----" + HomeViewModel.this.unreadMessageNum);
        }
    };



    public LiveData<Integer> getUnReadNum() {
        return unReadNum;
    }

    public void updateAndroidId(String personId, String userType){
        String pushDeviceId = App.getContext().getSharedPreferencesUtil().getString("action_ali_devicId","");
        RequestParams params = new RequestParams();
        params.put("personId", personId);
        params.put("userType", userType);
        params.put("ymToken", pushDeviceId);
        params.put("zjtAppId", PhoneInfoUtils.getDeviceId());
        HttpRequestServer.getUpdateZjtAppIDApi(params, new ResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                L.e(responseStr);
            }

            @Override
            public void onFailure(OkHttpException exception) {

            }
        });
    }

     public void checkAndSaveVocal(String personId,String path ,AMapLocation aMapLocation){
         List<File> files = new ArrayList<>();
         files.add(new File(path));
         String areaStr="";
         RequestParams params = new RequestParams();
         params.put("personId", personId);
         if(aMapLocation!=null){
             areaStr = aMapLocation.getProvince() + aMapLocation.getCity() +
                     aMapLocation.getDistrict() + aMapLocation.getStreet() +
                     aMapLocation.getPoiName();
             params.put("x",""+aMapLocation.getLatitude());
             params.put("y",""+aMapLocation.getLongitude());
             params.put("address",""+areaStr);
         }

         HttpRequestServer.postMultipartApi(params, files, new ResponseCallback() {
             @Override
             public void onSuccess(String responseStr) {
             }
             @Override
             public void onFailure(OkHttpException exception) {
                 ShowtToast("上传失败");
             }
         });

     }

    public MutableLiveData<File> getDownloadFile() {
        return localFile;
    }

    public void DownloadFile(String DownloadURL, String type) {
        String filePath = "";
        if (ObjectUtil.isNotEmpty(DownloadURL)) {
            filePath = splitString(DownloadURL);
        }
        L.e("------filePath-------" + filePath);
        if (ObjectUtil.isNotEmpty(filePath) && ObjectUtil.isNotEmpty(checkFile(filePath))) {
            postDownloadFile(checkFile(filePath).getPath());
            localFile.postValue(checkFile(filePath));
            return;
        }

        String finalFilePath = filePath;
        OkHttpClient okHttpClient = new OkHttpClient();//创建OKhttpClicet
        Request request = new Request.Builder().get().url(DownloadURL).build();//创建请求
        Call call = okHttpClient.newCall(request);//创建call
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TAG", "onFailure: " + call.toString());
                ShowtToast("下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                InputStream is = response.body().byteStream();
                String dirPath = Constants.Download_File_path;
                File file = new File(dirPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                File file1 = new File(dirPath, finalFilePath);
                FileOutputStream fos = new FileOutputStream(file1);
                int len = 0;
                byte[] buf = new byte[128];
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    Log.e("TAG", "onResponse: " + len);
                }
                fos.flush();
                fos.close();
                is.close();
                localFile.postValue(file1);
                if (type.equals("H5")) {
                    postDownloadFile(file1.getPath());
                }
                L.e("-----onSuccess-filePath-------" + file1.getPath());
            }
        });
    }

    private void postDownloadFile(String filePath) {
        EventBus.getDefault().post(new EventBusMessage("action_download_file", filePath));
    }

    private String splitString(String s) {
        int lastIndex = s.lastIndexOf("/"); //字符所在的位置
        char[] chars = s.toCharArray();  //把字符串转成数组
        return String.copyValueOf(chars, lastIndex + 1, chars.length - lastIndex - 1);  //从第几个下标开始取，取多少个
    }

    private File checkFile(String filePath) {

        ArrayList<File> array = getAllDataFileName(Constants.Download_File_path);
        if (ObjectUtils.isNotEmpty(array)) {
            for (File file : array) {
                if (filePath.equals(file.getName())) {
                    return file;
                }
            }
        }

        return null;
    }

    //遍历下载文件
    public ArrayList<File> getAllDataFileName(String dirPath) {
        File f = new File(dirPath);
        // 获取该目录下的所有文件
        File[] lis = f.listFiles();
        // 将该目录下的所有文件存放到ArrayList中
        ArrayList<File> array = new ArrayList<>();
        if (lis == null) {
            return array;
        }
        for (int i = 0; i < lis.length; i++) {
            if (lis[i].isFile()) {
                array.add(lis[i]);
            }
        }
        return array;
    }


    public void getAppUserDetails(String appId, String appType) {
        RequestParams param = new RequestParams();
        param.put("appType", appType);
        param.put("userId", appId);
        HttpRequestServer.getAppUserDetails(param, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                L.e("------onSuccess------" + response);
                try {
                    if (appType.equals("jwt")) {
                        UserDetailsJWTModel model = GsonUtils.fromJson(response, UserDetailsJWTModel.class);
                        if (model.getResult() == 0 && model.getData().getUser() != null) {
                            String photo = "";
                            String name = "";
                            if (ObjectUtil.isNotNull(model.getData().getUser().getPhotofile())) {
                                photo = model.getData().getUser().getPhotofile();
                            }
                            if (ObjectUtil.isNotNull(model.getData().getUser().getRealname())) {
                                name = model.getData().getUser().getRealname();
                            }

                            UserInfo userInfo = new UserInfo(appId, name, Uri.parse(photo));
                            L.e("------onSuccess--- jwt--- name" + name);
                            RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
                            L.e("------onSuccess--- jwt---" + RongUserInfoManager.getInstance().getUserInfo(appId).getName());
                        }
                    } else if (appType.equals("zjt")) {
                        UserDetailsZJTModel model = GsonUtils.fromJson(response, UserDetailsZJTModel.class);
                        if (model.getResult() == 0 && model.getData().getPerson() != null) {
                            String photo = "";
                            String name = "";
                            if (ObjectUtil.isNotNull(model.getData().getPerson().getPhotofile())) {
                                photo = model.getData().getPerson().getPhotofile();
                            }
                            if (ObjectUtil.isNotNull(model.getData().getPerson().getName())) {
                                name = model.getData().getPerson().getName();
                            }

                            UserInfo userInfo = new UserInfo(appId,name,Uri.parse(photo));
                            L.e("------onSuccess--- zjt---" + "name"+ name);
                            RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
                            L.e("------onSuccess--- zjt---" + RongUserInfoManager.getInstance().getUserInfo(appId).getName());

                        }
                    } else if (appType.equals("xjt")) {
                        UserDetailsXJTModel model = GsonUtils.fromJson(response, UserDetailsXJTModel.class);
                        if (model.getResult() == 0 && model.getData().getCorrectGrou() != null) {
                            String photo = "";
                            String name = "";
                            if (ObjectUtil.isNotNull(model.getData().getCorrectGrou().getPhotofile())) {
                                photo = model.getData().getCorrectGrou().getPhotofile();
                            }
                            if (ObjectUtil.isNotNull(model.getData().getCorrectGrou().getName())) {
                                name = model.getData().getCorrectGrou().getName();
                            }

                            UserInfo userInfo = new UserInfo(appId,name,Uri.parse(photo));
                            L.e("------onSuccess--- XJT---" + "name" + name);
                            RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
                            L.e("------onSuccess--- XJT---" + RongUserInfoManager.getInstance().getUserInfo(appId).getName());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(OkHttpException e) {
                if (e.getEcode() != OkHttpException.OTHER_ERROR) {
                    ShowtToast(e.getEmsg());
                } else {
                    ShowtToast("请求失败");
                }
            }

        });

    }


    /**
     * 发送日志
     *
     * @param jsonData 日志内容（JSON）
     */
    public void postAPPLog(String jsonData) {
        RequestParams param = new RequestParams();
        param.put("jsons", jsonData);
        L.e("-----postAPPLog---", jsonData);
        HttpRequestServer.postAppLog(param, new ResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                L.e("----postAPPLog----S----" + responseStr);
            }

            @Override
            public void onFailure(OkHttpException exception) {
                L.e("----postAPPLog----F----" + exception.getEmsg());
            }
        });
    }

    public void setLogParams(String eventName, String eventDetails) {
        Map<String, String> map = new HashMap<String, String>();
        LoginModel loginModel = GsonUtils.fromJson(App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", ""), LoginModel.class);
        map.put("Android_v", DeviceIdUtils.getDeviceAndroidVersion());
        map.put("phone_type", DeviceIdUtils.getDeviceBrand());
        map.put("app_version", AppUtils.getVersionName(mContext));
        if (ObjectUtils.isNotEmpty(loginModel)) {
            map.put("userName", loginModel.getLoginUser().getUsername());
            map.put("userCard", loginModel.getLoginUser().getIdCard());
        }
        map.put("event_name", eventName);
        map.put("event_details", eventDetails);

        postAPPLog(GsonUtils.toJson(map));
    }

}
