/*
 * Maps an avatar index to its drawable by position in a fixed table, returning R.drawable.sombra
 * for any index outside it. Adapters pass the stored ima value straight in. Both -1 (no avatar)
 * and out-of-range values therefore show the placeholder instead of throwing.
 */
package util;

import txl.president.R;

/**
 * Relaciona el indice de avatar con su imagen.
 */
public class Avatares {

	/**
	 * This equals the 60 entries of the table below, but getAvatar checks avatares.length, not
	 * this value.
	 */
	public static int NUM_AVATARES = 60;

	// Imagenes de los avatares, la posicion es el indice del avatar
	private static final int[] avatares = {
		R.drawable.avatar0, R.drawable.avatar1, R.drawable.avatar2, R.drawable.avatar3, R.drawable.avatar4,
		R.drawable.avatar5, R.drawable.avatar6, R.drawable.avatar7, R.drawable.avatar8, R.drawable.avatar9,
		R.drawable.avatar10, R.drawable.avatar11, R.drawable.avatar12, R.drawable.avatar13, R.drawable.avatar14,
		R.drawable.avatar15, R.drawable.avatar16, R.drawable.avatar17, R.drawable.avatar18, R.drawable.avatar19,
		R.drawable.avatar20, R.drawable.avatar21, R.drawable.avatar22, R.drawable.avatar23, R.drawable.avatar24,
		R.drawable.avatar25, R.drawable.avatar26, R.drawable.avatar27, R.drawable.avatar28, R.drawable.avatar29,
		R.drawable.avatar30, R.drawable.avatar31, R.drawable.avatar32, R.drawable.avatar33, R.drawable.avatar34,
		R.drawable.avatar35, R.drawable.avatar36, R.drawable.avatar37, R.drawable.avatar38, R.drawable.avatar39,
		R.drawable.avatar40, R.drawable.avatar41, R.drawable.avatar42, R.drawable.avatar43, R.drawable.avatar44,
		R.drawable.avatar45, R.drawable.avatar46, R.drawable.avatar47, R.drawable.avatar48, R.drawable.avatar49,
		R.drawable.avatar50, R.drawable.avatar51, R.drawable.avatar52, R.drawable.avatar53, R.drawable.avatar54,
		R.drawable.avatar55, R.drawable.avatar56, R.drawable.avatar57, R.drawable.avatar58, R.drawable.avatar59
	};

	/**
	 * Devuelve el drawable del avatar i, o la sombra si es -1 o no existe.
	 */
	public static int getAvatar(int i) {
		// For example, 59 gives avatar59, while 60 or -1 gives sombra.
		if (i < 0 || i >= avatares.length)
			return R.drawable.sombra;
		return avatares[i];
	}
}
