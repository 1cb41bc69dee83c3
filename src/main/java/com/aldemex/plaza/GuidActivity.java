/*
 * A browser start screen that chooses between a cover page and a guide page, restores login in the
 * background, and records the device's coordinates. initPageData calls initlogindate, which reads
 * the guide flag from preferences and the saved login info from Cache. If login info is saved,
 * networkTask posts it to /api/login on a worker thread and hands the JSON reply to handler, which
 * stores the token and userID. When the guide flag is set, the cover page is shown and the main
 * tabs open after 2000 ms. getLocation saves the last known fix, and onDestroy removes the network
 * listener it may register.
 */
package com.aldemex.plaza;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sybero.cache.Cache;
import com.sybero.core.ExpressBrowserActivity;
import com.sybero.core.engine.ExpressBundle;
import com.sybero.utils.Log;
import com.aldemex.plaza.common.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class GuidActivity extends ExpressBrowserActivity
{

    /**
     * Log lines are tagged with the simple name of ExpressBrowserActivity, not of this class.
     */
    private static final String TAG = ExpressBrowserActivity.class.getSimpleName();
    /**
     * Static and public, this keeps the last value read from the "isguid" preference. It stays
     * false until initlogindate runs.
     */
    public static boolean boolguid = false;
    /**
     * Starts empty, so the length check below skips the login request when Cache holds nothing.
     */
    String _logininfo = ""; 
    /** Takes the network updates that getLocation asks for while GPS is off; removed at destroy. */
    LocationListener locationListener;


    @Override
    protected void initPageData()
    {
        // The base setup runs first. initlogindate assigns expressBundle only while it is still
        // null, so a bundle already present after super.initPageData is kept.
        super.initPageData();
        initlogindate();
        //用于获得经纬度
        getLocation();
    }
    
    protected void initlogindate()
    {
        // Both the preferences file name and the "isguid" key must match wherever the flag is
        // written. A missing key reads as false, which selects the guide page.
        SharedPreferences isguid = this.getSharedPreferences(
                "native_info_private",
                Context.MODE_PRIVATE);
        if (isguid != null)
        {
            boolguid = isguid.getBoolean("isguid", false);
        }
        //自动登陆
        if (Cache.getLocalkey(this, "_logininfo") != null)
        {
            _logininfo = Cache.getLocalkey(this, "_logininfo");
        }
        if (_logininfo.length() > 0)
        {
            // The login request must run off the main thread. Its reply comes back through
            // handler, so the token is stored later, not before this method returns.
            new Thread(networkTask).start();
        }
        
        // When the flag is true, the cover page shows and the main tabs follow. When it is false,
        // the guide page shows and no timed switch happens.
        if (boolguid)
        {
            if (expressBundle == null)
            {
                expressBundle = new ExpressBundle("", "cover.html");
                // This Handler is created on the thread running initPageData, and the delayed task
                // is posted only when expressBundle was null here.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent mainIntent = new Intent(GuidActivity.this,PlazaMainActivity.class);
                        GuidActivity.this.startActivity(mainIntent);
                        GuidActivity.instance.finish();//关闭Splash
                    }

                }, 2000);
            }
        }
        else
        {
            if (expressBundle == null)
            {
                expressBundle = new ExpressBundle("", "guid.html");
               
            }
        }
    }
    
    /**返回任务信息*/
    Handler handler = new Handler()
    {

        // The reply is parsed on the handler's thread. A null or malformed reply, or a missing
        // key, throws into the catch. Because _token is read first, a reply without it also leaves
        // userID unstored.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);            
            String returnJson = msg.getData().getString("json");            
            try
            {
                JSONObject jo = new JSONObject(returnJson);
                String token = jo.getString("_token");
                if (token != null && !"".equals(token))
                {
                    Cache.setToken(GuidActivity.this, token);
                }
                String userID = jo.getString("userID");
                if (userID != null && !"".equals(userID))
                {
                    Cache.setLocalkey(GuidActivity.this, "userID", userID);
                }               
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    
    /**线程任务*/
    Runnable networkTask = new Runnable()
    {
        // If sendPost throws, no message is sent and the stored token and userID keep their
        // earlier values.
        @Override
        public void run()
        {

            try
            {                
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("_logininfo", _logininfo);                
                // 发送请求
                String json = HttpHelper.getInstance().sendPost("/api/login",
                        param);
                Message msg = new Message();
                Bundle data = new Bundle();

                data.putString("json", json);

                msg.setData(data);
                handler.sendMessage(msg);
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage(), e);
            }

        }
    };   
    
    
    /**
     * Only the last known fix is read, never a fresh one. When it is null, latitude and longitude
     * in Cache keep whatever they held before.
     */
    public void getLocation() 
    { 
        LocationManager locationManager =  (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        double latitude;
        double longitude;
        // With GPS enabled, no listener is registered, so locationListener stays null and
        // onDestroy has nothing to remove.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            Location location =
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null)
            {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Coordinates are stored as strings built by concatenation, so a latitude of 31.5
                // is saved as "31.5".
                Cache.setLocalkey(this, "latitude", ""+latitude);
                Cache.setLocalkey(this, "longitude", ""+longitude);
            }
        }
        else
        {
            // Every callback is empty. The listener exists so that network updates stay requested.
            locationListener = new LocationListener()
            { // Provider被enable时触发此函数，比如GPS被打开
                public void onProviderEnabled(String provider)
                {

                }

                // Provider被disable时触发此函数，比如GPS被关闭
                public void onProviderDisabled(String provider)
                {

                }

                public void onLocationChanged(Location location)
                {

                }

                // Provider的状态在可用、暂时不可用和无服务之间切换时触发此函数
                public void onStatusChanged(String provider, int status,
                        Bundle extras)
                {

                }
            };
            // Network updates are requested at a minimum interval of 1000 ms with no minimum
            // distance, until the activity is destroyed. The coordinates still come only from the
            // last known fix read here.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 1000, 0,
                    locationListener);
            // This is read right after registering, so on a device with no earlier network fix it
            // can be null, and then nothing is stored.
            Location location =
            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null)
            {
                // 获取纬度
                latitude = location.getLatitude();
                // 获取经度
                longitude = location.getLongitude();
                Cache.setLocalkey(this, "latitude", ""+latitude);
                Cache.setLocalkey(this, "longitude", ""+longitude);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // locationListener is set only on the branch where GPS was off. The check keeps
        // removeUpdates from running without a listener.
        if (locationListener != null)
        {
            ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroy();
    }
}
