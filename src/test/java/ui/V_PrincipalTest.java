/*
 * Drives V_Principal under Robolectric at a fixed phone configuration, building a fresh activity
 * before each test and reading the same "txl_president" preferences the screen writes. Each test
 * presses buttons or dialog controls through the Pantalla helpers (pulsa, dialogo, texto, recurso,
 * idle). It then checks view visibility, the committed preferences, or the next intent the
 * activity shadow recorded. Intents are consumed one at a time, so a test that presses several
 * buttons checks each intent right after its press.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.Pantalla.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import txl.president.R;

/**
 * The jobs of the main screen, driven as a user drives them: touches on its buttons and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class V_PrincipalTest {

	private ActivityController<V_Principal> control;
	private V_Principal a;
	private SharedPreferences pref;

	@Before
	public void arranca() {
		// setup() runs create, start and resume, so the views exist and their listeners are
		// attached before any test touches them.
		control = Robolectric.buildActivity(V_Principal.class).setup();
		a = control.get();
		// Same file name and mode as the activity uses, so the assertions see exactly what the
		// screen committed.
		pref = a.getSharedPreferences("txl_president", Context.MODE_PRIVATE);
	}

	private View ver(int id) {
		return a.findViewById(id);
	}

	@Test
	public void eligeModoYVuelveAtras() {
		// Choosing a mode hides both mode buttons and shows the player card and play button, with
		// the label naming the chosen mode.
		pulsa(ver(R.id.bmultijugador));
		assertEquals(View.INVISIBLE, ver(R.id.bindividual).getVisibility());
		assertEquals(View.INVISIBLE, ver(R.id.bmultijugador).getVisibility());
		for (int id : new int[] {R.id.avatar, R.id.tnombre, R.id.ttipo, R.id.bjugar})
			assertEquals(View.VISIBLE, ver(id).getVisibility());
		assertEquals(a.getString(R.string.l_mult), texto(ver(R.id.ttipo)));

		// With the player card showing, back returns to the mode buttons instead of closing the
		// activity.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, ver(R.id.bindividual).getVisibility());
		assertEquals(View.INVISIBLE, ver(R.id.bjugar).getVisibility());
		pulsa(ver(R.id.bindividual));
		assertEquals(a.getString(R.string.l_ind), texto(ver(R.id.ttipo)));

		// Back returns from the card to the mode choice, so the activity is still alive; only the
		// following back finishes it.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(!a.isFinishing());
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void eligeAvatar() {
		pulsa(ver(R.id.bindividual));
		pulsa(ver(R.id.vcuadro));
		Dialog d = dialogo();
		GridView grid = (GridView) d.findViewById(R.id.grid);
		// The grid lists every avatar and starts with the first one selected (select == 1).
		assertEquals(util.Avatares.NUM_AVATARES, grid.getAdapter().getCount());
		assertEquals(1, ((dto.DTOavatares) grid.getAdapter().getItem(0)).select);

		// Clicking position 7 moves the single selection from 0 to 7; "ima" is checked only after
		// the dialog closes.
		grid.performItemClick(null, 7, 7);
		assertEquals(1, ((dto.DTOavatares) grid.getAdapter().getItem(7)).select);
		assertEquals(0, ((dto.DTOavatares) grid.getAdapter().getItem(0)).select);
		pulsa(d.findViewById(R.id.bcerrar));

		assertEquals(7, pref.getInt("ima", 0));
		assertEquals(R.drawable.avatar7, recurso(ver(R.id.avatar)));
		// The chosen avatar must still show after a full stop/restart cycle of the activity.
		control.pause().stop().restart().start().resume();
		assertEquals(R.drawable.avatar7, recurso(ver(R.id.avatar)));
	}

	/**
	 * Every name goes through the same path: open the name dialog, type the text, confirm with
	 * bcerrar.
	 */
	private void ponNombre(String nombre) {
		pulsa(ver(R.id.vcuadro1));
		Dialog d = dialogo();
		EditText texto = (EditText) d.findViewById(R.id.nombre);
		texto.setText(nombre);
		pulsa(d.findViewById(R.id.bcerrar));
	}

	@Test
	public void cambiaNombre() {
		pulsa(ver(R.id.bindividual));
		pulsa(ver(R.id.vcuadro1));
		// The dialog starts with "player"; cancel closes it without storing anything.
		assertEquals("player", texto(dialogo().findViewById(R.id.nombre)));
		dialogo().cancel();

		ponNombre("Ana");
		assertEquals("Ana", pref.getString("nombre", ""));
		assertEquals("Ana", texto(ver(R.id.tnombre)));
		// Worked cases: "ab" is rejected and "Ana" stays, "bot" is stored as "lol", and 16 letters
		// are cut to the first 12.
		ponNombre("ab");
		assertEquals("Ana", pref.getString("nombre", ""));
		ponNombre("bot");
		assertEquals("lol", pref.getString("nombre", ""));
		ponNombre("abcdefghijklmnop");
		assertEquals("abcdefghijkl", pref.getString("nombre", ""));
	}

	@Test
	public void muestraLasReglas() {
		pulsa(ver(R.id.breglas));
		Dialog d = dialogo();
		ScrollView scroll = (ScrollView) d.findViewById(R.id.scroll);
		TextView treglas = (TextView) d.findViewById(R.id.treglas);
		assertTrue(treglas.getText().toString().contains("2 of oros"));
		// The rules text must be the direct child of the ScrollView so that long text can scroll.
		assertTrue(treglas.getParent() == scroll);
	}

	@Test
	public void preparaPartidaIndividual() {
		pulsa(ver(R.id.bindividual));
		pulsa(ver(R.id.bjugar));
		// bsaltos stores tipo_reglas 2 and opens the difficulty dialog; bdificil then stores
		// dificultad 1 and starts V_Ind.
		pulsa(dialogo().findViewById(R.id.bsaltos));
		assertEquals(2, pref.getInt("tipo_reglas", -1));
		Dialog dificultad = dialogo();
		assertEquals(a.getString(R.string.m_elige_dificultad),
				texto(dificultad.findViewById(R.id.ttitulo)));
		pulsa(dificultad.findViewById(R.id.bdificil));
		assertEquals(1, pref.getInt("dificultad", -1));
		assertEquals(V_Ind.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void abrePuntuaciones() {
		pulsa(ver(R.id.btop));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(V_Puntos.class.getName(), i.getComponent().getClassName());

		// Written after the intent is captured but before V_Puntos is built, because the scores
		// screen reads them when it is created.
		pref.edit().putString("nombre", "Ana").putInt("ima", 3).putInt("puntos", 1234).commit();
		Activity puntos = Robolectric.buildActivity(V_Puntos.class, i).setup().get();
		View fila = ((ListView) puntos.findViewById(R.id.listaPuntos)).getChildAt(0);
		assertNotNull(fila);
		assertEquals("Ana", texto(fila.findViewById(R.id.tjug)));
		// The score uses the locale's grouping, the same way String.format("%,d") does.
		assertEquals(String.format("%,d", 1234), texto(fila.findViewById(R.id.tpuntos)));
		assertEquals(R.drawable.avatar3, recurso(fila.findViewById(R.id.ijug)));
	}

	@Test
	public void abreEnlaces() {
		pulsa(ver(R.id.bmas));
		// getNextStartedActivity removes the intent it returns, so each check sees only the intent
		// of the button just pressed.
		assertEquals("market://search?q=pub:Example Games", shadowOf(a).getNextStartedActivity().getDataString());
		pulsa(ver(R.id.bfb));
		Intent fb = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertEquals("http://www.facebook.com/pages/ExampleGames/000000000000000", fb.getDataString());
		pulsa(ver(R.id.btw));
		assertEquals("https://twitter.com/ExampleGames", shadowOf(a).getNextStartedActivity().getDataString());
		// the interstitial of the ad stand-in never loads, so nothing covers the screen
		idle(3000);
		// An empty queue returns null, so nothing was started during the idle time.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
