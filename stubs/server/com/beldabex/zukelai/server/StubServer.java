/*
 * 后端替身：代替 App 的后端服务器（无法获得），随测试一起编译，只在内存里保存状态。
 * 监听 127.0.0.1:80（http）和 127.0.0.1:443（https）；按路径路由，不看主机名
 * （stubs/hosts 把代码里的每个主机名都指向 127.0.0.1）。每个回答都由状态和请求算出，没有写死的回复。
 *
 * 用法：
 *   测试与启动命令里调用 StubServer.start()（每个 JVM 只启动一次，之后返回同一个实例），
 *   用 StubServer.start().state() 读状态（例如 state().smsCode(手机号)）；
 *   单独运行：java -cp ... com.beldabex.zukelai.server.StubServer
 * 系统属性：
 *   stub.seed                种子文件，缺省 stubs/server/seed.json（相对工作目录）
 *   stub.areas               省市区表，缺省为种子文件所在项目的 src/main/assets/id.txt
 *   stub.keystore            TLS 密钥库（构建时由 keytool 生成），缺省 target/stub-keystore.jks
 *   stub.keystore.password   密钥库口令，缺省 zukelai
 *
 * 新业务：写一个 XxxRoutes 类（参照 CatalogueRoutes），在构造方法的路由表处加一行 register。
 */
