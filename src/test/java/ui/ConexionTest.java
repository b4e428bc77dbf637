/*
 * Drives the main screen's multiplayer Play against local HTTP game servers and checks each
 * outcome. The cases are the saloon list sorted by players with the chosen saloon opening, a dead
 * port, a server reporting a different version code, no network, and an HTML page where JSON was
 * expected. The shared server is reached at Pantalla.DOMINIO. Tests that point the static
 * V_Principal.DOMINIO elsewhere rely on restaura to set it back after every test, because a static
 * field outlives the activity that used it.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.Pantalla.*;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.ListView;

import dto.DTOsalones;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;
import txl.president.R;
import util.Util;

/**
 * The main screen's multiplayer Play against the game-server stand-in (started once per JVM on
 * the port of txl.president.dominio).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConexionTest {

	@BeforeClass
	public static void servidor() throws Exception {
		// Starts the shared server once for the class; the pide calls and the default DOMINIO all
		// go to it.
		Servidor.compartido();
	}

	@After
	public void restaura() {
		// Runs even when a test fails midway, so the next test reaches the shared server again.
		V_Principal.DOMINIO = DOMINIO;
	}

	/** Main screen, multiplayer, Play. */
	private V_Principal juegaEnLinea() {
		V_Principal a = Robolectric.buildActivity(V_Principal.class).setup().get();
		toca(a.findViewById(R.id.bmultijugador));
		// The multiplayer choice comes first and Play second, the order a user follows on the main
		// screen.
		toca(a.findViewById(R.id.bjugar));
		return a;
	}

	static int puertoLibre() throws Exception {
		// Binding port 0 lets the OS choose an unused port; closing the socket frees it, so
		// nothing listens there until something else binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void conectaMuestraSalonesOrdenadosYAbreElElegido() throws Exception {
		// The last saloon the server lists gets the most players, so only sorting puts it first.
		JSONArray salones = (JSONArray) pide("service", "version_code").get("salones");
		// ultimo takes the list's size as the id_salon of the last saloon listed, and the id
		// assertions below rely on that numbering.
		int max = 0, ultimo = salones.size();
		for (Object s : salones)
			max = Math.max(max, Integer.parseInt(((JSONObject) s).get("num_con").toString()));
		// max + 1 extra connections give that saloon more players than any saloon had; for
		// example, counts 3, 5 and 2 give max 5, so six joins leave it with at least six.
		for (int i = 0; i <= max; i++)
			pide("service", "con_id_salon", "nombre", "extra" + i, "uuid", "", "id_salon", "" + ultimo);

		V_Principal a = juegaEnLinea();
		espera(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.listaSalones) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lista = d.findViewById(R.id.listaSalones);
		// Every saloon the server lists appears once in the dialog.
		assertEquals(salones.size(), lista.getAdapter().getCount());
		DTOsalones primero = (DTOsalones) lista.getAdapter().getItem(0);
		assertEquals(ultimo, primero.id_salon);
		// Neighbouring rows must not rise in num_con, so the order is descending and ties are
		// allowed.
		for (int i = 1; i < lista.getAdapter().getCount(); i++)
			assertTrue(((DTOsalones) lista.getAdapter().getItem(i - 1)).num_con >= ((DTOsalones) lista.getAdapter().getItem(i)).num_con);

		// performItemClick needs a row view, which the adapter builds for position 0, and then
		// fires the list's item listener as a tap would.
		lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
		// The saloon opens only after an HTTP reply arrives on another thread, so the test polls
		// until the start is recorded.
		espera(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(V_Salon.class.getName(), i.getComponent().getClassName());
		SharedPreferences pref = a.getSharedPreferences("txl_president", Context.MODE_PRIVATE);
		assertEquals(ultimo, pref.getInt("id_salon", 0));
		assertEquals(primero.nombre, pref.getString("nombre_salon", ""));
		// the uuid stored is the one the server handed out
		String uuid = pref.getString("uuid", "");
		assertFalse(uuid.isEmpty());
		// exito true from desc_salon for this uuid shows the server knows the connection the app
		// stored.
		assertEquals(true, pide("service", "desc_salon", "uuid", uuid).get("exito"));
	}

	@Test
	public void servidorCaidoVersionDistintaYSinRed() throws Exception {
		// nothing listens there
		V_Principal.DOMINIO = "http://127.0.0.1:" + puertoLibre();
		V_Principal a = juegaEnLinea();
		espera(() -> a.getString(R.string.m_servidor_off).equals(textoToast()));

		// a stand-in answering another version code
		int puerto = puertoLibre();
		// The second argument is the version code this server reports; one above the app's own
		// forces the mismatch path.
		Servidor otro = Servidor.arranca(puerto, Util.VERSION_CODE + 1, 0);
		try {
			V_Principal.DOMINIO = "http://127.0.0.1:" + puerto;
			juegaEnLinea();
			espera(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().findViewById(R.id.baceptar) != null);
			// A dialog with an accept button but no saloon list is the mismatch notice rather than
			// the saloon picker.
			assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.listaSalones));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Stopped in finally, so a failed assertion does not leave this server holding its
			// port.
			otro.para();
		}

		// offline: the toast comes without asking the server
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the toast is checked at once, without espera, and the latest
		// dialog must still be the one from before: no request went out.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Clears earlier toasts, so a stale m_conexion toast cannot satisfy the check.
		ShadowToast.reset();
		Dialog antes = ShadowDialog.getLatestDialog();
		V_Principal b = juegaEnLinea();
		assertEquals(b.getString(R.string.m_conexion), textoToast());
		assertEquals(antes, ShadowDialog.getLatestDialog());
	}

	@Test
	public void paginaDeErrorEnVezDeJsonEsServidorCaido() throws Exception {
		// a proxy in front that answers its own page (HTTP 200): to every request, then all but
		// the version check, which it passes on to the stand-in
		boolean[] pasaVersion = {false};
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext(Servidor.SRV, h -> {
			// Reads the form-encoded body to tell the version request apart from all the others.
			boolean version = new String(h.getRequestBody().readAllBytes(), "UTF-8").contains("service=version_code");
			// Only while pasaVersion is set does the version check get the real server's JSON;
			// everything else gets an HTML page.
			byte[] r = (pasaVersion[0] && version ? Servidor.pide(DOMINIO, "service", "version_code").toJSONString()
					: "<html><body>502 Bad Gateway</body></html>").getBytes("UTF-8");
			// Status 200 with a byte count for the length: the app must reject the reply by its
			// content, not by its status.
			h.sendResponseHeaders(200, r.length);
			h.getResponseBody().write(r);
			h.close();
		});
		proxy.start();
		try {
			V_Principal.DOMINIO = "http://127.0.0.1:" + proxy.getAddress().getPort();
			V_Principal a = juegaEnLinea();
			// First round: even the version check gets HTML, which must be reported as the server
			// being down.
			espera(() -> a.getString(R.string.m_servidor_off).equals(textoToast()));

			pasaVersion[0] = true;
			ShadowToast.reset();
			V_Principal b = juegaEnLinea();
			espera(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().findViewById(R.id.listaSalones) != null);
			ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.listaSalones);
			// Second round: the version check passes and the list appears, but joining gets HTML,
			// which must again be server down, with no activity started.
			lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
			espera(() -> b.getString(R.string.m_servidor_off).equals(textoToast()));
			assertNull(shadowOf(b).getNextStartedActivity());
		} finally {
			proxy.stop(0);
		}
	}
}
