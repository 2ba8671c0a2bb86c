/*
 * Keeps one shared TCP connection to a server and sends JSON requests on it, either as plain text
 * or as byte packets with a header, then routes the reply lines back to callbacks and to an
 * Android Handler. The getInstance overloads open the static socket and build the single instance.
 * Its constructor starts a reader thread that reads the socket line by line, parses each line and
 * matches its increment key against requestHandle. Senders register a callback under a new
 * increment key before writing. reConnect replaces the socket and replays the stored login
 * request, and send refuses most requests until the login flag is set. File upload and download
 * open their own socket on synport for each transfer and read their replies there. Keepalives come
 * either from a repeating alarm or, in one overload, from a watchdog thread.
 */
package com.dratara.jsom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All instance methods write to the static client socket and mostly reach state through the static
 * instance field rather than this. Only one connection exists at a time, whichever object a caller
 * holds.
 */
public class JsonSocket{

	/**
	 * Set by the first getInstance call that succeeds and cleared by close. A later getInstance
	 * call then builds a new object and a new socket.
	 */
	public static JsonSocket instance = null;
	/**
	 * The single socket shared by the reader thread and every sender. reConnect swaps in a new
	 * object, and the reader thread notices the change by comparing references.
	 */
	private static Socket client = null;
	/**
	 * Receives every parsed response as a Message, whether or not a callback was registered for
	 * it. When it is null, the reader thread posts nothing.
	 */
	Handler handle = null;
	private String ip = "";
	private int port = 2011;
	/**
	 * Port for the separate sockets that sendfile, uploadfile and downloadfile open for each
	 * transfer. The overloads that do not set it keep 8500.
	 */
	private int synport = 8500;
	/**
	 * Filled by putHandler and emptied by removeHandler. The reader thread does not read it.
	 */
	private Map<String, Handler> handlerMap;
	/**
	 * Keeps the KeepAliveWatchDog loop running. Only the getInstance overloads that take an ip or
	 * a context set it to true.
	 */
	private boolean running = false;
	private long lastSendTime;
	private Context context = null;
	private AlarmManager am = null;
	// Reply keys: the sending threads take them and fill requestHandle, the reader thread empties it.
	private final AtomicLong increment = new AtomicLong();
	/**
	 * Total size of one packet on the main socket, header included. With the 12-byte header each
	 * packet carries at most 1012 body bytes.
	 */
	private int buffersize = 1024;
	/**
	 * Chunk size for file transfers on synport, 102400 bytes. The first upload chunk gives 37 of
	 * these bytes to its header.
	 */
	private int buffer_file_size = 1024 * 100;
	// send的线程逐个写入，两个请求的分包和序号不会交错
	private final Lock lock = new ReentrantLock();

	/**
	 * Any exception, not only an IOException, counts as a closed connection. The server receives
	 * the urgent byte only if it has urgent data handling turned on.
	 */
	public Boolean isServerClose(Socket socket) {
		try {
			// Returns true only when sending the urgent byte throws.
			socket.sendUrgentData(65);// 发送1个字节的紧急数据，默认情况下，服务器端没有开启紧急数据处理，不影响正常通信
			return false;
		} catch (Exception se) {
			return true;
		}
	}

