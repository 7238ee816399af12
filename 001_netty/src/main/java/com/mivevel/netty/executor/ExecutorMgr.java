/*
 * Spreads incoming packets across a fixed set of single-thread executors, one per available
 * processor. Each channel context is pinned to one executor, so that channel's packets run one at
 * a time in the order they were added. ChannelMessageHandler passes packets in through the shared
 * MSG_EXECUTOR instance. A channel's map entry is removed once the channel closes.
 */
package com.mivevel.netty.executor;

import com.mivevel.netty.model.Message;
import com.mivevel.netty.packet.Packet;

import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorMgr {

    //可用处理器数量
    private static final int PROCESS_NUM = Runtime.getRuntime().availableProcessors();

    public static final ExecutorMgr MSG_EXECUTOR = new ExecutorMgr("MSG_EXECUTOR",PROCESS_NUM);

    private int threadNum;

    private String name;

    private List<ExecutorService> threadPool = Collections.synchronizedList(new ArrayList<>());

    private Map<ChannelHandlerContext, ExecutorService> threadMap = new ConcurrentHashMap<>();

    private AtomicInteger index = new AtomicInteger(0);

    private ExecutorMgr(String name, int threadNum) {
        this.name = name;
        this.threadNum = threadNum;
        for (int i=0; i<threadNum; i++){
            threadPool.add(Executors.newSingleThreadExecutor());
        }
    }

    public void addPacket(Packet<? extends Message> packet){
        ChannelHandlerContext ctx = packet.getCtx();
        ExecutorService executor = threadMap.get(ctx);
        if(executor == null){
            // The index is incremented before use, so with 4 executors the first new channel gets
            // slot 1, the next ones get 2, 3, 0, and so on round-robin.
            executor = threadPool.get(index.incrementAndGet()%threadPool.size());
            threadMap.put(ctx, executor);
            // Removing the entry on close keeps the map from holding contexts of closed channels.
            ctx.channel().closeFuture().addListener(future -> threadMap.remove(ctx));
        }
        executor.execute(packet);
    }

    public int getThreadNum() {
        return threadNum;
    }

    public void setThreadNum(int threadNum) {
        this.threadNum = threadNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
