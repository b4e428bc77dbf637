/*
 * Runs the saloon (lobby) screen of an online card game: it lists the tables, shows the saloon
 * chat and the connected players, and drives all server traffic through one polling loop. pull()
 * waits TIEMPO_PULL milliseconds and then sends whichever request PROX_PETICION names. User
 * actions only set that field. respuestaPull parses each reply, redraws only the lists that
 * changed, resets the field and schedules the next tick, so at most one request is in flight.
 * Player data and table settings are shared through the SharedPreferences file "txl_president",
 * which both the requests and the dialogs read and write. When the server reports the player's
 * table full, V_Mesa is started; lost connections and repeated server failures close the screen.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dto.DTOavatares;
import dto.DTOjug;
import dto.DTOmensajes;
import dto.DTOmesa;

import java.util.ArrayList;
import java.util.HashMap;

import lista.ChatItemAdapter;
import lista.ConectadosItemAdapter;
import lista.GridItemAdapter;
import lista.MesasItemAdapter;

import net.PeticionPullSalon;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.president.R;

import util.Avatares;
import util.Util;

/**
 * Every PeticionPullSalon gets this instance as its callback target, so the polling fields below
 * are the state that all requests and replies share.
 */
public class V_Salon extends Activity {

	/**
	 * Assigned in onCreate; onStart and onStop fetch the tracker again through
	 * EasyTracker.getInstance rather than reading this field.
	 */
	private EasyTracker easyTracker = null;
	/**
	 * Stays false until the first onResume, which only flips it. onCreate has already started
	 * polling and filled the header, so only later resumes restart the loop and refresh the
	 * header.
	 */
	private boolean primeraEjecucion = false;

	/**
	 * Screen height in pixels, read once in onCreate. Every size and margin in adjust and in the
	 * dialogs is a fraction of this or of myWidth, e.g. myHeight / 14 on a 1920-pixel screen is
	 * 137 pixels.
	 */
	private int myHeight;
	/**
	 * Screen width in pixels; text sizes are set as a percentage of it, e.g. myWidth * 5 / 100 on
	 * a 1080-pixel screen gives 54-pixel text.
	 */
	private int myWidth;
	
	/**
	 * tinfo is the saloon header under the top bar: adjust sets it to the saloon name, and
	 * recargaConectados later appends the online count.
	 */
	private TextView tjug, tpunt, tinfo;

	private ImageView avatar, madero, barra;

	/**
	 * dialog is reused by every popup; each cargaVentana* method overwrites it, so a listener's
	 * dialog.cancel() cancels the popup created last. dialogCargando is the separate loading
	 * popup, so replies of types 2, 3 and 4 can close it whatever dialog holds.
	 */
	private Dialog dialog, dialogCargando;

	private Button benviar, bcerrar, bajustes;

	/**
	 * Chat input field, capped at 100 characters by the filter set in init.
	 */
	private EditText mensaje;

	private ListView listaMesas, listaCon, listaChat;

	/**
	 * Preferences file "txl_president", shared with the requests and the other screens. It carries
	 * the profile (nombre, uuid, ima, puntos), saloon and table ids, table settings, the pending
	 * chat text and the display options chat_off and tam_fuente.
	 */
	private SharedPreferences pref;

	/**
	 * Single Toast created by iniciaToast; cargaToast gives it a freshly inflated view each time
	 * before showing it.
	 */
	private Toast toast;

	/**
	 * Working value of the bots dialog. It is kept between 0 and 2 by the minus and plus buttons
	 * and written to num_bots only when the accept button is released.
	 */
	int numBots;
	
	/**
	 * Full-screen ad, loaded in onCreate and shown at most once, from the delayed check there.
	 */
	private InterstitialAd interstitial;
	
	/**
	 * Helper for the online check, current score and penalty checks; created in onCreate before
	 * the first request, because peticionPull calls util.isOnline().
	 */
	private Util util;

	// Parametros del PULL
	static int TIEMPO_PULL = 2000;

	/**
	 * Host used only to build the default value of DOMINIO.
	 */
	static String ip = "203.0.113.10";
	static String DOMINIO = System.getProperty("txl.president.dominio", "http://" + ip + ":8080");

	/**
	 * Path appended to DOMINIO. All five services post to this one endpoint and are told apart by
	 * the "service" entry of their data map.
	 */
	static String SRV_CULO = "/on_president";
	
	
	// PROX_PETICION: -1-parar; 0-pull status; 1-enviar mensaje;
	// 2-conectar mesa; 3-desconectar mesa; 4-desconectar salon
	private int ERROR_COUNT, ID_JUG, ID_MESA, PROX_PETICION;

	/**
	 * True while the loop has a tick scheduled or a request outstanding; pull sets it false when
	 * the loop ends. onResume reads it to choose between starting a new loop and resetting
	 * PROX_PETICION, so two loops never run side by side.
	 */
	private boolean PULL_ACTIVO;
	/**
	 * JSON text of the last chat, tables and connected-player arrays. A list is rebuilt only when
	 * the new array's text differs, which keeps the scroll position when nothing changed. Setting
	 * one of them to "" forces the next reply to rebuild that list.
	 */
	private String ultimoChat, ultimoMesas, ultimoConectados;

	/**
	 * Table rows in list order. A row's index is also the table number held in ID_MESA and the
	 * position tapped in listaMesas. init fills ten placeholders and recargaMesas replaces the
	 * list on each change.
	 */
	private ArrayList<DTOmesa> valuesMesa;

