/*
 * Posts the saloon connection request and passes the body and its esError check to
 * V_Principal.respuestaConectar on the main thread.
 */
package net;

import java.util.HashMap;

import ui.V_Principal;

/**
 * Conecta al jugador con un salon.
 */
public class PeticionConectarSalon extends Peticion {

	private V_Principal actividad;

	public PeticionConectarSalon(HashMap<String, String> data, V_Principal actividad) {
		super(data);
		this.actividad = actividad;
	}

	@Override
	protected void onPostExecute(String result) {
		actividad.respuestaConectar(result, esError(result));
	}
}
