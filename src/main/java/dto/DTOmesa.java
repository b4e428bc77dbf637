/*
 * Holds one table's data as given: its number, the nombres, imas and puntos arrays, and the
 * num_bots, num_velocidad, tipo_reglas and admin values.
 */
package dto;

public class DTOmesa {

	public int num;
	public String[] nombres;
	public int[] imas;
	public int[] puntos;
	public int num_bots;
	public int num_velocidad;
	public int tipo_reglas;
	public int admin;

	public DTOmesa(int num, String[] nombres, int[] imas, int[] puntos, int num_bots, int num_velocidad, int tipo_reglas, int admin) {
		this.num = num;
		this.nombres = nombres;
		this.imas = imas;
		this.puntos = puntos;
		this.num_bots = num_bots;
		this.num_velocidad = num_velocidad;
		this.tipo_reglas = tipo_reglas;
		this.admin = admin;
	}
}
