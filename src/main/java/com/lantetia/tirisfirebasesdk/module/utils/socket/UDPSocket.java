/*
 * Runs a UDP client bound to CLIENT_PORT that receives datagrams on a background thread and sends
 * status records. startUDPSocket binds the socket and starts a loop that fills a shared 1024-byte
 * buffer, logs each datagram and updates lastReceiveTime. sendMessage builds a bracketed,
 * pipe-separated record and sends it from a thread pool to Api.udp_url on the same port.
 * stopUDPSocket clears the run flag, interrupts the thread and closes the socket. client,
 * receivePacket and isThreadRunning are shared between the caller and these threads.
 */
package com.lantetia.tirisfirebasesdk.module.utils.socket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.utils.LocationManagerUtil;
import com.lantetia.tirisfirebasesdk.module.utils.NetUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UDP连接，接受服务器发送的消息，发送消息
 */
public class UDPSocket {
    private static final String TAG = "UDPSocket";
    static UDPSocket udpSocket;
    private Context mContext;
    private ExecutorService mThreadPool;
    /**
     * Multiplied by the processor count: with 4 cores the pool has 20 threads.
     */
    private static final int POOL_SIZE = 5;
    /**
     * A datagram longer than this is cut to 1024 bytes when received.
     */
    private static final int BUFFER_LENGTH = 1024;
    /** 接收Socket数据 */
    private byte[] receiveByte = new byte[BUFFER_LENGTH];
    /** UDP连接时的端口号*/
    public static final int CLIENT_PORT = XCKConfigure.getIntance().isReleaseUrl() ? 8888:8888;
    /** 线程是否运行 */
    private boolean isThreadRunning = false;
    /** 客户端socket */
    private DatagramSocket client;
    /** 接收Socket数据包 */
    private DatagramPacket receivePacket;

    private long lastReceiveTime = 0;

    private static final long TIME_OUT = 120 * 1000;
    private static final long HEARTBEAT_MESSAGE_DURATION = 10 * 1000;
    private Thread clientThread ;

    private HeartbeatTimer timer;


    /**
     * Only the context from the first call is kept; later contexts are ignored.
     */
    public static UDPSocket getIntance(Context mContext){
        if(udpSocket == null){
            synchronized (UDPSocket.class){
                if(udpSocket == null){
                    udpSocket = new UDPSocket(mContext);
                }
            }
        }
        return udpSocket;
    }

    private UDPSocket(){}

    private UDPSocket(Context mContext){
        this.mContext = mContext;
        int cpuNumbers = Runtime.getRuntime().availableProcessors();
        // 根据CPU数目初始化线程池
        mThreadPool = Executors.newFixedThreadPool(cpuNumbers * POOL_SIZE);
        lastReceiveTime = System.currentTimeMillis();
    }


    public void startUDPSocket() {
        // 如果Socket为空，先初始化Socket
        if (client != null) {
            return;
        }
        try {
            // If binding fails, client stays null, so a later call can try again.
            client = new DatagramSocket(CLIENT_PORT);
            // 创建接收数据包
            if (receivePacket == null) {
                // The packet wraps receiveByte, so each datagram overwrites the previous data.
                receivePacket = new DatagramPacket(receiveByte, BUFFER_LENGTH);
            }
            startSocketThread();
        } catch (SocketException e) {
            e.printStackTrace();
            GCLogger.debug("========"+e.getMessage());
        }
    }