	/**
	 * The order matters: metrics are read before init and adjust, pref is loaded before adjust
	 * reads nombre_salon, and init finds the views before adjust resizes them. The polling state
	 * is set before peticionPull starts the loop.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Quit el titulo de la
														// ventana superior
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout has to be inflated before init looks up its views with findViewById.
		setContentView(R.layout.v_salon);

		// Obtengo los datos de la pantalla del móvil
		DisplayMetrics metrics = new DisplayMetrics();
		// The full display size is read, and every proportional size on this screen is derived
		// from it.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		myHeight = metrics.heightPixels;
		myWidth = metrics.widthPixels;

		// MODE_PRIVATE keeps the file readable only by this app; the same name is used on the
		// other screens that share these keys.
		pref = getSharedPreferences("txl_president", MODE_PRIVATE);
		util = new Util(getApplicationContext());

		easyTracker = EasyTracker.getInstance(this);

		// init creates the views and listeners, and adjust then sizes them. adjust assumes the
		// chat is shown, so actualizaMuestraChat runs last and resizes the table list when
		// chat_off is 1.
		init();
		adjust();
		actualizaMuestraChat();

		// -1 means not seated at any table; the table tap handler in init relies on this to open
		// the join dialog.
		ID_JUG = -1;
		ID_MESA = -1;
		ERROR_COUNT = 0;
		PULL_ACTIVO = true;
		// Code 0 makes each tick after a reply send another status request.
		PROX_PETICION = 0;
		// A JSON array's text is at least "[]", so these empty strings never match and the first
		// status reply always fills all three lists.
		ultimoChat = "";
		ultimoMesas = "";
		ultimoConectados = "";

		// The avatar index saved under "ima" is turned into a drawable by Avatares.getAvatar; the
		// name and score fill the header next to it.
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tjug.setText(pref.getString("nombre", "player"));

		// The "%,d" pattern inserts the locale's grouping separator, e.g. 1234567 becomes
		// "1,234,567" in an English locale.
		tpunt.setText(String.format("%,d", util.puntuacionActual(pref)));

		// The first status request goes out immediately; later requests wait TIEMPO_PULL through
		// pull().
		peticionPull();

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Banner ad defined in the layout, requested once per screen creation.
		adView.loadAd(adRequest);

		// Inter
		interstitial = new InterstitialAd(this);
		// The interstitial needs its unit id before loadAd is called.
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest2 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest2);

		// The check runs once, 3000 ms after creation. The ad is shown only if it finished loading
		// by then and Util.aleatorio(0, 4) returns 4; otherwise it is never shown on this screen.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				if (interstitial.isLoaded()) {
					if (Util.aleatorio(0, 4) == 4)
						interstitial.show();
				}
			}
		}, 3000);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session for this activity; onStop ends it.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		// -1 stops the loop. The next pull, or a tick already queued, sees a code other than 0–4
		// and clears PULL_ACTIVO without scheduling again.
		PROX_PETICION = -1;
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		// Skipped on the first resume, because onCreate has already started polling.
		if (primeraEjecucion) {

			// If the loop ended while the screen was away, a fresh status request restarts it. If
			// a tick is still pending, setting 0 overrides the -1 from onStop, so that tick
			// carries on instead of ending the loop.
			if (!PULL_ACTIVO) {
				PULL_ACTIVO = true;
				PROX_PETICION = 0;
				peticionPull();
			} else {
				PROX_PETICION = 0;
			}

			// Avatar, name and score are read again, because the preferences may have changed
			// while this screen was in the background.
			avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
			tjug.setText(pref.getString("nombre", "player"));

			tpunt.setText(String.format("%,d", util.puntuacionActual(pref)));

		} else {
			primeraEjecucion = true;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Same stop signal as onStop, for the case where the activity is destroyed while the loop
		// is still active.
		PROX_PETICION = -1;
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_MENU)
			ret = false;
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			cargaVentanaMenu();
		}
		return ret;
	}

	// //////////////////////////////////////
	// /////ACCIONES-PETICIONES-RESPUESTAS
	// //////////////////////////////////////

	public void pull() {

		// Schedules one tick TIEMPO_PULL ms later and does nothing else. The request type is read
		// when the tick fires, not now, so an action chosen during the wait is the one that gets
		// sent.
		if (PROX_PETICION != -1) {
			// A new Handler is bound to the looper of the thread that calls pull, and the Runnable
			// runs there.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {

					// Dispatches on the single pending-action slot: 0 status, 1 send chat, 2 join
					// table, 3 leave table, 4 leave saloon. Any other value, including -1 set
					// while waiting, ends the loop.
					if (PROX_PETICION == 0)
						peticionPull();
					else if (PROX_PETICION == 1)
						peticionEnviar();
					else if (PROX_PETICION == 2)
						peticionConectarMesa();
					else if (PROX_PETICION == 3)
						peticionDesconectarMesa();
					else if (PROX_PETICION == 4)
						peticionDesconectarSalon();
					else
						PULL_ACTIVO = false;
				}
			}, TIEMPO_PULL);
		} else {
			// The loop is already stopped, so nothing is scheduled and onResume will have to
			// restart it.
			PULL_ACTIVO = false;
		}
	}

	/**
	 * Sends the status request (type 0). It carries the full player profile and the current bots,
	 * speed and rules preferences, which the dialogs below let a table admin change.
	 */
	public void peticionPull() {
		
		// When offline, nothing is sent: the screen shows the connection message and closes. With
		// no request outstanding and no tick scheduled, the loop ends here.
		if (util.isOnline()) { 

			Log.d("XXX", "peticionPullSalon");

			HashMap<String, String> data = new HashMap<String, String>();
			// The "service" value selects the server operation; all requests share DOMINIO +
			// SRV_CULO.
			data.put("service", "status_salon");
			data.put("nombre", pref.getString("nombre", "player"));
			data.put("uuid", pref.getString("uuid", ""));
			data.put("ima", "" + pref.getInt("ima", 0));
			data.put("puntos", "" + pref.getInt("puntos", 0));
			data.put("id_salon", "" + pref.getInt("id_salon", 0));
			data.put("bots", "" + pref.getInt("num_bots", 0));
			data.put("velocidad", "" + pref.getInt("num_velocidad", 0));
			data.put("reglas", "" + pref.getInt("tipo_reglas", 0));

			// The 0 passed here is the tipo that respuestaPull branches on.
			PeticionPullSalon peticion = new PeticionPullSalon(data, this, 0);

			// The request is posted to the base URL plus the shared path; its reply is handled by
			// respuestaPull.
			peticion.execute(DOMINIO + SRV_CULO);
		} else {
			
			cargaToast (getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
			}
	}

	/**
	 * Handles the reply of every request type, told apart by tipo (0 status, 1 chat, 2 join table,
	 * 3 leave table, 4 leave saloon). A result that is null, empty or flagged as an error is
	 * retried up to twice; any parsed reply updates the state and schedules the next tick.
	 */
	public void respuestaPull(String result, boolean error, int tipo) {

		Log.d("XXX", "respuestaPullSalon ");

		// On failure PROX_PETICION is left unchanged, so the retry through pull sends the same
		// kind of request again, e.g. a chat message that failed is sent once more.
		if (error || result == null || "".equals(result)) {

			// The error counter only grows while the device is still online; losing the connection
			// closes the screen at once.
			if (util.isOnline()) {
				ERROR_COUNT++;
				// Only consecutive failures count: the first and second retry, the third
				// (ERROR_COUNT 3) shows the server-off message and closes the screen.
				if (ERROR_COUNT > 2) {
					
					cargaToast (getString(R.string.m_servidor_off));
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
					PROX_PETICION = -1;
				} else {
					pull();
				}
			} else {
				
				
				cargaToast (getString(R.string.m_conexion));
				overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
				finish();
				PROX_PETICION = -1;
			}

		} else {
			// Any good reply clears the counter, so the three-failure limit applies only to
			// failures in a row.
			ERROR_COUNT = 0;
			if (tipo == 0) {

				// MESAS
				JSONObject obj = (JSONObject) JSONValue.parse(result);
				// exito is compared as text, so both a boolean true and the string "true" are
				// accepted.
				String exito = obj.get("exito").toString();
				if (exito.equals("true")) {

					// Each array is compared with the last one drawn and rebuilt only when its
					// text changed, so an unchanged list keeps its adapter and scroll.
					JSONArray array = (JSONArray) obj.get("mesas");
					if (!array.toString().equals(ultimoMesas)) {
						ultimoMesas = array.toString();
						recargaMesas(array);
					}

					// Chat messages are checked the same way, against ultimoChat.
					array = (JSONArray) obj.get("mensajes");
					if (!array.toString().equals(ultimoChat)) {
						ultimoChat = array.toString();
						recargaChat(array);
					}

					// Connected players are checked the same way; recargaConectados also refreshes
					// the online count in the header.
					array = (JSONArray) obj.get("conectados");
					if (!array.toString().equals(ultimoConectados)) {
						ultimoConectados = array.toString();
						recargaConectados(array);
					}

					// estado is taken as the table the player sits at, and id_jug as the player's
					// id at that table; both replace the local values on every status reply.
					ID_MESA = Integer.valueOf(obj.get("estado").toString());
					ID_JUG = Integer.valueOf(obj.get("id_jug").toString());

					// The range check skips the block when the player is not seated (-1) or the
					// number is beyond the tables currently known, so valuesMesa.get cannot go out
					// of bounds.
					if (ID_MESA >= 0 && ID_MESA < valuesMesa.size()) {
						// Configuro bots, velocidad y reglas valores a los de
						// la mesa
						Editor editor = pref.edit();
						editor.putInt("num_bots",
								valuesMesa.get(ID_MESA).num_bots);
						editor.putInt("num_velocidad",
								valuesMesa.get(ID_MESA).num_velocidad);
						editor.putInt("tipo_reglas",
								valuesMesa.get(ID_MESA).tipo_reglas);
						editor.commit();

						// num equal to 4 is treated as a full table, which starts the game.
						if (valuesMesa.get(ID_MESA).num == 4) {
							// Empezar juego
							editor = pref.edit();
							// Table and player ids are saved for the game screen, which is started
							// without extras.
							editor.putInt("id_mesa", ID_MESA);
							editor.putInt("id_jug", ID_JUG);
							editor.commit();

							Intent i = new Intent(getApplicationContext(),
									V_Mesa.class);
							startActivity(i);
							overridePendingTransition(R.drawable.fadein,
									R.drawable.fadeout);
							// Stops polling here. The pull call at the end of this method then
							// only clears PULL_ACTIVO, and onResume restarts the loop when the
							// player comes back.
							PROX_PETICION = -1;
						}
					}

				} else {
					
					// A reply with exito not "true" closes the screen without a message.
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
					PROX_PETICION = -1;
				}

			} else if (tipo == 1) {
				// ENVIAR
				if (PROX_PETICION != -1)
					PROX_PETICION = 0;

				// On a chat reply, PROX_PETICION has already been set back to 0 unless it was -1,
				// so the same message is not sent twice and the next tick is a status request.
				JSONObject obj = (JSONObject) JSONValue.parse(result);
				String exito = obj.get("exito").toString();
				Integer.valueOf(obj.get("error").toString());
				// Only the chat array is refreshed from a send reply; tables and players wait for
				// the next status reply.
				if (exito.equals("true")) {
					JSONArray array = (JSONArray) obj.get("mensajes");
					if (!array.toString().equals(ultimoChat)) {
						ultimoChat = array.toString();
						recargaChat(array);
					}
				} else {
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
					PROX_PETICION = -1;
				}
			} else if (tipo == 2) {
				// CONECTAR MESA
				dialogCargando.cancel();
				// The loading popup from accionConectarMesa is closed first, and polling returns
				// to status requests unless it has been stopped.
				if (PROX_PETICION != -1)
					PROX_PETICION = 0;

				JSONObject obj = (JSONObject) JSONValue.parse(result);
				String exito = obj.get("exito").toString();
				Integer.valueOf(obj.get("error").toString());

				// The stored ids are loaded first; a successful reply overwrites them, and a
				// failed one closes the screen.
				ID_MESA = pref.getInt("id_mesa", 0);
				ID_JUG = pref.getInt("id_jug", 0);

				if (exito.equals("true")) {

					// The join reply carries the updated table list, so the seat just taken
					// appears without waiting for the next status pull.
					JSONArray array = (JSONArray) obj.get("mesas");
					if (!array.toString().equals(ultimoMesas)) {
						ultimoMesas = array.toString();
						recargaMesas(array);
					}

					// Same seat handling as the status branch: the table settings are copied into
					// the preferences, and V_Mesa is started if joining filled the table.
					ID_MESA = Integer.valueOf(obj.get("estado").toString());
					ID_JUG = Integer.valueOf(obj.get("id_jug").toString());

					// Guards valuesMesa.get against -1 or a table number beyond the list.
					if (ID_MESA >= 0 && ID_MESA < valuesMesa.size()) {
						// Configuro bots, velocidad y reglas valores a
						// los de la mesa
						Editor editor = pref.edit();
						editor.putInt("num_bots",
								valuesMesa.get(ID_MESA).num_bots);
						editor.putInt("num_velocidad",
								valuesMesa.get(ID_MESA).num_velocidad);
						editor.putInt("tipo_reglas",
								valuesMesa.get(ID_MESA).tipo_reglas);
						editor.commit();

						// The player may be the one who fills the table; in that case the game
						// starts directly from this reply.
						if (valuesMesa.get(ID_MESA).num == 4) {

							editor = pref.edit();
							editor.putInt("id_mesa", ID_MESA);
							editor.putInt("id_jug", ID_JUG);
							editor.commit();

							Intent i = new Intent(getApplicationContext(),
									V_Mesa.class);
							startActivity(i);
							overridePendingTransition(R.drawable.fadein,
									R.drawable.fadeout);
							PROX_PETICION = -1;
						}
					}
				} else {
					
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
					PROX_PETICION = -1;
				}
			} else if (tipo == 3) {
				// DESCONECTAR MESA
				dialogCargando.cancel();
				// Returns to status polling after leaving a table unless the loop was stopped
				// meanwhile.
				if (PROX_PETICION != -1)
					PROX_PETICION = 0;

				JSONObject obj = (JSONObject) JSONValue.parse(result);
				String exito = obj.get("exito").toString();
				Integer.valueOf(obj.get("error").toString());

				// Both ids are cleared whatever the reply says, so the table tap handler treats
				// the player as unseated from now on.
				ID_MESA = -1;
				ID_JUG = -1;

				if (exito.equals("true")) {
					ID_MESA = -1;
					ID_JUG = -1;
					// The reply's table list shows the freed seat straight away.
					JSONArray array = (JSONArray) obj.get("mesas");
					if (!array.toString().equals(ultimoMesas)) {
						ultimoMesas = array.toString();
						recargaMesas(array);
					}
				} else {
					
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
					PROX_PETICION = -1;
				}

			} else if (tipo == 4) {
				// DESCONECTAR SALON
				dialogCargando.cancel();
				// The loading popup from accionDesconectarSalon is closed before the screen is
				// left.
				if (PROX_PETICION != -1)
					PROX_PETICION = 0;

				JSONObject obj = (JSONObject) JSONValue.parse(result);
				String exito = obj.get("exito").toString();
				Integer.valueOf(obj.get("error").toString());

				// The table id is cleared before the screen closes.
				ID_MESA = -1;

				// Both outcomes finish the activity with the fade transition.
				if (exito.equals("true")) {
					overridePendingTransition(R.drawable.fadein,
							R.drawable.fadeout);
					finish();
				} else {
					overridePendingTransition(R.drawable.fadein,
							R.drawable.fadeout);
					finish();
					PROX_PETICION = -1;
				}

			}

			// Reached after every parsed reply. When a branch has stopped polling with -1, this
			// call only clears PULL_ACTIVO.
			pull();
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// ENVIAR
	// ////////////////////////////////////////////////////////////////////////

	public void accionEnviar() {
		// Cierra el teclado cuando envia el mensaje y lo limpia
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden even when the text is too short to send.
		imm.hideSoftInputFromWindow(mensaje.getWindowToken(), 0);

		// Only text of two or more characters is queued, e.g. "hi" is sent, while a single "k"
		// stays in the field. The text goes to the "mensaje" preference because peticionEnviar
		// reads it from there on the next tick.
		if (mensaje.length() > 1) {
			Editor editor = pref.edit();
			editor.putString("mensaje", mensaje.getText().toString());
			editor.commit();
			// The slot holds one pending action, so a join or leave chosen less than a tick
			// earlier is replaced by this send.
			PROX_PETICION = 1;
			mensaje.setText("");
		}
	}

	/**
	 * Sends the saloon chat message (type 1) stored by accionEnviar, identified by uuid and saloon
	 * id.
	 */
	public void peticionEnviar() {
		
		// When offline, the same close-and-stop path as peticionPull is taken and nothing is sent.
		if (util.isOnline()) {

		Log.d("XXX", "peticionEnviar");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("service", "mens_salon");
		// The text comes from the preferences, not from the field, which accionEnviar has already
		// cleared.
		data.put("mensaje", pref.getString("mensaje", ""));
		data.put("uuid", pref.getString("uuid", ""));
		data.put("id_salon", "" + pref.getInt("id_salon", 0));

		// The tipo 1 makes respuestaPull handle this reply as a chat reply.
		PeticionPullSalon peticion = new PeticionPullSalon(data, this, 1);

		peticion.execute(DOMINIO + SRV_CULO);
		} else {
			
			cargaToast (getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		
		}

	}

	// ////////////////////////////////////////////////////////////////////////
	// CONECTAR MESA
	// ////////////////////////////////////////////////////////////////////////

	public void accionConectarMesa(int id_mesa) {
		// The loading popup stays open until the type 2 reply cancels it.
		cargaVentanaLoading("President", getString(R.string.m_conectando_mesa));

		Editor editor = pref.edit();
		// The chosen table is saved because peticionConectarMesa reads it from the preferences
		// when the tick fires.
		editor.putInt("id_mesa", id_mesa);
		editor.commit();

		// The join request goes out on the next tick; until then the loop keeps its schedule.
		PROX_PETICION = 2;
	}

	/**
	 * Sends the join-table request (type 2) for the table saved by accionConectarMesa.
	 */
	public void peticionConectarMesa() {
		
		if (util.isOnline()) {

		Log.d("XXX", "peticionConectarMesa");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("service", "con_mesa");
		// id_mesa defaults to 0 when the key is missing.
		data.put("id_mesa", "" + pref.getInt("id_mesa", 0));
		data.put("uuid", pref.getString("uuid", ""));
		data.put("id_salon", "" + pref.getInt("id_salon", 0));

		// The tipo 2 routes the reply to the join branch, which also cancels dialogCargando.
		PeticionPullSalon peticion = new PeticionPullSalon(data, this, 2);

		peticion.execute(DOMINIO + SRV_CULO);
		} else {
			
			cargaToast (getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// DESCONECTAR MESA
	// ////////////////////////////////////////////////////////////////////////

	public void accionDesconectarMesa(int id_mesa) {
		// The loading popup stays until the type 3 reply cancels it; the request itself waits for
		// the next tick.
		cargaVentanaLoading("President", getString(R.string.m_desconectando_mesa));
		// Leaving a table goes out on the next tick; the table sent is the one stored in the
		// id_mesa preference.
		PROX_PETICION = 3;
	}

	/**
	 * Sends the leave-table request (type 3) for the table in the id_mesa preference, which was
	 * last written when the player joined or when a full table started.
	 */
	public void peticionDesconectarMesa() {
		
		if (util.isOnline()) {

		Log.d("XXX", "peticionConectarMesa");
		HashMap<String, String> data = new HashMap<String, String>();
		// desc_mesa is the service name the server uses to free the seat.
		data.put("service", "desc_mesa");
		data.put("id_mesa", "" + pref.getInt("id_mesa", 0));
		data.put("uuid", pref.getString("uuid", ""));
		data.put("id_salon", "" + pref.getInt("id_salon", 0));

		// The tipo 3 routes the reply to the leave-table branch, which clears ID_MESA and ID_JUG.
		PeticionPullSalon peticion = new PeticionPullSalon(data, this, 3);

		peticion.execute(DOMINIO + SRV_CULO);
		} else {
		
			cargaToast (getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// DESCONECTAR SALON
	// ////////////////////////////////////////////////////////////////////////

	public void accionDesconectarSalon() {
		// The loading popup stays up until the type 4 reply closes it together with the screen.
		cargaVentanaLoading("President", getString(R.string.m_saliendo_salon));
		// Leaving the saloon also goes through the loop, so the server is told before the screen
		// closes.
		PROX_PETICION = 4;
	}

	/**
	 * Sends the leave-saloon request (type 4); its reply always finishes the activity.
	 */
	public void peticionDesconectarSalon() {
		
		if (util.isOnline()) {

		Log.d("XXX", "peticionDesconectarSalon");
		HashMap<String, String> data = new HashMap<String, String>();
		// Only uuid and saloon id are needed to leave the saloon.
		data.put("service", "desc_salon");
		data.put("uuid", pref.getString("uuid", ""));
		data.put("id_salon", "" + pref.getInt("id_salon", 0));

		// The tipo 4 makes respuestaPull finish the activity whatever the reply says.
		PeticionPullSalon peticion = new PeticionPullSalon(data, this, 4);

		peticion.execute(DOMINIO + SRV_CULO);
		} else {
			
			cargaToast (getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		
		}
	}

	/**
	 * Rebuilds valuesMesa from the server array and redraws the table list. Each table gives num,
	 * num_bots, num_velocidad, admin and tipo_reglas, plus a jugadores array that must have at
	 * least four entries, one per seat.
	 */
	private void recargaMesas(JSONArray mesas) {

		Log.d("YYY", mesas.toString());

		// A new list replaces the old one, so each position again equals the table number used by
		// ID_MESA and the tap handler.
		valuesMesa = new ArrayList<DTOmesa>();

		for (int i = 0; i < mesas.size(); i++) {
			JSONObject obj = (JSONObject) mesas.get(i);
			JSONArray array = (JSONArray) obj.get("jugadores");

			// num is the value compared with 4 elsewhere to decide whether a table is full.
			int num = Integer.valueOf(obj.get("num").toString());
			int num_bots = Integer.valueOf(obj.get("num_bots").toString());
			int num_velocidad = Integer.valueOf(obj.get("num_velocidad")
					.toString());
			int admin = Integer.valueOf(obj.get("admin").toString());
			int tipo_reglas = Integer.valueOf(obj.get("tipo_reglas").toString());

			String nombres[] = new String[4];
			int imas[] = new int[4];
			int puntos[] = new int[4];

			// Exactly four seats are read; missing entries would make array.get throw.
			for (int j = 0; j < 4; j++) {
				JSONObject aux = (JSONObject) array.get(j);
				nombres[j] = aux.get("nombre").toString();
				imas[j] = Integer.valueOf(aux.get("ima").toString());
				puntos[j] = Integer.valueOf(aux.get("puntos").toString());
			}

			valuesMesa.add(new DTOmesa(num, nombres, imas, puntos, num_bots,
					num_velocidad, tipo_reglas, admin));
		}

		// The first visible row is saved before the adapter is replaced and restored afterwards,
		// so a refresh does not jump the list back to the top.
		int position = listaMesas.getFirstVisiblePosition();

		MesasItemAdapter adpt = new MesasItemAdapter(this, R.layout.lista_mesas,
				valuesMesa, myHeight, myWidth);
		listaMesas.setAdapter(adpt);

		listaMesas.setSelection(position);
	}

	/**
	 * Rebuilds the chat list from name, avatar index and text of each message. It is called only
	 * when the chat array changed or ultimoChat was reset.
	 */
	private void recargaChat(JSONArray mensajes) {

		ArrayList<DTOmensajes> values = new ArrayList<DTOmensajes>();

		for (int i = 0; i < mensajes.size(); i++) {
			JSONObject obj = (JSONObject) mensajes.get(i);
			values.add(new DTOmensajes(obj.get("nombre").toString(), Integer
					.valueOf(obj.get("ima").toString()), obj.get("mensaje")
					.toString()));
		}

		// A new adapter is set on every change and the scroll position is not restored, so the
		// list starts again at its first row.
		ChatItemAdapter adpt = new ChatItemAdapter(this, R.layout.lista_chat,
				values, myHeight, myWidth, 0);
		listaChat.setAdapter(adpt);
	}

	/**
	 * Rebuilds the connected-player list from name and avatar index, then updates the online count
	 * in the header.
	 */
	private void recargaConectados(JSONArray conectados) {

		ArrayList<DTOjug> values = new ArrayList<DTOjug>();

		for (int i = 0; i < conectados.size(); i++) {
			JSONObject obj = (JSONObject) conectados.get(i);
			// Only name and avatar come from the server; the remaining DTOjug fields are filled
			// with "" and 0.
			values.add(new DTOjug(obj.get("nombre").toString(), Integer
					.valueOf(obj.get("ima").toString()), "", 0, 0));
		}

		// The scroll position is kept across refreshes, as in recargaMesas.
		int position = listaCon.getFirstVisiblePosition();

		ConectadosItemAdapter adpt = new ConectadosItemAdapter(this,
				R.layout.lista_conectados, values, myHeight, myWidth);
		listaCon.setAdapter(adpt);

		// Conserva la lista barrida o "scroll" para que funcione bien la lista
		listaCon.setSelection(position);

		// The header shows name and count, e.g. saloon "Blue" with 12 entries gives "Blue Saloon -
		// 12 online".
		tinfo.setText(pref.getString("nombre_salon", "") + " Saloon - "
				+ conectados.size() + " online");
	}

	// //////////////////////////////////////////
	// /////VENTANAS
	// //////////////////////////////////////////

	private void init() {

		// The toast exists before anything else in the screen can call cargaToast.
		iniciaToast();

		tjug = (TextView) findViewById(R.id.tjug);
		tpunt = (TextView) findViewById(R.id.tpunt);
		tinfo = (TextView) findViewById(R.id.tinfo);

		madero = (ImageView) findViewById(R.id.madero);
		avatar = (ImageView) findViewById(R.id.avatar);
		barra = (ImageView) findViewById(R.id.barra);

		bcerrar = (Button) findViewById(R.id.bcerrar);
		// Each button swaps to its pressed image on ACTION_DOWN and acts on ACTION_UP. Returning
		// false leaves the event unconsumed, so the view's own touch handling still runs.
		bcerrar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bcerrar.setBackgroundResource(R.drawable.boton_cerrar_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcerrar.setBackgroundResource(R.drawable.boton_cerrar);
					// Closing opens the saloon menu, the same as the back key, rather than leaving
					// directly.
					cargaVentanaMenu();
				}
				return false;
			}
		});

		bajustes = (Button) findViewById(R.id.bajustes);
		bajustes.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bajustes.setBackgroundResource(R.drawable.boton_opciones_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bajustes.setBackgroundResource(R.drawable.boton_opciones_rect);
					// The settings button opens the chat and font options dialog.
					cargaVentanaOpciones();
				}

				return false;
			}
		});

		benviar = (Button) findViewById(R.id.benviar);
		benviar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					benviar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					benviar.setBackgroundResource(R.drawable.boton_azul_rect);
					// An empty field is ignored here; accionEnviar further requires two
					// characters.
					if (mensaje.getText().toString().length() > 0)
						accionEnviar();
				}
				return false;
			}
		});

		mensaje = (EditText) findViewById(R.id.mensaje);
		// Long press is disabled on the chat field, so its text-selection menu does not appear.
		mensaje.setLongClickable(false);
		// Enter only hides the keyboard and never sends a message. For editor actions that come
		// without a KeyEvent, event is null, handled stays false and the default action applies.
		mensaje.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;

				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mensaje.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		// The length filter stops typing at 100 characters, which also caps the text sent by
		// peticionEnviar.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(100);
		mensaje.setFilters(FilterArray);

		listaMesas = (ListView) findViewById(R.id.listaMesas);
		listaMesas
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (!util.penalizado(pref)) {

						if (ID_MESA == -1) {
							if (valuesMesa.get(position).num < 4)
								cargaVentanaConectarMesa(position);
						} else {

							if (ID_MESA == position)
								cargaVentanaAjustesMesa(position);
						}
						} else {
							
							// The remaining minutes choose the wording: below 1 gives the seconds
							// message, 1 is singular, and e.g. 3 gives "Penalized, wait 3
							// minutes".
							int resta = util.minutosPenalizacion(pref);
							if (resta < 1)
								cargaToast("Penalized, wait some seconds");
							else if (resta == 1)
								cargaToast("Penalized, wait " + resta + " minute");
							else 
								cargaToast("Penalized, wait " + resta + " minutes");
							
						}
					}

				});

		listaCon = (ListView) findViewById(R.id.listaCon);

		listaChat = (ListView) findViewById(R.id.listaChat);

		// Ten placeholder tables are drawn before the first reply. They share one set of arrays
		// with "-" names and -1 values, and admin -1 makes the join dialog show "-".
		valuesMesa = new ArrayList<DTOmesa>();

		String nom[] = new String[4];
		int imas[] = new int[4];
		int puntos[] = new int[4];

		for (int i = 0; i < 4; i++) {
			nom[i] = "-";
			imas[i] = -1;
			puntos[i] = -1;
		}

		// The placeholders have num 0, so tapping one before data arrives still opens the join
		// dialog for that position.
		for (int i = 0; i < 10; i++)
			valuesMesa.add(new DTOmesa(0, nom, imas, puntos, 0, 0, 0, -1));

		int position = listaMesas.getFirstVisiblePosition();

		MesasItemAdapter adpt = new MesasItemAdapter(this, R.layout.lista_mesas,
				valuesMesa, myHeight, myWidth);
		// The placeholder adapter uses the same layout as the real one, so the screen looks the
		// same before and after the first reply.
		listaMesas.setAdapter(adpt);

		listaMesas.setSelection(position);
	}

	// Adapta a la pantalla del dispositivo
	private void adjust() {
		// Fonts are loaded from the assets folder on every call; the bold one is used for headers
		// and buttons, the regular one for the chat field.
		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold
		Typeface type3 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSD.ttf"); // font

		// SUPERIOR
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth / 9, myHeight / 14);
		// Avatar box is a ninth of the width by a fourteenth of the height, e.g. 120 × 137 on a
		// 1080 × 1920 screen.
		avatar.setLayoutParams(params);

		// The existing layout params are copied, keeping the XML width and height, and then the
		// relative rules and margins are added.
		params = new RelativeLayout.LayoutParams(tjug.getLayoutParams());
		params.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
		params.leftMargin = myWidth / 50;
		params.topMargin = myHeight / 80;
		tjug.setLayoutParams(params);
		// Player name text is 5% of the screen width.
		tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tjug.setTypeface(type2);

		params = new RelativeLayout.LayoutParams(tpunt.getLayoutParams());
		params.addRule(RelativeLayout.RIGHT_OF, tjug.getId());
		params.leftMargin = myWidth / 50;
		params.topMargin = myHeight / 80;
		tpunt.setLayoutParams(params);
		tpunt.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tpunt.setTypeface(type2);

		params = new RelativeLayout.LayoutParams(myWidth / 12, myHeight / 18);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = myHeight / 140;
		params.rightMargin = myWidth / 100;
		// The close button sits at the top right, a twelfth of the width wide, with a right margin
		// of a hundredth of the width.
		bcerrar.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(myWidth / 12, myHeight / 18);
		// The settings button is placed by its left margin: twice (button width + margin) from the
		// right edge. For 1080 pixels that is 1080 − (90 + 10) × 2 = 880, which puts it just left
		// of the close button.
		params.leftMargin = myWidth - ((myWidth / 12 + myWidth / 100) * 2);
		params.topMargin = myHeight / 140;
		params.rightMargin = myWidth / 100;
		bajustes.setLayoutParams(params);

		// ZONA MEDIA SUP
		params = new RelativeLayout.LayoutParams(myWidth, myHeight / 14);
		// The top bar spans the full width and a fourteenth of the height.
		barra.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(myWidth, myHeight / 20);
		params.addRule(RelativeLayout.BELOW, barra.getId());
		// tinfo is placed below the bar, a twentieth of the height tall and centred in both
		// directions.
		tinfo.setLayoutParams(params);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tinfo.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		// Only the saloon name is shown at first; recargaConectados adds the online count later.
		tinfo.setText(pref.getString("nombre_salon", "Salon") + " Saloon");
		tinfo.setTypeface(type2);

		// CENTRO - INFO MESAS
		params = new RelativeLayout.LayoutParams(myWidth, myHeight / 3
				+ myHeight / 10);
		// The table list takes a third plus a tenth of the height, e.g. 640 + 192 = 832 pixels on
		// a 1920 screen; actualizaMuestraChat replaces this size when the chat is hidden.
		params.addRule(RelativeLayout.BELOW, tinfo.getId());
		listaMesas.setLayoutParams(params);

		// ZONA MEDIA INFERIOR
		params = new RelativeLayout.LayoutParams(myWidth, myHeight / 2);
		params.addRule(RelativeLayout.BELOW, listaMesas.getId());
		// The lower background image covers half the height under the table list.
		madero.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(myWidth / 3 * 2, myHeight / 3
				- myHeight / 18);
		params.addRule(RelativeLayout.BELOW, listaMesas.getId());
		params.topMargin = myHeight / 200;
		params.leftMargin = myWidth / 80;
		// The chat takes two thirds of the width below the tables; the connected list fills the
		// remaining third to its right.
		listaChat.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(myWidth / 3 - myWidth / 25,
				myHeight / 3 - myHeight / 18);
		params.addRule(RelativeLayout.BELOW, listaMesas.getId());
		params.addRule(RelativeLayout.RIGHT_OF, listaChat.getId());
		params.topMargin = myHeight / 200;
		params.leftMargin = myWidth / 80;
		// The connected-player list width is a third of the screen minus a twenty-fifth, leaving
		// room for the margins.
		listaCon.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(myWidth / 3 * 2, myHeight / 13);
		params.addRule(RelativeLayout.BELOW, listaChat.getId());
		params.topMargin = myHeight / 200;
		params.leftMargin = myWidth / 80;
		// The message field sits under the chat with the same two-thirds width, and the send
		// button sits beside it.
		mensaje.setLayoutParams(params);
		mensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		mensaje.setTypeface(type3);

		params = new RelativeLayout.LayoutParams(myWidth / 3 - myWidth / 25,
				myHeight / 13);
		params.addRule(RelativeLayout.BELOW, listaChat.getId());
		params.addRule(RelativeLayout.RIGHT_OF, mensaje.getId());
		params.topMargin = myHeight / 200;
		params.leftMargin = myWidth / 80;
		// The send button mirrors the connected list's width, below the chat and right of the
		// field.
		benviar.setLayoutParams(params);
		// Bottom padding lifts the button label slightly inside its background.
		benviar.setPadding(0, 0, 0, myHeight / 80);
		benviar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		benviar.setTypeface(type2);
	}

	// //////////////////
	// Avatares
	// /////////////////

	private void cargaVentanaAvatares() {

		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold

		// "select" holds the avatar being picked, starting at the current one. Grid taps change
		// only "select", and "ima" is replaced only when the close button is released with a
		// different value.
		Editor editor = pref.edit();
		editor.putInt("select", pref.getInt("ima", 0));
		editor.commit();

		// Overwrites dialog, so cancel calls in this popup's listeners refer to this avatar
		// dialog.
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_avatares);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth / 4 * 3, myHeight / 2 + myHeight / 18);
		fondo.setLayoutParams(params);

		TextView tinfo = (TextView) dialog.findViewById(R.id.tinfo);
		params = new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = myHeight / 50;
		tinfo.setLayoutParams(params);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		tinfo.setTypeface(type2);

		final GridView avatares = (GridView) dialog.findViewById(R.id.grid);
		params = new RelativeLayout.LayoutParams(myWidth / 3 * 2, myHeight / 3);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, tinfo.getId());
		params.topMargin = myHeight / 50;
		avatares.setLayoutParams(params);

		final Button bcerrar = (Button) dialog.findViewById(R.id.bcerrar);
		params = new RelativeLayout.LayoutParams(myWidth / 3 + myWidth / 10,
				myHeight / 10);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, avatares.getId());
		params.topMargin = myHeight / 50;
		bcerrar.setLayoutParams(params);
		bcerrar.setPadding(0, 0, 0, myHeight / 60);
		bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bcerrar.setTypeface(type2);
		bcerrar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect);
					// The popup is closed first; then the pick is saved and the header avatar
					// updated, but only if it differs from the current one.
					dialog.cancel();

					if (pref.getInt("select", 0) != pref.getInt("ima", 0)) {
						Editor editor = pref.edit();
						editor.putInt("ima", pref.getInt("select", 0));
						editor.commit();
						avatar.setImageResource(Avatares.getAvatar(pref.getInt(
								"ima", 0)));
					}

				}
				return false;
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});

		// The dialog is shown before the grid gets its adapter; the grid is filled right after.
		dialog.show();

		ArrayList<DTOavatares> ava = new ArrayList<DTOavatares>();

		// One entry per avatar, with flag 1 marking the current avatar and 0 for the rest.
		for (int i = 0; i < Avatares.NUM_AVATARES; i++) {
			if (i == pref.getInt("ima", 0))
				ava.add(new DTOavatares(i, 1));
			else
				ava.add(new DTOavatares(i, 0));
		}

		avatares.setAdapter(new GridItemAdapter(this, ava, myHeight, myWidth));
		// The grid scrolls to the current avatar, so a choice far down the list is visible on
		// opening.
		avatares.setSelection(pref.getInt("ima", 0));
		avatares.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// The whole adapter is rebuilt on each tap so that only the tapped avatar carries
				// flag 1.
				ArrayList<DTOavatares> ava = new ArrayList<DTOavatares>();

				for (int i = 0; i < Avatares.NUM_AVATARES; i++) {
					if (i == position)
						ava.add(new DTOavatares(i, 1));
					else
						ava.add(new DTOavatares(i, 0));
				}

				avatares.setAdapter(new GridItemAdapter(V_Salon.this, ava,
						myHeight, myWidth));
				avatares.setSelection(position);

				// Only "select" is written here; the choice is committed by the close button.
				Editor editor = pref.edit();
				editor.putInt("select", position);
				editor.commit();
			}
		});

	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Menu del juego
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	private void cargaVentanaMenu() {
		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold

		// Overwrites dialog, so the buttons below cancel this menu before opening the next popup.
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_menu_salon);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth / 3 * 2, myHeight / 2 - myHeight / 18);
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		// The menu title uses the saloon name, e.g. "Blue Saloon".
		ttitulo.setText(pref.getString("nombre_salon", "") + " Saloon");

		ImageView imagen = (ImageView) dialog.findViewById(R.id.imagen);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 11;
		imagen.setLayoutParams(params);
		// Shows the current avatar next to the change button.
		imagen.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));

		final Button bcambiar = (Button) dialog.findViewById(R.id.bcambiar);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 70;
		bcambiar.setLayoutParams(params);
		bcambiar.setPadding(0, 0, 0, myHeight / 60);
		bcambiar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bcambiar.setTypeface(type2);

		ImageView imagen2 = (ImageView) dialog.findViewById(R.id.imagen2);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, imagen.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 11;
		imagen2.setLayoutParams(params);

		final Button bcompartir = (Button) dialog.findViewById(R.id.bcompartir);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.RIGHT_OF, imagen2.getId());
		params.addRule(RelativeLayout.BELOW, imagen.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		bcompartir.setLayoutParams(params);
		bcompartir.setPadding(0, 0, 0, myHeight / 60);
		bcompartir.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bcompartir.setTypeface(type2);

		final Button bsesion = (Button) dialog.findViewById(R.id.bsalir);
		params = new RelativeLayout.LayoutParams(myWidth / 2, myHeight / 10);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, bcompartir.getId());
		params.topMargin = myHeight / 60;
		bsesion.setLayoutParams(params);
		bsesion.setPadding(0, 0, 0, myHeight / 60);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bsesion.setTypeface(type2);

		bcambiar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bcambiar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcambiar.setBackgroundResource(R.drawable.boton_verde_rect);
					// The menu is cancelled before the avatar picker takes over the shared dialog
					// field.
					dialog.cancel();
					cargaVentanaAvatares();
				}
				return false;
			}
		});

		bcompartir.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bcompartir.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcompartir.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					// Opens the system share sheet with the invite text.
					cargaVentanaInvitar();
				}
				return false;
			}
		});

		bsesion.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
					// The menu closes and the leave-saloon request is queued; the screen closes
					// only when that reply arrives.
					dialog.cancel();

					accionDesconectarSalon();
				}
				return false;
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});

		dialog.show();

	}

	private void cargaVentanaLoading(String titulo, String mensaje) {
		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold
		Typeface type4 = Typeface.createFromAsset(getAssets(),
				"fonts/MAIANB.TTF"); // font

		// Stored in its own field, because the replies of types 2 to 4 cancel it after dialog may
		// have been reused.
		dialogCargando = new Dialog(this, R.style.cust_dialog);
		dialogCargando.setContentView(R.layout.dialog_loading);
		// Cancelable, so back dismisses the popup, but the queued request in PROX_PETICION is
		// still sent.
		dialogCargando.setCancelable(true);

		ImageView fondo = (ImageView) dialogCargando.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth / 4 * 3, myHeight / 10 * 2);
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialogCargando.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 8 / 100);
		ttitulo.setTypeface(type4);
		ttitulo.setText(titulo);

		ProgressBar progreso = (ProgressBar) dialogCargando
				.findViewById(R.id.progreso);
		// The progress spinner is a square an eighth of the screen width wide.
		params = new RelativeLayout.LayoutParams(myWidth / 8, myWidth / 8);
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 100;
		params.leftMargin = myWidth / 60;
		progreso.setLayoutParams(params);
		progreso.setVisibility(View.VISIBLE);

		TextView tmensaje = (TextView) dialogCargando.findViewById(R.id.tinfo);
		params = new RelativeLayout.LayoutParams(tmensaje.getLayoutParams());
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.addRule(RelativeLayout.RIGHT_OF, progreso.getId());
		params.topMargin = myHeight / 40;
		params.leftMargin = myWidth / 20;
		tmensaje.setLayoutParams(params);
		tmensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 4 / 100);
		tmensaje.setTypeface(type2);
		// The message varies by caller: joining, leaving the table or leaving the saloon.
		tmensaje.setText(mensaje);

		dialogCargando.show();

	}

	// //////////////////////////
	// CONECTAR MESA
	// /////////////////////////

	private void cargaVentanaConectarMesa(final int id_mesa) {
		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold

		// Join dialog for the tapped table, showing its admin, speed and bot count from
		// valuesMesa.
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_con_mesa);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth / 2 + myWidth / 20, myHeight / 3 + myHeight / 9);
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Table settings");

		ImageView iadmin = (ImageView) dialog.findViewById(R.id.iadmin);
		params = new RelativeLayout.LayoutParams(myHeight / 15, myHeight / 15);
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 40;
		params.leftMargin = myWidth / 15;
		iadmin.setLayoutParams(params);

		TextView tadmin = (TextView) dialog.findViewById(R.id.tadmin);
		params = new RelativeLayout.LayoutParams(myWidth / 2 - myHeight / 15,
				tadmin.getLayoutParams().height);
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 32;
		params.leftMargin = myWidth / 50;
		params.addRule(RelativeLayout.RIGHT_OF, iadmin.getId());
		tadmin.setLayoutParams(params);
		tadmin.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		// admin is used as a seat index into nombres after a range check, e.g. admin 2 shows
		// nombres[2], while the placeholder value -1 shows "-".
		if (valuesMesa.get(id_mesa).admin >= 0
				&& valuesMesa.get(id_mesa).admin < valuesMesa.get(id_mesa).nombres.length)
			tadmin.setText(valuesMesa.get(id_mesa).nombres[valuesMesa.get(id_mesa).admin]);
		else
			tadmin.setText("-");

		tadmin.setTypeface(type2);

		ImageView itiempo = (ImageView) dialog.findViewById(R.id.itiempo);
		params = new RelativeLayout.LayoutParams(myHeight / 15, myHeight / 15);
		params.addRule(RelativeLayout.BELOW, iadmin.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 15;
		itiempo.setLayoutParams(params);
		// Speed 0 shows the normal clock; any other value shows the red one, and the text below
		// says "Fast".
		if (valuesMesa.get(id_mesa).num_velocidad == 0)
			itiempo.setImageResource(R.drawable.tiempo_normal);
		else
			itiempo.setImageResource(R.drawable.tiempo_rojo);

		TextView ttiempo = (TextView) dialog.findViewById(R.id.ttiempo);
		params = new RelativeLayout.LayoutParams(ttiempo.getLayoutParams());
		params.addRule(RelativeLayout.BELOW, iadmin.getId());
		params.topMargin = myHeight / 35;
		params.leftMargin = myWidth / 50;
		params.addRule(RelativeLayout.RIGHT_OF, itiempo.getId());
		ttiempo.setLayoutParams(params);
		ttiempo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		if (valuesMesa.get(id_mesa).num_velocidad == 0)
			ttiempo.setText("Normal");
		else
			ttiempo.setText("Fast");
		ttiempo.setTypeface(type2);

		ImageView ibots = (ImageView) dialog.findViewById(R.id.ibots);
		params = new RelativeLayout.LayoutParams(myHeight / 15, myHeight / 15);
		params.addRule(RelativeLayout.BELOW, itiempo.getId());
		params.topMargin = myHeight / 70;
		params.leftMargin = myWidth / 15;
		ibots.setLayoutParams(params);

		TextView tbots = (TextView) dialog.findViewById(R.id.tbots);
		params = new RelativeLayout.LayoutParams(tbots.getLayoutParams());
		params.addRule(RelativeLayout.BELOW, itiempo.getId());
		params.topMargin = myHeight / 35;
		params.leftMargin = myWidth / 50;
		params.addRule(RelativeLayout.RIGHT_OF, ibots.getId());
		tbots.setLayoutParams(params);
		tbots.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		// The bot count is shown as e.g. "x 1".
		tbots.setText("x " + valuesMesa.get(id_mesa).num_bots);
		tbots.setTypeface(type2);

		// The join button reuses the layout id bsalir.
		final Button bunirse = (Button) dialog.findViewById(R.id.bsalir);
		params = new RelativeLayout.LayoutParams(myWidth / 2, myHeight / 10);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, ibots.getId());
		params.topMargin = myHeight / 55;
		bunirse.setLayoutParams(params);
		bunirse.setPadding(0, 0, 0, myHeight / 60);
		bunirse.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bunirse.setTypeface(type2);
		bunirse.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bunirse.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bunirse.setBackgroundResource(R.drawable.boton_verde_rect);
					// The dialog closes before accionConectarMesa opens the loading popup and
					// queues request 2.
					dialog.cancel();

					accionConectarMesa(id_mesa);
				}
				return false;
			}
		});

		dialog.show();

	}

	// //////////////////////////
	// AJUSTES MESA
	// /////////////////////////

	private void cargaVentanaAjustesMesa(final int id_mesa) {
		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold

		boolean admin = false;
		// Admin rights are given when the table's admin value equals ID_JUG, the id from the last
		// reply; the join dialog uses the same admin value as a seat index.
		if (valuesMesa.get(id_mesa).admin == ID_JUG)
			admin = true;

		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_ajustes_mesa);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params;

		// Admins get a taller popup for the three change buttons, e.g. on 1920 pixels 640 + 320 +
		// 32 = 992 against 960 − 96 = 864 for others.
		if (!admin)
			params = new RelativeLayout.LayoutParams(myWidth / 2 + myWidth / 20,
					myHeight / 2 - myHeight / 20);
		else
			params = new RelativeLayout.LayoutParams(myWidth / 2 + myWidth / 20,
					myHeight / 3 + myHeight / 6 + myHeight / 60);

		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Table settings");

		ImageView iadmin = (ImageView) dialog.findViewById(R.id.iadmin);
		params = new RelativeLayout.LayoutParams(myHeight / 15, myHeight / 15);
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 40;
		params.leftMargin = myWidth / 15;
		iadmin.setLayoutParams(params);
		// Admins see the change buttons and everyone else sees the read-only info. INVISIBLE keeps
		// each hidden view's space, so views placed relative to it keep their positions.
		if (admin)
			iadmin.setVisibility(View.INVISIBLE);

		TextView tadmin = (TextView) dialog.findViewById(R.id.tadmin);
		params = new RelativeLayout.LayoutParams(myWidth / 2 - myHeight / 15,
				tadmin.getLayoutParams().height);
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 28;
		params.leftMargin = myWidth / 50;
		params.addRule(RelativeLayout.RIGHT_OF, iadmin.getId());
		tadmin.setLayoutParams(params);
		tadmin.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		if (valuesMesa.get(id_mesa).admin >= 0
				&& valuesMesa.get(id_mesa).admin < valuesMesa.get(id_mesa).nombres.length)
			tadmin.setText(valuesMesa.get(id_mesa).nombres[valuesMesa.get(id_mesa).admin]);
		else
			tadmin.setText("-");
		if (admin)
			tadmin.setVisibility(View.INVISIBLE);
		tadmin.setTypeface(type2);

		ImageView itiempo = (ImageView) dialog.findViewById(R.id.itiempo);
		params = new RelativeLayout.LayoutParams(myHeight / 15, myHeight / 15);
		params.addRule(RelativeLayout.BELOW, iadmin.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 15;
		itiempo.setLayoutParams(params);
		if (admin)
			itiempo.setVisibility(View.INVISIBLE);
		// Speed 0 shows the normal clock, any other value the red one, as in the join dialog.
		if (valuesMesa.get(id_mesa).num_velocidad == 0)
			itiempo.setImageResource(R.drawable.tiempo_normal);
		else
			itiempo.setImageResource(R.drawable.tiempo_rojo);

		TextView ttiempo = (TextView) dialog.findViewById(R.id.ttiempo);
		params = new RelativeLayout.LayoutParams(ttiempo.getLayoutParams());
		params.addRule(RelativeLayout.BELOW, iadmin.getId());
		params.topMargin = myHeight / 35;
		params.leftMargin = myWidth / 50;
		params.addRule(RelativeLayout.RIGHT_OF, itiempo.getId());
		ttiempo.setLayoutParams(params);
		ttiempo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		if (valuesMesa.get(id_mesa).num_velocidad == 0)
			ttiempo.setText("Normal");
		else
			ttiempo.setText("Fast");

		if (admin)
			ttiempo.setVisibility(View.INVISIBLE);

		ttiempo.setTypeface(type2);

		ImageView ibots = (ImageView) dialog.findViewById(R.id.ibots);
		params = new RelativeLayout.LayoutParams(myHeight / 15, myHeight / 15);
		params.addRule(RelativeLayout.BELOW, itiempo.getId());
		params.topMargin = myHeight / 70;
		params.leftMargin = myWidth / 15;
		ibots.setLayoutParams(params);
		if (admin)
			ibots.setVisibility(View.INVISIBLE);
		TextView tbots = (TextView) dialog.findViewById(R.id.tbots);
		params = new RelativeLayout.LayoutParams(tbots.getLayoutParams());
		params.addRule(RelativeLayout.BELOW, itiempo.getId());
		params.topMargin = myHeight / 35;
		params.leftMargin = myWidth / 50;
		params.addRule(RelativeLayout.RIGHT_OF, ibots.getId());
		tbots.setLayoutParams(params);
		tbots.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tbots.setText("x " + valuesMesa.get(id_mesa).num_bots);
		if (admin)
			tbots.setVisibility(View.INVISIBLE);
		tbots.setTypeface(type2);

		ImageView imagentiempo = (ImageView) dialog.findViewById(R.id.imagentiempo);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.topMargin = myHeight / 14;
		params.leftMargin = myWidth / 28;
		imagentiempo.setLayoutParams(params);
		// The editable rows below are hidden for non-admins, the reverse of the info rows above.
		if (!admin)
			imagentiempo.setVisibility(View.INVISIBLE);
		if (valuesMesa.get(id_mesa).num_velocidad == 0)
			imagentiempo.setImageResource(R.drawable.tiempo_normal);
		else
			imagentiempo.setImageResource(R.drawable.tiempo_rojo);

		final Button bcambiartiempo = (Button) dialog.findViewById(R.id.bcambiartiempo);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.RIGHT_OF, imagentiempo.getId());
		params.topMargin = myHeight / 14;
		params.leftMargin = myWidth / 70;
		bcambiartiempo.setLayoutParams(params);
		bcambiartiempo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		if (!admin)
			bcambiartiempo.setVisibility(View.INVISIBLE);
		bcambiartiempo.setTypeface(type2);
		bcambiartiempo.setPadding(0, 0, 0, myHeight / 60);

		ImageView imagenreglas = (ImageView) dialog.findViewById(R.id.imagenreglas);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, imagentiempo.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 28;
		imagenreglas.setLayoutParams(params);
		if (!admin)
			imagenreglas.setVisibility(View.INVISIBLE);
		// Rule types 0 to 3 each pick an image; any other value leaves the layout's default image.
		if (valuesMesa.get(id_mesa).tipo_reglas == 0)
			imagenreglas.setImageResource(R.drawable.clasico);
		else if (valuesMesa.get(id_mesa).tipo_reglas == 1)
			imagenreglas.setImageResource(R.drawable.igualar);
		else if (valuesMesa.get(id_mesa).tipo_reglas == 2)
			imagenreglas.setImageResource(R.drawable.saltoo);
		else if (valuesMesa.get(id_mesa).tipo_reglas == 3)
			imagenreglas.setImageResource(R.drawable.igualarsalto);

		final Button bcambiarreglas = (Button) dialog.findViewById(R.id.bcambiarreglas);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.RIGHT_OF, imagenreglas.getId());
		params.addRule(RelativeLayout.BELOW, imagentiempo.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		bcambiarreglas.setLayoutParams(params);
		bcambiarreglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		if (!admin)
			bcambiarreglas.setVisibility(View.INVISIBLE);
		bcambiarreglas.setTypeface(type2);
		bcambiarreglas.setPadding(0, 0, 0, myHeight / 60);

		ImageView imagenbots = (ImageView) dialog.findViewById(R.id.imagenbots);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, imagenreglas.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 28;
		imagenbots.setLayoutParams(params);
		if (!admin)
			imagenbots.setVisibility(View.INVISIBLE);

		final Button bcambiarbots = (Button) dialog.findViewById(R.id.bcambiarbots);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.RIGHT_OF, imagenbots.getId());
		params.addRule(RelativeLayout.BELOW, imagenreglas.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		bcambiarbots.setLayoutParams(params);
		bcambiarbots.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		if (!admin)
			bcambiarbots.setVisibility(View.INVISIBLE);
		bcambiarbots.setTypeface(type2);
		bcambiarbots.setPadding(0, 0, 0, myHeight / 60);

		final Button bsesion = (Button) dialog.findViewById(R.id.bsalir);
		params = new RelativeLayout.LayoutParams(myWidth / 2, myHeight / 10);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, ibots.getId());
		// The leave button sits lower for admins, below the extra rows.
		if (!admin)
			params.topMargin = myHeight / 55;
		else
			params.topMargin = myHeight / 12;
		bsesion.setLayoutParams(params);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bsesion.setTypeface(type2);
		bsesion.setPadding(0, 0, 0, myHeight / 60);

		bcambiartiempo.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bcambiartiempo.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcambiartiempo.setBackgroundResource(R.drawable.boton_verde_rect);
					// The setting dialogs write only to the preferences. The next status request
					// sends num_bots, num_velocidad and tipo_reglas, and the status reply then
					// rewrites those keys from the table's own values.
					dialog.cancel();

					cargaVentanaVelocidad();
				}
				return false;
			}
		});

		bcambiarreglas.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bcambiarreglas.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcambiarreglas.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					cargaVentanaReglas();
				}
				return false;
			}
		});

		bcambiarbots.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bcambiarbots.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcambiarbots.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					cargaVentanaBots();
				}
				return false;
			}
		});

		bsesion.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
					dialog.cancel();

					// The popup closes and the leave-table request is queued with its loading
					// popup.
					accionDesconectarMesa(id_mesa);
				}
				return false;
			}
		});

		dialog.show();

	}

	// //////////////////
	// Velocidad
	// /////////////////

	private void cargaVentanaVelocidad() {
		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold
		// Speed picker; each choice writes num_velocidad and closes.
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_velocidad);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth / 3 * 2, myHeight / 3);
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Game speed");

		ImageView inormal = (ImageView) dialog.findViewById(R.id.inormal);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 11;
		inormal.setLayoutParams(params);

		final Button bnormal = (Button) dialog.findViewById(R.id.bnormal);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.RIGHT_OF, inormal.getId());
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 70;
		bnormal.setLayoutParams(params);
		bnormal.setPadding(0, 0, 0, myHeight / 60);
		bnormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bnormal.setTypeface(type2);

		ImageView irapido = (ImageView) dialog.findViewById(R.id.irapido);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, inormal.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 11;
		irapido.setLayoutParams(params);

		final Button brapido = (Button) dialog.findViewById(R.id.brapido);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.BELOW, inormal.getId());
		params.addRule(RelativeLayout.RIGHT_OF, irapido.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		brapido.setLayoutParams(params);
		brapido.setPadding(0, 0, 0, myHeight / 60);
		brapido.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		brapido.setTypeface(type2);

		bnormal.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bnormal.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bnormal.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					Editor editor = pref.edit();
					// 0 is the value the table dialogs show as "Normal".
					editor.putInt("num_velocidad", 0);
					editor.commit();
				}
				return false;
			}
		});

		brapido.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					brapido.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					brapido.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					Editor editor = pref.edit();
					// 1 is shown as "Fast" by the table dialogs. Like every table setting, it
					// stays only if the next status reply reports it back for the table.
					editor.putInt("num_velocidad", 1);
					editor.commit();

				}
				return false;
			}
		});

		dialog.show();
	}

	// ////////////////////////
	// Configurar bots
	// ///////////////////////

	private void cargaVentanaBots() {

		// Starts from the stored bot count, so the minus and plus buttons step from the current
		// value.
		numBots = pref.getInt("num_bots", 0);

		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold

		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_num_bots);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth / 3 * 2, myHeight / 4 + myHeight / 28);
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Bots number");

		RelativeLayout rel0 = (RelativeLayout) dialog.findViewById(R.id.rel0);
		params = new RelativeLayout.LayoutParams(rel0.getLayoutParams());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = myHeight / 16;
		rel0.setLayoutParams(params);

		final Button bmenos = (Button) dialog.findViewById(R.id.bmenos);
		params = new RelativeLayout.LayoutParams(myWidth / 8, myWidth / 8);
		params.topMargin = myHeight / 70;
		bmenos.setLayoutParams(params);
		bmenos.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 10 / 100);
		bmenos.setTypeface(type2);
		bmenos.setPadding(0, 0, 0, myHeight / 60);

		final TextView tnum = (TextView) dialog.findViewById(R.id.tnum);
		params = new RelativeLayout.LayoutParams(tnum.getLayoutParams());
		params.addRule(RelativeLayout.RIGHT_OF, bmenos.getId());
		params.topMargin = myHeight / 70;
		params.leftMargin = myWidth / 15;
		params.rightMargin = myWidth / 15;
		tnum.setLayoutParams(params);
		tnum.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 10 / 100);
		tnum.setTypeface(type2);
		tnum.setText("" + numBots);

		final Button bmas = (Button) dialog.findViewById(R.id.bmas);
		params = new RelativeLayout.LayoutParams(myWidth / 8, myWidth / 8);
		params.addRule(RelativeLayout.RIGHT_OF, tnum.getId());
		params.topMargin = myHeight / 70;
		bmas.setLayoutParams(params);
		bmas.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 10 / 100);
		bmas.setTypeface(type2);
		bmas.setPadding(0, 0, 0, myHeight / 60);

		final Button baceptar = (Button) dialog.findViewById(R.id.baceptar);
		params = new RelativeLayout.LayoutParams(myWidth / 3 - myWidth / 50,
				myHeight / 11);
		params.addRule(RelativeLayout.BELOW, rel0.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = myHeight / 70;
		baceptar.setLayoutParams(params);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		baceptar.setTypeface(type2);
		baceptar.setPadding(0, 0, 0, myHeight / 60);

		bmenos.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bmenos.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bmenos.setBackgroundResource(R.drawable.boton_verde_rect);
					// The count never goes below 0.
					if (numBots > 0) {
						numBots--;
						tnum.setText("" + numBots);
					}
				}
				return false;
			}
		});

		bmas.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bmas.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bmas.setBackgroundResource(R.drawable.boton_verde_rect);
					// The count never goes above 2, e.g. at 2 the plus button does nothing.
					if (numBots < 2) {
						numBots++;
						tnum.setText(numBots + "");
					}
				}
				return false;
			}
		});

		baceptar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					// Only accept saves numBots. Leaving the dialog any other way keeps the old
					// num_bots.
					dialog.cancel();

					Editor editor = pref.edit();
					editor.putInt("num_bots", numBots);
					editor.commit();
				}
				return false;
			}
		});

		dialog.show();
	}

	// ///////////////////////
	// Configurar reglas
	// ////////////////////////

	private void cargaVentanaReglas() {
		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold
		// Rules picker; the four buttons write tipo_reglas 0 to 3, matching the images chosen in
		// the table settings dialog.
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_conf_reglas_multi);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth / 3 * 2, myHeight / 2 + myHeight / 25);
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Game rules");

		ImageView imagen = (ImageView) dialog.findViewById(R.id.imagen);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 40;
		params.leftMargin = myWidth / 14;
		imagen.setLayoutParams(params);

		final Button bclasico = (Button) dialog.findViewById(R.id.bclasico);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 40;
		params.leftMargin = myWidth / 70;
		bclasico.setLayoutParams(params);
		bclasico.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bclasico.setTypeface(type2);
		bclasico.setPadding(0, 0, 0, myHeight / 60);

		ImageView imagen1 = (ImageView) dialog.findViewById(R.id.imagen1);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, imagen.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 14;
		imagen1.setLayoutParams(params);

		final Button bigualar = (Button) dialog.findViewById(R.id.bigualar);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.BELOW, imagen.getId());
		params.addRule(RelativeLayout.RIGHT_OF, imagen1.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		bigualar.setLayoutParams(params);
		bigualar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bigualar.setTypeface(type2);
		bigualar.setPadding(0, 0, 0, myHeight / 60);

		ImageView imagen2 = (ImageView) dialog.findViewById(R.id.imagen2);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, imagen1.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 14;
		imagen2.setLayoutParams(params);

		final Button bsaltos = (Button) dialog.findViewById(R.id.bsaltos);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.BELOW, imagen1.getId());
		params.addRule(RelativeLayout.RIGHT_OF, imagen2.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		bsaltos.setLayoutParams(params);
		bsaltos.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bsaltos.setTypeface(type2);
		bsaltos.setPadding(0, 0, 0, myHeight / 60);

		ImageView imagen3 = (ImageView) dialog.findViewById(R.id.imagen3);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, imagen2.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 14;
		imagen3.setLayoutParams(params);

		final Button bigualarsalto = (Button) dialog.findViewById(R.id.bigualarsalto);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.BELOW, imagen2.getId());
		params.addRule(RelativeLayout.RIGHT_OF, imagen3.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		bigualarsalto.setLayoutParams(params);
		bigualarsalto.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bigualarsalto.setTypeface(type2);
		bigualarsalto.setPadding(0, 0, 0, myHeight / 60);

		bclasico.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bclasico.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bclasico.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					Editor editor = pref.edit();
					// 0 matches the clasico image in the table settings dialog.
					editor.putInt("tipo_reglas", 0);
					editor.commit();
				}
				return false;
			}
		});

		bigualar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bigualar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bigualar.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					Editor editor = pref.edit();
					// 1 matches the igualar image.
					editor.putInt("tipo_reglas", 1);
					editor.commit();

				}
				return false;
			}
		});

		bsaltos.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bsaltos.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bsaltos.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					Editor editor = pref.edit();
					// 2 matches the saltoo image.
					editor.putInt("tipo_reglas", 2);
					editor.commit();
				}
				return false;
			}
		});

		bigualarsalto.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bigualarsalto.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bigualarsalto.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					Editor editor = pref.edit();
					// 3 matches the igualarsalto image.
					editor.putInt("tipo_reglas", 3);
					editor.commit();
				}
				return false;
			}
		});

		dialog.show();
	}

	// ////////////////////
	// AJUSTES
	// ////////////////////

	private void cargaVentanaOpciones() {

		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold

		// Saloon options popup; its two buttons lead to the show-chat and chat-font dialogs.
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_opciones_salon);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth / 3 * 2, myHeight / 3);
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Saloon settings");

		ImageView iorden = (ImageView) dialog.findViewById(R.id.iorden);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 11;
		iorden.setLayoutParams(params);
		// The icon reflects chat_off: 0 shows the check and anything else the cross.
		if (pref.getInt("chat_off", 0) == 0)
			iorden.setImageResource(R.drawable.chat_check);
		else
			iorden.setImageResource(R.drawable.chat_cross);

		final Button borden = (Button) dialog.findViewById(R.id.borden);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.RIGHT_OF, iorden.getId());
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 70;
		borden.setLayoutParams(params);
		borden.setPadding(0, 0, 0, myHeight / 60);
		borden.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		borden.setTypeface(type2);

		ImageView ivelocidad = (ImageView) dialog.findViewById(R.id.ivelocidad);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, borden.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 11;
		ivelocidad.setLayoutParams(params);
		// The icon reflects tam_fuente: 0 shows the smaller-font icon and anything else the larger
		// one.
		if (pref.getInt("tam_fuente", 0) == 0)
			ivelocidad.setImageResource(R.drawable.fuente_menos);
		else
			ivelocidad.setImageResource(R.drawable.fuente_mas);

		final Button bvelocidad = (Button) dialog.findViewById(R.id.bvelocidad);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.BELOW, borden.getId());
		params.addRule(RelativeLayout.RIGHT_OF, ivelocidad.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		bvelocidad.setLayoutParams(params);
		bvelocidad.setPadding(0, 0, 0, myHeight / 60);
		bvelocidad.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bvelocidad.setTypeface(type2);

		borden.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					borden.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					borden.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaMostrarChat();
				}
				return false;
			}
		});

		bvelocidad.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bvelocidad.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bvelocidad.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					// bvelocidad opens the chat font dialog.
					cargaVentanaFuente();
				}
				return false;
			}
		});

		dialog.show();

	}

	// //////////////////
	// cargaVentanaFuente
	// /////////////////

	private void cargaVentanaFuente() {
		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold

		// Font-size picker; it writes tam_fuente 0 or 1.
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_fuente);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth / 3 * 2, myHeight / 3);
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Chat font");

		ImageView imagen = (ImageView) dialog.findViewById(R.id.imagen);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 11;
		imagen.setLayoutParams(params);

		// bpequena uses layout id bpalo and writes size 0; bgrande uses bnumero and writes size 1.
		final Button bpequena = (Button) dialog.findViewById(R.id.bpalo);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 70;
		bpequena.setLayoutParams(params);
		bpequena.setPadding(0, 0, 0, myHeight / 60);
		bpequena.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bpequena.setTypeface(type2);

		ImageView orden = (ImageView) dialog.findViewById(R.id.orden);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, bpequena.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 11;
		orden.setLayoutParams(params);

		final Button bgrande = (Button) dialog.findViewById(R.id.bnumero);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.BELOW, bpequena.getId());
		params.addRule(RelativeLayout.RIGHT_OF, orden.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		bgrande.setLayoutParams(params);
		bgrande.setPadding(0, 0, 0, myHeight / 60);
		bgrande.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bgrande.setTypeface(type2);

		bpequena.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bpequena.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bpequena.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					Editor editor = pref.edit();
					editor.putInt("tam_fuente", 0);
					editor.commit();
					
					// Clearing ultimoChat makes the next reply rebuild the chat list even if no
					// message changed, so the new size shows without waiting for new chat.
					ultimoChat = "";

				}
				return false;
			}
		});

		bgrande.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bgrande.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bgrande.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					Editor editor = pref.edit();
					editor.putInt("tam_fuente", 1);
					editor.commit();
					
					// Same forced chat rebuild as for the small size.
					ultimoChat = "";

				}
				return false;
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});

		dialog.show();
	}

	// ///////////////////////
	// MOSTRAR CHAT
	// //////////////////////

	private void cargaVentanaMostrarChat() {
		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold

		// Show or hide chat popup; both buttons save chat_off and apply it at once through
		// actualizaMuestraChat.
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_mostrar_chat);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth / 3 * 2, myHeight / 3);
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Show chat");

		ImageView imagen = (ImageView) dialog.findViewById(R.id.imagen);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 11;
		imagen.setLayoutParams(params);

		final Button bmostrar = (Button) dialog.findViewById(R.id.bpalo);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 70;
		bmostrar.setLayoutParams(params);
		bmostrar.setPadding(0, 0, 0, myHeight / 60);
		bmostrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bmostrar.setTypeface(type2);

		ImageView orden = (ImageView) dialog.findViewById(R.id.orden);
		params = new RelativeLayout.LayoutParams(myHeight / 10 - myHeight / 100,
				myHeight / 10 - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, bmostrar.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 11;
		orden.setLayoutParams(params);

		final Button bocultar = (Button) dialog.findViewById(R.id.bnumero);
		params = new RelativeLayout.LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.BELOW, bmostrar.getId());
		params.addRule(RelativeLayout.RIGHT_OF, orden.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		bocultar.setLayoutParams(params);
		bocultar.setPadding(0, 0, 0, myHeight / 60);
		bocultar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bocultar.setTypeface(type2);

		bmostrar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bmostrar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bmostrar.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					Editor editor = pref.edit();
					editor.putInt("chat_off", 0);
					editor.commit();
					// The layout changes immediately instead of waiting for the next screen
					// creation.
					actualizaMuestraChat();
				}
				return false;
			}
		});

		bocultar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bocultar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bocultar.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					Editor editor = pref.edit();
					editor.putInt("chat_off", 1);
					editor.commit();
					actualizaMuestraChat();

				}
				return false;
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});

		dialog.show();
	}

	// /////////////////
	// Actualiza
	// ////////////////

	private void actualizaMuestraChat() {

		// With chat shown, the table list keeps the size from adjust (a third plus a tenth of the
		// height) and both side lists are visible.
		if (pref.getInt("chat_off", 0) == 0) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					myWidth, myHeight / 3 + myHeight / 10);
			params.addRule(RelativeLayout.BELOW, tinfo.getId());
			listaMesas.setLayoutParams(params);

			listaCon.setVisibility(View.VISIBLE);
			listaChat.setVisibility(View.VISIBLE);

		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					myWidth, myHeight / 5 * 4);
			params.addRule(RelativeLayout.BELOW, tinfo.getId());
			listaMesas.setLayoutParams(params);

			listaCon.setVisibility(View.INVISIBLE);
			listaChat.setVisibility(View.INVISIBLE);
		}

	}

	// /////////////////////////////////
	// CARGAR TOAST
	// ////////////////////////////////

	private void cargaToast(String mensaje) {
		// Builds the custom toast view with the bold font, full width and a twelfth of the height,
		// centred text.
		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF"); // font bold

		LayoutInflater inflater = getLayoutInflater();
		// A fresh view is inflated for every call and attached to the single toast before showing.
		final View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.custom_toast));

		TextView text = (TextView) layout.findViewById(R.id.text);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth, myHeight / 12);
		text.setLayoutParams(params);
		text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		text.setText(mensaje);
		text.setTypeface(type2);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);

		// Reusing the one Toast object means a new message replaces the view of the previous one.
		toast.setView(layout);
		toast.show();
	}
	
	// //////////////////////////
	// INVITAR Compartir App
	// /////////////////////////
	
	private void cargaVentanaInvitar() {
		String shareBody = "Im playing President online in Android/iOS app, Join ad we play! Download it now at Google Play: https://app.example/president Its Free!";
		// A plain-text send intent, so any app that accepts shared text can deliver the invite.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// The subject includes the player's stored name, e.g. "Play with Ana to President online".
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Play with "
				+ pref.getString("nombre", "player") + " to President online");

		shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

		// The chooser lets the user pick the target app under the title "Invite via".
		startActivity(Intent.createChooser(shareIntent, "Invite via"));

	}

	private void iniciaToast() {
		// Created once in init; top gravity and short duration apply to every message cargaToast
		// shows.
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}

}
