/*
 * 辞書の web API (api.php) の代わりをする小さなサーバー (replacement)。
 * 本物のサーバーにはここから接続できないので、同じ形の答えを words.tsv から作って返す。
 *   java stubs/server/DictionaryServer.java [port]   (プロジェクトのルートで起動、既定 8080)
 * 単語表 words.tsv: 単語, 日本語の意味, ピンイン, 部首, 追加日 (タブ区切り)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class DictionaryServer {
	private static final int CHN = 0, JPN = 1, PYN = 2, RAD = 3, DATE = 4;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/api.php");
	}

	public static HttpServer start(int port) throws IOException {
		List<String[]> words = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/words.tsv"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty()) {
				words.add(line.split("\t"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api.php", exchange -> answer(exchange, words));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, List<String[]> words) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String mode = q.getOrDefault("mode", "");
		String body;
		String type = "application/json";
		if (mode.equals("search")) {
			body = json(search(words, q.getOrDefault("opt", ""), q.getOrDefault("word", "")));
		} else if (mode.equals("recent")) {
			List<String[]> recent = new ArrayList<>(words);
			recent.sort((a, b) -> b[DATE].compareTo(a[DATE]));
			body = json(recent.subList(0, Math.min(10, recent.size())));
		} else if (mode.equals("news")) {
			String[] w = words.get((int) (LocalDate.now().toEpochDay() % words.size()));
			type = "text/html";
			body = "<html><body><h1>本日の 1 文字</h1><p><a href=\"http://www.ctrans.org/search.php?word="
					+ URLEncoder.encode(w[CHN], StandardCharsets.UTF_8) + "\">" + w[CHN] + "</a> "
					+ w[PYN] + " " + w[JPN] + "</p></body></html>";
		} else {
			body = "{\"Err\":\"unknown mode\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * opt: fw 前方一致, bw 後方一致, ex 完全一致, ch 単語か意味に含む, jp 意味に含む,
	 * py ピンインの前方一致 (大文字小文字・空白・声調を無視), bt スペース区切りの各単語 (その順)
	 */
	private static List<String[]> search(List<String[]> words, String opt, String word) {
		List<String[]> found = new ArrayList<>();
		if (opt.equals("bt")) {
			for (String each : word.split(" ")) {
				for (String[] w : words) {
					if (w[CHN].equals(each)) {
						found.add(w);
					}
				}
			}
			return found;
		}
		Predicate<String[]> match;
		switch (opt) {
		case "fw": match = w -> w[CHN].startsWith(word); break;
		case "bw": match = w -> w[CHN].endsWith(word); break;
		case "ex": match = w -> w[CHN].equals(word); break;
		case "ch": match = w -> w[CHN].contains(word) || w[JPN].contains(word); break;
		case "jp": match = w -> w[JPN].contains(word); break;
		case "py": match = w -> plain(w[PYN]).startsWith(plain(word)); break;
		default: match = w -> false;
		}
		for (String[] w : words) {
			if (!word.isEmpty() && match.test(w)) {
				found.add(w);
			}
		}
		return found;
	}

	/** ピンインから大文字・空白・声調 (記号と数字) を取り除く */
	private static String plain(String pinyin) {
		return Normalizer.normalize(pinyin.toLowerCase(), Normalizer.Form.NFD).replaceAll("[\\p{M}\\s1-5]", "");
	}

	private static String json(List<String[]> found) {
		if (found.isEmpty()) {
			return "{\"Err\":\"not found\"}";
		}
		StringBuilder sb = new StringBuilder("[");
		for (String[] w : found) {
			sb.append(sb.length() > 1 ? "," : "").append("{\"chn\":\"").append(escape(w[CHN]))
					.append("\",\"jpn\":\"").append(escape(w[JPN])).append("\",\"pyn\":\"").append(escape(w[PYN]))
					.append("\",\"rad\":\"").append(escape(w[RAD])).append("\"}");
		}
		return sb.append("]").toString();
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
