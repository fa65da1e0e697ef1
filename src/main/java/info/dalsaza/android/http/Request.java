/*
 * Sends blocking HTTP GET and POST requests through HttpURLConnection and turns the reply into a
 * Response. Both methods open a connection and pass it to readResponse. readResponse records the
 * status, answers a redirect to another host with a 404, reads the whole body into memory and
 * always disconnects. POST writes the form-encoded parameters first. A read error on the body is
 * logged rather than thrown, so the caller still gets a Response with its status set and an empty
 * body.
 */
package info.dalsaza.android.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Two simple methods to create GET or POST request and deserialize the server
 * response into a {@link Response Response} object.
 *
 * @see Response
 */
public class Request {

	/**
	 * Use <tt>url</tt> to perform an HTTP GET request.
	 *
	 * @param url   The URL to request.
	 * 
	 * @return The {@link Response Response} object representing the server's
	 * HTTP answer.
	 */
	public Response get (URL url) throws IOException {
		// Opening the connection sends nothing yet; the request goes out when readResponse asks
		// for the status code.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		return readResponse(url, connection);
	}

	/**
	 * Use <tt>url</tt> to perform an HTTP POST request.
	 *
	 * @param url   The URL to request.
	 * 
	 * @return The {@link Response Response} object representing the server's
	 * HTTP answer.
	 */
	public Response post (URL url, String parameters) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("Content-Length", "" + parameters.getBytes().length);

		// Getting the output stream commits the request headers, so every request property must be
		// set above this line.
		DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
		try {
			writer.writeBytes(parameters);
		}
		catch (IOException exception) {
			// readResponse will not run after a failed write, so the connection has to be released
			// here before the exception reaches the caller.
			connection.disconnect();
			throw exception;
		}
		finally {
			writer.close();
		}

		return readResponse(url, connection);
	}

	private Response readResponse (URL url, HttpURLConnection connection) throws IOException {
		BufferedInputStream in = null;
		// The Response starts as 200 "OK" with an empty string body, and keeps that body whenever
		// the read below fails.
		Response response = new Response(connection);

		// The status comes first: it makes the connection follow redirects,
		// and getInputStream() throws for an error status. A request that
		// gets no status at all throws to the caller.
		response.setStatus(connection.getResponseCode(),
				connection.getResponseMessage());

		try {
			// Follow only requests to the same host. If the server redirects
			// us to another host we simply return an not-found status code.
			if (!url.getHost().equals(connection.getURL().getHost())) {
				// Only the status is replaced; the body stays empty, and the finally block still
				// disconnects before the early return completes.
				response.setStatus(404, "Not found");

				return response;
			}

			// Read all data from the connection and save it to the response
			// object.
			in = new BufferedInputStream(connection.getInputStream());

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			int nextByte;

			while ((nextByte = in.read()) != -1) {
				out.write(nextByte);
			}

			// The body is stored only after the whole stream has been read, so a failure part-way
			// leaves the empty body from the constructor.
			response.setBody(out.toByteArray());
		}
		catch (IOException exception) {
			Log.e("Request", exception.getMessage(), exception);
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException exception) {
					Log.e("Request", exception.getMessage(), exception);
				}
			}

			// Runs on every path, including the cross-host return, so no connection outlives this
			// call.
			connection.disconnect();
		}

		return response;
	}
}
