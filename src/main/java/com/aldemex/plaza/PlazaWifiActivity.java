/*
 * A network gate shown before the guide screen. If a connection already exists at onCreate, it
 * opens GuidActivity, finishes, and starts reachabilityTask. Otherwise a button click turns Wi-Fi
 * on and checks again. It opens the guide if connected, shows a toast if the SSID is not the named
 * network, and otherwise starts networkTask against a portal URL from getWIFIurl. Both tasks run
 * on worker threads and send their status to handler under the keys "state" and "state2", and
 * handler decides between navigation and a toast.
 */
package com.aldemex.plaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sybero.utils.Log;
import com.aldemex.plaza.common.HttpHelper;

import java.io.IOException;

public class PlazaWifiActivity extends Activity implements View.OnClickListener
{
	private static final String TAG=PlazaWifiActivity.class.getSimpleName();
	public static TextView view;
	public Button button;
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi);
		button=(Button)findViewById(R.id.btn);
		// The click listener is still set on this path, even though the activity is finishing.
		if(isNetworkConnected(getApplicationContext()))
		{
			Intent intent=new Intent();
			intent.setClass(PlazaWifiActivity.this, GuidActivity.class);
			startActivity(intent);
			finish();
			// The background check starts after finish. Its status reaches handler, which never
			// navigates for "state2".
			new Thread(reachabilityTask).start();
		}
		button.setOnClickListener(this);
	} 

	@Override
	public void onClick(View v)
	{
		//开启WIFI
		WifiManager wifiManager =(WifiManager) this.getSystemService(WIFI_SERVICE);
		// The SSID is read immediately after asking for Wi-Fi to be enabled.
		wifiManager.setWifiEnabled(true);
		String currentWifi=null;
		WifiInfo wifiInfo=wifiManager.getConnectionInfo();
		if (wifiInfo != null) 
		{
			//得到连接的wifi网络名
			currentWifi= wifiInfo.getSSID();
		}
		//判断是否有网
		if(isNetworkConnected(getApplicationContext()))
		{
			Intent intent=new Intent();
			intent.setClass(PlazaWifiActivity.this, GuidActivity.class);
			startActivity(intent);
			finish();
		}
		//判断链接的是不是指定网络（系统返回的SSID带双引号）
		else if(!currentWifi.replace("\"", "").equals("MHGC-Free WiFi"))
		{
			
			Toast.makeText(getApplicationContext(), "没有正常链接星河中心WIFI",Toast.LENGTH_SHORT).show();
		}
		else
		{			
			Toast.makeText(getApplicationContext(), "正在连接 请稍后...",Toast.LENGTH_SHORT).show();
			// The portal request runs off the main thread. Its status arrives under "state", and
			// only 200 leads on to the guide.
			new Thread(networkTask).start();		
		}
	}
	
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
				super.handleMessage(msg);
				// getInt returns 0 for the key the sending task did not set. The portal check
				// reaching 200 opens the guide; the background check reaching 200 opens nothing,
				// since the guide was opened before it ran.
				int state2=msg.getData().getInt("state2");
				int state=msg.getData().getInt("state");
				if(state == 200)
				{
					Intent intent=new Intent();
					intent.setClass(PlazaWifiActivity.this,GuidActivity.class);
					startActivity(intent);
					finish();
				}
				else if(state2 != 200)
				{
					Toast.makeText(getApplicationContext(), "没有正常链接星河中心WIFI",Toast.LENGTH_SHORT).show();
				}
		}
	};
	Runnable networkTask=new Runnable()
	{
		@Override
		public void run()
		{
			
			try
			{
				// The code treats a status of 200 as success. If the request throws, no message is
				// sent, so there is neither a toast nor navigation.
				String url=getWIFIurl();
				int state=HttpHelper.getInstance().getConnectState(url);
				Message msg=new Message();
				Bundle data=new Bundle();
				data.putInt("state", state);
				msg.setData(data);
				handler.sendMessage(msg);				
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
		}
	};
	
	Runnable reachabilityTask=new Runnable()
	{
		@Override
		public void run()
		{
			
			try
			{
				String url="http://www.baidu.com";
				// A fixed public site serves as the reachability target, and its status is
				// reported under "state2".
				int state2=HttpHelper.getInstance().getConnectState(url);
				Message msg=new Message();
				Bundle data=new Bundle();
				data.putInt("state2", state2);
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
	 * 判断是否有被成功链接到网络
	 *@return boolean
	 */
	public boolean isNetworkConnected(Context context)
	{
		//手机有几种网络连接方式，WIFI，GPRS，3G
		//第一步，获取连接管理器
		boolean islink=false;
		// A null context skips the check and returns false.
		if(context != null)
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			//第二步，获取网络连接信息类实体
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			
			// The active network must exist and report connected. When there is no active network,
			// the result is false.
			if (mNetworkInfo != null && mNetworkInfo.isConnected())
			{
				Log.d(TAG, "网络链接可用: ");
				islink = mNetworkInfo.isConnected();
			}
		}
		return islink;
	}
	/**
	 * Builds "n=APP&u=APP&t=" plus the current milliseconds, then appends "&1=" and that string's
	 * length. The prefix is 14 characters, so a 13-digit millisecond value gives "&1=27". The
	 * whole string is hex-encoded and passed as href in the portal URL.
	 */
	public String getWIFIurl()
	{
		//t为时间戳
		String startUrl="n=APP&u=APP&t="+System.currentTimeMillis();
		//计算url长度
		int lenth=startUrl.length();
		startUrl=startUrl+"&1="+lenth+"";
		//根据取得字串转化成十六进制
		String hexurl=changeStringToHex(startUrl);
		return "http://203.0.113.1/wx.html?id=YOUR_WECHAT_ID&href="+hexurl;
	}
	public static String changeStringToHex(String str)
	{
		//把字符串转化为十六进制字符串
		String startdata="转换成16进制";
		// A null input falls back to a fixed literal, so the method never returns null.
		if(str !=null)
		{
			startdata=str;
		}
		StringBuffer hexData=new StringBuffer();
		for(int i=0;i<startdata.length();i++)
		{
			// Each character is encoded with the default charset. The first byte is always
			// written, and the second only when the encoding is exactly two bytes long.
			byte[] ba =startdata.substring(i, i+1).getBytes();
			
			// toHexString does not pad, so 'n' (0x6e) and '=' (0x3d) give "6e3d", but a byte of
			// 0x0a gives the single character "a".
			String tmpHex=Integer.toHexString(ba[0]&0xff);
			hexData.append(tmpHex.toLowerCase());
			if(ba.length == 2)//双字节字符
			{
				hexData.append(Integer.toHexString(ba[1]&0xff).toLowerCase());
			}
		}
		return hexData.toString();
	}
	//ping方法来测试IP地址是否正常
	public final boolean ping() {

        boolean result = false;
        // Blocks the caller until one ping with a 100-second deadline exits. Exit status 0 returns
        // true, and any other status or exception returns false.
        try {
                String ip = "203.0.113.10";// ping 的地址，可以换成任何一种可靠的外网
                Process p = Runtime.getRuntime().exec("ping -c 1 -w 100 " + ip);// ping网址1次
                // ping的状态
                int status = p.waitFor();
                if (status == 0) {
                        return true;
                }
        } catch (IOException e) {
                Log.d(TAG, "result = IOException");
        } catch (InterruptedException e) {
                Log.d(TAG, "result = InterruptedException");
        } finally {
                Log.d(TAG, "result = " + result);
        }
        return false;
	}

}
