/*
 * Static helpers shared by the screen tests: synthetic touches, running Robolectric's paused main
 * looper, reading what a view shows, reflection on private fields, and requests to the game
 * server. The server address comes from the txl.president.dominio system property. Touches only
 * dispatch events, and whatever the app posts runs when idle or hasta advances the looper, so
 * callers pair the two.
 */
package ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;
import txl.president.R;

/** What the screen tests share: touches, the main looper, what a view shows, the stand-in. */
class Pantalla {

	/**
	 * Read once, when the class loads; both pide and the DOMINIO reset in ConexionTest use it.
	 */
	static final String DOMINIO = System.getProperty("txl.president.dominio");

	static MotionEvent ev(int accion, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and metaState is 0.
		return MotionEvent.obtain(t, t, accion, x, y, 0);
	}

	/** ACTION_DOWN and ACTION_UP on the view, as a finger; the looper is left alone. */
	static void toca(View v) {
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 1));
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 1, 1));
	}

	/** toca, then runs what the touch posted. */
	static void pulsa(View v) {
		toca(v);
		idle(0);
	}

	/** Touches the activity at the visible (left) edge of the view, at its place on the screen. */
	static void tocaBorde(Activity a, View c) {
		int[] p = new int[2];
		c.getLocationInWindow(p);
		// Three pixels in from the view's left edge and halfway down it, in window coordinates;
		// dispatching to the activity hits whatever view lies on top there, as a finger would on
		// overlapping cards.
		float x = p[0] + 3, y = p[1] + c.getHeight() / 2f;
		a.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x, y));
		a.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x, y));
	}

	static void idle(long ms) {
		// Runs the tasks due within ms on the paused clock and advances the clock by that much;
		// idle(0) runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** At most veces steps, each pausa ms for other threads then paso ms on the main looper, until c holds. */
	static void hasta(int veces, long paso, long pausa, BooleanSupplier c) throws InterruptedException {
		// The condition is checked before each step, so one already true costs no sleep; the sleep
		// gives HTTP threads time while the looper stands still.
		for (int i = 0; i < veces && !c.getAsBoolean(); i++) {
			Thread.sleep(pausa);
			idle(paso);
		}
		// Fails the test when every step ran out without the condition holding.
		assertTrue(c.getAsBoolean());
	}

	/** Runs the main looper, the clock still, until the server's reply has done its work. */
	static void espera(BooleanSupplier hecho) throws InterruptedException {
		// 1000 steps with a 10 ms sleep each allow about ten seconds of wall time, and the looper
		// clock never moves.
		hasta(1000, 0, 10, hecho);
	}

	/** The resource id of the drawable the ImageView shows. */
	static int recurso(View iv) {
		// Works only for drawables loaded from a resource id.
		return shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId();
	}

	static String texto(View t) {
		return ((TextView) t).getText().toString();
	}

	static Dialog dialogo() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	static String textoToast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when no toast has been shown; otherwise reads the text view R.id.text inside the
		// toast's view.
		return t == null ? null : texto(t.getView().findViewById(R.id.text));
	}

	static Object campo(Object o, String nombre) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return f.get(o);
	}

	static JSONObject pide(String... claveValor) throws Exception {
		return Servidor.pide(DOMINIO, claveValor);
	}

	static String unico(String prefijo) {
		// Nanoseconds modulo one million give a suffix of up to six digits, so names differ
		// between runs against the same server.
		return prefijo + System.nanoTime() % 1000000;
	}
}
