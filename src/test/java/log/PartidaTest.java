/*
 * Checks Partida's finishing-order rules and the Cartas rules the single-player match relies on,
 * using small fixed hands and plays. The helpers build a Partida with seats inserted in finishing
 * order, a four-slot play padded with blanks, and a Cartas with its first n cards selected. Each
 * test creates fresh objects, so no state carries over between tests.
 */
package log;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Reglas de Partida (resultado por lugar: 0 rey .. 3 culo, valor el puesto, -1 libre) y las de
 * Cartas en las que se apoya la partida individual.
 */
public class PartidaTest {

	/**
	 * Seats go in as finishing order, so conResultado(2, 0) gives {2, 0, -1, -1}.
	 */
	private static Partida conResultado(int... puestos) {
		Partida p = new Partida();
		for (int s : puestos)
			p.insertaResultadoPartida(s);
		return p;
	}

	private static String[] jugada(String... c) {
		// Unused slots are padded with " " as in real plays; passing more than four cards makes
		// arraycopy throw.
		String[] j = {" ", " ", " ", " "};
		System.arraycopy(c, 0, j, 0, c.length);
		return j;
	}

	/**
	 * Marks positions 0 to n-1 as selected; the tests pair this count with the number of cards in
	 * each play.
	 */
	private static Cartas seleccionadas(int n) {
		Cartas c = new Cartas();
		for (int i = 0; i < n; i++)
			c.setCartaSeleccionada(i, true);
		return c;
	}

	@Test
	public void resultadoPorOrdenDeSalidaYBusquedas() {
		Partida p = new Partida();
		assertEquals(-1, p.posicionResultado(0));
		assertFalse(p.estaEnResultadoPartida(0));
		p.insertaResultadoPartida(2);
		p.insertaResultadoPartida(0);
		// Places keep insertion order, and the two untouched places stay -1.
		assertArrayEquals(new int[] {2, 0, -1, -1}, p.resultadoPartida);
		assertEquals(0, p.posicionResultado(2));
		assertEquals(1, p.posicionResultado(0));
		assertEquals(-1, p.posicionResultado(3));
		assertTrue(p.estaEnResultadoPartida(0));
		assertFalse(p.estaEnResultadoPartida(1));
		// posicionesPartida stays empty until vuelcaResultadoPartida copies into it.
		assertEquals(-1, p.posicionPartida(2));
	}

	@Test
	public void siguienteEnJuegoSaltaLosQueYaSalieronYLosCuenta() {
		Partida p = conResultado(1, 2);
		// With seats 1 and 2 out, the seat after 0 that is still playing is 3.
		assertEquals(3, p.siguienteEnJuego(0));
		// Desde un puesto ya fuera (como lo llama V_Ind): los demas fuera que salta hasta el siguiente.
		assertEquals(3, p.siguienteEnJuego(1));
		assertEquals(1, p.cuantosSiguientesEnJuego(1));
		assertEquals(0, p.cuantosSiguientesEnJuego(2));
		p = conResultado(3, 0);
		assertEquals(1, p.siguienteEnJuego(3));
		assertEquals(1, p.cuantosSiguientesEnJuego(3));
		// When every seat is out there is no next seat, so the result is -1.
		assertEquals(-1, conResultado(0, 1, 2, 3).siguienteEnJuego(0));
	}

	@Test
	public void elUltimoQueQueda() {
		// Two places are still free, so more than one seat remains.
		assertFalse(conResultado(1, 2).soloQuedaUnoPartida());
		Partida p = conResultado(1, 2, 0);
		assertTrue(p.soloQuedaUnoPartida());
		assertEquals(3, p.quienFaltaResultado());
		p.insertaResultadoPartida(3);
		// All four places are now full, so no free place remains and both checks change.
		assertFalse(p.soloQuedaUnoPartida());
		assertEquals(-1, p.quienFaltaResultado());
	}

	@Test
	public void vuelcaCopiaElResultadoElementoAElemento() {
		Partida p = conResultado(2, 0, 3, 1);
		p.vuelcaResultadoPartida();
		for (int i = 0; i < 4; i++)
			p.resultadoPartida[i] = -1;
		assertArrayEquals(new int[] {2, 0, 3, 1}, p.posicionesPartida);
		// Seat 1 finished fourth, so it is at place 3, culo.
		assertEquals(3, p.posicionPartida(1));
	}

