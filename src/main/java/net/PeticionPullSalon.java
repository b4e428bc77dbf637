package net;

import android.os.AsyncTask;

import java.util.HashMap;

import ui.V_Salon;

/**
 * Peticiones del salon, tipo indica cual (se devuelve tal cual en la respuesta).
 */
public class PeticionPullSalon extends AsyncTask<String, Void, String> {

	private HashMap<String, String> data;
	private V_Salon actividad;
	private int tipo;

	public PeticionPullSalon(HashMap<String, String> data, V_Salon actividad, int tipo) {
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
