package net;

import android.os.AsyncTask;

import java.util.HashMap;

import ui.V_Principal;

/**
 * Conecta al jugador con un salon.
 */
public class PeticionConectarSalon extends AsyncTask<String, Void, String> {

	private HashMap<String, String> data;
	private V_Principal actividad;

	public PeticionConectarSalon(HashMap<String, String> data, V_Principal actividad) {
		this.data = data;
		this.actividad = actividad;
	}

	@Override
	protected String doInBackground(String... urls) {
		return Http.envia(urls[0], data);
	}

	@Override
	protected void onPostExecute(String result) {
		actividad.respuestaConectar(result, Http.esError(result));
	}
}
