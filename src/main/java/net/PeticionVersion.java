package net;

import android.os.AsyncTask;

import java.util.HashMap;

import ui.V_Principal;

/**
 * Pide al servidor la version actual y los salones.
 */
public class PeticionVersion extends AsyncTask<String, Void, String> {

	private HashMap<String, String> data;
	private V_Principal actividad;

	public PeticionVersion(HashMap<String, String> data, V_Principal actividad) {
		this.data = data;
		this.actividad = actividad;
	}

	@Override
	protected String doInBackground(String... urls) {
		return Http.envia(urls[0], data);
	}

	@Override
	protected void onPostExecute(String result) {
		actividad.respuestaVersion(result, Http.esError(result));
	}
}
