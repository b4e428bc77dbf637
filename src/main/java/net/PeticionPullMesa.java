package net;

import android.os.AsyncTask;

import java.util.HashMap;

import ui.V_Mesa;

/**
 * Peticiones de la mesa, tipo indica cual (se devuelve tal cual en la respuesta).
 */
public class PeticionPullMesa extends AsyncTask<String, Void, String> {

	private HashMap<String, String> data;
	private V_Mesa actividad;
	private int tipo;

	public PeticionPullMesa(HashMap<String, String> data, V_Mesa actividad, int tipo) {
		this.data = data;
		this.actividad = actividad;
		this.tipo = tipo;
	}

	@Override
	protected String doInBackground(String... urls) {
		return Http.envia(urls[0], data);
	}

	@Override
	protected void onPostExecute(String result) {
		actividad.respuestaPull(result, Http.esError(result), tipo);
	}
}
