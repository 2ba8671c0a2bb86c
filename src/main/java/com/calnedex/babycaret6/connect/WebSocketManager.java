/*
 * Keeps one process-wide WebSocket client over TLS and relays what arrives to the rest of the app
 * as broadcasts limited to this app's package. getInstance creates the singleton and, while no
 * client exists, calls connect, which builds the client, installs a TLS channel factory and blocks
 * until the handshake ends. Objects go out as JSON text frames through sendObject, raw bytes
 * through sendByte, and sendPing writes a heartbeat frame. Incoming text and binary frames become
 * intents with the actions "message" and "message_bytes". The manager and client sit in static
 * fields shared by every caller.
 */
package com.calnedex.babycaret6.connect;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.utils.JsonUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

import org.java_websocket.SSLSocketChannel2;
import org.java_websocket.WebSocket;
import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketManager {
  private static String TAG = "WebSocketManager";
  private static WebSocketManager mWebSocketManager;
  /**
   * Assigned inside connect before the handshake runs, so it is non-null even when the connection
   * then fails, and getInstance will not call connect again in that case.
   */
  private static WebSocketClient mWebSocketClient;

  private String ip;
  private String port;

  private Map<String, com.dratara.jsom.AsyncJsonResponseHandler> requestHandle;

  {
    ip = System.getProperty("babycaret6.websocket.host", "192.168.1.59");
    port = "7397";
    requestHandle = new HashMap<String, com.dratara.jsom.AsyncJsonResponseHandler>();
  }

  public static WebSocketManager getInstance() {
    if (mWebSocketManager == null) {
      mWebSocketManager = new WebSocketManager();
    }
    // Only a null client triggers connect; after a URI error the field stays null, so the next
    // call tries again.
    if (mWebSocketClient == null) {
      connect();
    }
    return mWebSocketManager;
  }

  /**
   * Reads ip and port through mWebSocketManager, so it needs the singleton to exist first, which
   * getInstance guarantees by creating it before this call.
   */
  private static void connect() {
    try {
      mWebSocketClient = new WebSocketClient(
          new URI("wss://" + mWebSocketManager.ip + ":" + mWebSocketManager.port + "/websocket")) {

        @Override
        public void onOpen(ServerHandshake handshakedata) {
          Log.d(TAG, "opened connection");
        }

        @Override
        public void onMessage(String message) {
          Log.d(TAG, "receiver:|" + JsonUtils.toJson(message));

          // The raw text goes under the extra "string"; setPackage keeps the broadcast inside this
          // app's own package.
          Intent intent = new Intent("message");
          intent.setPackage(BabyCareApplication.getInstance().getPackageName());
          Bundle bd = new Bundle();
          bd.putString("string", message);
          intent.putExtras(bd);
          BabyCareApplication.getInstance().sendBroadcast(intent);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
          Log.d(TAG, "Connection closed by " + (remote ? "remote peer" : "us"));
        }

        @Override
        public void onError(Exception ex) {
        }


        @Override
        public void onMessage(ByteBuffer bytes) {
          super.onMessage(bytes);
          Log.d(TAG, "receiver:|" + new String(bytes.array()));

          // bytes.array() passes the buffer's whole backing array under the extra "bytes".
          Intent intent = new Intent("message_bytes");
          intent.setPackage(BabyCareApplication.getInstance().getPackageName());
          Bundle bd = new Bundle();
          bd.putByteArray("bytes", bytes.array());
          intent.putExtras(bd);
          BabyCareApplication.getInstance().sendBroadcast(intent);
        }

        @Override
        public void onWebsocketPing(WebSocket conn, Framedata f) {
          super.onWebsocketPing(conn, f);
          System.out.println("ping");
        }



        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
          super.onWebsocketPong(conn, f);
          System.out.println("pong");
        }
      };
      // TLS with the platform's trusted certificates; the library's factory leaves out the check
      // that the certificate names this host, so the engine is asked for it here.
      mWebSocketClient.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(SSLContext.getDefault()) {
        @Override
        public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key, String host, int port)
            throws IOException {
          // Passing host and port gives the engine the peer name that endpoint identification
          // checks the certificate against.
          SSLEngine engine = sslcontext.createSSLEngine(host, port);
          // SSLParameters takes the check from Android 7 (API 24) on; earlier ones lack the method.
          if (Build.VERSION.SDK_INT >= 24) {
            SSLParameters params = engine.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            engine.setSSLParameters(params);
          }
          // Client mode makes this engine open the TLS handshake as the connecting side.
          engine.setUseClientMode(true);
          return new SSLSocketChannel2(channel, engine, exec, key);
        }
      });
      // Waits on the calling thread until the handshake completes or fails; an interrupt lands in
      // the catch below and leaves the client field set.
      mWebSocketClient.connectBlocking();

    } catch (URISyntaxException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Serializes obj with JsonUtils and sends it as a text frame; if the socket is not connected the
   * library throws WebsocketNotConnectedException, connect builds a new client, and obj is not
   * sent again here.
   */
  public void sendObject(final Object obj) {
    Log.d(TAG, "send:|" + JsonUtils.toJson(obj));
    try {
      mWebSocketClient.send(JsonUtils.toJson(obj));
      final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          Log.d(TAG, "send:|" + JsonUtils.toJson(obj));
        }
      };
      Runnable runnable = new Runnable() {

        @Override
        public void run() {
          mHandler.postDelayed(this, 1000);//每秒执行一次runnable.
          mHandler.sendMessage(new Message());
        }
      };
    } catch (WebsocketNotConnectedException e) {
      connect();
    }
  }

  /**
   * Sends the array as one binary frame; the log line decodes it with the platform default
   * charset.
   */
  public void sendByte(byte[] bytes) {
    Log.d(TAG, "send:|" + new String(bytes));
    mWebSocketClient.send(bytes);
  }

  // 心跳
  public void sendPing() {
    // Builds the ping by hand: fin is set because WebSocket control frames may not be fragmented,
    // and the payload is the bytes of "1".
    FramedataImpl1 resp = new FramedataImpl1();
    resp.setOptcode(Framedata.Opcode.PING);
    resp.setFin(true);
    try {
      resp.setPayload(ByteBuffer.wrap("1".getBytes()));
    } catch (InvalidDataException e) {
      e.printStackTrace();
    }
    // Every frame a client sends to a server has to be masked.
    resp.setTransferemasked(true);
    // Goes straight to the underlying connection, so a client must already have been created by
    // connect.
    mWebSocketClient.getConnection().sendFrame(resp);
  }
}
