package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.MessageLite;
import io.moquette.broker.config.MemoryConfig;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import javax.net.ssl.KeyManagerFactory;

/**
 * Replacement for the app's backend. It serves every host the app names (stubs/hosts sends them to
 * this machine) over HTTP on :80 and TLS on :443, and runs the MQTT broker (:1883) that chat and push
 * use. Each area of the API installs its routes from its own class; state lives in {@link Store}.
 * The tests and the start command start it; {@link #main} runs it alone.
 */
public final class Server {

	/** Answers one request: a JSON-able object, a protobuf message, {@link Reply} or null (404). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Raw bytes with their content type. */
	public static final class Reply {
		final String type;
		final byte[] body;

		public Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	/** The literal hosts of the app and the API each one stands for. */
	static final Map<String, String> HOSTS = new HashMap<>();
	static {
		alias("api", "api.m.homeapp.example api.example api.host.example api.app.example api.m.app.example api.m.appsite.example"
				+ " api.m.homedecor.example api.m.homedeco.example api.decor.example api.m.shop.example");
		alias("m", "m.homeapp.example m.decor-app.example m.app.example m.shop.example m.host.example m.home.example");
		alias("g", "g.homeapp.example g.shop.example g.mallapp.example g.mall.example g.app.example g.homedecor.example"
				+ " g.homedeco.example g.coupons.example g.appstats.example g.solvonex.com www.solvonex.com");
		alias("exp", "m.exp.homeapp.example m.exp.app.example m.exp.example m.exp.shop.example m.exp.solvonex.com m.api.example");
		alias("city", "api.city.homeapp.example api.city.example api.city.homedecor.example api.city.appsite.example"
				+ " api.city.homestore.example api.city.shop.example api.city.solvonex.com city-api.example api.home.example");
		alias("e", "e.homeapp.example e.example");
		alias("msg", "msg.homeapp.example msg.homedecor.example msg.homestore.example msg.example im.example");
		alias("img", "images.example mp4.shop.example");
	}

	private static void alias(String api, String hosts) {
		for (String h : hosts.split(" ")) {
			HOSTS.put(h, api);
		}
	}

	/** The host that the server hands out for its own images, pages and broker. */
	public static final String IMAGES = "http://images.example";
	public static final String MQTT_HOST = "msg.homeapp.example";
	public static final int MQTT_PORT = 1883;

	private static Server instance;

	private final Map<String, Handler> routes = new HashMap<>();
	private Store store;
	private io.moquette.broker.Server broker;

	/** Starts the server once for this JVM and returns it. */
	public static synchronized Server start() {
		if (instance == null) {
			Server s = new Server();
			try {
				s.listen();
			} catch (Exception e) {
				throw new IllegalStateException("replacement server did not start", e);
			}
			instance = s;
		}
		return instance;
	}

	public static Server get() {
		return start();
	}

	/** Drops every change the app made and loads the seed data again. */
	public static synchronized void reset() {
		start().install();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("replacement server running; Ctrl-C stops it");
		Thread.currentThread().join();
	}

	private Server() {
		install();
	}

	private synchronized void install() {
		routes.clear();
		store = new Store();
		Images.install(this);
		Home.install(this);
		Account.install(this);
		Uploads.install(this);
		Legacy.install(this);
		City.install(this);
		Experience.install(this);
		Coupons.install(this);
		Mall.install(this);
		Gallery.install(this);
		Chat.install(this);
	}

	public Store store() {
		return store;
	}

	public void route(String api, String path, Handler h) {
		routes.put(api + path, h);
	}

	private void listen() throws Exception {
		// Bind where the hosts file sends the app's hosts.
		InetAddress addr = InetAddress.getByName("api.m.homeapp.example");
		String ks = System.getProperty("server.keystore", "target/server.p12");
		char[] pass = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		EventLoopGroup group = new NioEventLoopGroup(4);
		bind(group, addr, 80, null);
		bind(group, addr, 443, SslContextBuilder.forServer(kmf).build());

		Properties p = new Properties();
		p.setProperty("host", addr.getHostAddress());
		p.setProperty("port", String.valueOf(MQTT_PORT));
		p.setProperty("websocket_port", "disabled");
		p.setProperty("allow_anonymous", "true");
		p.setProperty("persistence_enabled", "false");
		p.setProperty("telemetry_enabled", "false");
		broker = new io.moquette.broker.Server();
		broker.startServer(new MemoryConfig(p));
	}

