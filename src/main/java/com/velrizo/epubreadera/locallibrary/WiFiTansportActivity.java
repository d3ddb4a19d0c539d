/*
 * Shows the address of a local HTTP file service. onCreate picks an IPv4 address through
 * getLocalIpAddress, creates a FileHttpServer with "httpserver/" and shows an http URL on port
 * 8888. When no address is found it shows a red failure line marked #1 and hides both tips; when
 * the server constructor throws, it does the same with #2. onDestroy stops the server if one was
 * created.
 */
package com.velrizo.epubreadera.locallibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.FileHttpServer;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class WiFiTansportActivity extends Activity 
{
	private ImageView logoView;
	private TextView tipText1;
	private TextView tipText2;
	private TextView urlView;
	/**
	 * Stays null unless the constructor succeeded, which is what onDestroy checks before stopping
	 * it.
	 */
	private FileHttpServer server;
	
	/**
	 * Returns the first IPv4 address that is neither site-local nor loopback as soon as it is
	 * seen; otherwise it returns the last site-local IPv4 address met, or an empty string when
	 * there is none or enumeration throws.
	 */
	private static String getLocalIpAddress() {    	
	     String ipaddress = "";
	     try {
	          Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	          while (en.hasMoreElements()) 
	          {
	               NetworkInterface nic = en.nextElement();
	               Enumeration<InetAddress> enumIpAddr = nic.getInetAddresses();
	               while (enumIpAddr.hasMoreElements()) 
	               {
	                    InetAddress inetAddress = enumIpAddr.nextElement();

	                    if (!inetAddress.isSiteLocalAddress() && !inetAddress.isLoopbackAddress())	//优先返回非局域网的地址
	                    {	                 		
	                    	// Addresses containing a colon are IPv6 and are ignored; a device
	                    	// whose only addresses are one site-local IPv4 address and IPv6 ones
	                    	// returns that IPv4 address through the second check.
	                    	if (inetAddress.getHostAddress().indexOf(":") == -1)	//排除ipv6地址
	                    	{
	                    		return inetAddress.getHostAddress();
	                    	}
	                    }

                		if (inetAddress.isSiteLocalAddress() && !inetAddress.isLoopbackAddress())	//记录局域网地址
                		{
                    		if (inetAddress.getHostAddress().indexOf(":") == -1)	//排除ipv6地址
                    		{
                         			ipaddress = inetAddress.getHostAddress();
                   		 	}
                		 }
	               	}
	          }
	     } 
	     catch (Exception ex) {
	          ex.printStackTrace();
	     }
	     
	     return ipaddress;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_library_wifi_transport);
        
        urlView = (TextView)findViewById(R.id.urlText);
        logoView = (ImageView)findViewById(R.id.wifiLogo);
        tipText1 = (TextView)findViewById(R.id.tipView1);
        tipText2 = (TextView)findViewById(R.id.tipView2);
        String ipaddr = getLocalIpAddress();
        Resources res = getResources();
        
        // No server is started without an address, so server stays null on this path.
        if ((ipaddr == null) || (ipaddr.equals("")))
        {
            urlView.setText(res.getString(R.string.WiFiServiceFailed) + "#1");	//无法获取有效IP
            logoView.setImageResource(R.drawable.wifi_off);
            urlView.setBackgroundColor(Color.RED);
            tipText1.setVisibility(View.GONE);
            tipText2.setVisibility(View.GONE);
        }
        else
        {
            // A constructor failure is reported and onCreate returns early, so the success styling
            // below is not applied.
            try {
            	server = new FileHttpServer(this, "httpserver/");
        	}
        	catch(Exception errEx)
        	{
        		urlView.setText(res.getString(R.string.WiFiServiceFailed) +"#2");	//文件服务启动失败
        		logoView.setImageResource(R.drawable.wifi_off);
        		urlView.setBackgroundColor(Color.RED);
        		tipText1.setVisibility(View.GONE);
        		tipText2.setVisibility(View.GONE);
        		
        		return;
        	}
            
        	// The shown URL uses port 8888 with the address found above, and the blue background
        	// replaces the red failure color.
        	urlView.setText("http://" + ipaddr + ":8888");
        	logoView.setImageResource(R.drawable.wifi_on);
        	urlView.setBackgroundColor(0xFF449DEF);
        }
    }
    
    //窗口结束时停止文件服务
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        if (server != null)
        	server.stop();
    }
}
