/*
 * Plays solo V_Ind games against three CPU seats through touches on the screen, while reading and
 * changing the game's private Cartas and Partida objects, which are fetched by reflection. abre
 * writes the rules, difficulty, name and avatar to the shared preferences before building the
 * activity, so each test's setup decides the rules in force. CPU moves arrive as delayed Handler
 * posts, and hasta advances the looper clock in 100 ms steps until a state is reached. Tests that
 * need a set position overwrite hands and table during the player's turn and let the game continue
 * from there.
 */
package ui;

import static org.junit.Assert.*;
import static ui.Pantalla.*;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import dto.DTOjug;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import log.Cartas;
import log.Partida;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import txl.president.R;
import util.Avatares;

/**
 * Una partida individual contra tres CPU, llevada como un usuario: toques en la mano (en la
 * posicion de pantalla de cada carta), botones con ACTION_DOWN/ACTION_UP y Back, con las esperas
 * del Handler corridas por el looper. El reparto es aleatorio: se comprueban propiedades, o se
 * prepara el estado con los objetos del propio juego (carts, part) en el turno del jugador.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class V_IndTest {

	private V_Ind a;
	private Cartas carts;
	private Partida part;
	private SharedPreferences pref;

	private void abre(int reglas, int dificultad) throws Exception {
		pref = RuntimeEnvironment.getApplication().getSharedPreferences("txl_president", Context.MODE_PRIVATE);
		// commit writes synchronously, so the activity built on the next line already reads these
		// values.
		pref.edit().putInt("tipo_reglas", reglas).putInt("dificultad", dificultad).putString("nombre", "ana").putInt("ima", 3).commit();
		a = Robolectric.buildActivity(V_Ind.class).setup().get();
		carts = (Cartas) campo(a, "carts");
		part = (Partida) campo(a, "part");
		// Runs what setup posted at the current clock, before any time passes.
		idle(0);
	}

	/** Deja correr el juego, en pasos de 100 ms, hasta que se cumpla la condicion. */
	private static void hasta(BooleanSupplier c) throws InterruptedException {
		// 10000 steps of 100 ms allow up to 1000 s of looper time, with no sleep between steps,
		// unlike the online tests.
		Pantalla.hasta(10000, 100, 0, c);
	}

	private int id(String tipo, String nombre) {
		// getIdentifier returns 0 for an unknown name, so a wrong name shows up as a failing
		// comparison rather than an exception.
		return a.getResources().getIdentifier(nombre, tipo, a.getPackageName());
	}

	private View v(int id) {
		return a.findViewById(id);
	}

	private View carta(int i) {
		// The hand's slots are the views mano0 to mano9.
		return v(id("id", "mano" + i));
	}

	/** Toca la parte visible (borde izquierdo) de la carta del hueco i, en su posicion de pantalla. */
	private void tocaCarta(int i) {
		tocaBorde(a, carta(i));
		idle(0);
	}

	/** Cartas de la mano que se ven levantadas sobre la fila. */
	private int subidas() throws Exception {
		// A card counts as raised when its top lies above 60% of myHeight; for example, myHeight
		// 1280 puts that row at 768.
		int fila = (Integer) campo(a, "myHeight") * 60 / 100, n = 0;
		for (int i = 0; i < carts.numeroCartas(); i++)
			if (carta(i).getTop() < fila)
				n++;
		return n;
	}

	private boolean miTurno() {
		// The turn is read from the Throw button, which the tests expect to be visible only during
		// the player's turn.
		return v(R.id.baccionTirar).getVisibility() == View.VISIBLE;
	}

	private boolean fin() {
		// reltermina is the end panel, which asks "Keep playing?".
		return v(R.id.reltermina).getVisibility() == View.VISIBLE;
	}

	private void tira() {
		pulsa(v(R.id.baccionTirar));
	}

	/** Pone a un puesto esas cartas (el resto de huecos vacios), y al jugador tambien en su mano. */
	private void daMano(int s, String... c) {
		// All ten slots are rewritten, and slots past the given cards get " " as an empty slot;
		// seat 0 also gets mano, whose entries carry the carta_ prefix used as drawable names.
		for (int i = 0; i < 10; i++) {
			carts.imanos[s][i] = i < c.length ? c[i] : " ";
			if (s == 0)
				carts.mano[i] = i < c.length ? "carta_" + c[i] : " ";
		}
		// manos holds the seat's card count, which must match the slots filled above.
		carts.manos[s] = c.length;
	}

	/** En el turno del jugador deja la mesa vacia para que salga con lo que quiera. */
	private void mesaVacia() {
		// Leaving the first round lifts the rule that the 2o must open.
		part.primeraRonda = false;
		// Four blank slots leave nothing on the table to beat.
		carts.setEnJuego(new String[] {" ", " ", " ", " "});
	}

	/**
	 * Final corto: en el turno del jugador, con la mesa vacia, cada puesto recibe su mano (cartas
	 * separadas por espacios), el jugador tira su primera carta y se juega hasta la pantalla final.
	 */
	private void finCon(String... manos) throws Exception {
		hasta(this::miTurno);
		mesaVacia();
		for (int s = 0; s < 4; s++)
			daMano(s, manos[s].split(" "));
		// Slot 0 is the player's first card; with the one-card hands of finRapido, playing it
		// empties the player's hand.
		tocaCarta(0);
		tira();
		hasta(this::fin);
	}

	/** El jugador sale primero con su unica carta y las CPU 1 y 2 detras. */
	private void finRapido() throws Exception {
		// Seat 3 holds two cards, so it finishes last; the order player, 1, 2, 3 gives the points
		// 20, 10, -10, -20 that siguientePartidaEIntercambio checks.
		finCon("2e", "4e", "5e", "6e 7e");
	}

	// Reparto y salida: diez cartas, la mano dibujada, los dorsos, y abre quien tiene el "2o".
	@Test
	public void repartoYSalida() throws Exception {
		// Cartas no deja fijar la semilla: se reparte de nuevo (como al volver a entrar) hasta ver
		// abrir a una CPU y al jugador; en 80 repartos fallar seria de 2*0.75^80.
		boolean cpu = false, jugador = false;
		for (int k = 0; k < 80 && !(cpu && jugador); k++) {
			// Each pass rebuilds the activity, which deals again.
			abre(0, 0);
			for (int s = 0; s < 4; s++)
				assertEquals(10, carts.numeroCartasInd(s));
			for (int i = 0; i < 10; i++)
				assertEquals(id("drawable", carts.mano[i]), recurso(carta(i)));
			// The backs are atras00 to atras29: i / 10 picks the opponent and i % 10 the slot; for
			// example, i = 23 gives atras23.
			for (int i = 0; i < 30; i++)
				assertTrue(v(id("id", "atras" + i / 10 + i % 10)).isShown());
			// At the deal, part.habla is the seat holding the 2o.
			assertTrue(Arrays.asList(carts.imanos[part.habla]).contains("2o"));
			int abre = part.habla;
			if (abre != 0 && !cpu) {
				cpu = true;
				// A CPU opens after a delay, so the clock runs until a card reaches the table.
				hasta(() -> carts.numeroEnJuego() > 0);
				assertTrue(Arrays.asList(carts.juego).contains("2o"));
				assertFalse(Arrays.asList(carts.imanos[abre]).contains("2o"));
			} else if (abre == 0 && !jugador) {
				jugador = true;
				// Slot 9 is expected not to hold the 2o, so this play is refused: the turn stays,
				// the table stays empty and no card is left raised.
				tocaCarta(9);
				tira();
				assertTrue(miTurno());
				assertEquals(0, carts.numeroEnJuego());
				assertEquals(0, carts.numCartasSeleccionadas() + subidas());
				// indexOf finds the 2o's slot in the drawn hand, and this valid play ends the
				// turn.
				tocaCarta(Arrays.asList(carts.mano).indexOf("carta_2o"));
				tira();
				assertFalse(miTurno());
				assertTrue(Arrays.asList(carts.juego).contains("2o"));
				// The player's remaining cards are ten minus those on the table.
				assertEquals(10 - carts.numeroEnJuego(), carts.numeroCartas());
			}
		}
		assertTrue(cpu && jugador);
	}

	// Turno del jugador: subir y bajar cartas (hasta cuatro), jugada rechazada y pasar.
	@Test
	public void turnoDelJugador() throws Exception {
		abre(3, 0);
		hasta(this::miTurno);
		// While the first round is still on, the player must play the 2o before reaching a turn
		// that allows any card.
		if (part.primeraRonda) {
			tocaCarta(Arrays.asList(carts.mano).indexOf("carta_2o"));
			tira();
			hasta(this::miTurno);
		}
		tocaCarta(0);
		assertTrue(carts.getCartaSeleccionada(0));
		assertEquals(1, subidas());
		tocaCarta(0);
		assertEquals(0, carts.numCartasSeleccionadas() + subidas());
		// Five touches, but only the first four cards rise; the fifth is ignored.
		for (int i = 0; i < 5; i++)
			tocaCarta(i);
		assertEquals(4, carts.numCartasSeleccionadas());
		assertEquals(4, subidas());
		// Touching the four raised cards again lowers all of them.
		for (int i = 0; i < 4; i++)
			tocaCarta(i);
		// tipo_reglas 3 no deja igualar un As: la jugada baja y el turno sigue.
		int n = carts.numeroCartas();
		// The last slot must hold an ace (number 1); if it does not, that card is renamed 1o in
		// both imanos and mano, so the two arrays stay in step, and substring(6) strips carta_.
		if (carts.dameNumero(carts.mano[n - 1]) != 1) {
			carts.imanos[0][Arrays.asList(carts.imanos[0]).indexOf(carts.mano[n - 1].substring(6))] = "1o";
			carts.mano[n - 1] = "carta_1o";
		}
		part.primeraRonda = false;
		// A 1e on the table: playing an ace on it is what these rules refuse.
		carts.setEnJuego(new String[] {"1e", " ", " ", " "});
		tocaCarta(n - 1);
		tira();
		assertTrue(miTurno());
		assertEquals(0, carts.numCartasSeleccionadas() + subidas());
		assertEquals("1e", carts.juego[0]);
		pulsa(v(R.id.baccionPasar));
		assertFalse(miTurno());
		// Passing hands the turn to seat 1.
		assertEquals(1, part.habla);
		// Al siguiente turno el As si gana a un 12: la jugada se acepta.
		hasta(this::miTurno);
		n = carts.numeroCartas();
		part.primeraRonda = false;
		carts.setEnJuego(new String[] {"12e", " ", " ", " "});
		// The code of the last slot is kept, so the table can be checked after the play.
		String as = carts.mano[n - 1].substring(6);
		tocaCarta(n - 1);
		tira();
		assertFalse(miTurno());
		assertEquals(as, carts.juego[0]);
		// The accepted play leaves the hand one card shorter.
		assertEquals(n - 1, carts.numeroCartas());
	}

	// Turnos de las CPU: Facil responde, igualar salta al siguiente, "pass!", y tras tres pases
	// limpia la mesa y sale el ultimo que tiro.
	@Test
	public void turnosDeLasCpu() throws Exception {
		abre(0, 0);
		hasta(this::miTurno);
		mesaVacia();
		// Seat 1 gets the very code the player is about to lead, so it can match it, plus a second
		// card chosen to differ from igual.
		String igual = carts.mano[0].substring(6);
		daMano(1, igual, igual.equals("2b") ? "2c" : "2b");
		daMano(2, "3c", "12c");
		daMano(3, "1e", "1c");
		tocaCarta(0);
		tira();
		// Once seat 1 has matched the number, seat 2 is skipped, so seat 3 plays next while seat 2
		// still holds both of its cards.
		hasta(() -> part.nuevoHabla == 1);
		assertEquals(igual, carts.juego[0]);
		hasta(() -> part.nuevoHabla == 3);
		assertEquals("1e", carts.juego[0]);
		assertEquals(2, carts.numeroCartasInd(2));
		// After seat 3 the turn returns to the player, who passes; seat 1 then shows "pass!".
		hasta(this::miTurno);
		pulsa(v(R.id.baccionPasar));
		hasta(() -> v(R.id.tjug1).getVisibility() == View.VISIBLE);
		assertEquals("pass!", texto(v(R.id.tjug1)));
		// Once the passes are done the table empties, and seat 3, the last to play, leads with its
		// remaining 1c.
		hasta(() -> carts.numeroEnJuego() == 0);
		assertEquals(3, part.habla);
		hasta(() -> "1c".equals(carts.juego[0]));
	}

	// Una partida entera con repartos reales hasta la pantalla final, y el comienzo de la
	// siguiente.
	@Test
	public void partidaEnteraHastaElFinal() throws Exception {
		// Rules 1 and difficulty 1.
		abre(1, 1);
		// At most 100 player turns; the loop stops early once the end panel shows.
		for (int t = 0; t < 100 && !fin(); t++) {
			hasta(() -> miTurno() || fin());
			if (miTurno())
				juegaLoMasBajo();
		}
		assertTrue(fin());
		assertEquals("Keep playing?", texto(v(R.id.tespera)));
		// Points by finishing place: first to fourth get 20, 10, -10 and -20, which sum to zero.
		int[] valor = {20, 10, -10, -20};
		String[] moneda = {"rey", "vicerey", "viceculo", "culo"};
		int[] rango = {R.id.irango, R.id.irango1, R.id.irango2, R.id.irango3};
		int suma = 0;
		for (int k = 0; k < 4; k++) {
			// posicionesPartida[k] is the seat that finished k-th: the points and the coin view
			// are looked up by that seat, and the expected value by place.
			int s = part.posicionesPartida[k];
			assertEquals(valor[k], part.puntos[s]);
			assertEquals(id("drawable", "moneda_" + moneda[k] + "_f"), recurso(v(rango[s])));
			suma += part.puntos[s];
		}
		assertEquals(0, suma);
		ListView lista = (ListView) v(R.id.listaJugs);
		assertEquals(4, lista.getAdapter().getCount());
		// The end list is in finishing order, with the same points.
		for (int k = 0; k < 4; k++)
			assertEquals(valor[k], ((DTOjug) lista.getAdapter().getItem(k)).puntos);
		// Yes starts the next match: a new ten-card deal, with the Give button shown for the
		// exchange.
		pulsa(v(R.id.bsi));
		assertFalse(fin());
		for (int s = 0; s < 4; s++)
			assertEquals(10, carts.numeroCartasInd(s));
		assertTrue(v(R.id.baccionDar).isShown());
	}

	/** Juega lo mas bajo que pueda (el "2o" al abrir, la carta menor al salir) o pasa. */
	private void juegaLoMasBajo() {
		// cuantos is how many cards are on the table and cuales their number; a lead uses one
		// card.
		int n = carts.numeroCartas(), cuantos = carts.numeroEnJuego(), cuales = carts.getNumeroCartasEnJuego();
		// i walks windows of cuantos consecutive slots (at least one) that fit in the hand; for
		// example, 7 cards with 2 on the table let i go up to 5, and the loop stops once the turn
		// is over.
		for (int i = 0; i + Math.max(cuantos, 1) <= n && miTurno(); i++) {
			// In the first round only the 2o is tried. Otherwise a window is skipped when its ends
			// differ in number, which relies on the hand being sorted so that equal ends mean
			// equal cards, or when its rank is below the table's; an empty table plays slot 0.
			if (part.primeraRonda ? !carts.mano[i].equals("carta_2o") : cuantos > 0
					&& (carts.dameNumero(carts.mano[i + cuantos - 1]) != carts.dameNumero(carts.mano[i])
					|| carts.traduceNumero(carts.dameNumero(carts.mano[i])) < carts.traduceNumero(cuales)))
				continue;
			for (int j = 0; j < Math.max(cuantos, 1); j++)
				tocaCarta(i + j);
			tira();
		}
		// If nothing fitted, the player passes.
		if (miTurno())
			pulsa(v(R.id.baccionPasar));
	}

	// La siguiente partida: el rey elige dos cartas, Dar las cambia, las CPU cambian las suyas y
	// sale el culo. No cierra la pantalla.
	@Test
	public void siguientePartidaEIntercambio() throws Exception {
		abre(0, 0);
		// tipo_orden 0 is the value the suit-order button stores, as opciones checks.
		pref.edit().putInt("tipo_orden", 0).commit();
		finRapido();
		// The player finished first, then seats 1, 2 and 3.
		assertArrayEquals(new int[] {20, 10, -10, -20}, part.puntos);
		pulsa(v(R.id.bsi));
		assertTrue(v(R.id.icartel).isShown());
		for (int i = 0; i < 10; i++)
			assertEquals(id("drawable", carts.mano[i]), recurso(carta(i)));
		// Three touches, but only two cards stay raised, the two the rey gives.
		tocaCarta(0);
		tocaCarta(1);
		tocaCarta(2);
		assertEquals(2, carts.numCartasSeleccionadas());
		List<String> doy = Arrays.asList(carts.mano[0].substring(6), carts.mano[1].substring(6));
		// Worked out before Give: seat 3's best two should reach the player, seat 1's worst should
		// reach seat 2, and seat 2's best should reach seat 1.
		int[] m3 = carts.dameMejores(2, 3);
		List<String> recibo = Arrays.asList(carts.imanos[3][m3[0]], carts.imanos[3][m3[1]]);
		String peor1 = carts.imanos[1][carts.damePeores(1, 1)[0]], mejor2 = carts.imanos[2][carts.dameMejores(1, 2)[0]];
		pulsa(v(R.id.baccionDar));
		assertTrue(Arrays.asList(carts.imanos[3]).containsAll(doy));
		assertTrue(Arrays.asList(carts.imanos[0]).containsAll(recibo));
		assertTrue(Arrays.asList(carts.imanos[2]).contains(peor1));
		assertTrue(Arrays.asList(carts.imanos[1]).contains(mejor2));
		// The exchange notice hides after its timed steps, and then the culo, seat 3, leads.
		hasta(() -> !v(R.id.icartel).isShown());
		assertEquals(3, part.habla);
		for (int s = 0; s < 4; s++)
			assertEquals(10, carts.numeroCartasInd(s));
		// A second short match, and then No closes the activity.
		finRapido();
		pulsa(v(R.id.bno));
		assertTrue(a.isFinishing());
	}

	// Como culo: cambiar el orden durante el intercambio deja levantadas sus dos mejores cartas,
	// Dar se las da al rey y la mano queda en el orden nuevo.
	@Test
	public void elCuloCambiaElOrdenYDaSusMejores() throws Exception {
		abre(0, 0);
		// Hands where the player, holding two cards, finishes last.
		finCon("4e 5e", "6e", "7e", "10e");
		assertEquals(3, part.posicionResultado(0));
		pulsa(v(R.id.bsi));
		// With the hand sorted by number, slots 8 and 9 hold the two best cards, which the culo
		// must give.
		List<String> mejores = Arrays.asList(carts.mano[8].substring(6), carts.mano[9].substring(6));
		pulsa(v(R.id.bajustes));
		// Switching to suit order during the exchange: the raised pair must follow its cards,
		// because Give still hands them to seat 1.
		pulsa(dialogo().findViewById(R.id.borden));
		pulsa(dialogo().findViewById(R.id.bpalo));
		pulsa(v(R.id.baccionDar));
		hasta(() -> !v(R.id.icartel).isShown());
		assertTrue(Arrays.asList(carts.imanos[1]).containsAll(mejores));
		for (int i = 1; i < 10; i++)
			assertTrue(carts.dameNumeroPalo(carts.mano[i - 1]) < carts.dameNumeroPalo(carts.mano[i]));
	}

	// Menu: Back o el boton de cerrar abren el resumen (jugadores y puntos) y Salir cierra.
	@Test
	public void menuYSalir() throws Exception {
		abre(0, 0);
		// A full Back press, down then up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Match summary", texto(dialogo().findViewById(R.id.ttitulo)));
		dialogo().cancel();
		// These points sort the summary as seat 1, seat 2, seat 0, seat 3; with the CPUs named
		// cpu0 to cpu2 in seats 1 to 3, that gives the string below.
		part.puntos = new int[] {-10, 20, 10, -20};
		pulsa(v(R.id.bcerrar));
		Dialog d = dialogo();
		ListView lista = (ListView) d.findViewById(R.id.listaMenu);
		String orden = "";
		for (int k = 0; k < 4; k++)
			orden += ((DTOjug) lista.getAdapter().getItem(k)).nombre + " ";
		assertEquals("cpu0 cpu1 ana cpu2 ", orden);
		pulsa(d.findViewById(R.id.bsalir));
		assertTrue(a.isFinishing());
	}

	// Opciones: orden de la mano, velocidad, color de la mesa y reglas.
	@Test
	public void opciones() throws Exception {
		abre(0, 0);
		hasta(this::miTurno);
		tocaCarta(carts.numeroCartas() - 1);
		pulsa(v(R.id.bajustes));
		// The default order is by number, shown by the orden_numero icon.
		assertEquals(R.drawable.orden_numero, recurso(dialogo().findViewById(R.id.iorden)));
		pulsa(dialogo().findViewById(R.id.borden));
		pulsa(dialogo().findViewById(R.id.bpalo));
		// Suit order stores tipo_orden 0, and the re-sort lowers the card raised before.
		assertEquals(0, pref.getInt("tipo_orden", 1));
		assertEquals(0, carts.numCartasSeleccionadas() + subidas());
		for (int i = 0; i < carts.numeroCartas(); i++) {
			assertEquals(id("drawable", carts.mano[i]), recurso(carta(i)));
			assertTrue(i == 0 || carts.dameNumeroPalo(carts.mano[i - 1]) < carts.dameNumeroPalo(carts.mano[i]));
		}
		pulsa(v(R.id.bajustes));
		pulsa(dialogo().findViewById(R.id.bvelocidad));
		pulsa(dialogo().findViewById(R.id.brapido));
		// The fast speed sets TIEMPO to 1500.
		assertEquals(1500, campo(a, "TIEMPO"));
		pulsa(v(R.id.bajustes));
		pulsa(dialogo().findViewById(R.id.bcolor));
		pulsa(dialogo().findViewById(R.id.bazul));
		assertEquals(R.drawable.mesa_azul, recurso(v(R.id.mesa)));
		pulsa(v(R.id.bajustes));
		pulsa(dialogo().findViewById(R.id.breglas));
		assertTrue(texto(dialogo().findViewById(R.id.treglas)).startsWith("PRESIDENT"));
	}

	// Rivales: pulsar un rival muestra su nombre, avatar y puntos, y soltar lo cierra.
	@Test
	public void rivales() throws Exception {
		abre(0, 0);
		int[] boton = {R.id.bjug1, R.id.bjug2, R.id.bjug3};
		for (int s = 1; s < 4; s++) {
			// Points 5, 10 and 15 for seats 1 to 3, so each popup shows its own value.
			part.puntos[s] = 5 * s;
			View b = v(boton[s - 1]);
			// Only the press is sent: the popup stays up while the button is held and closes on
			// the release below.
			b.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 1));
			Dialog d = dialogo();
			assertEquals("cpu" + (s - 1), texto(d.findViewById(R.id.tnombreavatar)));
			// The points text ends with a space.
			assertEquals(5 * s + " ", texto(d.findViewById(R.id.tpuntosavatar)));
			assertEquals(Avatares.getAvatar(part.imagenes[s]), recurso(d.findViewById(R.id.imagenavatar)));
			b.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 1, 1));
			assertFalse(d.isShowing());
		}
	}
}
