/*
 * Base for a TCP server that binds to ip and port with Netty and lets subclasses supply the
 * encoder, decoder and inbound handler built fresh for each connection. Handlers are registered
 * through HandlerMgr once from this class's own package when the class loads, and again from given
 * package paths when initServerPackagePath is called. The shared handlerCallBack keeps live
 * connections in clientChannels and reports each connect or disconnect to observers added through
 * addChannelObservble. The map only fills when a subclass's inbound handler calls handlerCallBack.
 */
package com.mivevel.netty;

import com.mivevel.netty.callback.ChannelStateModel;
import com.mivevel.netty.callback.ChannelStateObserable;
import com.mivevel.netty.handler.ChannelHandlerCallBack;
import com.mivevel.netty.handler.HandlerMgr;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.Date;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public abstract class BaseNettyServer {
	private static Logger logger = LoggerFactory.getLogger(BaseNettyServer.class);
	protected int port;
	protected String ip;
	/**
	 * Observers receive a ChannelStateModel whose third argument is 1 on connect and -1 on
	 * disconnect.
	 */
	private ChannelStateObserable channelObservable = new ChannelStateObserable();
	public void addChannelObservble(Observer observer){this.channelObservable.addObserver(observer);}
	/**
	 * Leaves ip null and port 0; startServer binds with whatever these fields hold when it is
	 * called.
	 */
	public BaseNettyServer() {
	}

	public BaseNettyServer(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}
	/**
	 * clientChannels is declared further down, yet it is only read when a callback fires, by which
	 * time all of the instance's field initializers have run.
	 */
	protected ChannelHandlerCallBack handlerCallBack = new ChannelHandlerCallBack() {
		public void channelActive(String channelId, ChannelHandlerContext ctx) {
			clientChannels.put(channelId, ctx);
			logger.debug("put: count client channel " + clientChannels.size());
			channelObservable.notifyConnectionSateObservers(new ChannelStateModel(channelId, ctx, 1));
		};

		public void channelInactive(String channelId, ChannelHandlerContext ctx) {
			// Removing an id that is not in the map does nothing, but observers still get a -1
			// event.
			clientChannels.remove(channelId);
			logger.debug("remove: count client channel " + clientChannels.size());
			channelObservable.notifyConnectionSateObservers(new ChannelStateModel(channelId, ctx, -1));
		};

		public void exceptionCaught(String channelId, ChannelHandlerContext ctx, Throwable cause) {
			logger.error("channelId: " + channelId + ", exception: " + cause.toString());
		};
	};

	/**
	 * Returns true without touching HandlerMgr when the list is null or empty; an exception from
	 * init is printed and becomes false instead of propagating.
	 */
	public boolean initServerPackagePath(List<String> serverPackagePaths, ApplicationContext applicationContext) {
		if (serverPackagePaths == null || serverPackagePaths.isEmpty()) {
			return true;
		}
		try {
			HandlerMgr.getInstance().init(serverPackagePaths, applicationContext);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("init handler 失败...");
			return false;
		}
		return true;
	}

	public boolean startServer() {
		// Worker threads are sized to the CPU count, while the acceptor group passed first takes
		// Netty's default size.
		NioEventLoopGroup workersGroup = new NioEventLoopGroup(Runtime.getRuntime().availableProcessors());
		ServerBootstrap serverBootstrap = new ServerBootstrap();
		serverBootstrap.group(new NioEventLoopGroup(), workersGroup);
		serverBootstrap.channel(NioServerSocketChannel.class);
		serverBootstrap.childOption(ChannelOption.TCP_NODELAY, true); // 不用等临时数据ACK
		serverBootstrap.childHandler(new ChannelInitializer<Channel>(){
			@Override
			protected void initChannel(Channel ch) throws Exception {
				ChannelPipeline pipeline = ch.pipeline();
				// The encoder is outbound and sits at the head, so writes from the handler pass
				// through it; inbound bytes skip it and go through the idle check, decoder and
				// handler in that order.
				pipeline.addLast(buildMessageEncode());
				//心跳
				pipeline.addLast(new IdleStateHandler(60 , 0, 0, TimeUnit.SECONDS));
				// The idle handler above fires a reader-idle event after 60 seconds with no
				// inbound data; reacting to it is left to handlers after it.
				pipeline.addLast(buildMessageDecode());
				pipeline.addLast(buildMessageHandler());
			}
		});
		boolean bound = false;
		try {
			// sync blocks until the bind completes and rethrows its failure, so an address already
			// in use escapes as an exception rather than a false return, after the finally block
			// has shut both groups down.
			serverBootstrap.bind(ip, port).sync();
			bound = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			logger.error(this.toString() + ":" + "服务器启动失败...");
			return false;
		} finally {
			// A bind that failed or was interrupted leaves no server, so both groups stop.
			if (!bound) {
				serverBootstrap.config().group().shutdownGracefully();
				serverBootstrap.config().childGroup().shutdownGracefully();
			}
		}
		// Returns without waiting for the server channel to close; the event-loop threads go on
		// serving in the background.
		logger.info(this.toString() + ":" + new Date() + "服务器启动成功...");
		return true;
	}

	protected abstract MessageToByteEncoder buildMessageEncode();

	protected abstract ByteToMessageDecoder buildMessageDecode();

	protected abstract SimpleChannelInboundHandler buildMessageHandler();

	@Override
	public String toString() {
		return ip + ":" + port;
	};
	
	// 获取到ChannelHandlerContext的都是与客户端的连接，所以命名为clientChannel
	/** key: 连接ID， value: 消息通道 */
	protected ConcurrentHashMap<String, ChannelHandlerContext> clientChannels = new ConcurrentHashMap<String, ChannelHandlerContext>();
	static {
		// 初始化不同服务的handler
		try {
			// Runs once when the class loads, before any instance exists; a failure is only
			// printed, so the class still loads.
			String packagePath = BaseNettyServer.class.getPackage().getName();
			logger.info("package path : {}", packagePath);
			HandlerMgr.getInstance().init(packagePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Hands out the live map itself, so callers see current connections and can change them.
     */
    public ConcurrentHashMap<String, ChannelHandlerContext> getClientChannels() {
        return clientChannels;
    }
	
}