	@Test
	public void loQuePuedeResponderElJugadorSegunLasReglas() {
		Cartas una = seleccionadas(1);
		// Each assertion fixes one outcome of puedeTirar for a given selection size, play and rule
		// arguments; changes to Cartas must keep them.
		assertTrue(una.puedeTirar(jugada("4o"), 1, 4, 0));
		assertFalse(una.puedeTirar(jugada("2o"), 1, 4, 1));
		assertTrue(una.puedeTirar(jugada("3o"), 1, 12, 0));
		assertFalse(una.puedeTirar(jugada("12o"), 1, 3, 1));
		// Un As solo se iguala con PUEDE_IGUALAR (tipo_reglas 0 y 2).
		assertTrue(una.puedeTirar(jugada("1o"), 1, 1, 1));
		assertFalse(una.puedeTirar(jugada("1o"), 1, 1, 0));
		// One selected card against a two-card play fails, while the pair of sevens passes and the
		// mixed pair 7o 10e does not.
		assertFalse(una.puedeTirar(jugada("7o"), 2, 6, 1));
		Cartas dos = seleccionadas(2);
		assertTrue(dos.puedeTirar(jugada("7o", "7e"), 2, 6, 1));
		assertFalse(dos.puedeTirar(jugada("7o", "10e"), 2, 6, 1));
		// Nada levantado: se rechaza.
		assertFalse(new Cartas().puedeTirar(jugada(), 1, 4, 1));
	}

	@Test
	public void laSalidaLlevaElDosDeOros() {
		Cartas c = new Cartas();
		// The opening passes with 2o plus another 2, and fails without 2o or when 2o is mixed with
		// a 4.
		assertTrue(c.puedeTirarInicial(jugada("2e", "2o")));
		assertFalse(c.puedeTirarInicial(jugada("2e")));
		assertFalse(c.puedeTirarInicial(jugada("2o", "4o")));
		c.iniciaCartasInd();
		// Placing 2o in hand 2 makes seat 2 the starting seat.
		c.imanos[2][7] = "2o";
		assertEquals(2, c.quienEmpiezaInicial());
	}

	@Test
	public void laCpuRespondeConLoMenorQuePuede() {
		Cartas c = new Cartas();
		c.iniciaCartasInd();
		String[] mano = {"4e", "7o", "7b", "1c", "1e"};
		System.arraycopy(mano, 0, c.imanos[1], 0, mano.length);
		// From the hand 4e, 7o, 7b, 1c, 1e the reply chosen is the pair 7o 7b, with the unused
		// slots left blank.
		assertArrayEquals(jugada("7o", "7b"), c.jugadaRonda(1, 2, 5));
		assertTrue(c.puedeIr(1, 2, 1, 1));
		assertFalse(c.puedeIr(1, 2, 1, 0));
		assertFalse(c.puedeIr(1, 3, 4, 1));
		// When leading, seat 1 plays its single 4e.
		assertArrayEquals(jugada("4e"), c.jugadaEmpieza(1));
	}

	@Test
	public void lasCartasDelCambioSeBuscanEnLaManoEntera() {
		Cartas c = new Cartas();
		c.iniciaCartasInd();
		c.imanos[1] = new String[] {"4e", "5o", "6b", "7c", "10e", "11o", "12b", "3c", "4b", "1c"};
		// Results are indexes into the hand: 9 is 1c and 7 is 3c, both near the end of a ten-card
		// hand, which shows the whole hand is searched.
		assertEquals(9, c.dameMejores(1, 1)[0]);
		assertArrayEquals(new int[] {9, 7, 0, 0}, c.dameMejores(2, 1));
		c.imanos[2] = new String[] {"4e", "5o", "6b", "7c", "10e", "11o", "12b", "3c", "1b", "2b"};
		// Index 9 is 2b, the last card, so the search reaches the final position of the hand.
		assertEquals(9, c.damePeores(1, 2)[0]);
		assertArrayEquals(new int[] {9, 0, 0, 0}, c.damePeores(2, 2));
	}
}
