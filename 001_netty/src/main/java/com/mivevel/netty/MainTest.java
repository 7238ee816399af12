package com.mivevel.netty;

import com.mivevel.netty.model.Message;

//服务端测试
public class MainTest {
    public static void main(String[] args) {
        // startServer returns once bound; the event loop threads keep the process alive.
        NettyServer nettyServer = new NettyServer("192.168.1.113",30000);
        nettyServer.startServer();
    }
    private static void testBroadcastMessage(NettyServer nettyServer){
        byte flag = 0x01;
        Message.buildStringMessage(5, flag, "abc44444444");
    }
}
