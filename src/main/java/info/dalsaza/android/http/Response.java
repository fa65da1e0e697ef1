/*
 * Holds an HTTP status, a body and the connection used for header lookup. The body is kept as
 * either bytes or a string, and each setter clears the other form. The getters convert on demand
 * using the platform default charset.
 */
package info.dalsaza.android.http;

import java.net.HttpURLConnection;
import java.util.Map;

public class Response {
	int statusCode = 200;
	String statusMessage = "OK";

	byte[] body;
	String bodyString;

	HttpURLConnection connection;

	public Response (HttpURLConnection connection) {
		this.connection = connection;
		setBody("");
	}

	public void setStatus (int status, String description) {
		statusCode = status;
		statusMessage = description;
	}

	public void setBody (String data) {
		bodyString = data;
		body = null;
	}

	public void setBody (byte[] data) {
		bodyString = null;
		body = data;
	}

	public byte[] getBodyAsBytes () {
		return (body == null) ? bodyString.getBytes() : body;
	}

	public String getBody () {
		return (bodyString == null) ? new String(body) : bodyString;
	}

	/**
	 * Headers are read live from the stored connection rather than copied when the response was
	 * built.
	 */
	public Map getHeader () {
		return connection.getHeaderFields();
	}
}
