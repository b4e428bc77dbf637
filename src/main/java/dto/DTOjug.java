/*
 * Holds one player row for the list adapters: name, avatar index ima, estado, ready flag listo and
 * points.
 */
package dto;

public class DTOjug {

	public String nombre;
	public int ima;
	public String estado;
	public int listo;
	public int puntos;

	public DTOjug(String nombre, int ima, String estado, int listo, int puntos) {
		this.nombre = nombre;
		this.ima = ima;
		this.estado = estado;
		this.listo = listo;
		this.puntos = puntos;
	}
}
