/*
 * Groups helpers shared across screens. The preference methods work on the SharedPreferences
 * passed in: the points total is kept under puntos and the penalty end time in milliseconds under
 * penalizacion. isOnline uses the context given to the constructor. aleatorio and generaCadena use
 * no stored state.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Random;

/**
 * Utilidades comunes: aleatorios, conexion, puntuacion, penalizacion y jugadas.
 */
public class Util {

	// Debe coincidir con el versionCode del manifest y con el que envia el servidor
	public static int VERSION_CODE = 1;

	// Minutos que dura la penalizacion por abandonar una partida
	private static final long MINUTOS_PENALIZACION = 5;

	/**
	 * One shared Random serves every call.
	 */
	private static final Random random = new Random();

	private Context context;

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * Devuelve un entero aleatorio entre min y max, ambos incluidos.
	 */
	public static int aleatorio(int min, int max) {
		// aleatorio(1, 6) calls nextInt(6), which gives 0 to 5, and adding 1 gives 1 to 6. If max
		// is below min the bound is 0 or negative and nextInt throws.
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Indica si hay una conexion de red disponible.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service gives false instead of throwing.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which also gives false.
		return info != null && info.isConnected();
	}

	/**
	 * Prepara las preferencias al arrancar: escribe la puntuacion por defecto si no existe.
	 */
	public void sincronizacion(SharedPreferences pref) {
		// The default is written only when the key is missing, so an existing score is never
		// reset.
		if (!pref.contains("puntos")) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("puntos", 0);
			editor.commit();
		}
	}

	/**
	 * Devuelve la puntuacion guardada del jugador.
	 */
	public int puntuacionActual(SharedPreferences pref) {
		return pref.getInt("puntos", 0);
	}

	/**
	 * Suma puntos a la puntuacion guardada.
	 */
	public void actualizaPuntuacionActual(SharedPreferences pref, int puntos) {
		SharedPreferences.Editor editor = pref.edit();
		// Adds to the stored value: with 100 stored and puntos 25 it stores 125, and a negative
		// puntos subtracts.
		editor.putInt("puntos", puntuacionActual(pref) + puntos);
		editor.commit();
	}

	/**
	 * Penaliza al jugador: guarda el momento en que termina la penalizacion.
	 */
	public void penaliza(SharedPreferences pref) {
		SharedPreferences.Editor editor = pref.edit();
		// Five minutes is 300000 ms added to now. A new penalty replaces any earlier end time
		// rather than extending it.
		editor.putLong("penalizacion", System.currentTimeMillis() + MINUTOS_PENALIZACION * 60 * 1000);
		editor.commit();
	}

	/**
	 * Indica si la penalizacion sigue activa.
	 */
	public boolean penalizado(SharedPreferences pref) {
		// With no key the default 0 lies in the past, so nobody is penalized until penaliza has
		// run.
		return System.currentTimeMillis() < pref.getLong("penalizacion", 0);
	}

	/**
	 * Minutos enteros que faltan de penalizacion (redondeo hacia abajo).
	 */
	public int minutosPenalizacion(SharedPreferences pref) {
		long resta = pref.getLong("penalizacion", 0) - System.currentTimeMillis();
		if (resta <= 0)
			return 0;
		// Rounds down: 299999 ms left gives 4. With 30000 ms left it gives 0 even though
		// penalizado is still true.
		return (int) (resta / (60 * 1000));
	}

	/**
	 * Une los codigos de carta de la jugada con "-", saltando los huecos (" ").
	 */
	public String generaCadena(String[] jugada) {
		StringBuilder cadena = new StringBuilder();
		for (int i = 0; i < jugada.length; i++) {
			// Null, empty and blank entries are skipped, so {"7o","7e"," "," "} gives 7o-7e and an
			// all-blank play gives an empty string.
			if (jugada[i] == null || jugada[i].trim().length() == 0)
				continue;
			if (cadena.length() > 0)
				cadena.append("-");
			cadena.append(jugada[i]);
		}
		return cadena.toString();
	}
}
