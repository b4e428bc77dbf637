/*
 * Posts a table request and hands the body, its esError check and the caller's tipo to
 * V_Mesa.respuestaPull, so one callback can tell which request each reply answers.
 */
package net;

import java.util.HashMap;

import ui.V_Mesa;

/**
 * Peticiones de la mesa, tipo indica cual (se devuelve tal cual en la respuesta).
 */
public class PeticionPullMesa extends Peticion {

	private V_Mesa actividad;
	private int tipo;

	public PeticionPullMesa(HashMap<String, String> data, V_Mesa actividad, int tipo) {
		super(data);
		this.actividad = actividad;
		this.tipo = tipo;
	}

	@Override
	protected void onPostExecute(String result) {
		actividad.respuestaPull(result, esError(result), tipo);
	}
}
