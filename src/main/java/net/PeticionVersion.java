/*
 * Posts the version request and passes the body and its esError check to
 * V_Principal.respuestaVersion on the main thread.
 */
package net;

import java.util.HashMap;

import ui.V_Principal;

/**
 * Pide al servidor la version actual y los salones.
 */
public class PeticionVersion extends Peticion {

	private V_Principal actividad;

	public PeticionVersion(HashMap<String, String> data, V_Principal actividad) {
		super(data);
		this.actividad = actividad;
	}

	@Override
	protected void onPostExecute(String result) {
		actividad.respuestaVersion(result, esError(result));
	}
}
