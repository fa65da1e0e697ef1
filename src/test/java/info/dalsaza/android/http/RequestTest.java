/*
 * Tests Request against a local HttpServer that is started on a free port before each test and
 * stopped after it, checking status, body, headers, form posts, error statuses, redirects and
 * refused connections.
 */
package info.dalsaza.android.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	private HttpServer server;
	private String base;

	/**
	 * Sends the status with the body's byte length, writes the body and closes the exchange, which
	 * ends the response.
	 */
	private static void answer(HttpExchange exchange, int status, String body) throws IOException {

		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Before
	public void startServer() throws IOException {

		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/hello", exchange -> {
			// HttpServer turns header names into a capital first letter and a lowercase rest, so
			// this arrives as X-resort, the key looked up below.
			exchange.getResponseHeaders().add("X-Resort", "arlberg");
			answer(exchange, 200, "Hello");
		});
		server.createContext("/form", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// Echoes method, content type and body, so one assertion checks all three.
			answer(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
		});
		server.createContext("/missing", exchange -> answer(exchange, 404, "No such page"));
		server.createContext("/away", exchange -> {
			exchange.getResponseHeaders().add("Location", "http://localhost:" + server.getAddress().getPort() + "/hello");
			answer(exchange, 302, "");
		});
		server.start();
	}

	@After
	public void stopServer() {

		// Stops at once, without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void getReadsStatusBodyAndHeaders() throws IOException {

		Response response = new Request().get(new URL(base + "/hello"));

		assertEquals(200, response.statusCode);
		assertEquals("Hello", response.getBody());
		assertEquals("arlberg", ((List<?>) response.getHeader().get("X-resort")).get(0));
	}

	@Test
	public void postSendsAFormBody() throws IOException {

		Response response = new Request().post(new URL(base + "/form"), "r=arlberg&units=metric");

		assertEquals("POST application/x-www-form-urlencoded r=arlberg&units=metric", response.getBody());
	}

	@Test
	public void anErrorStatusIsTheServers() throws IOException {

		Response response = new Request().get(new URL(base + "/missing"));

		assertEquals(404, response.statusCode);
		// The reason phrase is the server's own for 404.
		assertEquals("Not Found", response.statusMessage);
	}

	@Test
	public void aRedirectToAnotherHostAnswersNotFound() throws IOException {

		Response response = new Request().get(new URL(base + "/away"));

		// The test expects the cross-host redirect to be answered, not followed: status 404, the
		// reason Not found with a lowercase f unlike the server's, and an empty body.
		assertEquals(404, response.statusCode);
		assertEquals("Not found", response.statusMessage);
		assertEquals("", response.getBody());
	}

	@Test(expected = IOException.class)
	public void aFailedConnectionThrows() throws IOException {

		// Binding a socket and closing it leaves a local port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();

		new Request().get(new URL("http://127.0.0.1:" + closed.getLocalPort() + "/hello"));
	}
}