	// Netty's HTTP codec takes request lines as they come: the app sends raw JSON and raw UTF-8 in queries.
	private void bind(EventLoopGroup group, InetAddress addr, int port, final SslContext ssl) throws InterruptedException {
		new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) {
				if (ssl != null) {
					ch.pipeline().addLast(ssl.newHandler(ch.alloc()));
				}
				ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(32 << 20), new SimpleChannelInboundHandler<FullHttpRequest>() {
					@Override
					protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest q) {
						Req r = new Req(q.method().name(), q.headers().get("Host"), q.uri(), q.headers().get("Content-Type"),
								q.headers().get("Cookie"), ByteBufUtil.getBytes(q.content()));
						synchronized (Server.this) {
							tls.put(r.host + r.path, ssl != null);
						}
						FullHttpResponse res = serve(r);
						for (Map.Entry<String, String> h : r.replyHeaders.entrySet()) {
							res.headers().set(h.getKey(), h.getValue());
						}
						ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
					}
				});
			}
		}).bind(addr, port).sync();
	}

	/** Whether host + path was last asked over TLS (null: never asked), for the tests. */
	private final Map<String, Boolean> tls = new HashMap<>();

	public static Boolean overTls(String hostPath) {
		Server s = get();
		synchronized (s) {
			return s.tls.get(hostPath);
		}
	}

	/** Publishes a message on the broker, as the server does for chat and push. */
	public void publish(String topic, byte[] payload) {
		broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
				.retained(false).payload(Unpooled.wrappedBuffer(payload)).build(), "server");
	}

	private int busy;
	private long lastReply;

	/** Waits until no request has been served for quietMs (at most maxMs): the app's replies are all out. */
	public static void awaitQuiet(long quietMs, long maxMs) throws InterruptedException {
		Server s = get();
		long end = System.currentTimeMillis() + maxMs;
		while (System.currentTimeMillis() < end) {
			synchronized (s) {
				if (s.busy == 0 && System.currentTimeMillis() - s.lastReply >= quietMs) {
					return;
				}
			}
			Thread.sleep(20);
		}
	}

	private FullHttpResponse serve(Req r) {
		synchronized (this) {
			busy++;
		}
		try {
			try { Thread.sleep(100); } catch (InterruptedException e) { }
			return answer(r);
		} finally {
			synchronized (this) {
				busy--;
				lastReply = System.currentTimeMillis();
			}
		}
	}

	private FullHttpResponse answer(Req r) {
		try {
			Handler h;
			Object out = null;
			synchronized (this) {
				h = routes.get(r.api + r.path);
				if (h == null && "img".equals(r.api)) {
					h = routes.get("img/");
				}
				if (h != null) {
					out = h.handle(r);
				}
			}
			if (h == null) {
				System.err.println("[server] no route: " + r.method + " " + r.host + r.path);
			}
			if (out == null) {
				return reply(HttpResponseStatus.NOT_FOUND, "application/json; charset=utf-8", JSON.toJSONString(ok(404, "not found")).getBytes(StandardCharsets.UTF_8));
			} else if (out instanceof Reply) {
				return reply(HttpResponseStatus.OK, ((Reply) out).type, ((Reply) out).body);
			} else if (out instanceof MessageLite) {
				return reply(HttpResponseStatus.OK, "application/x-protobuf", ((MessageLite) out).toByteArray());
			}
			return reply(HttpResponseStatus.OK, "application/json; charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			return reply(HttpResponseStatus.INTERNAL_SERVER_ERROR, "application/json; charset=utf-8", JSON.toJSONString(ok(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static FullHttpResponse reply(HttpResponseStatus status, String type, byte[] body) {
		FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(body));
		res.headers().set("Content-Type", type);
		res.headers().set("Content-Length", body.length);
		res.headers().set("Cache-Control", "no-store");
		res.headers().set("Connection", "close");
		return res;
	}

	/** {status, msg} as BaseEntity reads it. */
	public static JSONObject ok(int status, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("status", status);
		o.put("msg", msg);
		return o;
	}

	/** {status:0, msg:"", data} */
	public static JSONObject data(Object data) {
		JSONObject o = ok(0, "");
		o.put("data", data);
		return o;
	}

	/** {errno, errmsg, time} as NBaseEntity reads it. */
	public static JSONObject errno(int errno, String errmsg) {
		JSONObject o = new JSONObject(true);
		o.put("errno", errno);
		o.put("errmsg", errmsg);
		o.put("time", System.currentTimeMillis() / 1000);
		return o;
	}

	/** {errno:0, errmsg:"", time, data} */
	public static JSONObject ndata(Object data) {
		JSONObject o = errno(0, "");
		o.put("data", data);
		return o;
	}
}
