/*
 * Stand-in for the two outside services that Bob's Weather calls over http://, which cannot be
 * reached here: OpenWeatherMap's /data/2.5/weather and /data/2.5/forecast/daily (q=<city>, or
 * lat= and lon=; mode=xml) and Google's /maps/api/geocode/xml?latlng=<lat>,<lon>.
 * It answers from its own data file (cities.txt beside this class) for the cities of
 * res/raw/cities_final, in the XML that XMLFeedParser and HandlingAddXML read. The app keeps
 * its URLs: runs and tests point the JVM's http.proxyHost and http.proxyPort at this server.
 */
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer {

	/** One line of cities.txt. */
	public static class City {
		public String name, country, sunrise, sunset, windDirection;
		public double lat, lon, temp, min, max, pressure, windSpeed, precipitation;
		public int code, humidity, clouds;
		public final int[] dayCodes = new int[5];
		public final double[] dayTemps = new double[5], dayMins = new double[5], dayMaxs = new double[5];
	}

	public final List<City> cities = new ArrayList<City>();
	private HttpServer server;

	public WeatherServer() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				WeatherServer.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			String[] f = line.split(";");
			City c = new City();
			c.name = f[0].trim();
			c.lat = Double.parseDouble(f[1].trim());
			c.lon = Double.parseDouble(f[2].trim());
			c.country = f[3].trim();
			c.sunrise = f[4].trim();
			c.sunset = f[5].trim();
			String[] now = f[6].trim().split(" ");
			c.code = Integer.parseInt(now[0]);
			c.temp = Double.parseDouble(now[1]);
			c.min = Double.parseDouble(now[2]);
			c.max = Double.parseDouble(now[3]);
			c.humidity = Integer.parseInt(now[4]);
			c.pressure = Double.parseDouble(now[5]);
			c.windSpeed = Double.parseDouble(now[6]);
			c.windDirection = now[7];
			c.clouds = Integer.parseInt(now[8]);
			c.precipitation = Double.parseDouble(now[9]);
			for (int d = 0; d < 5; d++) {
				String[] day = f[7 + d].trim().split(" ");
				c.dayCodes[d] = Integer.parseInt(day[0]);
				c.dayTemps[d] = Double.parseDouble(day[1]);
				c.dayMins[d] = Double.parseDouble(day[2]);
				c.dayMaxs[d] = Double.parseDouble(day[3]);
			}
			cities.add(c);
		}
		in.close();
	}

	/** Starts serving on a free loopback port and returns it. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/data/2.5/weather", exchange -> answer(exchange, false));
		server.createContext("/data/2.5/forecast/daily", exchange -> answer(exchange, true));
		server.createContext("/maps/api/geocode/xml", this::geocode);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Starts the server and points this JVM's http:// requests at it. */
	public static WeatherServer startAsProxy() throws IOException {
		WeatherServer weatherServer = new WeatherServer();
		int port = weatherServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return weatherServer;
	}

	public City byName(String query) {
		// Only the text before the first comma is matched, case-insensitively, so a country code
		// after "q=city," is ignored here, while OpenWeatherMap uses it to pick among cities of
		// the same name.
		String name = query.split(",")[0].trim();
		for (City c : cities) {
			if (c.name.equalsIgnoreCase(name)) return c;
		}
		return null;
	}

	public City nearest(double lat, double lon) {
		City best = null;
		double bestDistance = Double.MAX_VALUE;
		for (City c : cities) {
			double distance = (c.lat - lat) * (c.lat - lat) + (c.lon - lon) * (c.lon - lon);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = c;
			}
		}
		return best;
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw == null) return params;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private void answer(HttpExchange exchange, boolean forecast) throws IOException {
		Map<String, String> params = query(exchange);
		City city = null;
		try {
			if (params.containsKey("q")) {
				city = byName(params.get("q"));
			} else if (params.containsKey("lat") && params.containsKey("lon")) {
				city = nearest(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon")));
			}
		} catch (NumberFormatException e) {
			city = null;
		}
		if (city == null) {
			send(exchange, 404, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<error><message>Error: Not found city</message><cod>404</cod></error>\n");
			return;
		}
		// The mode, units and appid parameters are never read: the reply is always XML in Celsius
		// and needs no key, unlike OpenWeatherMap, which answers JSON in Kelvin by default and
		// refuses requests without an appid.
		send(exchange, 200, forecast ? forecastXml(city) : currentXml(city));
	}

	String currentXml(City c) {
		String today = LocalDate.now(ZoneOffset.UTC).toString();
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<current>\n");
		x.append("<city name=\"").append(c.name).append("\"><coord lon=\"").append(c.lon).append("\" lat=\"").append(c.lat)
				.append("\"/><country>").append(c.country).append("</country><sun rise=\"").append(today).append('T')
				.append(c.sunrise).append("\" set=\"").append(today).append('T').append(c.sunset).append("\"/></city>\n");
		x.append("<temperature value=\"").append(c.temp).append("\" min=\"").append(c.min).append("\" max=\"").append(c.max)
				.append("\" unit=\"celsius\"/>\n");
		x.append("<humidity value=\"").append(c.humidity).append("\" unit=\"%\"/>\n");
		x.append("<pressure value=\"").append(c.pressure).append("\" unit=\"hPa\"/>\n");
		x.append("<wind>\n<speed value=\"").append(c.windSpeed).append("\"/>\n<direction code=\"").append(c.windDirection)
				.append("\"/>\n</wind>\n");
		x.append("<clouds value=\"").append(c.clouds).append("\"/>\n");
		if (c.precipitation == 0) {
			x.append("<precipitation mode=\"no\"/>\n");
		} else {
			x.append("<precipitation value=\"").append(c.precipitation).append("\" mode=\"rain\" unit=\"3h\"/>\n");
		}
		x.append("<weather number=\"").append(c.code).append("\"/>\n");
		// The update time is fixed at midnight UTC of the current day rather than the time of a
		// reading.
		x.append("<lastupdate value=\"").append(today).append("T00:00:00\"/>\n</current>\n");
		return x.toString();
	}

	String forecastXml(City c) {
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<weatherdata>\n");
		x.append("<location><name>").append(c.name).append("</name><country>").append(c.country).append("</country></location>\n");
		x.append("<forecast>\n");
		// Always five days starting today in UTC; a cnt parameter is ignored, whereas
		// OpenWeatherMap returns that many days.
		for (int d = 0; d < 5; d++) {
			x.append("<time day=\"").append(today.plusDays(d)).append("\"><symbol number=\"").append(c.dayCodes[d])
					.append("\"/><temperature day=\"").append(c.dayTemps[d]).append("\" min=\"").append(c.dayMins[d])
					.append("\" max=\"").append(c.dayMaxs[d]).append("\"/></time>\n");
		}
		x.append("</forecast>\n</weatherdata>\n");
		return x.toString();
	}

	private void geocode(HttpExchange exchange) throws IOException {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n");
		City city = null;
		try {
			String[] latlng = query(exchange).get("latlng").split(",");
			city = nearest(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
		} catch (RuntimeException e) {
			city = null;
		}
		if (city == null) {
			x.append(" <status>INVALID_REQUEST</status>\n");
		} else {
			// Exactly one result with a fixed "City Centre" prefix, whereas Google's service
			// returns a list of results for the point.
			x.append(" <status>OK</status>\n <result>\n  <type>locality</type>\n  <formatted_address>City Centre, ")
					.append(city.name).append(", ").append(city.country).append("</formatted_address>\n </result>\n");
		}
		x.append("</GeocodeResponse>\n");
		send(exchange, 200, x.toString());
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
