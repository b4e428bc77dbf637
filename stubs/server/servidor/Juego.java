/*
 * Stand-in for the game server, which can't be had here: the match played at one full table.
 * Plays follow the client's own checks and the single-player rules (log.Cartas, log.Partida).
 */
package servidor;

import log.Cartas;
import log.Partida;

class Juego {

	final Cartas c = new Cartas();
	final Partida p = new Partida();
	final boolean[] bot = new boolean[4];
	final boolean[] listo = new boolean[4];
	final int igualar;			// 0: nobody may match an ace
	final boolean saltos;		// a play of the same number skips the next seat
	final int velocidad;		// divisor of the turn time (30 s) and of the end screen (45 s)
	final long retardoBots;		// ms a bot waits before it moves
	int flagPaso, flagSalto, turno;
	long inicio;				// ms at which the current turn, or the end screen, began

	/** tipo_reglas as in V_Ind: 0 both rules, 1 jumps only, 2 matching only, 3 neither. */
	Juego(int reglas, int velocidad, long retardoBots, long ahora) {
		igualar = reglas == 0 || reglas == 2 ? 1 : 0;
		saltos = reglas == 0 || reglas == 1;
		this.velocidad = velocidad;
		this.retardoBots = retardoBots;
		reparte(true, ahora);
	}

	/** Deals the 40 cards; after the first match the culo leads and the exchange is done here. */
	void reparte(boolean primera, long ahora) {
		c.iniciaCartasInd();
		c.barajaCartasInd();
		c.reparteCartas();
		for (int i = 0; i < 4; i++) {
			c.manos[i] = 10;
			c.juego[i] = " ";
			p.resultadoPartida[i] = -1;
			listo[i] = false;
		}
		p.pasan = 0;
		p.salto = false;
		p.primeraRonda = primera;
		if (primera) {
			p.habla = c.quienEmpiezaInicial();
		} else {
			cambia(p.posicionesPartida[0], p.posicionesPartida[3], 2);
			cambia(p.posicionesPartida[1], p.posicionesPartida[2], 1);
			p.habla = p.posicionesPartida[3];
		}
		p.nuevoHabla = p.habla;
		empiezaTurno(ahora);
	}

	/** The higher place gives its n worst cards for the n best of the lower place. */
	private void cambia(int sup, int inf, int n) {
		int[] peores = c.damePeores(n, sup), mejores = c.dameMejores(n, inf);
		for (int k = 0; k < n; k++) {
			String aux = c.imanos[sup][peores[k]];
			c.imanos[sup][peores[k]] = c.imanos[inf][mejores[k]];
			c.imanos[inf][mejores[k]] = aux;
		}
	}

	private void empiezaTurno(long ahora) {
		turno++;
		inicio = ahora;
	}

	/**
	 * Moves the bots, and the humans whose time ran out, until a human has to act; starts the next
	 * match when every human said yes or the end screen's time ran out.
	 */
	void avanza(long ahora) {
		for (;;) {
			if (p.habla == -1) {
				if (!todosListos() && ahora - inicio < 1000L * (45 / velocidad + 2))
					return;
				reparte(false, ahora);
			} else {
				int s = p.habla;
				if (ahora - inicio < (bot[s] ? retardoBots : 1000L * (30 / velocidad + 2)))
					return;
				String[] jugada = jugadaBot(s);
				if (jugada == null)
					pasa(ahora);
				else
					tira(s, jugada, ahora);
			}
		}
	}

	private boolean todosListos() {
		for (int i = 0; i < 4; i++)
			if (!bot[i] && !listo[i])
				return false;
		return true;
	}

	/** The CPU of V_Ind on its easy level: plays whenever it can. null is a pass. */
	private String[] jugadaBot(int s) {
		if (p.primeraRonda)
			return c.jugadaInicial(s);
		int cuantos = c.numeroEnJuego(), cuales = c.getNumeroCartasEnJuego();
		if (cuantos == 0)
			return c.jugadaEmpieza(s);
		return c.puedeIr(s, cuantos, cuales, igualar) ? c.jugadaRonda(s, cuantos, cuales) : null;
	}

	/**
	 * A human's decision_jug: num 0 passes, else decision holds the codes joined with "-". Anything
	 * out of turn, not in the hand or refused by the rules leaves the state as it was.
	 */
	void decide(int s, String decision, int num, long ahora) {
		if (p.habla != s)
			return;
		if (num == 0) {
			if (c.numeroEnJuego() > 0)
				pasa(ahora);
			return;
		}
		String[] partes = decision == null ? new String[0] : decision.split("-");
		if (partes.length < 1 || partes.length > 4)
			return;
		String[] jugada = {" ", " ", " ", " "};
		Cartas seleccion = new Cartas();
		for (int k = 0; k < partes.length; k++) {
			if (!tiene(s, partes[k]) || java.util.Arrays.asList(jugada).contains(partes[k]))
				return;
			jugada[k] = partes[k];
			seleccion.setCartaSeleccionada(k, true);
		}
		boolean vale;
		if (p.primeraRonda)
			vale = c.puedeTirarInicial(jugada);
		else if (c.numeroEnJuego() == 0)
			vale = c.mismoNumero(jugada);
		else
			vale = seleccion.puedeTirar(jugada, c.numeroEnJuego(), c.getNumeroCartasEnJuego(), igualar);
		if (vale)
			tira(s, jugada, ahora);
	}

	private boolean tiene(int s, String carta) {
		for (int i = 0; i < 10; i++)
			if (!carta.trim().isEmpty() && c.imanos[s][i].equals(carta))
				return true;
		return false;
	}

	private void pasa(long ahora) {
		p.pasan++;
		flagPaso++;
		siguiente(ahora);
	}

	private void tira(int s, String[] jugada, long ahora) {
		int cuales = c.getNumeroCartasEnJuego();
		c.quitaCartasJugada(s, jugada);
		c.setEnJuego(jugada);
		p.nuevoHabla = s;
		p.pasan = 0;
		p.primeraRonda = false;
		if (saltos && cuales == c.getNumeroCartasEnJuego())
			p.salto = true;
		if (c.numeroCartasInd(s) == 0) {
			p.insertaResultadoPartida(s);
			if (p.soloQuedaUnoPartida()) {
				termina(ahora);
				return;
			}
			p.nuevoHabla = p.siguienteEnJuego(s);
		}
		siguiente(ahora);
	}

	/** Next seat in play; a pending jump skips it, three passes clear the table for the last player. */
	private void siguiente(long ahora) {
		p.habla = (p.habla + 1) % 4;
		if (p.estaEnResultadoPartida(p.habla)) {
			p.pasan += p.cuantosSiguientesEnJuego(p.habla) + 1;
			p.habla = p.siguienteEnJuego(p.habla);
		}
		if (p.salto) {
			p.salto = false;
			p.pasan++;
			flagSalto++;
			siguiente(ahora);
			return;
		}
		if (p.pasan >= 3) {
			c.setEnJuego(new String[] {" ", " ", " ", " "});
			p.pasan = 0;
			p.habla = p.nuevoHabla;
		}
		empiezaTurno(ahora);
	}

	/** The last one left is culo; places score +20, +10, -10, -20 at this table. */
	private void termina(long ahora) {
		p.insertaResultadoPartida(p.quienFaltaResultado());
		p.vuelcaResultadoPartida();
		int[] tanto = {20, 10, -10, -20};
		for (int k = 0; k < 4; k++)
			p.puntos[p.posicionesPartida[k]] += tanto[k];
		p.gana = p.posicionesPartida[0];
		p.habla = -1;
		inicio = ahora;
	}
}
