/*
 * Tests V_Mesa, the online table, against the shared local game server. Each test seats real
 * connections at a free table in saloon 2 and plays the other seats through direct HTTP requests.
 * It then opens V_Salon with the player's preferences and builds V_Mesa from the intent the saloon
 * starts. Deals are random, so hands, table, turn and pass counts are read from quien_habla
 * snapshots and the screen is compared with them. uuids collects every connection made, and
 * saleTodos disconnects them all after each test, so the tables are free for the next one.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.Pantalla.*;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dto.DTOjug;
import dto.DTOmensajes;
import dto.DTOmesa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import lista.ChatItemAdapter;
import lista.JugsItemAdapter;
import lista.MenuItemAdapter;
import log.Cartas;
import log.Partida;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import servidor.Servidor;
import txl.president.R;
import util.Avatares;

/**
 * The online table (V_Mesa) against the game-server stand-in, opened as the saloon opens it. The
 * test plays the other humans through the stand-in's requests; deals are random, so hands and
 * turns are read from the snapshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class V_MesaTest {

	/**
	 * Every test uses this saloon id.
	 */
	static final int SALON = 2;

	private final List<String> uuids = new ArrayList<>();	// by seat, humans only
	/**
	 * Seats that a test leaves without a human keep "bot", the name the summary lists for them.
	 */
	private final String[] nombres = {"bot", "bot", "bot", "bot"};
	/**
	 * yo is the player's seat and mesa the index of the free table found in sienta; JUnit builds a
	 * new instance per test, so mesa starts at 0 each time.
	 */
	private int yo, mesa;
	private SharedPreferences pref;
	/**
	 * Kept so the saloon can be paused while V_Mesa runs and restarted when V_Mesa closes.
	 */
	private ActivityController<V_Salon> cs;
	private V_Mesa a;

	@BeforeClass
	public static void servidor() throws Exception {
		Servidor.compartido();
	}

	@After
	public void saleTodos() throws Exception {
		// Disconnects every uuid the test created, even after a failed test.
		for (String uuid : uuids)
			pide("service", "desc_salon", "uuid", uuid);
	}

	private static int entero(Object o) {
		// Parsing toString reads the value whether the JSON holds it as a number or as a string.
		return Integer.parseInt(o.toString());
	}

	/**
	 * humanos + 1 players sit at a free table (seat = order; seat 0 asks for bots), the player at
	 * yo. miTurno true/false: the 2o is played, then passes up to / past the player's turn. The
	 * saloon's first poll starts V_Mesa, built from that intent.
	 */
	private void abre(int yo, int humanos, int bots, Boolean miTurno) throws Exception {
		sienta(yo, humanos, bots);
		// With miTurno false the 2o is always played first. With miTurno true it is played only
		// when the turn is not already the player's, so the player may open with it; for example,
		// yo 0 and seat 2 holding the 2o: seat 2 plays it, seat 3 passes, and the turn reaches
		// seat 0.
		if (miTurno != null && (!miTurno || habla() != yo))
			decide(habla(), "2o");
		while (miTurno != null && (miTurno ? habla() != yo : habla() == yo))
			decide(habla(), "");
		entra();
	}

	private void sienta(int yo, int humanos, int bots) throws Exception {
		this.yo = yo;
		for (int s = 0; s <= humanos; s++) {
			// Each name gets a unique suffix, so the saloon list and the chat can tell the seats
			// apart.
			nombres[s] = unico("m" + s);
			uuids.add(pide("service", "con_id_salon", "nombre", nombres[s], "ima", "" + (s + 3), "uuid", "", "id_salon",
					"" + SALON).get("uuid").toString());
			JSONArray mesas = (JSONArray) pide("service", "status_salon", "uuid", uuids.get(0)).get("mesas");
			// Only for the first player: mesa advances to the first table with no one seated, and
			// later players join that same index.
			while (s == 0 && entero(((JSONObject) mesas.get(mesa)).get("num")) != 0)
				mesa++;
			pide("service", "con_mesa", "uuid", uuids.get(s), "id_mesa", "" + mesa);
			// Sent after every join, always from seat 0's uuid, carrying the bot count, speed 0
			// and rules 0.
			pide("service", "status_salon", "uuid", uuids.get(0), "bots", "" + bots, "velocidad", "0", "reglas", "0");
		}
	}

	private void entra() throws Exception {
		// Mode 0 is MODE_PRIVATE, the same preference file V_IndTest uses.
		pref = RuntimeEnvironment.getApplication().getSharedPreferences("txl_president", 0);
		// The saloon reads the player's name, avatar (ima = seat + 3), uuid and saloon from these
		// preferences, so its first poll finds the player already seated.
		pref.edit().putString("nombre", nombres[yo]).putInt("ima", yo + 3).putString("uuid", uuids.get(yo))
				.putInt("id_salon", SALON).commit();
		cs = Robolectric.buildActivity(V_Salon.class).setup();
		// The saloon's poll starts V_Mesa; the shadow records the intent instead of launching it.
		espera(() -> shadowOf(cs.get()).peekNextStartedActivity() != null);
		Intent i = shadowOf(cs.get()).getNextStartedActivity();
		// Pausing and stopping the saloon puts it behind V_Mesa, and vuelveAlSalon restarts it
		// later.
		cs.pause().stop();
		a = Robolectric.buildActivity(V_Mesa.class, i).setup().get();
		// The tests begin only once the turn name has text, which means a snapshot has been drawn.
		hasta(() -> texto(v(R.id.tnombrehabla)).length() > 0);
	}

	/** Runs the looper (polls, delays) in 100 ms steps while the HTTP replies come, until c holds. */
	private static void hasta(BooleanSupplier c) throws InterruptedException {
		// 1500 steps of 100 ms looper time with a 3 ms sleep each allow up to 150 s of looper
		// time, and the short sleeps let HTTP replies from other threads land between steps.
		Pantalla.hasta(1500, 100, 3, c);
	}

	private Cartas carts() throws Exception {
		return (Cartas) campo(a, "carts");
	}

	private View v(int id) {
		return a.findViewById(id);
	}

	private View v(String nombre) {
		return v(a.getResources().getIdentifier(nombre, "id", a.getPackageName()));
	}

	private int dibujo(String nombre) {
		return a.getResources().getIdentifier(nombre, "drawable", a.getPackageName());
	}

	/** The rank coin of seat s: the player's, then right, top, left. */
	private View moneda(int s) {
		// The seat's offset from the player picks the coin: the player has irango and the next
		// seat irango1; for example, yo 2 and s 1 give (1 - 2 + 4) % 4 = 3, so irango3, and the +
		// 4 keeps the result non-negative.
		return v("irango" + (s == yo ? "" : (s - yo + 4) % 4));
	}

	/** Each seat's coin image, named by suffix + the seat's place in orden. */
	private void monedas(int[] orden, String sufijo) {
		String[] nombre = {"rey", "vicerey", "viceculo", "culo"};
		for (int k = 0; k < 4; k++)
			assertEquals(dibujo("moneda_" + nombre[k] + sufijo), recurso(moneda(orden[k])));
	}

	// the stand-in's side

	private JSONObject foto(int s) throws Exception {
		// The snapshot as seat s sees it, including its own hand.
		return pide("service", "quien_habla", "uuid", uuids.get(s));
	}

	private int habla() throws Exception {
		// The seat to play, or -1 once the match is over.
		return entero(foto(yo).get("habla"));
	}

	private void decide(int s, String decision) throws Exception {
		// An empty decision is a pass sent with num 0; otherwise a single card code is sent with
		// num 1.
		pide("service", "decision_jug", "uuid", uuids.get(s), "decision", decision, "num", decision.isEmpty() ? "0" : "1");
	}

	private static List<String> cartas(JSONObject foto, String lista) {
		List<String> r = new ArrayList<>();
		for (Object o : (JSONArray) foto.get(lista)) {
			// Hand entries hold the code under carta and table entries under sjuego; " " and "-"
			// mark empty slots and are dropped.
			String c = ((JSONObject) o).get(lista.equals("mano") ? "carta" : "sjuego").toString();
			if (!c.equals(" ") && !c.equals("-"))
				r.add(c);
		}
		return r;
	}

	private static int rango(String c) {
		// Drops the code's last character and maps the number through traduceNumero; for example,
		// 12e gives traduceNumero(12).
		return new Cartas().traduceNumero(Integer.parseInt(c.substring(0, c.length() - 1)));
	}

	private static String menor(List<String> l) {
		// Lowest rank, with ties keeping the earliest card.
		String m = l.get(0);
		for (String c : l)
			if (rango(c) < rango(m))
				m = c;
		return m;
	}

	/** The seats up to hasta's turn (or the match's end): the 2o to open, their lowest card to lead, else pass. */
	private void juegan(int hasta) throws Exception {
		// Asks the server which seat plays before every move and stops at seat hasta or at -1; t
		// caps the loop at 200 moves.
		for (int s = habla(), t = 0; s != hasta && s != -1; s = habla(), t++) {
			assertTrue(t < 200);
			JSONObject f = foto(s);
			// In the first round the seat plays the 2o; with an empty table it leads its lowest
			// card; otherwise it passes.
			decide(s, f.get("primeraRonda").equals(true) ? "2o" : cartas(f, "juego").isEmpty() ? menor(cartas(f, "mano")) : "");
		}
	}

	// the player's side

	/** Touches the visible (left) edge of the card in slot i, at its place on the screen. */
	private void tocaCarta(int i) {
		// idle(20) before the touch runs what was posted before the card's position is read, and
		// idle(20) after it runs what the touch posted.
		idle(20);
		tocaBorde(a, v("mano" + i));
		idle(20);
	}

	/** Slots whose card is drawn raised above the hand's row. */
	private List<Integer> subidas() throws Exception {
		List<Integer> r = new ArrayList<>();
		for (int i = 0; i < 10; i++)
			if (v("mano" + i).getTop() < (Integer) campo(a, "myHeight") * 60 / 100)
				r.add(i);
		return r;
	}

	private boolean miTurno() {
		return v(R.id.baccionTirar).getVisibility() == View.VISIBLE;
	}

	private boolean respondido() {
		// The progress view being GONE is taken to mean the reply has arrived.
		return v(R.id.progreso).getVisibility() == View.GONE;
	}

	/** Raises those cards and plays them (no cards: passes), then waits for the reply. */
	private void tira(String... codigos) throws Exception {
		hasta(this::miTurno);
		for (String c : codigos)
			tocaCarta(Arrays.asList(carts().mano).indexOf("carta_" + c));
		// No codes means Pass.
		pulsa(v(codigos.length == 0 ? R.id.baccionPasar : R.id.baccionTirar));
		// The turn ends on screen at once, before the server replies.
		assertFalse(miTurno());
		hasta(this::respondido);
	}

	/** To the end: the player opens, leads all its lowest number, answers with its lowest card enough, or passes. */
	private void juegaPartida() throws Exception {
		// At most 60 player turns; fail() is reached only when the match is still running after
		// them.
		for (int t = 0; t < 60; t++) {
			juegan(yo);
			if (habla() == -1)
				return;
			JSONObject f = foto(yo);
			List<String> mano = cartas(f, "mano"), juego = cartas(f, "juego"), valen = new ArrayList<>(), jugada = new ArrayList<>();
			// valen holds the cards ranked at least as high as the table's first card, or every
			// card when the table is empty.
			for (String c : mano)
				if (juego.isEmpty() || rango(c) >= rango(juego.get(0)))
					valen.add(c);
			// In the first round only the 2o is chosen. Otherwise the cards of the lowest valid
			// rank are chosen: all of them when leading, and just the first when answering,
			// because jugada is no longer empty after one card.
			for (String c : mano)
				if (f.get("primeraRonda").equals(true) ? c.equals("2o")
						: rango(c) == rango(menor(valen)) && (juego.isEmpty() || jugada.isEmpty()))
					jugada.add(c);
			tira(jugada.toArray(new String[0]));
		}
		fail();
	}

	/** V_Mesa closes, the saloon comes back and shows the player unseated. */
	private ListView vuelveAlSalon() throws Exception {
		hasta(a::isFinishing);
		// Brings the saloon back to the foreground.
		cs.restart().resume();
		ListView l = cs.get().findViewById(R.id.listaMesas);
		// Polls until the saloon's table no longer lists the player's name.
		hasta(() -> !Arrays.asList(((DTOmesa) l.getAdapter().getItem(mesa)).nombres).contains(nombres[yo]));
		return l;
	}

	// The table drawn from the snapshot: hand, table cards, the opponents' backs and avatars,
	// whose turn it is with its timer, the rank coins.
	@Test
	public void mesaDibujadaDesdeLaFoto() throws Exception {
		// Player at seat 2 with every seat human and no bots; the 2o is already played and the
		// turn is away from the player.
		abre(2, 3, 0, false);
		JSONObject f = foto(yo);
		int h = entero(f.get("habla"));
		Cartas carts = carts();
		List<String> mano = cartas(f, "mano");
		for (int i = 0; i < 10; i++) {
			// Slots past the hand size are hidden, and every slot shown draws a card the server
			// says the player holds.
			assertEquals(i < mano.size(), v("mano" + i).isShown());
			assertTrue(i >= mano.size() || mano.contains(carts.mano[i].substring(6))
					&& dibujo(carts.mano[i]) == recurso(v("mano" + i)));
			// carta0 is the only table slot shown: the one card on the table, the 2o.
			assertEquals(i % 4 == 0, v("carta" + i % 4).isShown());
		}
		assertEquals(dibujo("carta_2o"), recurso(v("carta0")));
		String[] lado = {"d", "f", "i"};
		for (int r = 0; r < 3; r++) {
			// r = 0, 1, 2 are the seats after the player, (yo + r + 1) % 4; for example, yo 2 and
			// r 0 give seat 3.
			int s = (yo + r + 1) % 4, vistas = 0;
			for (int j = 0; j < 10; j++)
				vistas += v("atras" + r + j).isShown() ? 1 : 0;
			assertEquals(entero(((JSONObject) ((JSONArray) f.get("manos")).get(s)).get("num")), vistas);
			// Back slot 5 uses atras1_ for the seat to play and atras0_ for the others, followed
			// by the side's letter.
			assertEquals(dibujo((s == h ? "atras1_" : "atras0_") + lado[r]), recurso(v("atras" + r + "5")));
			// sienta gave each seat the avatar ima seat + 3.
			assertEquals(Avatares.getAvatar(s + 3), recurso(v("ijug" + (r + 1))));
		}
		for (int s = 0; s < 4; s++) {
			assertEquals(R.drawable.moneda_interrogante, recurso(moneda(s)));
			// Only the seat to play has the rotate animation on its coin.
			assertEquals(s == h, shadowOf(moneda(s)).getAnimations().contains(a.rotate));
		}
		assertEquals("Speak", texto(v(R.id.tinfohabla)));
		assertEquals(nombres[h], texto(v(R.id.tnombrehabla)));
		assertEquals(Avatares.getAvatar(h + 3), recurso(v(R.id.ihabla)));
		// The timer reads 00:ss with ss from 10 to 30.
		assertTrue(texto(v(R.id.ttiempohabla)).matches("00:[12]\\d|00:30"));
		int antes = Integer.parseInt(texto(v(R.id.ttiempohabla)).substring(3));
		// Three seconds of looper time take three off the timer, so it counts on the looper clock.
		idle(3000);
		assertEquals(antes - 3, Integer.parseInt(texto(v(R.id.ttiempohabla)).substring(3)));
	}

	// On the player's turn (chat off): up to four cards rise; a play the check refuses drops
	// back and sends nothing; a play goes out and comes back on the table; Pass passes.
	@Test
	public void juegaYPasa() throws Exception {
		// Player at seat 0, set up to be the one to play.
		abre(0, 3, 0, true);
		hasta(this::miTurno);
		Dialog antes = ShadowDialog.getLatestDialog();
		pulsa(v(R.id.bchat));
		// With chat off, the chat button opens nothing, and the latest dialog is still the earlier
		// one.
		assertSame(antes, ShadowDialog.getLatestDialog());
		Cartas carts = carts();
		for (int i = 0; i < 5; i++)
			tocaCarta(i);
		// Only slots 0 to 3 rise, and the fifth touch is ignored.
		assertEquals(Arrays.asList(0, 1, 2, 3), subidas());
		assertEquals(4, carts.numCartasSeleccionadas());
		for (int i = 0; i < 4; i++)
			tocaCarta(i);
		// two numbers: refused
		tocaCarta(0);
		// The first and last slots are taken to hold different numbers.
		tocaCarta(carts.numeroCartas() - 1);
		pulsa(v(R.id.baccionTirar));
		assertEquals(0, carts.numCartasSeleccionadas() + subidas().size());
		assertTrue(miTurno());
		// PROX_PETICION stays 0, the value chatDeLaMesa sees when nothing is sent.
		assertEquals(0, campo(a, "PROX_PETICION"));
		// the 2o opens; any card but a 2 (which would skip the next player) answers it
		JSONObject f = foto(yo);
		// Pass is enabled only while cards are on the table.
		assertEquals(!cartas(f, "juego").isEmpty(), v(R.id.baccionPasar).isEnabled());
		List<String> mano = cartas(f, "mano");
		// Cards of rank 0 are removed, leaving only answers that do not skip the next seat.
		mano.removeIf(d -> rango(d) == 0);
		String c = f.get("primeraRonda").equals(true) ? "2o" : menor(mano);
		tira(c);
		f = foto(yo);
		assertEquals(Arrays.asList(c), cartas(f, "juego"));
		assertFalse(cartas(f, "mano").contains(c));
		// The played card returns through a later snapshot and is drawn in carta0.
		hasta(() -> v("carta0").isShown() && recurso(v("carta0")) == dibujo("carta_" + c));
		// the next player answers, the others pass: the player passes
		List<String> mas = cartas(foto(yo + 1), "mano");
		// Seat 1 answers with its lowest card not below c.
		mas.removeIf(d -> rango(d) < rango(c));
		decide(yo + 1, menor(mas));
		juegan(yo);
		// Waits for the player's turn with Pass enabled, which means cards are on the table.
		hasta(() -> miTurno() && v(R.id.baccionPasar).isEnabled());
		f = foto(yo);
		tira();
		JSONObject g = foto(yo);
		// flag_paso grows by one with the player's pass, the hand stays the same, and the turn
		// goes to seat 1.
		assertEquals(entero(f.get("flag_paso")) + 1, entero(g.get("flag_paso")));
		assertEquals(cartas(f, "mano"), cartas(g, "mano"));
		assertEquals(yo + 1, entero(g.get("habla")));
	}

	// Another player's pass shows "pass!" on its seat; a play of the same number skips the next
	// seat, whose coin shows it.
	@Test
	public void pasesYSaltos() throws Exception {
		// With yo 0, the seat numbers match the tjug and irango suffixes directly.
		abre(0, 3, 0, false);
		int s = habla();
		hasta(() -> nombres[s].equals(texto(v(R.id.tnombrehabla))));
		decide(s, "");
		hasta(() -> v("tjug" + s).isShown());
		assertEquals("pass!", texto(v("tjug" + s)));
		for (int k = 1; k < 4; k++)
			assertEquals(k == s, v("tjug" + k).isShown());
		// The "pass!" label hides within 1.5 s of looper time.
		idle(1500);
		assertFalse(v("tjug" + s).isShown());
		// x plays a number (not 2) that x + 1 also holds, x + 1 plays it too: x + 2 loses its turn
		int x = habla(), saltado = (x + 2) % 4;
		String[] par = null;
		for (String c : cartas(foto(x), "mano"))
			for (String d : cartas(foto((x + 1) % 4), "mano"))
				par = rango(c) == rango(d) && rango(c) > 0 ? new String[] {c, d} : par;
		for (int k = 0; k < 4; k++)
			shadowOf(moneda(k)).clearAnimations();
		for (int k = 0; k < 2; k++)
			if ((x + k) % 4 == yo)
				tira(par[k]);
			else
				decide((x + k) % 4, par[k]);
		hasta(() -> shadowOf(moneda(saltado)).getAnimations().contains(a.salto));
		for (int k = 0; k < 4; k++)
			assertEquals(k == saltado, shadowOf(moneda(k)).getAnimations().contains(a.salto));
		// The turn passes over the skipped seat to x + 3.
		assertEquals((x + 3) % 4, habla());
	}

	// A whole match with real deals, the player's turns touched on its hand; the others only
	// open, lead or pass, so the player goes out first. End screen, Yes, the next match with its
	// exchange notice; after a second match No leaves the table.
	@Test
	public void partidaEnteraFinYSiguiente() throws Exception {
		// Player at seat 1 with every seat human and nothing played beforehand; the test plays the
		// whole match.
		abre(1, 3, 0, null);
		juegaPartida();
		hasta(() -> v(R.id.reltermina).isShown());
		assertEquals("Keep playing?", texto(v(R.id.tespera)));
		assertEquals("Win", texto(v(R.id.tinfohabla)));
		assertEquals(nombres[1], texto(v(R.id.tnombrehabla)));
		// The other seats only lead or pass, so the player goes out first and the rest follow in
		// the order 2, 3, 0.
		int[] sale = {1, 2, 3, 0}, puntos = {20, 10, -10, -20};
		monedas(sale, "_f");
		ListView lista = (ListView) v(R.id.listaJugs);
		assertTrue(lista.getAdapter() instanceof JugsItemAdapter);
		for (int k = 0; k < 4; k++) {
			DTOjug j = (DTOjug) lista.getAdapter().getItem(k);
			assertEquals(nombres[sale[k]] + puntos[k], j.nombre + j.puntos);
		}
		assertEquals(1, pref.getInt("puntos", 0));
		assertEquals("1", texto(v(R.id.tpunt)));

		pulsa(v(R.id.bsi));
		// Yes sends the request and shows the waiting text, while the server's match stays over
		// (habla -1).
		hasta(() -> "Waiting players..".equals(texto(v(R.id.tespera))) && respondido());
		assertFalse(v(R.id.reltermina).isShown());
		assertEquals(-1, habla());
		// termina_partida for every seat, the player's included, starts the next match on the
		// server.
		for (int s : sale)
			pide("service", "termina_partida", "uuid", uuids.get(s));
		// the culo leads before the player's next poll
		String c = menor(cartas(foto(0), "mano"));
		decide(0, c);
		hasta(() -> v(R.id.icartel).isShown());
		// The notice shows intercambio0, then recibe0 a second later, and then hides.
		assertEquals(R.drawable.intercambio0, recurso(v(R.id.icartel)));
		assertTrue(v("carta0").isShown());
		assertEquals(dibujo("carta_" + c), recurso(v("carta0")));
		// The coins go back to their plain images, in the same order.
		monedas(sale, "");
		idle(1000);
		assertEquals(R.drawable.recibe0, recurso(v(R.id.icartel)));
		idle(1000);
		assertFalse(v(R.id.icartel).isShown());
		// the hand the stand-in dealt and exchanged
		List<String> mano = cartas(foto(yo), "mano");
		for (int i = 0; i < 10; i++)
			assertTrue(mano.contains(carts().mano[i].substring(6)));

		juegaPartida();
		hasta(() -> v(R.id.reltermina).isShown());
		pulsa(v(R.id.bno));
		vuelveAlSalon();
		// Nothing further is started once the player is back in the saloon.
		assertNull(shadowOf(cs.get()).getNextStartedActivity());
	}

	// The table opened once its match is over (habla -1, flag_salto already counting): the end
	// screen, with no skipped seat looked for.
	@Test
	public void abreConLaPartidaTerminada() throws Exception {
		sienta(0, 3, 0);
		// Plays every seat, the player included, until the match is over, before the table is
		// opened.
		juegan(-1);
		entra();
		hasta(() -> v(R.id.reltermina).isShown());
		assertEquals("Win", texto(v(R.id.tinfohabla)));
	}

	// Table chat: the dialog sends a message (two letters or more) that comes back in the
	// table's chat list, as another player's does.
	@Test
	public void chatDeLaMesa() throws Exception {
		abre(0, 3, 0, false);
		String texto = unico("hola ");
		// "a" has one letter: the dialog still closes, but PROX_PETICION stays 0; the longer text
		// sets it to 2.
		for (String m : new String[] {"a", texto}) {
			pulsa(v(R.id.bchat));
			Dialog d = dialogo();
			((TextView) d.findViewById(R.id.mensaje)).setText(m);
			pulsa(d.findViewById(R.id.baceptar));
			assertFalse(d.isShowing());
			assertEquals(m.length() > 1 ? 2 : 0, campo(a, "PROX_PETICION"));
		}
		ListView chat = (ListView) v(R.id.listaChat);
		// Only the longer message comes back, so the list holds one entry.
		hasta(() -> chat.getAdapter() != null && chat.getAdapter().getCount() == 1);
		pide("service", "mens_mesa", "uuid", uuids.get(2), "mensaje", "buenas");
		hasta(() -> chat.getAdapter().getCount() == 2);
		assertTrue(chat.getAdapter() instanceof ChatItemAdapter);
		// Each entry is name, ima and text: seat 0 has ima 3 and seat 2 has ima 5.
		String[] esperado = {nombres[0] + 3 + texto, nombres[2] + 5 + "buenas"};
		for (int k = 0; k < 2; k++) {
			DTOmensajes m = (DTOmensajes) chat.getAdapter().getItem(k);
			assertEquals(esperado[k], m.nombre + m.ima + m.mensaje);
		}
	}

	// Menu: Back or the close button show the match summary by points; leaving with another
	// human at the table goes through the penalty dialog, and the saloon enforces the penalty.
	@Test
	public void menuYPenalizacion() throws Exception {
		// Seats 0 and 1 are human, with two bots; the points are set directly on the Partida
		// object read by reflection.
		abre(0, 1, 2, null);
		((Partida) campo(a, "part")).puntos = new int[] {-10, 20, 10, -20};
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Match summary", texto(dialogo().findViewById(R.id.ttitulo)));
		dialogo().cancel();
		pulsa(v(R.id.bcerrar));
		ListView lista = dialogo().findViewById(R.id.listaMenu);
		assertTrue(lista.getAdapter() instanceof MenuItemAdapter);
		String orden = "";
		for (int k = 0; k < 4; k++)
			orden += ((DTOjug) lista.getAdapter().getItem(k)).nombre + " ";
		// Sorted by points: seat 1 (20), seat 2, a bot (10), seat 0 (-10), seat 3, a bot (-20).
		assertEquals(nombres[1] + " bot " + nombres[0] + " bot ", orden);
		// The first Leave opens the penalty dialog because another human is seated, and the second
		// Leave confirms.
		pulsa(dialogo().findViewById(R.id.bsalir));
		assertNotNull(dialogo().findViewById(R.id.tpenalizacion));
		pulsa(dialogo().findViewById(R.id.bsalir));
		// The penalty is stored as a time more than four minutes ahead.
		assertTrue(pref.getLong("penalizacion", 0) > System.currentTimeMillis() + 4 * 60000);
		ListView mesas = vuelveAlSalon();
		// The saloon refuses the same table with a toast.
		mesas.performItemClick(mesas.getAdapter().getView(mesa, null, mesas), mesa, mesa);
		assertEquals("Penalized, wait 4 minutes", textoToast());
	}

	// With only bots left, Leave leaves at once; the penalty dialog's Cancel stays at the table.
	@Test
	public void conSoloBotsSaleSinPenalizacion() throws Exception {
		abre(0, 1, 2, null);
		pulsa(v(R.id.bcerrar));
		pulsa(dialogo().findViewById(R.id.bsalir));
		pulsa(dialogo().findViewById(R.id.bcancelar));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Seat 1 leaves through the server, and V_Mesa must then count one real player.
		pide("service", "desc_mesa", "uuid", uuids.get(1));
		hasta(() -> a.numeroJugadoresReales() == 1);
		assertFalse(a.isFinishing());
		pulsa(v(R.id.bcerrar));
		Dialog menu = dialogo();
		pulsa(menu.findViewById(R.id.bsalir));
		// With only bots left, Leave opens no new dialog and the activity finishes.
		assertSame(menu, ShadowDialog.getLatestDialog());
		hasta(a::isFinishing);
		assertFalse(pref.contains("penalizacion"));
		// No penalty is stored, and the player's snapshot request returns exito false.
		assertEquals(false, foto(yo).get("exito"));
	}

	// Options: the hand re-sorts by suit or by number (raised cards drop first), the table
	// colour, the rules; pressing an opponent shows its name, avatar and points until released.
	@Test
	public void opcionesYRivales() throws Exception {
		abre(0, 3, 0, true);
		hasta(this::miTurno);
		Cartas carts = carts();
		// orden 0 is suit order and 1 is number order; tipo_orden stores the same value.
		for (int orden = 0; orden < 2; orden++) {
			tocaCarta(1);
			// Two cards are raised before each re-sort, and the re-sort must drop them.
			tocaCarta(7);
			pulsa(v(R.id.bajustes));
			pulsa(dialogo().findViewById(R.id.borden));
			pulsa(dialogo().findViewById(orden == 0 ? R.id.bpalo : R.id.bnumero));
			assertEquals(orden, pref.getInt("tipo_orden", -1));
			idle(20);
			assertEquals(0, carts.numCartasSeleccionadas() + subidas().size());
			for (int i = 0; i < carts.numeroCartas(); i++) {
				assertEquals(dibujo(carts.mano[i]), recurso(v("mano" + i)));
				// Suit order needs dameNumeroPalo to rise strictly; number order needs ranks that
				// never fall.
				assertTrue(i == 0 || (orden == 0 ? carts.dameNumeroPalo(carts.mano[i - 1]) < carts.dameNumeroPalo(carts.mano[i])
						: rango(carts.mano[i - 1].substring(6)) <= rango(carts.mano[i].substring(6))));
			}
		}
		// Blue stores color_mesa 1 and draws mesa_azul; green stores 0 and draws mesa.
		int[] color = {R.id.bazul, R.id.bverde}, mesa = {R.drawable.mesa_azul, R.drawable.mesa};
		for (int k = 0; k < 2; k++) {
			pulsa(v(R.id.bajustes));
			pulsa(dialogo().findViewById(R.id.bcolor));
			pulsa(dialogo().findViewById(color[k]));
			assertEquals(1 - k, pref.getInt("color_mesa", -1));
			assertEquals(mesa[k], recurso(v(R.id.mesa)));
		}
		pulsa(v(R.id.bajustes));
		pulsa(dialogo().findViewById(R.id.breglas));
		assertTrue(texto(dialogo().findViewById(R.id.treglas)).startsWith("PRESIDENT"));
		dialogo().cancel();
		for (int r = 1; r < 4; r++) {
			View b = v("bjug" + r);
			b.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 1));
			Dialog d = dialogo();
			// Name followed by points, which are 0 for everyone at the start, with the trailing
			// space the view adds.
			assertEquals(nombres[r] + "0 ", texto(d.findViewById(R.id.tnombreavatar)) + texto(d.findViewById(R.id.tpuntosavatar)));
			assertEquals(Avatares.getAvatar(r + 3), recurso(d.findViewById(R.id.imagenavatar)));
			b.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 1, 1));
			assertFalse(d.isShowing());
		}
	}
}
