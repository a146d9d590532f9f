// Stand-in for the rate server that ConverterActivity's calculator URL names, which can't be had:
// a small HTTP server that answers GET /ig/calculator?q=<amount><FROM>=?<TO> in the form the app
// parses ({lhs: "...",rhs: "<number> <TO>",error: "",icc: true}), computed from a rates table of
// CNY per unit of each currency. A code it does not know gets an answer without a number.
// Runs and tests reach it through the hosts file stubs/hosts, which points the URL's host here.
// Start: java stubs/calculator/RateServer.java [port, 80] [rates, stubs/calculator/rates.properties]
package calculator;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RateServer {

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80,
				new File(args.length > 1 ? args[1] : "stubs/calculator/rates.properties"));
	}

	public static HttpServer start(int port, File rates) throws IOException {
		final Properties table = new Properties();
		InputStream in = new FileInputStream(rates);
		table.load(in);
		in.close();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/ig/calculator", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			byte[] body = answer(table, query == null ? "" : query.replaceFirst("^q=", "")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	static String answer(Properties table, String q) {
		Matcher m = Pattern.compile("([0-9.]+)([A-Z]+)=\\?([A-Z]+)").matcher(q);
		if (!m.matches() || table.getProperty(m.group(2)) == null || table.getProperty(m.group(3)) == null)
			return "{lhs: \"\",rhs: \"\",error: \"4\",icc: false}";
		BigDecimal result = new BigDecimal(m.group(1)).multiply(new BigDecimal(table.getProperty(m.group(2))))
				.divide(new BigDecimal(table.getProperty(m.group(3))), 6, RoundingMode.HALF_UP);
		return "{lhs: \"" + m.group(1) + " " + m.group(2) + "\",rhs: \"" + result.stripTrailingZeros().toPlainString()
				+ " " + m.group(3) + "\",error: \"\",icc: true}";
	}
}
