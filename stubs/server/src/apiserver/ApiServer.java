// 应用的 PHP 接口服务器（http://.../Api.php/）的替身：JDK 自带的 HttpServer，数据由种子文件初始化后存在内存中
package apiserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {
	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Api api;
	private final byte[] png;

	private ApiServer(int port, String seedPath) throws IOException {
		api = new Api(JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
		// 数据里有的图片都回这张 16x16 的纯色小图
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, 0x4BC2D6);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		png = out.toByteArray();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** port 为 0 时用一个空闲端口 */
	public static ApiServer start(int port, String seedPath) throws IOException {
		return new ApiServer(port, seedPath);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** 参数：端口，种子文件路径（可选） */
	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? args[1] : "stubs/server/seed.json");
		System.out.println("接口服务器：http://127.0.0.1:" + s.port() + "/Api.php/");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body;
			String type;
			if (!path.startsWith("/Api.php/") && path.endsWith(".png") && "GET".equals(ex.getRequestMethod())) {
				if (!api.hasImage(path.substring(1))) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				body = png;
				type = "image/png";
			} else {
				// GET 的查询串与 POST 的表单（application/x-www-form-urlencoded）合在一起
				Map<String, String> p = new HashMap<String, String>();
				parse(ex.getRequestURI().getRawQuery(), p);
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
				String host = ex.getRequestHeaders().getFirst("Host");
				String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
				String api = path.startsWith("/Api.php/") ? path.substring("/Api.php/".length()) : "";
				body = this.api.call(api, p, base).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	private static void parse(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}
}
