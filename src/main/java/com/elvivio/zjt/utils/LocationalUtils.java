package com.elvivio.zjt.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elvivio.zjt.App;
import com.elvivio.zjt.R;
import com.elvivio.zjt.common.Constants;

import io.rong.imkit.utils.PermissionCheckUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationalUtils {
    private static final String TAG =LocationalUtils.class.getName() ;

    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    //声明AMapLocationClient类对象
    private static  AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    private static AMapLocationClientOption mLocationOption = null;

    private static LocationManager locationManager;

    public static onReceiveAddress onReceiveAddressListener;

    private static GnssStatus.Callback statusCallBack = null;

    private static NotificationManager notificationManager = null;
    static boolean isCreateChannel = false;

    public static void initMap() {
        try {
            AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY");
            AMapLocationClient.updatePrivacyShow(App.getContext(), true, true);
            AMapLocationClient.updatePrivacyAgree(App.getContext(), true);
            //初始化定位
            mLocationClient = new AMapLocationClient(App.getContext());
            //设置定位回调监听
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null) {
                        if (aMapLocation.getErrorCode() == 0) {
                            //可在其中解析amapLocation获取相应内容。
                            aMapLocation.getLocationType();//获取当前定位结果来源
                            aMapLocation.getLatitude();//获取纬度
                            aMapLocation.getLongitude();//获取经度
                            aMapLocation.getAccuracy();//获取精度信息
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date(aMapLocation.getTime());
                            df.format(date);//定位时间
                            aMapLocation.getAddress();  //地址
                            aMapLocation.getCountry();  //国家信息
                            aMapLocation.getProvince();  //省信息
                            aMapLocation.getCity();  //城市信息
                            aMapLocation.getDistrict();  //城区信息
                            aMapLocation.getStreet();  //街道信息
                            aMapLocation.getStreetNum();  //街道门牌号信息
                            aMapLocation.getCityCode();  //城市编码
                            aMapLocation.getAdCode();  //地区编码
                            Log.e(TAG, aMapLocation.getAddress());  //地址
                            Log.e(TAG, aMapLocation.getCountry());  //国家信息
                            Log.e(TAG, aMapLocation.getProvince());  //省信息
                            Log.e(TAG, aMapLocation.getCity());  //城市信息
                            Log.e(TAG, aMapLocation.getDistrict());  //城区信息
                            Log.e(TAG, aMapLocation.getStreet());  //街道信息
                            Log.e(TAG, aMapLocation.getStreetNum());  //街道门牌号信息
                            Log.e(TAG, aMapLocation.getCityCode());  //城市编码
                            Log.e(TAG, aMapLocation.getAdCode());  //地区编码
                            Log.e(TAG, aMapLocation.getPoiName());  //poi定位名称（建筑物名称）
                            Log.e(TAG, aMapLocation.getProvider());  //定位提供者

                            String addressStr = aMapLocation.getProvince() + aMapLocation.getCity() +
                                    aMapLocation.getDistrict() + aMapLocation.getStreet() +aMapLocation.getPoiName();
                            App.getContext().getSharedPreferencesUtil().putString(Constants.ADDRESS,addressStr);

                            //监听
                            onReceiveAddressListener.onReceiveAddressListener(aMapLocation);
                        } else {
                            //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                            Log.e("AmapError", "location Error, ErrCode:"
                                    + aMapLocation.getErrorCode() + ", errInfo:"
                                    + aMapLocation.getErrorInfo());
                        }
                    }
                }
            });
            //初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
            //设置定位场景为签到
            mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否返回地址信息
            mLocationOption.setNeedAddress(true);
            //获取最近3s内精度最高的一次定位结果
            mLocationOption.setOnceLocationLatest(true);
            //设置是否单次定位
            mLocationOption.setOnceLocation(true);
            //设置是否等待设备wifi刷新
            mLocationOption.setWifiActiveScan(true);
            //设置是否允许模拟位置
            mLocationOption.setMockEnable(false);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            getLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getLocation(){
        if(mLocationClient!=null){
            mLocationClient.startLocation();
        }else{
            initMap();
        }

    }

    public static void setOnReceiveAddressListener(onReceiveAddress onReceiveAddressListener) {
        LocationalUtils.onReceiveAddressListener = onReceiveAddressListener;
    }

    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    private static Notification buildNotification() {

        Notification.Builder builder = null;
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = App.getContext().getPackageName();
            if(!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);//是否在桌面icon右上角展示小圆点
                notificationChannel.setLightColor(Color.BLUE); //小圆点颜色
                notificationChannel.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(App.getContext(), channelId);
        } else {
            builder = new Notification.Builder(App.getContext());
        }
        builder.setSmallIcon(R.mipmap.ic_logo)
                .setContentTitle("秦在矫")
                .setContentText("正在后台运行")
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }


    //验证是否有定位权限
    public static boolean checkPermissionLocation(Activity context) {
       return PermissionCheckUtil.checkPermissions(context,locationPermission);
    }
    public static String[] locationPermission = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    //申请权限
    public static void requestPermissionsLocation(Activity context) {

        PermissionCheckUtil.requestPermissions(context, locationPermission);
    }

}
