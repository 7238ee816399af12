/*
 * Runs a TCP server whose per-connection pipeline encodes outgoing Message objects, watches for
 * read idleness, decodes incoming frames and passes them to MessageHandler. The handler reports
 * connect and disconnect through a callback, which records each live context under its channel id
 * in a static map shared by every instance and tells registered Observers with a ChannelStateModel
 * carrying 1 or -1. The static initializer scans handler classes before any instance exists, and
 * startServer may scan more packages before binding. The sending methods write to contexts taken
 * from that same map.
 */
package com.mivevel.netty.service;

import com.mivevel.netty.callback.ChannelStateModel;
import com.mivevel.netty.service.callback.ChannelStateObserable;
import com.mivevel.netty.service.coder.MessageDecoder;
import com.mivevel.netty.service.coder.MessageEncoder;
import com.mivevel.netty.service.handler.HandlerMgr;
import com.mivevel.netty.service.handler.MessageHandler;
import com.mivevel.netty.service.model.Message;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyServer {

	private static final Logger log = LoggerFactory.getLogger(NettyServer.class);
	private int port;
	private String ip;

	/**
	 * Observers added through addChannelObservble get one ChannelStateModel per connect and per
	 * disconnect.
	 */
	private ChannelStateObserable channelObservable = new ChannelStateObserable();

	public void addChannelObservble(Observer observable) {
		this.channelObservable.addObserver(observable);
	}

	public NettyServer(String ip, int port) {
		System.out.println("server host" + ip + ":" + port);
		this.ip = ip;
		this.port = port;
	}

	/**
	 * Each channel's MessageHandler calls back into this object, so the registry and the observers
	 * stay in step with connection state; exceptions are ignored here.
	 */
	private MessageHandler.ChannelHandlerCallBack handlerCallBack = new MessageHandler.ChannelHandlerCallBack() {

		@Override
		public void exceptionCaught(String channelId, ChannelHandlerContext ctx, Throwable cause) {
		}

		@Override
		public void channelActive(String channelId, ChannelHandlerContext ctx) {
			// A repeated channel id replaces the earlier context in the map.
			clientChannels.put(channelId, ctx);
			log.info("add channel " + channelId);
			log.info("client channel size: " + clientChannels.size());
			channelObservable.notifyConnectionSateObservers(
					new ChannelStateModel(channelId, ctx, 1));
		}

		@Override
		public void channelInactive(String channelId, ChannelHandlerContext ctx) {
			clientChannels.remove(channelId);
			log.info("remove channel " + channelId);
			log.info("client channel size: " + clientChannels.size());

			channelObservable.notifyConnectionSateObservers(
					new ChannelStateModel(channelId, ctx, -1));
		}
	};

	/**
	 * Static, so all NettyServer instances share one client registry, and getClientChannels needs
	 * no instance.
	 */
	private static ConcurrentHashMap<String, ChannelHandlerContext> clientChannels;

	static {
		try {
			// The package name plus ".service" gives "com.mivevel.netty.service.service" as the
			// scan root.
			String basePath = NettyServer.class.getPackage().getName() + ".service";
			System.out.println("path " + basePath);
			// 启动扫包
			HandlerMgr.getInstance().init(basePath);
		} catch (Exception e) {
			// A failed scan is only printed, and the map below is still created, so the class
			// stays usable.
			e.printStackTrace();
		}
		clientChannels = new ConcurrentHashMap<>();
	}

	public boolean startServer(List<String> serverPackagePaths) {
		// A null or empty list skips the extra scan and leaves the static scan in effect.
		if (serverPackagePaths != null && !serverPackagePaths.isEmpty()) {
			try {
				// 启动扫包
				HandlerMgr.getInstance().init(serverPackagePaths);
			} catch (Exception e) {
				log.error("netty server start fail", e);
				return false;
			}
		}
		// Worker threads equal the processor count; the boss group below uses Netty's default
		// size.
		NioEventLoopGroup workersGroup = new NioEventLoopGroup(Runtime.getRuntime().availableProcessors());

		ServerBootstrap serverBootstrap = new ServerBootstrap();
		serverBootstrap.group(new NioEventLoopGroup(), workersGroup);
		serverBootstrap.channel(NioServerSocketChannel.class);
		serverBootstrap.childOption(ChannelOption.TCP_NODELAY, true);
		serverBootstrap.option(ChannelOption.TCP_NODELAY, true);
		serverBootstrap.childHandler(new ChannelInitializer<Channel>() {
			@Override
			protected void initChannel(Channel ch) throws Exception {
				ChannelPipeline pipeline = ch.pipeline();
				pipeline.addLast(new MessageEncoder());
				// Fires an idle event after 100 seconds without reads; writer and all-idle checks
				// are off because they are 0.
				pipeline.addLast(new IdleStateHandler(100, 0, 0, TimeUnit.SECONDS));
				pipeline.addLast(new MessageDecoder(128 * 1024, 1, 4));
				pipeline.addLast(new MessageHandler(handlerCallBack));
			}
		});

		boolean bound = false;
		try {
			// With no ip, bind(port) listens on the wildcard address.
			if (ip == null || "".equals(ip)) {
				// sync blocks until the bind finishes; a failed bind is rethrown by sync and
				// leaves this method after the finally block stops both groups.
				serverBootstrap.bind(port).sync();
			} else {
				serverBootstrap.bind(ip, port).sync();
			}
			// Set only once sync has returned, so any path that skips it shuts the event loop
			// groups down.
			bound = true;
		} catch (InterruptedException e) {
			log.error("netty server start fail", e);
			return false;
		} finally {
			// A bind that failed or was interrupted leaves no server, so both groups stop.
			if (!bound) {
				serverBootstrap.config().group().shutdownGracefully();
				serverBootstrap.config().childGroup().shutdownGracefully();
			}
		}
		log.info("netty server start success");
		return true;
	}

	@Override
	public String toString() {
		// A null ip prints as "null:30000" for port 30000.
		return (this.ip + ":" + this.port);
	}

	/**
	 * Returns the live map, so callers see and can change the registry.
	 */
	public static ConcurrentHashMap<String, ChannelHandlerContext> getClientChannels() {
		return clientChannels;
	}

	/**
	 * @Description 发送一个二级制信息到客户端
	 * @param ctx
	 * @param msg
	 */
	public void sendMessage(ChannelHandlerContext ctx, Message msg) {
		ctx.writeAndFlush(msg);
	}

	public void sendMessage(String channelId, Message msg) {
		// An unknown or already removed id is skipped with nothing sent.
		ChannelHandlerContext ctx = clientChannels.get(channelId);
		if (ctx != null) {
			ctx.writeAndFlush(msg);
		}
	}

	public void broadcastMessage(Message msg) {
		// Iteration over ConcurrentHashMap is weakly consistent, so channels added or removed
		// during the loop may or may not get the message.
		Iterator<ChannelHandlerContext> valueIt = clientChannels.values().iterator();
		while (valueIt.hasNext()) {
			ChannelHandlerContext ctx = valueIt.next();
			System.out.println("broadcastMessage " + ctx.channel().id().asLongText());
			// The same Message object is written to every channel.
			this.sendMessage(ctx, msg);
		}
	}

}
