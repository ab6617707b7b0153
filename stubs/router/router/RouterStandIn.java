/*
 * Stand-in for the Wi-Fi router the app talks to (a device, not rebuilt here), all on loopback:
 * it answers discovery on UDP, serves its media folder as the router's web pages, and runs an
 * anonymous, writable FTP server (Apache FtpServer) on its storage folder.
 */
package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class RouterStandIn {
	public static final int DISCOVERY_PORT = 45454;
	public static final int REPLY_PORT = 54545;
	public static final int PAGE_SIZE = 60;
	private static final String[] CATEGORIES = { "Music", "Video", "Text", "Photo" };

	private final File mediaDir;
	private final File ftpDir;
	private final String[] replies;
	private final Map<String, List<File>> index = new HashMap<>();
	private DatagramSocket discovery;
	private Thread answering;
	/** Serves the web requests side by side, as a router does. */
	private final ExecutorService requests = Executors.newCachedThreadPool();
	private final List<HttpServer> webServers = new ArrayList<>();
	private FtpServer ftpServer;

	public RouterStandIn(File mediaDir, File ftpDir, String... replies) {
		this.mediaDir = mediaDir;
		this.ftpDir = ftpDir;
		this.replies = replies;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: RouterStandIn <media folder> <ftp folder> [discovery reply ...]");
			System.exit(2);
		}
		String[] replies = args.length > 2 ? Arrays.copyOfRange(args, 2, args.length)
				: new String[] { "01&00:11:22:33:44:55&127.0.0.1&1.0" };
		new RouterStandIn(new File(args[0]), new File(args[1]), replies).start();
		System.out.println("router stand-in answering " + Arrays.toString(replies)
				+ " on UDP " + DISCOVERY_PORT + ", web on 8200 and 50000, FTP on 21");
	}

	public void start() throws Exception {
		rescan();
		discovery = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), DISCOVERY_PORT));
		answering = new Thread(this::answerDiscovery, "discovery");
		answering.setDaemon(true);
		answering.start();
		for (int port : new int[] { 8200, 50000 }) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", exchange -> {
				try {
					serve(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					exchange.sendResponseHeaders(500, -1);
				} finally {
					exchange.close();
				}
			});
			server.setExecutor(requests);
			server.start();
			webServers.add(server);
		}
		if (ftpDir != null) {
			startFtp();
		}
	}

	public void stop() {
		discovery.close();
		try {
			// the port is free only once the answering thread has left receive()
			answering.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (HttpServer server : webServers) {
			server.stop(0);
		}
		requests.shutdownNow();
		if (ftpServer != null) {
			ftpServer.stop();
		}
	}

	/** Answers each "@getmac" with every reply string, sent to the asker's reply port. */
	private void answerDiscovery() {
		byte[] buffer = new byte[256];
		while (!discovery.isClosed()) {
			try {
				DatagramPacket query = new DatagramPacket(buffer, buffer.length);
				discovery.receive(query);
				if (!"@getmac".equals(new String(query.getData(), 0, query.getLength(), StandardCharsets.UTF_8))) {
					continue;
				}
				for (String reply : replies) {
					byte[] data = reply.getBytes(StandardCharsets.UTF_8);
					discovery.send(new DatagramPacket(data, data.length, query.getAddress(), REPLY_PORT));
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Sorts the media folder's files into the router's categories, by extension. */
	public synchronized void rescan() {
		index.clear();
		for (String category : CATEGORIES) {
			index.put(category, new ArrayList<>());
		}
		File[] files = mediaDir.listFiles(File::isFile);
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			String category = category(file.getName());
			if (category != null) {
				index.get(category).add(file);
			}
		}
	}

	private static String category(String name) {
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		if (Arrays.asList("mp3", "wav", "ogg", "aac", "m4a", "flac", "wma").contains(extension)) {
			return "Music";
		} else if (Arrays.asList("mp4", "3gp", "avi", "mkv", "wmv", "flv", "rmvb").contains(extension)) {
			return "Video";
		} else if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(extension)) {
			return "Photo";
		} else if (Arrays.asList("txt", "pdf", "doc", "ppt", "wps", "html").contains(extension)) {
			return "Text";
		}
		return null;
	}

	/**
	 * :8200/Music0, Video0, Text0, Photo0 (then 1, 2, ...) list 60 links a page; :8200/MediaItems/x and
	 * Thumbnails/x are the files. :50000/web/music/ushare.html (video, text, photo) list a whole
	 * category with links beside the page; :50000/web/ushare.cgi?action=apprefresh rescans.
	 */
	private void serve(HttpExchange exchange) throws IOException, URISyntaxException {
		String path = exchange.getRequestURI().getPath();
		int port = exchange.getLocalAddress().getPort();
		if (port == 50000 && path.equals("/web/ushare.cgi")) {
			rescan();
			send(exchange, "application/json", "{\"result\":\"0\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String[] parts = path.substring(1).split("/");
		if (port == 8200 && parts.length == 1) {
			for (String category : CATEGORIES) {
				if (parts[0].startsWith(category) && parts[0].substring(category.length()).matches("\\d+")) {
					int page = Integer.parseInt(parts[0].substring(category.length()));
					List<File> files = files(category);
					int from = Math.min(files.size(), page * PAGE_SIZE);
					String prefix = category.equals("Photo") ? "Thumbnails/" : "MediaItems/";
					sendPage(exchange, files.subList(from, Math.min(files.size(), from + PAGE_SIZE)), prefix);
					return;
				}
			}
		} else if (port == 8200 && parts.length == 2 && (parts[0].equals("MediaItems") || parts[0].equals("Thumbnails"))) {
			sendFile(exchange, parts[1]);
			return;
		} else if (port == 50000 && parts.length == 3 && parts[0].equals("web")) {
			String category = parts[1].substring(0, 1).toUpperCase(Locale.ROOT) + parts[1].substring(1);
			if (index.containsKey(category) && parts[2].equals("ushare.html")) {
				sendPage(exchange, files(category), "");
			} else {
				sendFile(exchange, parts[2]);
			}
			return;
		}
		exchange.sendResponseHeaders(404, -1);
	}

	private synchronized List<File> files(String category) {
		return new ArrayList<>(index.get(category));
	}

	private void sendPage(HttpExchange exchange, List<File> files, String prefix) throws IOException, URISyntaxException {
		StringBuilder html = new StringBuilder("<html><body>\n");
		for (File file : files) {
			String href = new URI(null, null, prefix + file.getName(), null).getRawPath();
			html.append("<a href=\"").append(href).append("\">").append(file.getName()).append("</a><br>\n");
		}
		send(exchange, "text/html; charset=utf-8", html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void sendFile(HttpExchange exchange, String name) throws IOException {
		for (String category : CATEGORIES) {
			for (File file : files(category)) {
				if (file.getName().equals(name)) {
					send(exchange, "application/octet-stream", Files.readAllBytes(file.toPath()));
					return;
				}
			}
		}
		exchange.sendResponseHeaders(404, -1);
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void startFtp() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		ConnectionConfigFactory connections = new ConnectionConfigFactory();
		connections.setAnonymousLoginEnabled(true);
		connections.setMaxAnonymousLogins(100);
		connections.setMaxLogins(100);
		factory.setConnectionConfig(connections.createConnectionConfig());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(ftpDir.getAbsolutePath());
		anonymous.setAuthorities(List.of(new WritePermission()));
		users.save(anonymous);
		factory.setUserManager(users);
		ftpServer = factory.createServer();
		ftpServer.start();
	}
}
