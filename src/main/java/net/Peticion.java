/*
 * Sends one form-encoded POST per task off the main thread. The subclass's onPostExecute passes
 * the body and the esError check to its activity on the main thread. Callers construct the task
 * with the parameters and call execute with the url; only the first url is used. As an AsyncTask,
 * each instance can run once. Any failure arrives as a null result rather than as an exception.
 */
package net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Envio comun de las peticiones al servidor: manda data a la url fuera del hilo principal; cada
 * peticion entrega la respuesta a su actividad en onPostExecute.
 */
abstract class Peticion extends AsyncTask<String, Void, String> {

	// Tiempos maximos de conexion y lectura
	private static final int TIMEOUT = 10000;

	/**
	 * The map is read on the background thread, so it should not be changed after execute.
	 */
	private HashMap<String, String> data;

	Peticion(HashMap<String, String> data) {
		this.data = data;
	}

	@Override
	protected String doInBackground(String... urls) {
		return envia(urls[0], data);
	}

	/**
	 * Envia data por POST (form-urlencoded) a la url y devuelve el cuerpo de la respuesta,
	 * o null si algo falla.
	 */
	private static String envia(String url, HashMap<String, String> data) {
		HttpURLConnection con = null;
		try {
			StringBuilder params = new StringBuilder();
			// Each key and value is percent-encoded in UTF-8 and the pairs are joined with &, so
			// the value "a b" becomes a+b. HashMap order is unspecified, so parameter order can
			// vary. A null value makes encode throw, and the catch below turns that into null.
			for (Map.Entry<String, String> e : data.entrySet()) {
				if (params.length() > 0)
					params.append("&");
				params.append(URLEncoder.encode(e.getKey(), "UTF-8"));
				params.append("=");
				params.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			// The body is encoded once so its exact byte length can be declared before sending.
			byte[] cuerpo = params.toString().getBytes("UTF-8");

			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode streams the body with a Content-Length header; writing any other
			// number of bytes fails.
			con.setFixedLengthStreamingMode(cuerpo.length);

			OutputStream out = con.getOutputStream();
			out.write(cuerpo);
			out.close();

			// Any status other than 200 returns null without reading the body.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			InputStream in = con.getInputStream();
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int leidos;
			// Bytes are gathered in 4 KB chunks and decoded as UTF-8 only at the end, so a
			// multibyte character split across two chunks still decodes correctly.
			while ((leidos = in.read(buffer)) != -1)
				res.write(buffer, 0, leidos);
			in.close();
			return res.toString("UTF-8");
		} catch (Exception e) {
			// Timeouts, bad urls and encoding or IO errors all end here as null.
			return null;
		} finally {
			// disconnect runs on every path, including the early null return for a non-200 status.
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * True si la respuesta no sirve (nula, vacia o sin un objeto JSON, como una pagina de error).
	 */
	static boolean esError(String result) {
		// A JSON array or number also counts as an error; only a top-level object passes.
		return result == null || !(JSONValue.parse(result) instanceof JSONObject);
	}
}
