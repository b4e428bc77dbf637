/*
 * Holds one avatar grid cell: the avatar index and a select flag, where 1 means selected.
 */
package dto;

public class DTOavatares {

	public int ima;
	public int select;

	public DTOavatares(int ima, int select) {
		this.ima = ima;
		this.select = select;
	}
}
