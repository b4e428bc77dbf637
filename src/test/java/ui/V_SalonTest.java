/*
 * Exercises V_Salon against a game server that Servidor.compartido starts once for the class,
 * reaching it over HTTP through pide. Helpers otro, estado and sientaOtro act as extra players by
 * sending requests directly. entra creates the test's own player, commits the preferences V_Salon
 * reads at creation and waits for the first poll. The screen refreshes only on its poll timer, so
 * checks after an action go through siguientePoll, which advances the looper by TIEMPO_PULL and
 * then waits for a condition. Every uuid created is recorded so saleTodos can disconnect all
 * players after each test, leaving the shared saloon usable.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.Pantalla.*;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dto.DTOjug;
import dto.DTOmensajes;
import dto.DTOmesa;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lista.ChatItemAdapter;
import lista.ConectadosItemAdapter;
import lista.MesasItemAdapter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import servidor.Servidor;
import txl.president.R;

/**
 * The saloon (V_Salon) against the game-server stand-in. Other tests share the stand-in, so the
 * players have unique names and the tables are taken as found. The second player at a table is
 * played by the test through the stand-in's requests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class V_SalonTest {

	/**
	 * Saloon id used by every player here; free tables are searched at run time because other
	 * tests share this saloon.
	 */
	static final int SALON = 3;

	private final List<String> uuids = new ArrayList<>();
	private SharedPreferences pref;
	private V_Salon salon;
	private String nombre;

	@BeforeClass
	public static void servidor() throws Exception {
		Servidor.compartido();
	}

	@After
	public void saleTodos() throws Exception {
		// A test may point V_Salon.DOMINIO at another server; it is reset to the Pantalla value so
		// later activities poll the shared server.
		V_Salon.DOMINIO = DOMINIO;
		for (String uuid : uuids)
			pide("service", "desc_salon", "uuid", uuid);
	}

	/** Another player in the saloon; returns its uuid. */
	private String otro(String nombreOtro) throws Exception {
		// An empty uuid makes the server create a new player; the new uuid is read from the reply.
		String uuid = pide("service", "con_id_salon", "nombre", nombreOtro, "ima", "5", "puntos", "7", "uuid", "",
				"id_salon", "" + SALON).get("uuid").toString();
		uuids.add(uuid);
		return uuid;
	}

	/** The other player's status_salon, which also sets its table's settings when it is the admin. */
	private JSONObject estado(String uuid, int bots, int velocidad, int reglas) throws Exception {
		return pide("service", "status_salon", "uuid", uuid, "id_salon", "" + SALON, "bots", "" + bots,
				"velocidad", "" + velocidad, "reglas", "" + reglas);
	}

	/** The other player sits at the first empty table; returns its index. */
	private int sientaOtro(String uuid) throws Exception {
		// Bots, speed and rules are sent as 0 here because only the table list in the reply is
		// needed.
		JSONArray mesas = (JSONArray) estado(uuid, 0, 0, 0).get("mesas");
		int n = 0;
		// Tables arrive in index order, and "num" counts the occupied seats, so the first "0" is
		// the first empty table.
		while (!((JSONObject) mesas.get(n)).get("num").toString().equals("0"))
			n++;
		// On success the reply's "estado" holds the table index, so any other value means the seat
		// was refused.
		assertEquals(n, Integer.parseInt(pide("service", "con_mesa", "uuid", uuid, "id_mesa", "" + n).get("estado").toString()));
		return n;
	}

	/** What V_Principal leaves after con_id_salon, then the saloon's first poll. */
	private void entra(int puntos) throws Exception {
		nombre = unico("s");
		// The server gets 0 points; the screen shows pref "puntos" instead, as the 1,234 check
		// shows.
		JSONObject r = pide("service", "con_id_salon", "nombre", nombre, "ima", "3", "puntos", "0", "uuid", "",
				"id_salon", "" + SALON);
		uuids.add(r.get("uuid").toString());
		pref = RuntimeEnvironment.getApplication().getSharedPreferences("txl_president", 0);
		pref.edit().putString("nombre", nombre).putInt("ima", 3).putInt("puntos", puntos)
				.putString("uuid", r.get("uuid").toString()).putInt("id_salon", SALON).putString("nombre_salon", "Espadas")
				.commit();
		// V_Salon reads the preferences when it is created, so they must be committed before it is
		// built.
		salon = Robolectric.buildActivity(V_Salon.class).setup().get();
		// The connected-players adapter is set only when a poll reply arrives, which marks the end
		// of the first poll.
		espera(() -> lista(R.id.listaCon).getAdapter() != null);
	}

	private ListView lista(int id) {
		return salon.findViewById(id);
	}

	private DTOmesa mesa(int n) {
		return (DTOmesa) lista(R.id.listaMesas).getAdapter().getItem(n);
	}

	/**
	 * Reads the screen's copy of the tables, so the result is only as fresh as the last poll.
	 */
	private int mesaLibre() {
		int n = 0;
		while (mesa(n).num != 0)
			n++;
		return n;
	}

	/** The next poll of the saloon, TIEMPO_PULL later. */
	private void siguientePoll(java.util.function.BooleanSupplier hecho) throws Exception {
		// The next request fires only after the looper is advanced by the poll interval; espera
		// then waits for its reply to be applied.
		idle(V_Salon.TIEMPO_PULL);
		espera(hecho);
	}

	private Dialog tocaMesa(int n) {
		ListView lm = lista(R.id.listaMesas);
		// Clicks with a real row view, as a touch would; if no dialog opens, the previous latest
		// dialog is returned, which the penalty test relies on.
		lm.performItemClick(lm.getAdapter().getView(n, null, lm), n, n);
		return ShadowDialog.getLatestDialog();
	}

	private void sienta(int n) throws Exception {
		toca(tocaMesa(n).findViewById(R.id.bsalir));
		// The seat counts as taken only once a later poll lists this player at table n.
		siguientePoll(() -> Arrays.asList(mesa(n).nombres).contains(nombre));
	}

	@Test
	public void muestraMesasChatConectadosYPuntuacion() throws Exception {
		String b = unico("b");
		String uuid = otro(b);
		int n = sientaOtro(uuid);
		// The other player is admin at table n and sets 1 bot, speed 1 and rules 2, which the row
		// shows as "x 1", "x 2" and "x No jumps".
		estado(uuid, 1, 1, 2);
		pide("service", "mens_salon", "uuid", uuid, "mensaje", "hola " + b);

		entra(1234);
		assertTrue(lista(R.id.listaMesas).getAdapter() instanceof MesasItemAdapter);
		// The saloon always lists 10 tables.
		assertEquals(10, lista(R.id.listaMesas).getAdapter().getCount());
		View fila = lista(R.id.listaMesas).getAdapter().getView(n, null, lista(R.id.listaMesas));
		assertEquals(b, texto(fila.findViewById(R.id.tjug0)));
		// Seat 1 shows "bot" for the single bot, and the free seat shows "-".
		assertEquals("bot", texto(fila.findViewById(R.id.tjug1)));
		assertEquals("-", texto(fila.findViewById(R.id.tjug2)));
		assertEquals("x 2", texto(fila.findViewById(R.id.ttiempo)));
		assertEquals("x 1", texto(fila.findViewById(R.id.tbots)));
		assertEquals("x No jumps", texto(fila.findViewById(R.id.treglas)));

		ListView chat = lista(R.id.listaChat);
		assertTrue(chat.getAdapter() instanceof ChatItemAdapter);
		DTOmensajes ultimo = (DTOmensajes) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1);
		assertEquals(b, ultimo.nombre);
		assertEquals("hola " + b, ultimo.mensaje);

		ListView con = lista(R.id.listaCon);
		assertTrue(con.getAdapter() instanceof ConectadosItemAdapter);
		List<String> nombres = new ArrayList<>();
		for (int i = 0; i < con.getAdapter().getCount(); i++)
			nombres.add(((DTOjug) con.getAdapter().getItem(i)).nombre);
		assertTrue(nombres.contains(nombre) && nombres.contains(b));
		// The header counts every connected player, so it matches the size of the connected list.
		assertEquals("Espadas Saloon - " + nombres.size() + " online", texto(salon.findViewById(R.id.tinfo)));
		// The points come from pref "puntos" with grouping: 1234 becomes "1,234".
		assertEquals("1,234", texto(salon.findViewById(R.id.tpunt)));
	}

	@Test
	public void chatEnviaMensajesDeDosLetrasOMas() throws Exception {
		entra(0);
		TextView mensaje = salon.findViewById(R.id.mensaje);
		mensaje.setText("a");
		toca(salon.findViewById(R.id.benviar));
		// A one-letter message is not sent, and the field keeps its text.
		assertEquals("a", mensaje.getText().toString());

		String texto = unico("hola ");
		mensaje.setText(texto);
		// the keyboard's Done key comes with no key event
		mensaje.onEditorAction(EditorInfo.IME_ACTION_DONE);
		toca(salon.findViewById(R.id.benviar));
		// The field is cleared once a message is sent; the message itself shows up only after the
		// next poll.
		assertEquals("", mensaje.getText().toString());
		ListView chat = lista(R.id.listaChat);
		siguientePoll(() -> chat.getAdapter().getCount() > 0
				&& texto.equals(((DTOmensajes) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1)).mensaje));
		DTOmensajes ultimo = (DTOmensajes) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1);
		assertEquals(nombre, ultimo.nombre);
		// Confirms that the one-letter text never reached the chat.
		for (int i = 0; i < chat.getAdapter().getCount(); i++)
			assertNotEquals("a", ((DTOmensajes) chat.getAdapter().getItem(i)).mensaje);
	}

	@Test
	public void sientaEnMesaLibreSalvoPenalizado() throws Exception {
		entra(0);
		int n = mesaLibre();
		// Util keeps the penalty's end in pref "penalizacion"; the toast counts whole minutes left
		Dialog antes = ShadowDialog.getLatestDialog();
		// Worked example: an end 150 s away shows "2 minutes", 90 s shows "1 minute", and 30 s
		// shows "some seconds".
		String[] avisos = {"Penalized, wait 2 minutes", "Penalized, wait 1 minute", "Penalized, wait some seconds"};
		for (int i = 0; i < 3; i++) {
			pref.edit().putLong("penalizacion", System.currentTimeMillis() + 30000 + (2 - i) * 60000).commit();
			tocaMesa(n);
			assertEquals(avisos[i], textoToast());
		}
		// While the penalty lasts, touching a table opens no dialog.
		assertEquals(antes, ShadowDialog.getLatestDialog());

		// An end time already in the past lifts the penalty.
		pref.edit().putLong("penalizacion", System.currentTimeMillis() - 1).commit();
		Dialog d = tocaMesa(n);
		assertNotEquals(antes, d);
		// An empty table shows no admin ("-"), Normal speed and 0 bots.
		assertEquals("-", texto(d.findViewById(R.id.tadmin)));
		assertEquals("Normal", texto(d.findViewById(R.id.ttiempo)));
		assertEquals("x 0", texto(d.findViewById(R.id.tbots)));
		sienta(n);
		assertEquals(n, pref.getInt("id_mesa", -1));
		// The first player seated at an empty table becomes admin, and admin holds that player's
		// seat index.
		assertEquals(Arrays.asList(mesa(n).nombres).indexOf(nombre), mesa(n).admin);
	}

	@Test
	public void mesaQueSeLlenaAntesDeSentarseNoEcha() throws Exception {
		entra(0);
		String a = otro(unico("a"));
		int n = sientaOtro(a);
		// The other player plus 2 bots fill 3 of the 4 seats.
		estado(a, 2, 0, 0);
		siguientePoll(() -> mesa(n).num == 3);
		Dialog d = tocaMesa(n);
		// A third player takes the last seat after the dialog opens but before join is pressed.
		// The join then fails quietly: the screen stays open, the test player is not seated and
		// V_Mesa is not started.
		pide("service", "con_mesa", "uuid", otro(unico("c")), "id_mesa", "" + n);
		toca(d.findViewById(R.id.bsalir));
		siguientePoll(() -> mesa(n).num == 4);
		assertFalse(salon.isFinishing());
		assertFalse(Arrays.asList(mesa(n).nombres).contains(nombre));
		assertNull(shadowOf(salon).getNextStartedActivity());
	}

	@Test
	public void adminCambiaVelocidadReglasYBots() throws Exception {
		entra(0);
		int n = mesaLibre();
		sienta(n);
		Dialog d = tocaMesa(n);
		assertEquals(View.VISIBLE, d.findViewById(R.id.bcambiartiempo).getVisibility());
		toca(d.findViewById(R.id.bcambiartiempo));
		toca(ShadowDialog.getLatestDialog().findViewById(R.id.brapido));
		toca(tocaMesa(n).findViewById(R.id.bcambiarreglas));
		toca(ShadowDialog.getLatestDialog().findViewById(R.id.bsaltos));
		toca(tocaMesa(n).findViewById(R.id.bcambiarbots));
		Dialog bots = ShadowDialog.getLatestDialog();
		// Three presses leave the count at 2, so the bot count stops at 2.
		for (int i = 0; i < 3; i++)
			toca(bots.findViewById(R.id.bmas));
		assertEquals("2", texto(bots.findViewById(R.id.tnum)));
		toca(bots.findViewById(R.id.baceptar));

		// The changes reach the table only through the next poll: brapido gives speed 1, bsaltos
		// gives rules 2, and num 3 is the player plus 2 bots.
		siguientePoll(() -> mesa(n).num_bots == 2);
		assertEquals(1, mesa(n).num_velocidad);
		assertEquals(2, mesa(n).tipo_reglas);
		assertEquals(3, mesa(n).num);
	}

	@Test
	public void otroJugadorSoloVeLosAjustesYSeLevanta() throws Exception {
		entra(0);
		String a = unico("a");
		String uuid = otro(a);
		int n = sientaOtro(uuid);
		estado(uuid, 1, 1, 0);
		siguientePoll(() -> mesa(n).num == 2);
		sienta(n);

		Dialog d = tocaMesa(n);
		// A seated non-admin sees the settings but none of the change buttons.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.bcambiartiempo).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.bcambiarreglas).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.bcambiarbots).getVisibility());
		assertEquals(a, texto(d.findViewById(R.id.tadmin)));
		assertEquals("Fast", texto(d.findViewById(R.id.ttiempo)));
		assertEquals("x 1", texto(d.findViewById(R.id.tbots)));

		// Leave table
		toca(d.findViewById(R.id.bsalir));
		siguientePoll(() -> !Arrays.asList(mesa(n).nombres).contains(nombre));
		// The other player and its bot keep their 2 seats after the test player leaves.
		assertEquals(2, mesa(n).num);
		// unseated again: another table opens the join dialog
		Dialog otra = tocaMesa(mesaLibre());
		assertEquals("Join", texto(otra.findViewById(R.id.bsalir)));
	}

	@Test
	public void mesaLlenaAbreLaPartida() throws Exception {
		entra(0);
		int n = mesaLibre();
		sienta(n);
		// The next poll sends the bot count from pref "num_bots", filling the table to 3.
		pref.edit().putInt("num_bots", 2).commit();
		siguientePoll(() -> mesa(n).num == 3);
		String b = otro(unico("b"));
		// The outside player takes the fourth seat as player 1, and the full table makes the
		// following poll start V_Mesa.
		assertEquals(1, Integer.parseInt(pide("service", "con_mesa", "uuid", b, "id_mesa", "" + n).get("id_jug").toString()));

		siguientePoll(() -> shadowOf(salon).peekNextStartedActivity() != null);
		Intent i = shadowOf(salon).getNextStartedActivity();
		assertEquals(V_Mesa.class.getName(), i.getComponent().getClassName());
		assertEquals(n, pref.getInt("id_mesa", -1));
		// The test's player, seated first, is player 0.
		assertEquals(0, pref.getInt("id_jug", -1));
		assertEquals(4, mesa(n).num);
	}

	@Test
	public void menuCambiaAvatarInvitaYSaleDelSalon() throws Exception {
		entra(0);
		// Back opens the menu dialog instead of leaving the saloon.
		salon.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		toca(ShadowDialog.getLatestDialog().findViewById(R.id.bcambiar));
		Dialog avatares = ShadowDialog.getLatestDialog();
		GridView grid = avatares.findViewById(R.id.grid);
		grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
		toca(avatares.findViewById(R.id.bcerrar));
		assertEquals(7, pref.getInt("ima", 0));

		toca(salon.findViewById(R.id.bcerrar));
		toca(ShadowDialog.getLatestDialog().findViewById(R.id.bcompartir));
		Intent elige = shadowOf(salon).getNextStartedActivity();
		// Sharing wraps a SEND intent in a chooser, and the subject carries the player's name.
		assertEquals(Intent.ACTION_CHOOSER, elige.getAction());
		Intent envia = elige.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envia.getAction());
		assertTrue(envia.getStringExtra(Intent.EXTRA_SUBJECT).contains(nombre));

		toca(salon.findViewById(R.id.bcerrar));
		toca(ShadowDialog.getLatestDialog().findViewById(R.id.bsalir));
		// Leaving disconnects the player on the server, so status_salon for that uuid then reports
		// exito false.
		siguientePoll(salon::isFinishing);
		assertEquals(false, pide("service", "status_salon", "uuid", pref.getString("uuid", "")).get("exito"));
	}

	@Test
	public void opcionesOcultanElChatYAgrandanSuLetra() throws Exception {
		String b = unico("b");
		pide("service", "mens_salon", "uuid", otro(b), "mensaje", "hola " + b);
		entra(0);
		ListView chat = lista(R.id.listaChat);
		// Measured on a freshly built row, so it reflects the adapter's current font size.
		float antes = ((TextView) chat.getAdapter().getView(0, null, chat).findViewById(R.id.tmensaje)).getTextSize();

		toca(salon.findViewById(R.id.bajustes));
		toca(ShadowDialog.getLatestDialog().findViewById(R.id.borden));
		toca(ShadowDialog.getLatestDialog().findViewById(R.id.bnumero));
		// borden followed by bnumero stores chat_off 1 and hides both the chat and the connected
		// list; borden with bpalo shows them again.
		assertEquals(1, pref.getInt("chat_off", 0));
		assertEquals(View.INVISIBLE, chat.getVisibility());
		assertEquals(View.INVISIBLE, lista(R.id.listaCon).getVisibility());
		toca(salon.findViewById(R.id.bajustes));
		toca(ShadowDialog.getLatestDialog().findViewById(R.id.borden));
		toca(ShadowDialog.getLatestDialog().findViewById(R.id.bpalo));
		assertEquals(View.VISIBLE, chat.getVisibility());

		toca(salon.findViewById(R.id.bajustes));
		toca(ShadowDialog.getLatestDialog().findViewById(R.id.bvelocidad));
		toca(ShadowDialog.getLatestDialog().findViewById(R.id.bnumero));
		// bvelocidad followed by bnumero stores tam_fuente 1; the chat adapter is replaced only on
		// the next poll, so a new row is compared.
		assertEquals(1, pref.getInt("tam_fuente", 0));
		Object viejo = chat.getAdapter();
		siguientePoll(() -> chat.getAdapter() != viejo);
		float despues = ((TextView) chat.getAdapter().getView(0, null, chat).findViewById(R.id.tmensaje)).getTextSize();
		assertTrue(despues > antes);
	}

	@Test
	public void cierraTrasTresPollsFallidosOSiElServidorNoLoConoce() throws Exception {
		entra(0);
		// a server that answers every request with an HTTP error, counting them
		AtomicInteger pedidos = new AtomicInteger();
		// Port 0 lets the system choose a free loopback port.
		HttpServer roto = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		roto.createContext("/", ex -> {
			pedidos.incrementAndGet();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		roto.start();
		try {
			V_Salon.DOMINIO = "http://127.0.0.1:" + roto.getAddress().getPort();
			// each failed poll is followed by another one until the third
			hasta(300, 100, 10, () -> pedidos.get() >= 3);
			espera(salon::isFinishing);
			// Exactly 3: once the activity has finished, no fourth poll is sent.
			assertEquals(3, pedidos.get());
		} finally {
			roto.stop(0);
		}
		assertEquals(salon.getString(R.string.m_servidor_off), textoToast());

		// a player the server does not know is sent back without a toast
		V_Salon.DOMINIO = DOMINIO;
		// Disconnects this uuid on the server, so the next V_Salon polls as an unknown player.
		pide("service", "desc_salon", "uuid", pref.getString("uuid", ""));
		org.robolectric.shadows.ShadowToast.reset();
		V_Salon otra = Robolectric.buildActivity(V_Salon.class).setup().get();
		espera(otra::isFinishing);
		// An unknown player finishes the screen without showing any toast.
		assertNull(textoToast());
	}
}
