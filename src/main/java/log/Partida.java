/*
 * Tracks a four-seat match: arrays indexed by seat, turn counters, and two finishing orders. As
 * seats finish the round, insertaResultadoPartida fills resultadoPartida from the left. The
 * lookups scan it to find who is out, who plays next and who remains. vuelcaResultadoPartida then
 * copies it into posicionesPartida. All seat arithmetic assumes exactly four seats.
 */
package log;

/**
 * Estado de una partida de 4 jugadores. Los puestos (asientos) van de 0 a 3.
 * resultadoPartida y posicionesPartida guardan por lugar (0 rey, 1 vicerey, 2 viceculo, 3 culo)
 * el puesto que lo ocupa, o -1 si el lugar esta vacio.
 */
public class Partida {

	public String[] nombres;		// Nombre de cada puesto
	public int[] imagenes;			// Avatar de cada puesto, -1 sin avatar
	public int[] puntos;			// Puntos de la partida de cada puesto
	public int[] prestigios;		// Puntuacion global de cada puesto
	public int[] listos;			// Listo para otra partida

	public int[] resultadoPartida;	// Orden de salida de la ronda actual
	public int[] posicionesPartida;	// Orden de salida de la ultima ronda terminada

	public int habla;				// Puesto al que le toca
	public int gana;				// Puesto ganador
	public int id_jug = 0;			// Puesto del jugador local
	public int mano;				// Puesto que empieza
	public int nuevoHabla;			// Ultimo puesto que tiro cartas
	public int pasan;				// Pases seguidos
	public boolean primeraRonda;	// Primera jugada de la partida
	public boolean salto;			// Salto pendiente del siguiente puesto
	public int num_velocidad;		// Divisor de los tiempos de turno (multijugador)

	/**
	 * Constructor con inicializaciones
	 */
	public Partida() {
		// The two order arrays must be filled with -1 because int arrays start at 0, which is a
		// real seat and would otherwise read as seat 0 holding every place.
		nombres = new String[4];
		imagenes = new int[4];
		puntos = new int[4];
		prestigios = new int[4];
		listos = new int[4];
		resultadoPartida = new int[4];
		posicionesPartida = new int[4];
		for (int i = 0; i < 4; i++) {
			// Names start as empty strings rather than null.
			nombres[i] = "";
			resultadoPartida[i] = -1;
			posicionesPartida[i] = -1;
		}
	}

	/**
	 * Pone el puesto en el primer lugar libre del resultado.
	 */
	public void insertaResultadoPartida(int jug) {
		// When all four places are taken, a further seat is dropped without notice. Inserting the
		// same seat twice gives it two places.
		for (int i = 0; i < resultadoPartida.length; i++) {
			if (resultadoPartida[i] == -1) {
				resultadoPartida[i] = jug;
				return;
			}
		}
	}

	/**
	 * Lugar del puesto en el resultado de la ronda actual, -1 si aun no ha terminado.
	 */
	public int posicionResultado(int jug) {
		return lugar(resultadoPartida, jug);
	}

	/**
	 * Lugar del puesto en la ultima ronda terminada, -1 si no tiene.
	 */
	public int posicionPartida(int jug) {
		return lugar(posicionesPartida, jug);
	}

	/**
	 * Lugar del puesto en ese orden de salida, -1 si no esta.
	 */
	private static int lugar(int[] orden, int jug) {
		// The first match wins, so a duplicated seat reports its better place.
		for (int i = 0; i < orden.length; i++) {
			if (orden[i] == jug)
				return i;
		}
		return -1;
	}

	/**
	 * Indica si el puesto ya ha terminado la ronda.
	 */
	public boolean estaEnResultadoPartida(int jug) {
		return posicionResultado(jug) != -1;
	}

	/**
	 * True si solo queda un puesto sin resultado.
	 */
	public boolean soloQuedaUnoPartida() {
		int libres = 0;
		for (int i = 0; i < resultadoPartida.length; i++) {
			if (resultadoPartida[i] == -1)
				libres++;
		}
		// The result is true only when exactly one place is free; with none free or with two or
		// more it is false.
		return libres == 1;
	}

	/**
	 * Siguiente puesto despues de jug que sigue en juego, -1 si no queda ninguno.
	 */
	public int siguienteEnJuego(int jug) {
		// jug itself is never checked, so the method returns -1 when jug is the only seat left as
		// well as when all have finished.
		for (int i = 1; i < 4; i++) {
			// The modulo wraps past seat 3. With seats 3 and 0 finished, starting from 3 it checks
			// 0 and then returns 1.
			int sig = (jug + i) % 4;
			if (!estaEnResultadoPartida(sig))
				return sig;
		}
		return -1;
	}

	/**
	 * Cuantos puestos terminados hay entre jug y siguienteEnJuego(jug), sin contar jug.
	 */
	public int cuantosSiguientesEnJuego(int jug) {
		int cuantos = 0;
		// Counts the finished seats that follow jug, stopping at the first seat still playing.
		// With seats 1 and 2 out, starting from 1 it counts seat 2 and stops at 3, giving 1. If
		// every other seat is out, the count is 3.
		for (int i = 1; i < 4; i++) {
			int sig = (jug + i) % 4;
			if (!estaEnResultadoPartida(sig))
				break;
			cuantos++;
		}
		return cuantos;
	}

	/**
	 * El puesto que aun no tiene resultado, -1 si no hay.
	 */
	public int quienFaltaResultado() {
		// Returns the lowest unfinished seat, which is the last one left only when
		// soloQuedaUnoPartida is true.
		for (int jug = 0; jug < 4; jug++) {
			if (!estaEnResultadoPartida(jug))
				return jug;
		}
		return -1;
	}

	/**
	 * Copia el resultado de la ronda en las posiciones de la partida (elemento a elemento).
	 */
	public void vuelcaResultadoPartida() {
		for (int i = 0; i < 4; i++) {
			// Values are copied one by one, so clearing resultadoPartida for the next round leaves
			// posicionesPartida unchanged.
			posicionesPartida[i] = resultadoPartida[i];
		}
	}
}
