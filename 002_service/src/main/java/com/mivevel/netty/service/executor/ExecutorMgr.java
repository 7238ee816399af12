/*
 * Spreads packet processing over a fixed set of single-thread executors, one per processor, so
 * each channel context keeps one executor and its packets run in submission order. A context is
 * given an executor in turn on its first packet and forgotten once its channel closes.
 */
package com.mivevel.netty.service.executor;

import com.mivevel.netty.service.packet.Packet;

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
	
	/**
	 * Must stay above MSG_EXECUTOR: static fields initialize in text order, and otherwise the
	 * count would be 0, leaving an empty pool and a division by zero in addPacket.
	 */
	private final static int PROCESS_NUM = Runtime.getRuntime().availableProcessors(); 
	public final static ExecutorMgr MSG_EXECUTOR = new ExecutorMgr("MSG_EXECUTOR", PROCESS_NUM);
	
	private int threadNum; // 线程数量
	private String name; // 表示线程的名字
	private List<ExecutorService> threadPool = Collections.synchronizedList(new ArrayList<ExecutorService>()); // 线程池集合
	private Map<ChannelHandlerContext, ExecutorService> threadMap = new ConcurrentHashMap<ChannelHandlerContext, ExecutorService>(); // 表示线程的集合
	
	private AtomicInteger index = new AtomicInteger(0);
	
	private ExecutorMgr(String name, int threadNum) {
		this.name = name;
		this.threadNum = threadNum;
		for (int i = 0; i < threadNum; i++) {
			// 开始创建线程
			threadPool.add(Executors.newSingleThreadExecutor());
		}
	}
	
	public void addPacket(Packet packet) {
		ChannelHandlerContext ctx = packet.getCtx();
		ExecutorService executor = threadMap.get(ctx);
		if (executor == null) {
			// The counter starts at 0, so with 4 executors successive new contexts get executors
			// 1, 2, 3, 0, 1 and so on.
			executor = threadPool.get(index.incrementAndGet() % threadPool.size()); // 避免围堵在一个线程上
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
