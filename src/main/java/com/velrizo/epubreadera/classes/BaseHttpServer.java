/*
 * The constructor binds a server socket on Consts.HTTP_SERVER_PORT and starts a daemon thread
 * running SocketAcceptLoop, so the server is live as soon as it is constructed. serve maps a
 * request path to an asset under assetRoot. Directory paths get index.html appended, and any path
 * containing ".." is refused. closeResponse is a hook called after each response is sent. stop
 * closes the socket and waits for the accept thread.
 */
package com.velrizo.epubreadera.classes;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Properties;

/**
 * 小型HTTP服务器：在8888端口接收连接，每个连接交给ConnectionHandler，缺省时返回assets下的文件
 */
public class BaseHttpServer
{
	public static final int PORT = Consts.HTTP_SERVER_PORT;
	
	ServerSocket serverSocket;
	private Thread acceptThread;
	private final AssetManager assets;
	private final String assetRoot;	// 如"httpserver/"
	
	public BaseHttpServer(AssetManager assets, String assetRoot) throws IOException
	{
		this.assets = assets;
		this.assetRoot = assetRoot;
		serverSocket = new ServerSocket();
		// Lets a restarted server bind the port again while old connections linger in TIME_WAIT;
		// it only takes effect when set before bind.
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(PORT));
		acceptThread = new Thread(new SocketAcceptLoop(this));
		acceptThread.setDaemon(true);
		acceptThread.start();
	}
	
	// 处理一个请求；header的键为小写，parms含查询参数和表单字段，files为上传文件的临时路径
	public HttpResponse serve(String uri, String method, Properties header, Properties parms, Properties files)
	{
		// Example: "/docs/" becomes "docs/index.html" and "/" becomes "index.html"; any path with
		// "..", even "a..b.html", gets 403.
		String path = uri;
		if ( path.startsWith("/") )
			path = path.substring(1);
		if ( path.equals("") || path.endsWith("/") )
			path = path + "index.html";
		if ( path.indexOf("..") >= 0 )
			return new HttpResponse(this, "403 Forbidden", "text/plain", "Error 403, forbidden.");
		
		try
		{
			// Any IOException from open, such as a missing asset, becomes a 404 reply.
			InputStream in = assets.open(assetRoot + path);
			return new HttpResponse(this, "200 OK", mimeTypeOf(path), in);
		}
		catch (IOException e)
		{
			return new HttpResponse(this, "404 Not Found", "text/plain", "Error 404, file not found.");
		}
	}
	
	// 响应发送完之后调用
	public void closeResponse(HttpResponse response)
	{
	}
	
	public void stop()
	{
		try
		{
			// Close comes before join because a thread blocked in accept only wakes when the
			// socket is closed; both exceptions are ignored.
			serverSocket.close();
			acceptThread.join();
		}
		catch (IOException e)
		{
		}
		catch (InterruptedException e)
		{
		}
	}
	
	static String mimeTypeOf(String path)
	{
		// Takes the text after the last dot, lower-cased: "Cover.JPG" gives "jpg" and image/jpeg;
		// with no dot, lastIndexOf is -1 and the whole path is tested, and unknown types fall back
		// to application/octet-stream.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		if ( ext.equals("html") || ext.equals("htm") )
			return "text/html";
		if ( ext.equals("js") )
			return "application/javascript";
		if ( ext.equals("css") )
			return "text/css";
		if ( ext.equals("png") )
			return "image/png";
		if ( ext.equals("jpg") || ext.equals("jpeg") )
			return "image/jpeg";
		if ( ext.equals("gif") )
			return "image/gif";
		if ( ext.equals("ico") )
			return "image/x-icon";
		if ( ext.equals("txt") )
			return "text/plain";
		return "application/octet-stream";
	}
}