    private void startSocketThread() {
        clientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                GCLogger.debug("clientThread is running...");
                receiveMessage();
            }
        });
        // Set before start so that the loop runs from its first check.
        isThreadRunning = true;
        clientThread.start();
    }

    /**
     * 接收消息
     */
    private void receiveMessage() {
        while (isThreadRunning) {
            try {
                if (client != null) {
                    // Blocks until a datagram arrives; closing the socket in stopUDPSocket makes
                    // this throw, which ends the loop.
                    client.receive(receivePacket);
                }
                lastReceiveTime = System.currentTimeMillis();
                Log.d(TAG, "receive packet success...");
            } catch (IOException e) {
                Log.e(TAG, "UDP数据包接收失败！线程停止");
                // A thread that a restart has replaced leaves the new socket open
                if (Thread.currentThread() == clientThread) stopUDPSocket();
                e.printStackTrace();
                return;
            }
            // stopUDPSocket on another thread can set the packet to null while the loop is
            // running.
            if (receivePacket == null || receivePacket.getLength() == 0) {
                Log.e(TAG, "无法接收UDP数据或者接收到的UDP数据为空");
                continue;
            }
            // Only the received length is decoded, using the platform default charset.
            String strReceive = new String(receivePacket.getData(), 0,
                    receivePacket.getLength());
            Log.d(TAG, strReceive + " from " + receivePacket.getAddress().getHostAddress() + ":" + receivePacket.getPort());
            if (receivePacket != null) {
                // receive shrinks the packet length to the last datagram; without this reset, a
                // later longer datagram would be cut to that size.
                receivePacket.setLength(BUFFER_LENGTH);
            }
        }
    }

    /**
     * 停止服务
     */
    public void stopUDPSocket() {
        // The flag is cleared before the socket is closed, so the loop does not try to receive
        // again after the blocking call throws.
        isThreadRunning = false;
        receivePacket = null;
        if (clientThread != null) {
            clientThread.interrupt();
        }
        if (client != null) {
            client.close();
            client = null;
        }
        if(timer != null){
            timer.exit();
        }
    }

    /**
     *
     * @param type 类型
     * @param status 发送的状态：1:开始 2.成功 3.失败
     * @param messages 需要传递的值
     */
    public  void sendMessage(String type,int status,String messages){

        StringBuffer stringBuffer = new StringBuffer();

        String statusStr = "Start";

        if(status == 1){
            statusStr = "Start";
        }else if(status == 2){
            statusStr = "Success";
        }else if(status == 3){
            statusStr = "Error";
        }
        stringBuffer.append(type);
        stringBuffer.append(statusStr);
        stringBuffer.append("[");
        stringBuffer.append(XCKConfigure.getIntance().getAdvertId());
        stringBuffer.append("|");
        stringBuffer.append(LocationManagerUtil.getIntance().getCountryZipCode(XCKConfigure.getIntance().getContext()));
        stringBuffer.append("|");
        stringBuffer.append(NetUtils.getNetworkState(XCKConfigure.getIntance().getContext()));
        stringBuffer.append("|");
        stringBuffer.append(LocationManagerUtil.getIntance().getLanguage(XCKConfigure.getIntance().getContext()));
        stringBuffer.append("|");
        stringBuffer.append(XCKConfigure.getIntance().getAppId());
        stringBuffer.append("|");

        if(!TextUtils.isEmpty(CommonParameter.getInstance().getUserID())) {
            stringBuffer.append(CommonParameter.getInstance().getUserID());
            stringBuffer.append("|");
        }else{
            stringBuffer.append("(null)");
            stringBuffer.append("|");
        }

        stringBuffer.append(LocationManagerUtil.getIntance().getZonedDateTime());
        stringBuffer.append("|");

        stringBuffer.append(status);
        if(!TextUtils.isEmpty(messages)) {
            stringBuffer.append("|");
            stringBuffer.append(messages);
        }
        stringBuffer.append("]");
        // The record is built first; without a socket it is dropped and logged, and nothing is
        // queued.
        if(client == null){
            GCLogger.debug("client null");
            return ;
        }
        final String payload = stringBuffer.toString();
        // The task keeps the socket it was queued for; a stop closes it, and the send then fails
        final DatagramSocket socket = client;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Host lookup and send run on a pool thread, away from the calling thread.
                    InetAddress targetAddress = InetAddress.getByName(Api.udp_url);
                    DatagramPacket packet = new DatagramPacket(payload.getBytes(Charset.forName("UTF-8")), payload.getBytes().length, targetAddress, CLIENT_PORT);
                    socket.send(packet);
                    GCLogger.debug("send mssage success "+payload);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    GCLogger.debug("send mssage error"+e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    GCLogger.debug("send mssage error"+e.getMessage());
                }
            }
        });
    }

}