	/**
	 * 使用默认ip和端口获取单例，心跳包间隔为一分钟
	 * 
	 * @param context
	 * @param handle
	 * @throws IOException
	 */
	public static JsonSocket getInstance(Context context, Handler handle) throws IOException {
		// Double-checked creation: the socket and instance are built only once, under the
		// ChatInfo class lock.
		if (instance == null) {// 第一重否定
			// Every overload locks the same ChatInfo class object. Two first calls made through
			// different overloads therefore still build only one instance.
			synchronized (ChatInfo.class) {
				if (instance == null) {// 第二重否定
					// These locals hide the fields of the same names and are copied into the new
					// instance below.
					int interval = 60000;
					String ip = "192.168.1.254";
					int port = 2011;
					int synport = 8500;
					// The socket is assigned before the constructor starts the reader thread, so
					// the thread finds it already connected.
					client = new Socket(ip, port);
					client.setKeepAlive(true);
					// readLine on this socket throws after 180000 ms (3 minutes) without data.
					client.setSoTimeout(60000 * 3);
					// The reader thread reaches the Handler only through instance.handle on each
					// line. Assigning handle after construction therefore still lets later lines
					// be posted.
					instance = new JsonSocket();
					instance.context = context;
					instance.ip = ip;
					instance.port = port;
					// This is the starting point for the watchdog's 30-second check. No watchdog
					// is started on this path, so nothing else reads it here.
					instance.lastSendTime = System.currentTimeMillis();
					instance.running = true;
					instance.synport = synport;
					instance.handle = handle;
					
					instance.am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					// The alarm delivers this intent to AlarmReciver each time it fires. With
					// request code 0 and no flags, a second call gets a matching PendingIntent, so
					// setRepeating replaces the existing alarm instead of adding another one.
					Intent i = new Intent(context, AlarmReciver.class);
					PendingIntent sender = PendingIntent.getBroadcast(context,
							0, i, 0);
					long firstTime = SystemClock.elapsedRealtime();
					firstTime += 5000;// 第一次运行延时为5秒
					// The alarm first fires 5 s after now and then every interval milliseconds, counted
					// on elapsed time and waking the device. Here interval is 60000 ms.
					instance.am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
							firstTime, interval, sender);
				}
			}
		}
		return instance;
	}

	/**
	 * 根据ip和端口设置心跳包间隔（毫秒）
	 * 
	 * @param interval
	 * @param ip
	 * @param port
	 * @throws IOException
	 */
	public static JsonSocket getInstance(Context context, int interval, String ip,
			int port,int synport, Handler handle) throws IOException {
		if (instance == null) {// 第一重否定
			synchronized (ChatInfo.class) {
				if (instance == null) {// 第二重否定
					// The Socket constructor connects before it returns and throws IOException on
					// failure. That happens before instance is assigned, so instance stays null
					// and a later call can try again.
					client = new Socket(ip, port);
					client.setKeepAlive(true);
					client.setSoTimeout(60000 * 3);
					instance = new JsonSocket();
					instance.context = context;
					instance.ip = ip;
					instance.port = port;
					instance.lastSendTime = System.currentTimeMillis();
					instance.running = true;
					instance.synport = synport;
					instance.handle = handle;
					
					instance.am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					Intent i = new Intent(context, AlarmReciver.class);
					PendingIntent sender = PendingIntent.getBroadcast(context,
							0, i, 0);
					long firstTime = SystemClock.elapsedRealtime();
					firstTime += 5000;// 第一次运行延时为5秒
					// Here the repeat interval, in milliseconds, comes from the caller instead of
					// the fixed 60000.
					instance.am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
							firstTime, interval, sender);
				}
			}
		}
		return instance;
	}

	/**
	 * 根据ip和端口设置心跳包间隔（毫秒）
	 * 
	 * @param interval
	 * @param ip
	 * @param port
	 * @throws IOException
	 */
	public static JsonSocket getInstance(Context context, int interval, String ip,
			int port, Handler handle) throws IOException {
		if (instance == null) {// 第一重否定
			synchronized (ChatInfo.class) {
				if (instance == null) {// 第二重否定
					// This overload sets neither keepalive nor a read timeout, so readLine in the
					// reader thread can block without limit. synport keeps its default of 8500.
					client = new Socket(ip, port);
					instance = new JsonSocket();
					instance.handle = handle;
					instance.ip = ip;
					instance.port = port;
					instance.lastSendTime = System.currentTimeMillis();
					instance.running = true;
					instance.context = context;
					instance.am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					Intent i = new Intent(context, AlarmReciver.class);
					PendingIntent sender = PendingIntent.getBroadcast(context,
							0, i, 0);
					long firstTime = SystemClock.elapsedRealtime();
					firstTime += 5000;// 第一次运行延时为5秒
					instance.am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
							firstTime, interval, sender);
				}
			}
		}
		return instance;
	}

	/**
	 * 根据ip和端口设置心跳包间隔（毫秒）
	 * 
	 * @param ip
	 * @param port
	 * @throws IOException
	 */
	public static JsonSocket getInstance(String ip, int port, Handler handle)
			throws IOException {
		if (instance == null) {// 第一重否定
			synchronized (ChatInfo.class) {
				if (instance == null) {// 第二重否定
					// As in the overload above, no read timeout or keepalive option is set.
					// context and am stay null because no alarm is scheduled.
					client = new Socket(ip, port);
					instance = new JsonSocket();
					instance.handle = handle;
					instance.ip = ip;
					instance.port = port;
					instance.lastSendTime = System.currentTimeMillis();
					instance.running = true;
					// Only this overload starts the watchdog thread. The overloads that take a
					// Context schedule a repeating alarm instead.
					new Thread(instance.new KeepAliveWatchDog()).start();// 心跳包
				}
			}
		}
		return instance;
	}
	
	/**
	 * 获取本类单例
	 * @return
	 * @throws IOException
	 */
	public static JsonSocket getInstance(Handler handle) throws IOException{
		if (instance == null) {// 第一重否定
			synchronized (ChatInfo.class) {
				if (instance == null) {// 第二重否定
					// No instance yet to read ip and port from: the default ones of getInstance(context, handle).
					client = new Socket("192.168.1.254", 2011);
					// Only ip and handle are set. port stays 2011, running stays false, and no
					// keepalive of either kind is scheduled.
					instance=new JsonSocket();
					instance.ip="192.168.1.254";
					instance.handle=handle;
				}
			}
		}
		return instance;
	}

	/**
	 * 获取本类单例
	 * @return
	 * @throws IOException
	 */
	public static JsonSocket getInstance() throws IOException{
	
		// Never creates anything. It returns null until another overload has succeeded, and null
		// again after close.
		return instance;
	}
	
	private JsonSocket() {
		// The reader thread starts here, before getInstance has filled in ip, port and handle.
		initMap();
		startThread();
	}
	
	private void initMap() {
		// A plain HashMap: putHandler and removeHandler do not lock it.
		handlerMap = new HashMap<String, Handler>();
	}

	/**
	 * Closes the socket and drops the instance. The alarm, the reader thread and any registered
	 * callbacks are left as they are, and the reader thread keeps polling the static client.
	 */
	public void close() {
		try {
			client.close();
		} catch (IOException e) {
		}
		// Clearing the instance lets the next getInstance call open a new socket.
		instance = null;
	}

	/**
	 * The loop has no exit condition and every exception inside it is swallowed, so the thread
	 * lives as long as the process does.
	 */
	private void startThread() {
		Thread t = new Thread() {
			@SuppressWarnings("static-access")
			public void run() {
				BufferedReader in = null;
				// Holds the socket that in currently wraps. On every pass it is compared by
				// reference with client to detect a reconnect.
				Socket inSocket = null;
				while (true) {
					// Waits until the static socket exists, is connected and not closed.
					if (client == null || !client.isConnected() || client.isClosed()) {
						try {
							// Polls every 100 ms until a usable socket appears, for example after
							// reConnect or a new getInstance.
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						continue;
					} else {
						try {
							// One reader per socket, so lines it has buffered are not lost. readLine
							// blocks, and with the socket timeout set it throws after 3 idle minutes;
							// the catch swallows that and the loop reads again.
							if (inSocket != client) {
								inSocket = client;
								in = new BufferedReader(new InputStreamReader(client.getInputStream()));
							}
							String line = in.readLine();
							// The server closed the connection: close it here, the next request reconnects.
							if (line == null) {
								// After the close, the next pass sees isClosed and goes back to
								// polling until some sender reconnects.
								inSocket.close();
							}

							// Empty lines and the line "1" are neither parsed nor forwarded.
							if (line != null && !line.equals("") && !line.equals("1")) {
								Log.d("initSocket", "line:" + line);
								JsonResponse jsonresponse = null;
								
								try {
									//处理有异步请求响应
									jsonresponse = (JsonResponse) JSONGpsObject.getInstance().fromJson(line, JsonResponse.class);
									if (jsonresponse!=null) {
										
											// A response without an increment gives a null key.
											// Keys are always made by String.valueOf of a long, so
											// a null key is never registered and only the Handler
											// sees that response.
											String key=jsonresponse.getIncrement();
											// Only responses whose increment was registered reach
											// a callback. The entry is removed after one onSuccess
											// or onFailure, so a later response with the same key
											// is not delivered.
											if (requestHandle.containsKey(key)) {
												AsyncJsonResponseHandler asyHandle=requestHandle.get(key);
												// Code "0" means success, and any other code goes to
												// onFailure. A successful reply to the login action
												// and method also sets the login flag here.
												if (jsonresponse.getCode().equals("0")) {
													if (jsonresponse.getAction()
															.equals(
																	instance.LOGIN_ACTION)&& jsonresponse.getMethod()
																			.equals(
																					instance.LOGIN_METHOD)) {
														//更新登录信息
														instance.login = true;
													}
													// Callbacks run on this reader thread, not on the
													// Android main thread. A callback that touches the
													// UI has to post that work to a Handler itself.
													asyHandle.onSuccess(jsonresponse);
												}else {
													asyHandle.onFailure(jsonresponse);
												}
												//清除key
												requestHandle.remove(key);
											}											
										
									}
								} catch (Exception e) {
								}
								
								
								// The Handler gets every parsed response, including the ones
								// already passed to a callback above, so one reply can be handled
								// twice.
								if (!(line == null || line.equals(""))
										&& jsonresponse != null &&  instance.handle != null) {
									
									
									Message msg = null;
									// The message code comes from the response's what field, or
									// 1000 if it is empty. A non-numeric what makes
									// Integer.valueOf throw, and the outer catch drops the line.
									if (jsonresponse.getWhat() != null
											&& !jsonresponse.getWhat().equals("")) {
										msg = instance.handle.obtainMessage(Integer
												.valueOf(jsonresponse.getWhat()));
									} else {
										msg = instance.handle.obtainMessage(1000);
									}
									
									// The Handler receives the parsed JsonResponse object itself
									// in obj, not the raw line.
									msg.obj = jsonresponse;
									instance.handle.sendMessage(msg);
								}

							}
						} catch (Exception e) {
						}
					}
				}
			}
		};
		t.start();
	}

	public void putHandler(String methodName, Handler handler) {
		// Any handler already registered under the same name is replaced.
		removeHandler(methodName);
		handlerMap.put(methodName, handler);
	}

	public void removeHandler(String methodName) {

		// A name that was never registered is ignored.
		if (handlerMap.containsKey(methodName)) {
			handlerMap.remove(methodName);
		}
	}

	/**
	 * Sends a Logon request as a single JSON object with no newline after it. Nothing is
	 * registered for the reply, so it reaches only the Handler.
	 */
	public void logon(String username) {
		Log.d("initSocket", "logon");
		OutputStreamWriter outWriter;
		try {
			// A new writer wraps the shared output stream on each call. It is flushed but not
			// closed, because closing it would close the socket's stream as well.
			outWriter = new OutputStreamWriter(client.getOutputStream());
			BufferedWriter writer = new BufferedWriter(outWriter);
			JSONObject jsonParam = new JSONObject();
			// Newlines in the user name become spaces so that the request stays on one line.
			jsonParam.put("UserName", username.replace("\n", " "));
			JSONObject jsonResult = getJSONData("Logon", jsonParam);
			writer.write(jsonResult.toString());
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// After an IOException the connection is replaced but the logon is not written again.
			reConnect();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void sendMessage(String message) {
		Log.d("initSocket", "Send");
		OutputStreamWriter outWriter;
		try {
			outWriter = new OutputStreamWriter(client.getOutputStream());
			BufferedWriter writer = new BufferedWriter(outWriter);
			JSONArray jsonArray = new JSONArray();
			// Each line of the message becomes one element of the JSON array.
			for (String str : message.split("\n")) {
				jsonArray.put(str);
			}
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("Message", jsonArray);
			jsonParam.put("UserName", ChatInfo.getInstance().getUserName());
			JSONObject jsonResult = getJSONData("Send", jsonParam);
			writer.write(jsonResult.toString());
			writer.flush();

		} catch (IOException e) {
			e.printStackTrace();
			reConnect();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds an object with Method, DateTime and Param. If any put throws, it returns null instead
	 * of a partial object.
	 */
	private JSONObject getJSONData(String MethodName, JSONObject param) {
		JSONObject jsonData = new JSONObject();

		try {
			jsonData.put("Method", MethodName);
			// A new formatter is built for each call because SimpleDateFormat is not thread-safe.
			// The time is the device's local time.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			jsonData.put("DateTime", simpleDateFormat.format(new Date()));
			jsonData.put("Param", param);
		} catch (JSONException e) {
			jsonData = null;
		}

		return jsonData;
	}
	
	
	public void request(String Action,String Method,JSONObject param){
		boolean resend = false;
		while (!resend) {
			// When no instance exists the write is skipped, and the caller gets no signal.
			if (instance != null) {
				OutputStreamWriter outWriter;
				try {
					outWriter = new OutputStreamWriter(client.getOutputStream());
					BufferedWriter writer = new BufferedWriter(outWriter);
					JSONObject jsonResult = getJSONData(Action, Method,param);
					writer.write(jsonResult.toString());
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
					// On an IOException this reconnects and sets resend, which ends the while
					// loop. The request is not written a second time.
					if (resend == false) {
						reConnect();
						resend = true;
						continue;
					}
				}
			}
			break;
		}
	}

	/**
	 * The method is synchronized on this object, and login is synchronized on the same object.
	 * Because monitors are reentrant, the nested login call below does not block, and two threads
	 * cannot replace the socket at the same moment.
	 */
	private synchronized void reConnect() {
		// Cleared first so that send() refuses non-login requests while the socket is being
		// replaced.
		instance.login = false;
		try {			
			// Closing the old socket makes the reader thread's blocked readLine throw. The reader
			// then picks up the new socket by comparing references.
			client.close();
		} catch (IOException e) {

		}
		try {
			// If this throws, client stays as the closed old socket and login keeps the false
			// value set above.
			client = new Socket(instance.ip, instance.port);
			client.setKeepAlive(true);
			client.setSoTimeout(60000 * 3);
			// Set before the replayed login goes out, so a failure reply to it clears the flag again.
			instance.login = instance.paramjsonLogin != null;
			//重新登录信息
			login(instance.paramjsonLogin, new AsyncJsonResponseHandler() {
				
				@Override
				public void onSuccess(JsonResponse jsonmessage) {
					
				}
				
				@Override
				public void onProcess(int Code) {
					
				}
				
				@Override
				public void onFailure(JsonResponse jsonmessage) {
					instance.login = false;
				}
			});
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Same as the two-argument form, plus an Action field. request(Action, Method, param) uses
	 * this one.
	 */
	private JSONObject getJSONData(String Action, String MethodName,
			JSONObject param) {
		// {"Action":"test","Method":"login","Param":{"UserName":"admin","Password":"YOUR_PASSWORD"}}
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("Action", Action);
			jsonData.put("Method", MethodName);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			jsonData.put("DateTime", simpleDateFormat.format(new Date()));
			jsonData.put("Param", param);
		} catch (JSONException e) {
			jsonData = null;
		}

		return jsonData;
	}

	/**
	 * The string is written exactly as given, with no header and no newline added. A null instance
	 * skips the write.
	 */
	public void request(String json) {
		boolean resend = false;
		while (!resend) {
			if (instance != null) {
				OutputStreamWriter outWriter;
				try {
					outWriter = new OutputStreamWriter(client.getOutputStream());
					BufferedWriter writer = new BufferedWriter(outWriter);					
					writer.write(json);
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
					// Same behaviour as above: one reconnect, and the JSON string is not written
					// again.
					if (resend == false) {
						reConnect();
						resend = true;
						continue;
					}
				}
			}
			break;
		}
	}

	/**
	 * 检查客户端与服务器端是否连接
	 * 
	 * @param ipAddr
	 * @return
	 */
	private boolean startPing(String ipAddr ) {  
		// Runs the system ping command and blocks the caller until it exits. exec(String) splits
		// the command on whitespace, so ipAddr has to be a single token.
		Log.e("Ping", "startPing...");  
		boolean result=false;
		Process process = null;  
		try {  
			// Sends one ping packet and waits up to 1 s for the reply. Exit status 0 counts as
			// reachable.
			process = Runtime.getRuntime().exec("ping -c 1 -i 0.2 -W 1 "  
					+ ipAddr);  

			// A nonzero exit status, or an interrupt while waiting, counts as unreachable, and
			// reConnect follows in the callers.
			int status = process.waitFor();  
			if(status==0)  
			{   
				result = true;   
			}  
			else  
			{  
				result = false;  
			}  
		} catch (IOException e) { 
			result = false;  
		} catch (InterruptedException e) {
			result = false;  
		} 
		finally {  
			if (process != null) {
				// The child process is always destroyed, including when waitFor was interrupted.
				process.destroy();  
			}
		}
		return result;
	}  

	/**
	 * Maps increment keys to callbacks. Senders put into it from their own threads while the
	 * reader thread looks up and removes entries, which is why the map is wrapped as synchronized.
	 */
	private Map<String, AsyncJsonResponseHandler> requestHandle=Collections.synchronizedMap(new HashMap<String, AsyncJsonResponseHandler>());
	public void request(Jsonparam paramjson,AsyncJsonResponseHandler asyHandle) {
	     boolean resend=false;
	     while (!resend) {
	    	 // Before each write, the host is pinged and the socket state is checked, and any
	    	 // failure forces a reconnect. Every call therefore starts a ping process that can
	    	 // take about a second.
	    	 if (startPing(ip) == false || client.isClosed() || !client.isConnected()
	    			 || client.isInputShutdown() || client.isOutputShutdown()) {
	    		 reConnect();
	    	 }
	    	 if (instance != null) {
		         OutputStreamWriter outWriter;
		         try {
		        	 // For tracked requests the key must be set on paramjson before toJson below,
		        	 // so that the increment goes out in the request the server answers.
		        	 if (!paramjson.getWhat().equals("0")) {
		        		 // Each tracked request gets a new increasing key as a string. The reader
		        		 // thread matches the response's increment against it. Requests whose what
		        		 // is "0" are sent without a key and get no callback.
		        		 String key=String.valueOf(increment.incrementAndGet());
				 		requestHandle.put(key, asyHandle);
				 		paramjson.setIncrement(key);
					}
		             outWriter = new OutputStreamWriter(client.getOutputStream());
		             BufferedWriter writer=new BufferedWriter(outWriter);
		  
		             writer.write(paramjson.toJson());
		             writer.flush();
		         } catch (IOException e) {
		             e.printStackTrace();
		             // As above, an IOException causes one reconnect and exits the loop. The key
		             // registered for this request stays in requestHandle.
		             if (resend==false) {
		                 reConnect();
		                 resend=true;
		                 continue;
		             }
		         }
	    	 }
	         break;
	     }
	}
	
	/**
	 * Like the callback form, but it never registers a key, so the reply reaches only the Handler.
	 * The watchdog sends its keepalive through this method.
	 */
	public void request(Jsonparam paramjson) {
		boolean resend = false;
		while (!resend) {
			if (startPing(ip) == false || client.isClosed() || !client.isConnected()
					|| client.isInputShutdown() || client.isOutputShutdown()) {
				reConnect();
			}
			if (instance != null) {
				OutputStreamWriter outWriter;
				try {
					
					outWriter = new OutputStreamWriter(client.getOutputStream());
					BufferedWriter writer = new BufferedWriter(outWriter);

					writer.write(paramjson.toJson());
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
					if (resend == false) {
						reConnect();
						resend = true;
						continue;
					}
				}
			}
			break;
		}
	}
	
	/**
	 * 写入byte，服务器的响应由读线程按序号交给asyHandle
	 * @param paramjson
	 * @param asyHandle
	 * @throws Exception 
	 */
	public void request(Jsonparam paramjson,AsyncJsonResponseHandler asyHandle,byte[] buffer_head) throws Exception {
		boolean resend=false;
		while (!resend) {
			if (startPing(ip) == false || client.isClosed() || !client.isConnected()
					|| client.isInputShutdown() || client.isOutputShutdown()) {
				reConnect();
			}
			if (instance != null) {

				DataOutputStream out = null;				
				try {										
					out = new DataOutputStream(client.getOutputStream());			
					// A caller-supplied header is used as is, and its bytes 4-7 are overwritten.
					// It must be at least 8 bytes long and shorter than buffersize, or no body
					// bytes fit.
					if (buffer_head==null) {
						int i=0;
						// Default 12-byte header: byte 0 is the code 0x01, bytes 1-3 and 8-11 stay
						// zero, and bytes 4-7 are filled in for each packet below.
						buffer_head=new byte[12];//定义头部
						buffer_head[i++]=(byte)0x01;//主控Code			    		
			    		
					}
					// Only the reader thread reads the main socket; it hands the reply to asyHandle
					// under this key, as for send.
					String key=String.valueOf(increment.incrementAndGet());
					requestHandle.put(key, asyHandle);
					paramjson.setIncrement(key);
					// getBytes uses the platform default charset, which is UTF-8 on Android. The
					// body length is therefore counted in bytes, not in characters.
					byte[] byte_jsonbody = paramjson.toJson().getBytes();
					int offset = 0;
					int per_len=0;
					int temp=0;
					// Each pass sends one packet: the header, then up to buffersize minus header
					// length bytes of the body. Bytes 4-7 carry the 1-based packet number in
					// big-endian order, and the top bit of byte 4 is set while more packets
					// follow. For example, a 2500-byte body with the 12-byte header goes out as
					// 1012, 1012 and 476 bytes, numbered 1, 2 and 3, with the flag set on the
					// first two only.
					while(byte_jsonbody.length>offset){
						if(byte_jsonbody.length/(buffersize-buffer_head.length)>Integer.MAX_VALUE-1){
							throw new Exception("file lenght over "+(buffersize-buffer_head.length)*Integer.MAX_VALUE);
						}else{	//写入包序号
							temp++;
							buffer_head[4]=(byte) (temp>>24);
							buffer_head[5]=(byte) (temp>>16);
							buffer_head[6]=(byte) (temp>>8);
							buffer_head[7]=(byte) temp;
						}
						
						//如果还没有写完，则设置0x80标志，表示后面还有分包
						if(byte_jsonbody.length-offset>buffersize-buffer_head.length){
							per_len=buffersize-buffer_head.length;								
							buffer_head[4]=(byte) (buffer_head[4]|0x80);
						}else{
							per_len=byte_jsonbody.length-offset;
							buffer_head[4]=(byte) (buffer_head[4]&0x7F);							
						}
																			
					
						// A new array per packet joins the header and the body, so each packet
						// goes out in a single write call.
						byte[] byte_send = new byte[buffer_head.length + per_len];								
						System.arraycopy(buffer_head, 0, byte_send, 0, buffer_head.length);
						System.arraycopy(byte_jsonbody, offset, byte_send, buffer_head.length, per_len);
						out.write(byte_send, 0, byte_send.length);
						offset += per_len;
						out.flush();	

						// Progress is the share of body bytes written so far. For example,
						// after the first 1012 of 2500 bytes it reports 40.
						asyHandle.onProcess((int)(offset*1.0/byte_jsonbody.length*100));
					}
					//文件发送完毕
			        Log.d("initSocket", "发送完毕！");
					// Returning here ends the method after a complete send. Only the IOException
					// path reaches the loop's break.
					return;
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException reconnects and leaves the loop. A full send returns from
					// inside the try.
					if (resend == false) {
						reConnect();
						resend = true;
						continue;
					}
				}
			}
			break;
		}
	}

	
	/**
	 * 字节流登录
	 * @param jsonrequest
	 * @param asyHandle
	 */
	public synchronized void login(Jsonparam jsonrequest,AsyncJsonResponseHandler asyHandle) {
		try {						
			// proxy is a snapshot of instance taken before any reconnect. Only its null check is
			// used.
			JsonSocket proxy = instance;
			if (client.isClosed() || !client.isConnected() || client.isInputShutdown()
					|| client.isOutputShutdown()) {
				// reConnect itself calls login to replay the stored login, so on this path the
				// stored login is written before the request below.
				instance.reConnect();
				// This gives the new socket a second before writing to it.
				Thread.sleep(1000);		
			}
			if (proxy != null) {
				// login only writes the packets; the reply arrives through the reader thread under
				// this key.
				String key=String.valueOf(increment.incrementAndGet());
				requestHandle.put(key, asyHandle);
				jsonrequest.setIncrement(key);
				OutputStream outJsonParam=client.getOutputStream();
				DataOutputStream out=new DataOutputStream(outJsonParam);
				
	    		// Always a new 12-byte header with code 0x01, as in send. The null check always
	    		// succeeds.
	    		byte[] buffer_head=null;
	    		if (buffer_head==null) {
					int i=0;
					buffer_head=new byte[12];//定义头部
					buffer_head[i++]=(byte)0x01;//主控Code			    		
		    		
				}
	    		byte[] byte_jsonbody = jsonrequest.toJson().getBytes();
				int offset = 0;
				int per_len=0;
				int temp=0;
				while(byte_jsonbody.length>offset){
					if(byte_jsonbody.length/(buffersize-buffer_head.length)>Integer.MAX_VALUE-1){
						throw new Exception("file lenght over "+(buffersize-buffer_head.length)*Integer.MAX_VALUE);
					}else{	//写入包序号
						temp++;
						buffer_head[4]=(byte) (temp>>24);
						buffer_head[5]=(byte) (temp>>16);
						buffer_head[6]=(byte) (temp>>8);
						buffer_head[7]=(byte) temp;
					}
					
					//如果还没有写完，则设置0x80标志，表示后面还有分包
					if(byte_jsonbody.length-offset>buffersize-buffer_head.length){
						per_len=buffersize-buffer_head.length;								
						buffer_head[4]=(byte) (buffer_head[4]|0x80);
					}else{
						per_len=byte_jsonbody.length-offset;
						buffer_head[4]=(byte) (buffer_head[4]&0x7F);							
					}
																		
				
					byte[] byte_send = new byte[buffer_head.length + per_len];								
					System.arraycopy(buffer_head, 0, byte_send, 0, buffer_head.length);
					System.arraycopy(byte_jsonbody, offset, byte_send, buffer_head.length, per_len);
				    		   
					out.write(byte_send, 0, byte_send.length);
					offset += per_len;
					out.flush();	
										
					// Here the callback may be null, and progress is then skipped.
					if(asyHandle!=null){
						asyHandle.onProcess((int)(offset*1.0/byte_jsonbody.length*100));
					}						
				}
				//文件发送完毕
		        Log.d("initSocket", "发送完毕！");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException here reconnects and reports code "-1" to the callback right away.
			instance.reConnect();
			if(asyHandle!=null){
				JsonResponse msg=new JsonResponse();
				msg.setCode("-1");
				msg.setMessage("请求失败，请重新发送请求");
				asyHandle.onFailure(msg);
			}
		} catch (Exception e) {
			// Any other exception, including an interrupted sleep, is only printed. The callback
			// hears nothing, and its key stays in requestHandle.
			e.printStackTrace();
		}
	}
	
	/**
	 * 字节流
	 * @param paramjson
	 * @param asyHandle
	 * @throws Exception 
	 */
	public synchronized void send(final Jsonparam paramjson,final AsyncJsonResponseHandler asyHandle) throws Exception {			
		// Returns at once because the work runs on a new thread. The declared Exception is never
		// thrown from here, and synchronized only orders the thread starts.
		new Thread(){
			public void run() {
				super.run();
				// There are at most two attempts, and an IOException reconnects before the second.
				// Failure is reported to the callback only when the second attempt fails.
				for (int loop=0;loop<2;loop++) {
					
					try {
						
						// The lock is taken inside the try, so the finally releases it exactly
						// once per attempt. An attempt holds it through the reconnect, the
						// one-second wait and all packets, so packets of two requests never
						// interleave.
						lock.lock();
						
						JsonSocket proxy = instance;
						if (client.isClosed() || !client.isConnected() || client.isInputShutdown()
								|| client.isOutputShutdown()) {
							instance.reConnect();
							Thread.sleep(1000);		
						}
						// Without a login, requests are skipped unless the action is "users" or the
						// method is "login". A skipped request still breaks out of the loop and
						// gets no callback.
						if (!instance.login && !paramjson.getAction().equals("users") && !paramjson.getMethod().equals("login")) {
							Log.d("login", "账户未登录");
						}
						else if (proxy != null) {
							// The key is registered before writing, so the reader thread can
							// deliver the reply to asyHandle.
							String key=String.valueOf(increment.incrementAndGet());
							requestHandle.put(key, asyHandle);
							paramjson.setIncrement(key);
							OutputStream outJsonParam=client.getOutputStream();
							DataOutputStream out=new DataOutputStream(outJsonParam);					    		
				    		byte[] buffer_head=null;
				    		if (buffer_head==null) {
								int i=0;
								buffer_head=new byte[12];//定义头部
								// Default 12-byte header with code 0x01. Bytes 4-7 are rewritten
								// for each packet.
								buffer_head[i++]=(byte)0x01;//主控Code			    		
					    		
							}
				    		byte[] byte_jsonbody = paramjson.toJson().getBytes();
							int offset = 0;
							int per_len=0;
							int temp=0;
							while(byte_jsonbody.length>offset){
								if(byte_jsonbody.length/(buffersize-buffer_head.length)>Integer.MAX_VALUE-1){
									throw new Exception("file lenght over "+(buffersize-buffer_head.length)*Integer.MAX_VALUE);
								}else{	//写入包序号
									temp++;
									buffer_head[4]=(byte) (temp>>24);
									buffer_head[5]=(byte) (temp>>16);
									buffer_head[6]=(byte) (temp>>8);
									buffer_head[7]=(byte) temp;
								}
								
								//如果还没有写完，则设置0x80标志，表示后面还有分包
								if(byte_jsonbody.length-offset>buffersize-buffer_head.length){
									per_len=buffersize-buffer_head.length;								
									buffer_head[4]=(byte) (buffer_head[4]|0x80);
								}else{
									per_len=byte_jsonbody.length-offset;
									buffer_head[4]=(byte) (buffer_head[4]&0x7F);							
								}
																					
							
								byte[] byte_send = new byte[buffer_head.length + per_len];								
								System.arraycopy(buffer_head, 0, byte_send, 0, buffer_head.length);
								System.arraycopy(byte_jsonbody, offset, byte_send, buffer_head.length, per_len);
							    		   
								out.write(byte_send, 0, byte_send.length);
								offset += per_len;
								out.flush();	
								// The login flag and the stored login request are updated as soon
								// as the bytes are flushed, before any reply. reConnect replays
								// the stored login request.
								if (paramjson.getAction().equals(instance.LOGIN_ACTION)&&paramjson.getMethod().equals(instance.LOGIN_METHOD)) {
									//更新登录信息
									instance.login = true;
									instance.paramjsonLogin=paramjson;
								}
													
								if(asyHandle!=null){
									asyHandle.onProcess((int)(offset*1.0/byte_jsonbody.length*100));
								}						
							}
							//文件发送完毕
					        Log.d("initSocket", "发送完毕！");								
						}
						// Reached after a complete send or a skipped request, and it ends the
						// two-attempt loop.
						break;
						
					} catch (IOException e) {
						e.printStackTrace();
						instance.reConnect();
						if(asyHandle!=null&&loop==1){
							JsonResponse msg=new JsonResponse();
							msg.setCode("-1");
							msg.setMessage("请求失败，请重新发送请求");
							asyHandle.onFailure(msg);
						}
					} catch (Exception e) {
						// Any exception other than IOException is printed, and the loop tries once
						// more without reconnecting. No failure is reported to the callback.
						e.printStackTrace();
					} finally {
						lock.unlock();
					}
				}
				
			}
			
		}.start();
	}

	/**
	 * 字节流
	 * 
	 * @param path
	 * @return
	 */
	public synchronized byte[] getContent(String path) throws IOException {
		File file = new File(path);
		// length() returns 0 for a missing file, so a missing path goes on to FileInputStream,
		// which throws FileNotFoundException.
		long filelength = file.length();//得到文件大小
		// Files longer than Integer.MAX_VALUE bytes return null instead of an array.
		if (filelength>Integer.MAX_VALUE) {
			System.out.println("file too big...");  
			return null;
		}
		FileInputStream fi = new FileInputStream(file);       
		// The whole file is held in memory, so the file size limits how large a transfer can be.
		byte[] buffer = new byte[(int) filelength];  //创建一个类似文件大小的的byte数组用来读取文件
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than asked for, so this loops until the buffer is full or
		// end of stream.
		while (offset < buffer.length// 将文件内容读到byte数组中
				&& (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
			offset += numRead;
		}
		// 确保所有数据均被读取
		if (offset != buffer.length) {
			throw new IOException("Could not completely read file "
					+ file.getName());
		}
		fi.close();
		return buffer;
	}
	/**
	 * 发送文件	 
	 * @param paramjson
	 * @param asyHandle
	 * @throws Exception
	 */
	public synchronized void sendfile(final Jsonparam paramjson,final AsyncJsonResponseHandler asyHandle) throws Exception {
		// Returns at once. Errors are only printed, and asyHandle hears about the transfer only
		// through the replies to each packet.
		new Thread() {
			public void run() {
				super.run();
				// File transfers use a separate connection on synport, so they do not mix with
				// the reply lines read on the main socket. It is closed when the transfer ends.
				try (Socket sock = new Socket(instance.ip,instance.synport)) {
					DataOutputStream out = new DataOutputStream(
							sock.getOutputStream());				
					byte[] buffer_head = null;
					if (buffer_head == null) {

						int i = 0;
						buffer_head = new byte[12];// 定义头部
						// Same framing as send, but byte 0 holds the code 0x16 instead of 0x01.
						buffer_head[i++] = (byte) 0x16;// 方法Code

					}
					byte[] byte_file = instance.getContent(paramjson.getSendfile());					
					int offset = 0;
					int per_len = 0;					
					int temp = 0;
					while (byte_file.length > offset) {
						if (byte_file.length
								/ (buffersize
										- buffer_head.length) > Integer.MAX_VALUE - 1) {
							// 抛出异常：文件过大
							throw new Exception("file lenght over "
									+ (buffersize
											- buffer_head.length)
									* Integer.MAX_VALUE);
						} else { // 写入包序号
							temp++;
							buffer_head[4] = (byte) (temp >> 24);
							buffer_head[5] = (byte) (temp >> 16);
							buffer_head[6] = (byte) (temp >> 8);
							buffer_head[7] = (byte) temp;
						}

						// 如果还没有写完，则设置0x80标志，表示后面还有分包
						if (byte_file.length - offset > buffersize
								- buffer_head.length) {
							per_len = buffersize
									- buffer_head.length;
							buffer_head[4] = (byte) (buffer_head[4] | 0x80);
						} else {
							per_len = byte_file.length - offset;
							buffer_head[4] = (byte) (buffer_head[4] & 0x7F);
						}
						
						byte[] byte_send = new byte[buffer_head.length
						                            + per_len];
						System.arraycopy(buffer_head, 0, byte_send, 0,
								buffer_head.length);
						System.arraycopy(byte_file, offset, byte_send,
								buffer_head.length, per_len);
						out.write(byte_send, 0, byte_send.length);
						offset += per_len;
						out.flush();
						
						// 等待来自服务器端的响应
						BufferedReader in = new BufferedReader(
								new InputStreamReader(sock.getInputStream()));
						// One reply line is awaited after every packet. Errors while handling a
						// reply are swallowed, and sending continues.
						String line = in.readLine();
						Log.d("initSocket", "line:" + line);					
						if (!(line == null || line.equals(""))) {
							
						}
					
							try {
								// Progress is reported before parsing, so it goes out even when
								// the reply cannot be parsed.
								asyHandle.onProcess((int) (offset
										* 1.0 / byte_file.length * 100));
								JsonResponse jsonresponse = (JsonResponse) JSONGpsObject
										.getInstance().fromJson(line,
												JsonResponse.class);
								if (jsonresponse != null) {
									if (jsonresponse.getCode().equals("0")) {
										// Every packet whose reply has code "0" calls onSuccess,
										// so a file of three packets can call onSuccess three
										// times.
										asyHandle.onSuccess(jsonresponse);
									} else {
										asyHandle.onFailure(jsonresponse);
									}
								}
							} catch (Exception e) {
							}							
						
					}
					// 文件发送完毕
					Log.d("initSocket", "发送完毕！");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * 字节流
	 * @param paramjson
	 * @param asyHandle
	 * @throws Exception 
	 */
	public void request_sendfile(final Jsonparam paramjson,final AsyncJsonResponseHandler asyHandle) throws Exception {
		// Runs on the caller's thread and blocks it for the whole file, waiting for one reply line
		// after every packet.
		boolean resend=false;
		while (!resend) {
			if (startPing(ip) == false || client.isClosed() || !client.isConnected()
					|| client.isInputShutdown() || client.isOutputShutdown()) {
				reConnect();
			}
			if (instance != null) {
				DataOutputStream out = null;
				try {
					out = new DataOutputStream(
							client.getOutputStream());
					byte[] buffer_head = null;
					if (buffer_head == null) {

						int i = 0;
						buffer_head = new byte[12];// 定义头部
						buffer_head[i++] = (byte) 0x16;// 方法Code

					}
					// Unlike sendfile, this sends on the shared main socket and reads each
					// per-packet reply from it.
					byte[] byte_file = getContent(paramjson.getSendfile());
					int offset = 0;
					int per_len = 0;
					int temp = 0;
					while (byte_file.length > offset) {
						if (byte_file.length
								/ (buffersize
										- buffer_head.length) > Integer.MAX_VALUE - 1) {
							// 抛出异常：文件过大
							throw new Exception("file lenght over "
									+ (buffersize
											- buffer_head.length)
									* Integer.MAX_VALUE);
						} else { // 写入包序号
							temp++;
							buffer_head[4] = (byte) (temp >> 24);
							buffer_head[5] = (byte) (temp >> 16);
							buffer_head[6] = (byte) (temp >> 8);
							buffer_head[7] = (byte) temp;
						}

						// 如果还没有写完，则设置0x80标志，表示后面还有分包
						if (byte_file.length - offset > buffersize
								- buffer_head.length) {
							per_len = buffersize
									- buffer_head.length;
							buffer_head[4] = (byte) (buffer_head[4] | 0x80);
						} else {
							per_len = byte_file.length - offset;
							buffer_head[4] = (byte) (buffer_head[4] & 0x7F);
						}

						byte[] byte_send = new byte[buffer_head.length
						                            + per_len];
						System.arraycopy(buffer_head, 0, byte_send, 0,
								buffer_head.length);
						System.arraycopy(byte_file, offset, byte_send,
								buffer_head.length, per_len);
						out.write(byte_send, 0, byte_send.length);
						offset += per_len;
						out.flush();

						// 等待来自服务器端的响应
						BufferedReader in = new BufferedReader(
								new InputStreamReader(client.getInputStream()));
						String line = in.readLine();
						Log.d("initSocket", "line:" + line);					
						if (!(line == null || line.equals(""))) {
							
						}
						JsonResponse jsonresponse = (JsonResponse) JSONGpsObject
								.getInstance().fromJson(line,
										JsonResponse.class);
						if (jsonresponse != null) {
							// Here progress is reported only for replies that parse. A reply that
							// does not parse skips both progress and the callbacks for that
							// packet.
							asyHandle.onProcess((int) (offset
									* 1.0 / byte_file.length * 100));
							if (jsonresponse.getCode().equals("0")) {
								asyHandle.onSuccess(jsonresponse);
							} else {
								asyHandle.onFailure(jsonresponse);
							}
						}
						
					}
					// 文件发送完毕
					Log.d("initSocket", "发送完毕！");

					return;
				} catch (IOException e) {
					e.printStackTrace();
					// One reconnect follows an IOException, and the file is not sent again.
					if (resend == false) {
						reConnect();
						resend = true;
						continue;
					}
				}
			}
			break;
		}
	}	
	
	/**
	 * Returns at once. Every outcome reaches onCtrlHandler: onSuccess or onFailure from the
	 * server's reply, or onFailure with code "-1" and the exception message for socket, file or
	 * header errors.
	 */
	public synchronized void uploadfile(final String account,final String imei,final String filename,final int second,final AsyncJsonResponseHandler onCtrlHandler) throws Exception {
		new Thread() {
			public void run() {
				super.run();
				try (Socket sock = new Socket(instance.ip,instance.synport)) {
					DataOutputStream out = new DataOutputStream(
							sock.getOutputStream());
					byte[] buffer_head = null;
					if (buffer_head == null) {

						int i = 0;
						// 37-byte header with the code 0x2A in byte 0. Its other fields are filled
						// in below.
						buffer_head = new byte[37];// 定义头部
						buffer_head[i++] = (byte) 0x2A;// 方法Code

					}
					byte[] bFile = account.getBytes();
					// The account starts at byte 3. Only up to 15 bytes fit before the length
					// field at 18, and more than 34 bytes throws.
					System.arraycopy(bFile, 0, buffer_head, 3, bFile.length);//从第3位起写入gps账号
					bFile = imei.getBytes();
					// Bytes 22-36 give the imei 15 bytes. A longer imei makes arraycopy throw, and
					// that is reported through onFailure.
					System.arraycopy(bFile, 0, buffer_head, 22, bFile.length);//从第22位起写入imei
					byte[] byte_file = instance.getContent(filename);
					int offset = 0;
					int per_len = 0;
					int temp = 0;

					// An empty file skips the whole branch, so nothing is sent and no callback is
					// called. Only the log line follows.
					if (byte_file.length > offset) {
						if (byte_file.length / (buffer_file_size
								- buffer_head.length) > Integer.MAX_VALUE - 1) {
							// 抛出异常：文件过大
							throw new Exception("file lenght over "
									+ (buffer_file_size
											- buffer_head.length)
									* Integer.MAX_VALUE);
						} else { // buffer_head[1~2]写入second，buffer_head[18~21]写入文件长度
							// Header layout: byte 0 holds the method code, bytes 1-2 hold the low
							// 16 bits of second (big-endian), bytes 3-17 hold the account, and
							// bytes 18-21 hold the file length (big-endian), bytes 22-36 the imei.
							buffer_head[1] = (byte) (second >> 8);
							buffer_head[2] = (byte) second;
							buffer_head[18] = (byte) (byte_file.length >> 24);
							buffer_head[19] = (byte) (byte_file.length >> 16);
							buffer_head[20] = (byte) (byte_file.length >> 8);
							buffer_head[21] = (byte) byte_file.length;
						}
						// Only the first chunk carries the 37-byte header; later chunks are raw
						// file bytes of up to buffer_file_size. For example, a 250000-byte file
						// goes out as 37+102363, then 102400, then 45237 bytes.
						while (true) {
							byte[] byte_send = null;
							// temp serves only as a first-chunk flag here, not as a packet number.
							if (temp == 0) {
								temp++;
								if (byte_file.length - offset > buffer_file_size
										- buffer_head.length) {
									per_len = buffer_file_size
											- buffer_head.length;
									
								} else {
									per_len = byte_file.length - offset;
								}
								byte_send = new byte[buffer_head.length
								                     + per_len];
								System.arraycopy(buffer_head, 0, byte_send, 0,
										buffer_head.length);
								System.arraycopy(byte_file, offset, byte_send,
										buffer_head.length, per_len);

							} else {
								if (byte_file.length - offset > buffer_file_size) {
									per_len = buffer_file_size;
								} else {
									per_len = byte_file.length - offset;
								}
								byte_send = new byte[per_len];
								System.arraycopy(byte_file, offset, byte_send,
										0, per_len);
							}

							out.write(byte_send, 0, byte_send.length);
							offset += per_len;
							out.flush();

							// 等待来自服务器端的响应
							try {
								// A reply is read only once the whole file has been written, so a
								// single reply line ends the upload.
								if (offset >= byte_file.length) {
									BufferedReader in = new BufferedReader(
											new InputStreamReader(sock
													.getInputStream()));
									String line = in.readLine();									
									onCtrlHandler.onProcess((int) (offset
											* 1.0 / byte_file.length * 100));																		
									JsonResponse jsonresponse = (JsonResponse) JSONGpsObject
											.getInstance().fromJson(line,
													JsonResponse.class);
									if ((line == null || line.equals(""))
											&& offset < byte_file.length) {
										JsonResponse msg = new JsonResponse();
										msg.setCode("-1");
										msg.setMessage("服务器没有返回信息");
										
										onCtrlHandler.onFailure(msg);
										return;
									}
									
									// A parsed reply calls onSuccess for code "0" and onFailure
									// otherwise. A reply that does not parse is reported as a
									// failure with code "-1".
									if (jsonresponse != null) {
										if (jsonresponse.getCode().equals("0")) {
											onCtrlHandler.onSuccess(jsonresponse);
										} else {
											onCtrlHandler.onFailure(jsonresponse);
										}
										if (offset >= byte_file.length) {
											return;
										}
									} else {
										if (offset >= byte_file.length) {
											JsonResponse msg = new JsonResponse();
											msg.setCode("-1");
											msg.setMessage("服务器没有返回信息");
											
											onCtrlHandler.onFailure(msg);
											return;
										}
									}

								}
							} catch (Exception e) {
								// A failed readLine or a parse that throws ends the upload with
								// code "-1" and the exception's message.
								JsonResponse msg = new JsonResponse();
								msg.setCode("-1");
								msg.setMessage(e.getMessage());
								
								onCtrlHandler.onFailure(msg);
								return;
							}
						}
					}
					// 文件发送完毕
					Log.d("initSocket", "发送完毕！");
				} catch (IOException e) {
					e.printStackTrace();
					JsonResponse msg = new JsonResponse();
					msg.setCode("-1");
					msg.setMessage(e.getMessage());
					
					onCtrlHandler.onFailure(msg);
				} catch (Exception e) {
					e.printStackTrace();
					JsonResponse msg = new JsonResponse();
					msg.setCode("-1");
					msg.setMessage(e.getMessage());
					
					onCtrlHandler.onFailure(msg);
				}
			}

			
		}.start();
	}
	public static String bytesToHexString(byte[] bArray) {   
	    // The capacity is only a starting size. The buffer grows to two characters per byte.
	    StringBuffer sb = new StringBuffer(bArray.length);   
	    String sTemp;   
	    for (int i = 0; i < bArray.length; i++) {   
	     // Each byte becomes two uppercase hex digits. For example, {0x0A, 0xFF} gives "0AFF".
	     sTemp = Integer.toHexString(0xFF & bArray[i]);   
	     if (sTemp.length() < 2)   
	      sb.append(0);   
	     sb.append(sTemp.toUpperCase());   
	    }   
	    return sb.toString();   
	}
	
	
	/**
	 * Forwards to the five-argument form, which works on its own thread and returns at once.
	 */
	public void downloadfile(String gpsuser, String imei, long dataLen, String remoteName, String localPath,
			AsyncJsonResponseHandler handler) throws Exception {
		// The remote name alone finds the file; gpsuser (callers pass the imei) goes in the header.
		downloadfile(gpsuser, dataLen, remoteName, localPath, handler);
	}

	public synchronized void downloadfile(final String gpsuser,final long data_len,final String remote_fileName,final String local_fileName,final AsyncJsonResponseHandler onCtrlHandler) throws Exception {
		new Thread() {
			public void run() {
				super.run();
				try (Socket sock = new Socket(instance.ip,instance.synport)) {
					// 22-byte request header: code 0x2B in byte 0, bytes 1-2 zero, the user from
					// byte 3, and the expected length in bytes 18-21.
					byte[] buffer_head = new byte[22];// 定义头部
					byte[] byte_send=new byte[1024];					
					buffer_head[0] = (byte) 0x2B;// 方法Code		
					
					// Only the low 32 bits of data_len fit in bytes 18-21.
					buffer_head[18] = (byte) (data_len >> 24);
					buffer_head[19] = (byte) (data_len >> 16);
					buffer_head[20] = (byte) (data_len >> 8);
					buffer_head[21] = (byte) data_len;
					byte[] bFile = gpsuser.getBytes();
					// The user is copied after the length field is written. A name longer than 15
					// bytes therefore overwrites bytes 18-21, and one longer than 19 bytes makes
					// arraycopy throw.
					System.arraycopy(bFile, 0, buffer_head, 3, bFile.length);
					// The request is always 1024 bytes: the 22-byte header, the remote file name
					// from byte 22 onward (up to 1002 bytes), and zero padding after it.
					System.arraycopy(buffer_head, 0, byte_send, 0, buffer_head.length);																		
					
					bFile = remote_fileName.getBytes();
					// The remote name must fit in the 1002 bytes after the header, or arraycopy
					// throws and onFailure is called.
					System.arraycopy(bFile, 0, byte_send, buffer_head.length, bFile.length);//文件名包括（后缀名）放在头部后面
					

					DataOutputStream out = new DataOutputStream(
							sock.getOutputStream());		
					out.write(byte_send, 0, byte_send.length);
					out.flush();

					InputStream stream = sock.getInputStream(); //直接读取流
					
					//创建一个新的文件
					File saveFile = new File(local_fileName);  
                    // A missing file gets its parent directories and an empty file. An existing
                    // one is deleted, and FileOutputStream then creates it again empty.
                    if(!saveFile.exists()){
                        //在创建一个新文件前，通过 File.mkdirs() 保证某个路径的存在
                    	new File(saveFile.getParent()).mkdirs();
                        // createNewFile makes an empty placeholder. FileOutputStream below would
                        // create the file anyway once the parent directories exist.
                        saveFile.createNewFile();
                        
                    }else {
                        saveFile.delete();
                    }
                    FileOutputStream outStream = new FileOutputStream(saveFile);                     
                    int size = 0;				

					// 等待来自服务器端的响应				
					try {
						byte[] rcvbuffer = new byte[buffer_file_size];			
						int count = stream.read(rcvbuffer, 0, buffer_head.length);
						//前22个字节为响应信息,18-21是文件长度
						buffer_head = new byte[22];							
						// The first read takes at most the 22-byte response header, so a reply line that
						// follows a small file is not written into the file.
						// Only bytes 18-21, the file length, are kept, and all other header bytes
						// are zero.
						System.arraycopy(rcvbuffer, 18, buffer_head, 18, 4);
						String t=bytesToHexString(buffer_head);
						t=t.replaceFirst("^0*", "");
						// Leading zeros are stripped before parsing. For example, bytes 00 01 86
						// A0 give "186A0", which is 100000. A zero length leaves an empty string,
						// read as 0 after the "0" put in front; the reply line below then tells
						// the handler whether the server has the file.
						int total=Integer.parseInt("0"+t, 16);
						// count is at most 22 here, so with a full header this adds 0 and the
						// write below writes nothing. All file bytes come through the loop.
						size += count-buffer_head.length;//文件长度
			            
						outStream.write(rcvbuffer, buffer_head.length, count-buffer_head.length);
						// With total 0 and size 0 this divides 0.0 by 0, giving NaN, and the int
						// cast turns NaN into 0.
						onCtrlHandler.onProcess((int)(size*1.0/total*100));
                        // For example, with total 250000 the reads ask for 102400, 102400 and then
                        // 45200 bytes, and fewer bytes may arrive each time.
                        while(size < total) //循环写入文件
                        {
                        	byte[] rcvbuffer1=null;
                        	// Each read asks for no more than the bytes still missing. This keeps
                        	// the confirmation line that follows the file in the stream for the
                        	// readLine below.
                        	if (total - size > buffer_file_size) {
                        		rcvbuffer1=new byte[buffer_file_size];
							}
                        	else {
                        		rcvbuffer1=new byte[total - size];
							}
                            count = stream.read(rcvbuffer1, 0, rcvbuffer1.length);
                            if (count > 0 ) {
                            	size += count;
                                outStream.write(rcvbuffer1, 0, count);
                                outStream.flush();
                            } 
                            onCtrlHandler.onProcess((int)(size*1.0/total*100));
                            // A read that returns no data also ends the loop, so the file can end
                            // up shorter than total.
                            if (count <= 0 || size >= total) 
                            {                             
                                break;
                            }
                        }

                        // The finally closes the stream again, and closing an already closed
                        // FileOutputStream has no effect.
                        outStream.close();	

                        // 等待来自服务器端的响应
    					BufferedReader in = new BufferedReader(new InputStreamReader(
    							sock.getInputStream()));					
    					String line = in.readLine();

    					// A missing confirmation counts as failure here only when the file came up
    					// short. A complete file with no reply line goes on to the parse below.
    					if ((line == null || line.equals("")) && size<total) {
							JsonResponse msg = new JsonResponse();
							msg.setCode("-1");
							msg.setMessage("服务器没有返回确认信息");
							
							onCtrlHandler.onFailure(msg);
						}
				
						try {
							JsonResponse msg = (JsonResponse) JSONGpsObject.getInstance().fromJson(line,JsonResponse.class);
							if (msg != null) {
								if (msg.getCode().equals("0")) {
									onCtrlHandler.onSuccess(msg);
								}
								else {
									onCtrlHandler.onFailure(msg);
								}
								
							} 
						} catch (Exception e) {
							JsonResponse msg = new JsonResponse();
							msg.setCode("-1");
							msg.setMessage(e.getMessage());
							
							onCtrlHandler.onFailure(msg);
							return;
						}
					} catch (IOException e) {
						e.printStackTrace();
						JsonResponse msg = new JsonResponse();
						msg.setCode("-1");
						msg.setMessage(e.getMessage());
						
						onCtrlHandler.onFailure(msg);
					} finally {
						outStream.close();
					}
                          
				} catch (IOException e) {
					e.printStackTrace();
					JsonResponse msg = new JsonResponse();
					msg.setCode("-1");
					msg.setMessage(e.getMessage());
					
					onCtrlHandler.onFailure(msg);
				} catch (Exception e) {
					e.printStackTrace();
					JsonResponse msg = new JsonResponse();
					msg.setCode("-1");
					msg.setMessage(e.getMessage());
					
					onCtrlHandler.onFailure(msg);
				}
			}

			
		}.start();
		
	}

	/**
	 * Started only by getInstance(ip, port, handle). It runs on its own thread while running is
	 * true.
	 */
	public class KeepAliveWatchDog implements Runnable {

		/**
		 * Milliseconds between checks of the 30-second threshold.
		 */
		long checkDelay = 10;
		long keepAliveDelay = 1000 * 30;

		@Override
		public void run() {
			while (running) {
				// The watchdog polls every 10 ms and sends a keepalive once 30 s have passed since
				// lastSendTime. Only this loop updates lastSendTime, so the keepalive goes out
				// every 30 s whatever other traffic there is.
				if (System.currentTimeMillis() - lastSendTime > keepAliveDelay) {

					KeepAlive alive = new KeepAlive();
					alive.setAlive("心跳包");

					Jsonparam jsonrequest = new Jsonparam("keepalive", "alive",
							"admin", "YOUR_PASSWORD", "0");
					jsonrequest.add(alive);
					
					// Sent through request(Jsonparam), which registers no callback, so the
					// server's reply reaches only the Handler.
					instance.request(jsonrequest);
					lastSendTime = System.currentTimeMillis();
				} else {
					try {
						Thread.sleep(checkDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt closes the connection and clears instance, but the loop
						// keeps running.
						instance.close();
					}
				}
			}
		}
	}

	/**
	 * 登录（也用于找回密码），未登录时也发送；登录请求留作重连后重新登录
	 * @param jsonrequest
	 * @param asyHandle
	 */
	public void dologin(final Jsonparam jsonrequest, final AsyncJsonResponseHandler asyHandle) {
		// Runs login on a new thread and stores the request for replay only after login has
		// written it. A reconnect that happens during this login therefore replays the request
		// stored before it.
		new Thread() {
			public void run() {
				login(jsonrequest, asyHandle);
				if (LOGIN_ACTION.equals(jsonrequest.getAction()) && LOGIN_METHOD.equals(jsonrequest.getMethod())) {
					paramjsonLogin = jsonrequest;
				}
			}
		}.start();
	}

	/**
	 * 退出登录并断开连接，之后的dologin重新连接
	 */
	public void exit() {
		// With paramjsonLogin cleared, a later reConnect leaves login false.
		login = false;
		paramjsonLogin = null;
		try {
			// The instance stays in place, so getInstance keeps returning it. The reader thread
			// sees the closed socket and waits for the next reconnect.
			client.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Public and written from several threads without locking: the reader thread, send and
	 * reConnect. send checks it before every request that is not a login.
	 */
	public boolean login=false;
	/**
	 * Compared with each request's action and method to recognise a login. send and the reader
	 * thread both use it.
	 */
	public String LOGIN_ACTION="users";
	public String LOGIN_METHOD="login";
	/**
	 * The last login request written by send or stored by dologin. reConnect replays it and sets
	 * login from whether it is present.
	 */
	public Jsonparam paramjsonLogin=null;

}