package com.beldabex.zukelai.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** 一个路径的处理者 */
    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    private static class Route {
        final Handler handler;
        final boolean login;

        Route(Handler handler, boolean login) {
            this.handler = handler;
            this.login = login;
        }
    }

    private static StubServer sInstance;

    private final State mState;
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final Map<String, Route> mPrefixRoutes = new LinkedHashMap<>();
    private HttpServer mHttp;
    private HttpsServer mHttps;
    private ExecutorService mExecutor;

    private StubServer(State state) {
        mState = state;
        // 路由表：每个业务一行
        new CatalogueRoutes(state).register(this);
        new AccountRoutes(state).register(this);
        new SearchRoutes(state).register(this);
        new AddressRoutes(state).register(this);
        new CouponRoutes(state).register(this);
        new HelpRoutes(state).register(this);
        new ProductRoutes(state).register(this);
        new ServiceRoutes(state).register(this);
        new MemberRoutes(state).register(this);
        new PaymentRoutes(state).register(this);
        new RegisterRoutes(state).register(this);
        new CommentRoutes(state).register(this);
        new PanicRoutes(state).register(this);
        new CartOrderRoutes(state).register(this);
    }

    /**
     * 启动替身（每个 JVM 一次；再调用返回同一个实例）。
     * 注意：Robolectric 每种配置一个沙箱类加载器，各有一份静态变量；
     * 换了 @Config 的测试类会得到第二份，端口已被占用，这里会报错（所有测试请用同一配置）。
     */
    public static synchronized StubServer start() {
        if (sInstance == null) {
            try {
                StubServer server = new StubServer(State.load());
                try {
                    server.listen();
                } catch (Exception e) {
                    server.stop();
                    throw e;
                }
                sInstance = server;
            } catch (BindException e) {
                throw new IllegalStateException("端口 80/443 已被占用：另一个进程或另一个 Robolectric 沙箱（不同 @Config）已在运行替身", e);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("后端替身启动失败", e);
            }
        }
        return sInstance;
    }

    public State state() {
        return mState;
    }

    /** 注册路径（不需登录），路径形如 /apis/index/index.action */
    public void route(String path, Handler handler) {
        mRoutes.put(path, new Route(handler, false));
    }

    /** 注册需登录的路径：uid 须持有本服务签发的 token，否则回 A00001 */
    public void routeLogin(String path, Handler handler) {
        mRoutes.put(path, new Route(handler, true));
    }

    /** 注册路径前缀（网页、上传文件等），精确路径优先 */
    public void routePrefix(String prefix, Handler handler) {
        mPrefixRoutes.put(prefix, new Route(handler, false));
    }

    public synchronized void stop() {
        try {
            if (mHttp != null) {
                mHttp.stop(0);
            }
            if (mHttps != null) {
                mHttps.stop(0);
            }
        } catch (RuntimeException e) {
            System.out.println("[stub] 停止时：" + e);
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
        synchronized (StubServer.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private void listen() throws Exception {
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            private int mCount;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server-" + (++mCount));
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                dispatch(exchange);
            }
        };
        mHttp = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        mHttp.createContext("/", handler);
        mHttp.setExecutor(mExecutor);

        SSLContext ssl = sslContext();
        if (ssl != null) {
            mHttps = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            mHttps.setHttpsConfigurator(new HttpsConfigurator(ssl));
            mHttps.createContext("/", handler);
            mHttps.setExecutor(mExecutor);
        }
        // 在守护线程里启动，分发线程随之成为守护线程，不拦 JVM 退出
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                mHttp.start();
                if (mHttps != null) {
                    mHttps.start();
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        System.out.println("[stub] 后端替身已启动：http://127.0.0.1:80" + (mHttps != null ? " https://127.0.0.1:443" : "（无 https）"));
    }

    /** 构建时 keytool 生成的密钥库；缺失时只开 http 并提示 */
    private static SSLContext sslContext() throws Exception {
        File file = new File(System.getProperty("stub.keystore", "target/stub-keystore.jks"));
        if (!file.isFile()) {
            System.out.println("[stub] 找不到 TLS 密钥库 " + file.getAbsolutePath() + "，https 未开启（用 -Dstub.keystore=... 指定）");
            return null;
        }
        char[] password = System.getProperty("stub.keystore.password", "zukelai").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(file);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // 用排在首位的 TLS 实现：Robolectric 沙箱里是 Conscrypt（在那里 JDK 自带的 SunJSSE 初始化会失败），单独运行时是 SunJSSE
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void dispatch(HttpExchange exchange) {
        Reply reply;
        Request req = null;
        try {
            req = Request.parse(exchange);
            synchronized (mState) {
                mState.overTls.put(req.path(), exchange instanceof HttpsExchange);
            }
            reply = answer(req);
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.serverError(String.valueOf(t));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("[stub] 回复失败：" + e);
        } finally {
            exchange.close();
        }
        if (req != null) {
            System.out.println("[stub] " + req.method() + " " + req.host() + req.path()
                    + (req.uid() != null ? " uid=" + req.uid() : "") + " -> " + reply.status
                    + (reply.code != null ? " " + reply.code : ""));
        }
    }

    private Reply answer(Request req) throws Exception {
        Route route = mRoutes.get(req.path());
        if (route == null) {
            for (Map.Entry<String, Route> e : mPrefixRoutes.entrySet()) {
                if (req.path().startsWith(e.getKey())) {
                    route = e.getValue();
                    break;
                }
            }
        }
        if (route == null) {
            return isImage(req.path()) ? Reply.png(req.path()) : Reply.notFound();
        }
        identify(req);
        if (route.login && req.uid() == null) {
            return Reply.error(Reply.NOT_LOGGED_IN, "请先登录");
        }
        return route.handler.handle(req);
    }

    /**
     * 调用者：表单里的 uid 持有本服务签发的 token 才算登录。
     * App 不发 token，只用它参与 sign（md5(按键排序的 k=v&...，含 token)）；
     * sign 的拼法取决于 Util.sort，且 App 会带上旧键（api.md §1.4），所以不符时只记录，不拒绝。
     */
    private void identify(Request req) {
        String uid = req.param("uid");
        String token = mState.token(uid);
        if (token == null) {
            return;
        }
        req.setUid(uid);
        String sign = req.param("sign");
        if (sign != null && !sign.equalsIgnoreCase(expectedSign(req.params(), token))) {
            System.out.println("[stub] sign 不符（仅记录）：uid=" + uid + " " + req.path());
        }
    }

    static String expectedSign(Map<String, String> params, String token) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                sorted.put(e.getKey(), e.getValue());
            }
        }
        sorted.put("token", token);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.toString());
    }

    /** UTF-8 字节的 MD5，小写十六进制 */
    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isImage(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif") || p.endsWith(".webp");
    }

    public static void main(String[] args) throws Exception {
        start();
        new CountDownLatch(1).await();
    }
}
