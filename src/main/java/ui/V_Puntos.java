/*
 * Shows a full-screen page with no title bar, holding a title and a one-row list of the local
 * player's stored name, avatar and points. The values are read from the txl_president preferences.
 * Every size is derived from the display metrics read here. Rows are drawn by TerminaItemAdapter
 * with the lista_termina layout.
 */
package ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import dto.DTOjug;

import java.util.ArrayList;

import lista.TerminaItemAdapter;

import txl.president.R;

import util.Util;

/**
 * Scores screen: lists the local player with his/her current score.
 */
public class V_Puntos extends Activity {

	private SharedPreferences pref;
	private int myHeight, myWidth;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.v_puntos);

		//obtiene resolucion
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		myHeight = metrics.heightPixels;
		// Width and height drive every size below; for example, the title is 1080*8/100 = 86 px at
		// width 1080.
		myWidth = metrics.widthPixels;

		pref = getSharedPreferences("txl_president", MODE_PRIVATE);

		TextView ttitulo = (TextView) findViewById(R.id.ttitulo);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*8/100);
		ttitulo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"));

		ArrayList<DTOjug> values = new ArrayList<DTOjug>();
		// When nothing is stored, the row shows the defaults: name "player", avatar 0 and points 0
		// from puntuacionActual. estado is passed empty and listo as 0.
		values.add(new DTOjug(pref.getString("nombre", "player"), pref.getInt("ima", 0), "", 0,
				new Util(getApplicationContext()).puntuacionActual(pref)));

		ListView listaPuntos = (ListView) findViewById(R.id.listaPuntos);
		listaPuntos.setAdapter(new TerminaItemAdapter(this, R.layout.lista_termina, values, myHeight, myWidth));
	}
}
