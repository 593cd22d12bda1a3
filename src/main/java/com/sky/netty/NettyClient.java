/*
 * Keeps one Netty TCP connection to AppConstant.HOST and PORT alive from a background thread
 * started by the constructor. That thread calls connect whenever the shared AppConstant.isConnect
 * flag is false or the last connect future failed, then waits a minute. connect builds a fresh
 * event loop group whose pipeline holds a NettyClientHandler, blocks until the attempt finishes,
 * records the result in AppConstant.isConnect and stores the channel in a static field. sendMsg
 * copies the bytes into a buffer, waits until both the flag and the channel are set, then writes
 * through that static channel.
 */
package com.sky.netty;

import android.util.Log;

import com.m3.constant.AppConstant;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

public class NettyClient {

    private static NettyClient CLIENT = null;
    /**
     * Static so that sendMsg can write without an instance; the most recent successful connect
     * replaces it.
     */
    private static Channel channel;
    private NioEventLoopGroup group;
    private int port;
    private String host;
    private ChannelFuture cf;

    public NettyClient(String host, int port) {
        this.host = host;
        this.port = port;
        heartConnect();
    }

    // 单例模式
    public synchronized static NettyClient instance() {
        if (CLIENT == null) {
            CLIENT = new NettyClient(AppConstant.HOST, AppConstant.PORT);
        }
        return CLIENT;
    }

    private void connect() {
        group = new NioEventLoopGroup();

        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.TCP_NODELAY, true);
            bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) throws Exception {
                    ch.pipeline().addLast(new NettyClientHandler());
                }
            });

            // sync blocks the reconnect thread until the attempt completes and rethrows a failure,
            // which the catch handles by shutting down this attempt's group.
            cf = bootstrap.connect(host, port).sync();
            AppConstant.isConnect = cf.isSuccess();
            Log.i("TAG", "connect:" + cf.isSuccess());
            channel = cf.channel();


        } catch (Exception e) {
            e.printStackTrace();
            group.shutdownGracefully();
            AppConstant.isConnect = false;
        }
    }

    /**
     * The raw bytes are also kept in AppConstant.socketbytes before sending.
     */
    public static void sendMsg(byte[] b) {
        AppConstant.socketbytes = b;
        ByteBuf buf = Unpooled.buffer(b.length);
        buf.writeBytes(b);
        // Spins with no sleep until the reconnect thread reports a connection and a channel
        // exists, so the calling thread is held until then.
        while (!AppConstant.isConnect || channel == null) {

        }
        channel.writeAndFlush(buf);
    }

    public void heartConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs until the thread is interrupted; the one-second sleep paces the checks
                    // between reconnect attempts.
                    while (true) {
                        if (!AppConstant.isConnect) {
                            connect();
                            Thread.sleep(1000 * 60);

                        }
                        // Covers a stored future that reports failure: the old group is shut down
                        // and the flag cleared before a new attempt.
                        if (cf != null && !cf.isSuccess()) {
                            if (group != null) {
                                group.shutdownGracefully();
                                AppConstant.isConnect = false;
                            }
                            connect();
                            Log.i("TAG", "<-----重连操作---->" + AppConstant.isConnect);
                            Thread.sleep(1000 * 60);
                        }
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }
}
