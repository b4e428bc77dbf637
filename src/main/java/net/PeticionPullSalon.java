/*
 * Posts a saloon request and hands the body, its esError check and the caller's tipo to
 * V_Salon.respuestaPull, so one callback can tell which request each reply answers.
 */
package net;

import java.util.HashMap;

import ui.V_Salon;

/**
 * Peticiones del salon, tipo indica cual (se devuelve tal cual en la respuesta).
 */
public class PeticionPullSalon extends Peticion {

	private V_Salon actividad;
	private int tipo;

	public PeticionPullSalon(HashMap<String, String> data, V_Salon actividad, int tipo) {
		super(data);
		this.actividad = actividad;
		this.tipo = tipo;
	}

	@Override
	protected void onPostExecute(String result) {
		actividad.respuestaPull(result, esError(result), tipo);
	}
}
