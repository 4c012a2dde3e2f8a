/*
 * Downloads an APK to /mnt/sdcard/Down on a background thread and shows its progress in a custom
 * status bar notification. execute stores the URL, display name and file name in fields, clears
 * the app folder, builds the notification with noti, and then starts the down thread. That thread
 * reports through sendMsg, which packs the current percentage into a Message for the handler. The
 * handler updates the shared notif through manager, so noti must run before any message arrives.
 * Code 0 marks the start, 1 marks progress and 2 marks completion; reaching 100 percent opens the
 * system installer.
 */
package com.GalneRix;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.quickapp.bbaaaaacgi.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("HandlerLeak")
public class DownApp extends Plugin {
	
	
	private NotificationManager manager;
	private Notification notif;
	private PendingIntent pIntent;
	private int downLoadFileSize;
	/**
	 * Holds the total size used for the percentage. It starts as the Content-Length and is
	 * replaced by a sizeLong value from version.xml when one is present.
	 */
	private int fileSize;
	/**
	 * Holds the last computed percentage; the down thread writes it and sendMsg reads it.
	 */
	private int len;
	
	private TextView textView;	
	
	String loadUrl = "";
	String name = "";
	String in_name = "";
	
	private static final String ACTION = "downApp";
	
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		if ( action.equals(ACTION) ) {
			//清空文件夹
			CleanCache.cleanApplicationData(cordova.getActivity(), "/mnt/sdcard/bbaaaaacgi");
			try {
				loadUrl = data.getString(0);
				name = data.getString(1);
				in_name = loadUrl.substring(loadUrl.lastIndexOf("/")+1,loadUrl.length());
				noti();
				new down().start();
				// OK is returned as soon as the thread starts, and the download's outcome appears
				// only in the notification and toasts.
				result = new PluginResult(PluginResult.Status.OK);
			} catch (JSONException e) {
				e.printStackTrace();
				result = new PluginResult(PluginResult.Status.ERROR);
			}
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public void noti(){
		
		//获取状态通知栏管理
		manager = (NotificationManager) cordova.getActivity().getSystemService(
				android.content.Context.NOTIFICATION_SERVICE);
		//实例化通知
		notif = new Notification();

		notif.icon = R.drawable.ic_launcher;
		
		notif.tickerText = "正在下载更新...";

		notif.contentView = new RemoteViews(cordova.getActivity().getPackageName(),R.layout.content_view);
		notif.contentView.setTextViewText(R.id.content_view_name, "名称："+name);
		// FLAG_NO_CLEAR keeps the notification from being cleared while the download runs. The
		// flags set below are added to it with |=.
		notif.flags= Notification.FLAG_NO_CLEAR;
		
		//设置 PendingIntent
		Intent intent = new Intent();
		pIntent = PendingIntent.getActivity(cordova.getActivity(), 0, intent, 0);
		notif.contentIntent = pIntent;

		notif.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		notif.flags |= Notification.FLAG_INSISTENT;
		//发送状态通知
		manager.notify(0, notif);

	}

	public class down extends Thread{
		@SuppressLint("SdCardPath")
		@Override
		public void run() {
			super.run();
			
			InputStream inStream = null;
			FileOutputStream fos = null;
			
			try {
				
				URL url= new URL(loadUrl);
				//版本信息地址
				String versionUrl = loadUrl.substring(0,loadUrl.lastIndexOf("/"))+"/version.xml";
				
				File dir = new File("/mnt/sdcard/Down");
				if(!dir.exists()) dir.mkdirs();
				File downApk = new File("/mnt/sdcard/Down/"+in_name);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("GET");
				urlConn.connect(); 
				inStream = urlConn.getInputStream();
				byte bytes[] = new byte[1024*100];
				fos = new FileOutputStream(downApk);
				int i = 0;
				downLoadFileSize = 0;
				fileSize = urlConn.getContentLength();
				
				//发送 开始下载
				sendMsg(0);
				
				String result = FileUtils.getHttpGet(versionUrl);
				XmlPullParser parser = Xml.newPullParser();
				ByteArrayInputStream stream = null;
				try {
					stream = new ByteArrayInputStream(result.getBytes("utf-8") );
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					parser.setInput(stream,"utf-8");
					// Every start tag named sizeLong, in any letter case, replaces fileSize with
					// its integer text, so the last such tag wins.
					for(int index= parser.getEventType(); index != XmlPullParser.END_DOCUMENT; index= parser.next()){
						switch(index){
							case XmlPullParser.START_TAG:
								if (parser.getName().equalsIgnoreCase("sizeLong")) {
									fileSize = Integer.parseInt(parser.nextText());
								}
							break;
							case XmlPullParser.END_TAG:
							break;
						}
					}
					stream.close();
				}catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				while((i = inStream.read(bytes)) != -1  ){
					fos.write(bytes, 0, i);
					//记录下载进度
					downLoadFileSize = downLoadFileSize + i;
					//计算百分比
					len = (int) (((long) downLoadFileSize*100)/fileSize);
					// 每隔 5% 发送一次 更新进度条
					if (len%5==0) {
						// The check runs after every read, so several reads that land on the same
						// multiple of 5 each post a message.
						sendMsg(1);
					}
				}
				//更新提示 下载完成
				sendMsg(2);
				
				urlConn.disconnect();
				fos.close();
				inStream.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {
				//当前线程被打断时退出
				return ;
			}
			switch (msg.what) {
			// Code 0 has no break, so after the toast it continues into case 1 and also pushes the
			// arg1 progress to the notification.
			case 0:
				Toast.makeText(cordova.getActivity(), "开始下载！", Toast.LENGTH_SHORT).show();
				notif.contentView.setTextViewText(R.id.content_view_text1,"0%" );
				// 继续更新进度条
			case 1:
				notif.contentView.setTextViewText(R.id.content_view_text1,msg.arg1 +"%" );
				notif.contentView.setProgressBar(R.id.content_view_progress, 100, msg.arg1, false);
				manager.notify(0, notif);
				if(msg.arg1 == 100) {
					// At 100 percent, the path the thread wrote is opened with the package-archive
					// type. It is launched at once through startActivity and can be launched again
					// later through the notification's content intent.
					File downApk = new File("/mnt/sdcard/Down/"+in_name);
					
					// Plain assignment replaces the no-clear, lights and insistent flags, so the
					// finished notification can be dismissed by tapping it.
					notif.flags = Notification.FLAG_AUTO_CANCEL;
					
					
					Intent install = new Intent();
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					//跳转安装
					install.setAction(Intent.ACTION_VIEW);
					//弹出系统安装调用
					install.setDataAndType(Uri.fromFile(downApk), "application/vnd.android.package-archive");
					pIntent = PendingIntent.getActivity(cordova.getActivity(), 0, install, 0);
					notif.contentIntent = pIntent;
					cordova.getActivity().startActivity(install);
				}
				break;
			case 2:
				notif.contentView.setViewVisibility(R.id.content_view_progress,View.INVISIBLE);
				notif.tickerText = "下载完成！";
				notif.contentView.setTextViewText(R.id.content_view_success, "下载完成，点击安装！");
				manager.notify(0, notif);
				collapseStatusBar(cordova.getActivity());
				Toast.makeText(cordova.getActivity(), "下载完成", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	/**
	 * arg1 captures len at send time, so the handler sees the percentage from when the message was
	 * queued even if the thread has moved on.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = len;
		handler.sendMessage(msg);
	}
	
	
	/** 
	 * 动态收起通知栏.
	 * @param context  
	 *            
	 */
	public static void collapseStatusBar(Context context){
		try{
			Object statusBarManager = context.getSystemService("statusbar");
			
			Method localMethod = null;
			int currentapiVersion = Build.VERSION.SDK_INT; // 当前手机版本级别
			// Versions up to JELLY_BEAN (API 16) use collapse on the statusbar service object, and
			// later ones use collapsePanels. Both are looked up by reflection, and any failure is
			// only printed.
			if (currentapiVersion <= Build.VERSION_CODES.JELLY_BEAN) {
				localMethod = statusBarManager.getClass().getMethod("collapse");
			} else {
				localMethod = statusBarManager.getClass()
						.getMethod("collapsePanels");
			}
		
			localMethod.invoke(statusBarManager);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
    
}
