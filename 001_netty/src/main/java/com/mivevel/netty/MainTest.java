package com.mivevel.netty;

import com.mivevel.netty.model.Message;
import com.mivevel.netty.utils.BaseApplication;

//服务端测试
public class MainTest {
    public static void main(String[] args) {
        // startServer returns once bound; ControllerHandler then keeps the process up until "exit".
        NettyServer nettyServer = args.length > 1 ? new NettyServer(args[0], Integer.parseInt(args[1])) : new NettyServer("192.168.1.113",30000);
        nettyServer.startServer();
        BaseApplication.ControllerHandler();
    }
    private static void testBroadcastMessage(NettyServer nettyServer){
        Message.buildStringMessage(5, Message.FLAG_SUCCESS, "abc44444444");
    }
}
