/*
 * Runs one four-seat card table screen: it polls a game server, redraws only the parts of the
 * table whose JSON text changed, and sends the local player's plays, chat lines and exit choices.
 * A chain of requests drives it: each peticion method sends a field map through PeticionPullMesa
 * to DOMINIO+SRV_CULO, respuestaPull handles the reply, and pull() waits TIEMPO_PULL before
 * sending whatever PROX_PETICION names, with -1 ending the chain. Buttons queue their requests by
 * storing a payload in SharedPreferences and setting PROX_PETICION for the next tick. Opponents
 * sit rotated from id_jug: right is id_jug+1, top +2, left +3, modulo 4.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dto.DTOjug;
import dto.DTOmensajes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import lista.ChatItemAdapter;
import lista.JugsItemAdapter;
import lista.MenuItemAdapter;

import log.Cartas;
import log.Partida;

import net.PeticionPullMesa;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.president.R;

import util.Avatares;
import util.Util;

public class V_Mesa extends Activity {

	//privates
	//Dialogs
	private Dialog dialog, dialogAvatar;
	//Buttons
	private Button bsi, bno, bchat, baccionTirar, baccionPasar, bjug1, bjug2, bjug3, bcerrar, bajustes;
	//TextView
	private TextView tjug, tpunt, tespera, tresultado, tinfohabla, ttiempohabla, tnombrehabla, tjug1, tjug2, tjug3, tinicial, ttriunfo, tinfo;
	//ImageView
	private ImageView avatar, barra, ijug1, ijug2, ijug3, ihabla, icartel, irango, irango1, irango2, irango3, madero, iinicial, itriunfo, mesa;
	/**
	 * cartas holds up to four cards on the table centre, manos the ten slots of the local hand,
	 * and atras the card backs of the three other seats as [side][slot], where side 0 is the right
	 * column, 1 the top row and 2 the left column, each with ten slots.
	 */
	private ImageView[] cartas, manos;		private ImageView[][] atras;
	//ListView
	private ListView listaChat, listaJugs;
	//RelativeLayout
	private RelativeLayout relhabla, relhabla1, reltermina;
	//ProgressBar
	private ProgressBar progreso;
	//SharedPrefences
	private SharedPreferences pref;
	//Toast
	private Toast toast;
	//Clases
	private Partida part;
	/**
	 * carts keeps the local hand (mano), the cards on the table (juego), every seat's card count
	 * (manos) and the raised-card flags; the touch, layout and decision code all read it by slot
	 * index.
	 */
	private Cartas carts;
	/**
	 * util supplies the online check, the stored score and the decision string format; it is built
	 * in onCreate before the first request needs isOnline().
	 */
	private Util util;
	//Private vars
	Animation rotate, salto;
	/**
	 * Only one turn countdown runs at a time: iniciaTimer cancels the previous one before starting
	 * a new one, and onDestroy cancels the last so no tick writes to a finished screen.
	 */
	private CountDownTimer countDown;
	/**
	 * jugando is true while a match is on screen and false while the end-of-match panel is up;
	 * PULL_ACTIVO is true while a request or a delayed tick is pending; animSalto0..3 mark which
	 * rank coin is running the skip animation, so actualizaHabla does not clear it.
	 */
	private boolean arrastre, jugando, PULL_ACTIVO, animSalto0, animSalto1, animSalto2, animSalto3;
	/**
	 * activa gates the hand: 0 ignores touches, and the code here sets it to 1 for the local turn,
	 * which lets up to four cards be raised. ERROR_COUNT counts failed replies in a row while
	 * online. ultFlagPaso and ultFlagSalto hold the last server flags, and a change shows a pass
	 * or skip notice. ultimoHabla and ultimoGana hold the speaker and winner last drawn.
	 */
	private int activa, ERROR_COUNT, myHeight, myWidth, ultFlagPaso, ultFlagSalto, ultimoHabla, ultimoGana;
	/**
	 * Code of the next request pull() sends: 0 poll, 1 play or pass, 2 chat message, 3 leave the
	 * table, 4 end-of-match answer; -1 stops the chain, and any other value also lets it lapse.
	 */
	private int PROX_PETICION;
	/**
	 * Last JSON text seen for each section of the reply; a section is parsed and redrawn only when
	 * its text differs, so an unchanged poll costs no view work.
	 */
	private String ultimaMano, ultimaManos, ultimoJuego, ultimoJugs, ultimoChat, ultimoPuntos, ultResultPartida, ultPosPartida;
	
	//Analytics
	private EasyTracker easyTracker = null;
	/**
	 * False until the first onResume, which follows onCreate; that first call only flips it,
	 * because onCreate has already started polling and drawn the avatar.
	 */
	private boolean primeraEjecucion = false;
	
	//Servidor presentacion
    static String ip = "203.0.113.10";
	/**
	 * Delay in milliseconds between a handled reply and the next request, so at most one request
	 * is in flight at a time.
	 */
	static int TIEMPO_PULL = 2000; //MILISEGUNDOS
	/**
	 * Built once when the class is initialised, from the setting txl.president.dominio or else ip.
	 */
	static String DOMINIO = System.getProperty("txl.president.dominio", "http://"+ip+":8080");
	/**
	 * Path added to DOMINIO; every request in this class goes to DOMINIO+SRV_CULO, and the
	 * "service" field picks the operation.
	 */
	static String SRV_CULO = "/on_president";
	//Publicidad
	private InterstitialAd interstitial;	
	
	
	/**
	 * Sets up the screen in a required order: window flags before setContentView, screen size
	 * before any layout maths, init() before adjust() and initCartas/initAtras/initMano because
	 * those use the found views, and pref before actualizaAjustes and the first request that read
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, so these calls must stay
		// above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.v_mesa);
        
        // Every size and margin in this class is a percentage or fraction of these pixel
        // dimensions, so they must be read before adjust() and the init methods run.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        myHeight = metrics.heightPixels;
        myWidth = metrics.widthPixels;
        
        activa = 0;
        ERROR_COUNT = 0;
        jugando = true;
        arrastre = false;
        PULL_ACTIVO = true;
        animSalto0 = false;
        animSalto1 = false;
        animSalto2 = false;
        animSalto3 = false;
        // 0 makes the first delayed tick a plain poll; the seeds below differ from real values so
        // the first reply draws every section.
        PROX_PETICION = 0;
        // -1 for speaker, winner and both flags means the first real seat number or flag differs
        // and triggers its update; ultFlagSalto of -1 also tells actualizaEstadoMesa to record the
        // first skip flag without animating it.
        ultimoHabla = -1;
        ultimoGana = -1;
        ultFlagPaso = -1;
        ultFlagSalto = -1;
        // Empty strings cannot match the JSON text of an array, which is at least "[]", so each
        // section is drawn on the first reply.
        ultimaMano = "";
        ultimaManos = "";
        ultimoJuego = "";
        ultimoChat = "";
        ultimoJugs = "";
        ultimoPuntos = "";
        ultResultPartida = "";
        ultPosPartida = "";

        // init() finds the views and wires the buttons, adjust() sizes them from myWidth and
        // myHeight, and the three init methods look up and place the card slots; the order must
        // stay as is.
        init();
        adjust();
        initCartas();
        initAtras();
        initMano();
		
        // This preference file holds the player's uuid, name, avatar, table and room ids, display
        // settings, and the outgoing payloads (decision, num_decision, mensaje) that the peticion
        // methods read back.
        pref = getSharedPreferences("txl_president", MODE_PRIVATE);
		util = new Util(getApplicationContext());
        easyTracker = EasyTracker.getInstance(this);
        
        carts = new Cartas();
        part = new Partida();
        
        // Both animations are loaded once and reused: rotate marks whose turn it is and salto
        // marks a skipped player.
        rotate = AnimationUtils.loadAnimation(this, R.drawable.rotate);
        salto = AnimationUtils.loadAnimation(this, R.drawable.salto);
		
        avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
        tjug.setText(pref.getString("nombre", "player"));
        // "%,d" adds locale grouping separators, so 12345 shows as "12,345" in an English locale.
        tpunt.setText(String.format("%,d", util.puntuacionActual(pref)));
        icartel.setVisibility(View.GONE);
        
        // Applies the stored table colour before the first poll so the table does not switch
        // colour later.
        actualizaAjustes();
        
        // Sends the first poll; every later request is chained from respuestaPull through pull().
        peticionPull();
	
        //Interstitial
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The interstitial is requested now so it may already be loaded when respuestaPull closes
        // the screen, where it is shown only if isLoaded() is true.
        AdRequest adRequest2 = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest2);
	}

	/**
	 * Pairs with activityStop in onStop so EasyTracker sees the activity's visible span.
	 */
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    /**
     * Setting PROX_PETICION to -1 makes the next pull() stop the chain instead of polling in the
     * background; onResume restarts it.
     */
    @Override
    public void onStop() {
        PROX_PETICION = -1;
    		super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	
    /**
     * MENU returns false so the system handles it; BACK opens the match summary dialog instead of
     * closing the screen, and leaving goes through that dialog's button; every key returns true
     * except MENU.
     */
    @Override 
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean res = true;
    		if (keyCode == KeyEvent.KEYCODE_MENU) {
    		res = false;
    	} else if (keyCode == KeyEvent.KEYCODE_BACK) {
    		cargaVentanaMenu();
    	}
    		return res;
    }
    
    /**
     * Later resumes revive polling: if the chain lapsed while stopped (PULL_ACTIVO false) a new
     * poll is sent now; if a tick or reply is still pending, setting PROX_PETICION back from -1 to
     * 0 lets it carry on. The avatar and name are reloaded from pref in both cases.
     */
    @Override
    protected void onResume() {
    		if(primeraEjecucion) {
            // Without this check a pending tick and a new peticionPull would run two chains side
            // by side, doubling the request rate.
            if (!PULL_ACTIVO) {
            		PULL_ACTIVO = true;
                PROX_PETICION = 0;
                peticionPull();
            } else PROX_PETICION = 0;
            
            avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
            tjug.setText(pref.getString("nombre", "player"));
    		} else primeraEjecucion = true;
    		
        super.onResume();
    }
    
	@Override
	protected void onDestroy() {
		// The timer must be cancelled before the views go away, and -1 makes any pending tick end
		// the chain.
		if(countDown != null) countDown.cancel();
		PROX_PETICION = -1;
		super.onDestroy();
	}

	/**
	 * Hit-tests a tap against the hand when activa is above 0. The cap on raised cards is 4 for
	 * activa 1, 2 for activa 2 and 1 for activa 3. The loop runs from the last card down because
	 * later slots are brought to front and overlap earlier ones, so a tap on an overlap picks the
	 * card drawn on top; enc stops it at the first card hit. Returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(activa > 0) {
			int max = 4;
			if(activa == 2) max = 2;
			else if(activa == 3) max = 1;
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				boolean enc = false;
				for(int i=carts.numeroCartas() - 1; (i>=0 && !enc); i--){
					// Raises an unraised card only below the cap; a raised card can still be
					// lowered when the cap is reached. Example with cap 4 and four cards raised:
					// tapping a fifth card hits the third branch and nothing moves.
					if(carts.numCartasSeleccionadas() < max && !carts.getCartaSeleccionada(i) && event.getY() > manos[i].getTop() && event.getY() < manos[i].getBottom() && event.getX() > manos[i].getLeft() && event.getX() < manos[i].getRight()) {
						subeCarta(i); 
						enc = true;
					} else if(carts.getCartaSeleccionada(i) && event.getY() > manos[i].getTop() && event.getY() < manos[i].getBottom() && event.getX() > manos[i].getLeft() && event.getX() < manos[i].getRight()) {
						bajaCarta(i); 
						enc = true;
					} else if(event.getY() > manos[i].getTop() && event.getY() < manos[i].getBottom() && event.getX() > manos[i].getLeft() && event.getX() < manos[i].getRight()) {
						// At the cap the touched card stays down, and the cards under it are left alone.
						enc = true;
					}
			 	}
			} 
		}
		return false;
	}
	
	/**
	 * Posts one delayed step on a Handler bound to the calling thread's looper. PROX_PETICION is
	 * read when the step runs, not when it is posted, so an action queued during the wait is sent
	 * in place of the poll. -1, checked both here and inside the step, ends the chain and clears
	 * PULL_ACTIVO.
	 */
	public void pull() {
		if(PROX_PETICION != -1) {
			new Handler().postDelayed(new Runnable() {
		        public void run() {
		        		// Each branch sends one request whose reply comes back through
		        		// respuestaPull, which calls pull() again; that is how the chain keeps
		        		// going.
		        		if(PROX_PETICION==0) peticionPull();
		        		else if(PROX_PETICION==1) peticionDecision();
		        		else if(PROX_PETICION==2) peticionEnviar();
		            else if(PROX_PETICION==3) peticionSalirMesa();
					else if(PROX_PETICION==4) peticionTermina();
		            else PULL_ACTIVO = false;
		        }
		    }, TIEMPO_PULL);
		} else PULL_ACTIVO = false;
	}
	
	/**
	 * Sends the regular table poll with service quien_habla plus the player's uuid and table and
	 * room ids, which default to "" and 0 when missing from pref. With no connection it shows a
	 * toast, closes the screen and sets -1 so nothing is scheduled again.
	 */
	public void peticionPull() {
		if(util.isOnline()) {
			Log.d("XXX", "peticionPullSalon");
			
			HashMap<String,String> data = new HashMap<String,String>();
			data.put("service", "quien_habla");
			data.put("uuid", pref.getString("uuid", ""));
			data.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			data.put("id_salon", pref.getInt("id_salon", 0)+"");
			
			PeticionPullMesa peticion = new PeticionPullMesa(data, V_Mesa.this, 0);
			// The code 0 given to PeticionPullMesa is the one respuestaPull's tipo 0 branch
			// handles, which redraws the table without other side effects.
			peticion.execute(DOMINIO+SRV_CULO);
			
		} else {
			cargaToast(getString(R.string.m_conexion));
    	    		overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		}
	}
	
    /**
     * Handles every reply. On a non-empty reply with exito "true", tipo selects the follow-up: 0
     * redraws, 1, 2 and 4 also return PROX_PETICION to 0 so the one-off request is not repeated, 3
     * leaves the table. exito other than "true" also leaves. On an error or empty reply while
     * online, the third failure in a row closes the screen; fewer failures retry through pull().
     */
    public void respuestaPull(String result, boolean error, int tipo) {
    		Log.d("XXX", "respuestaPullMesa "); 
    		if(!error && result!=null && !"".equals(result)) {
    			// A good reply resets the failure count, so two failures, a success and two more
    			// failures do not close the screen.
    			ERROR_COUNT = 0;
    			// json-simple returns a JSONObject for an object body; the cast and the exito
    			// lookup assume the server sends one.
    			JSONObject obj = (JSONObject) JSONValue.parse(result);
    			if(obj.get("exito").toString().equals("true")) {
    				if(tipo==0) {
    					actualizaEstadoMesa(obj);
    				} else if(tipo == 1) {
    					progreso.setVisibility(View.GONE);
    					// PROX_PETICION is not set to 0 when it is already -1, so a stop requested
    					// while the decision was in flight still ends the chain.
    					if(PROX_PETICION != -1) PROX_PETICION = 0;
    					actualizaEstadoMesa(obj);
    				} else if(tipo == 2) {
    					if(PROX_PETICION != -1) PROX_PETICION = 0;
    					actualizaEstadoMesa(obj);
    				} else if (tipo == 3) {
    					progreso.setVisibility(View.GONE);
    					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
		      			finish();
		      			// The interstitial is shown after finish() only when loaded and
		      			// Util.aleatorio(0, 4) returns 4; setting -1 then makes the pull() below
		      			// end the chain.
		      			if(interstitial.isLoaded() && Util.aleatorio(0, 4) == 4) interstitial.show();
		      			PROX_PETICION = -1;
				} else if (tipo == 4) {
					progreso.setVisibility(View.GONE);
					if(PROX_PETICION != -1) PROX_PETICION = 0;
					// tipo 4 answers "keep playing"; jugando false keeps the end panel up with a
					// waiting message until a reply with a speaker calls ocultaTerminaPartida.
					jugando = false;
					tespera.setText("Waiting players..");
					actualizaEstadoMesa(obj);
				}
    			} else {
    				progreso.setVisibility(View.GONE);
    				overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
	      		finish();
	      		if(interstitial.isLoaded() && Util.aleatorio(0, 4) == 4) interstitial.show();
	      		PROX_PETICION = -1;
    			}
    			// Runs after every success branch, including the leaving ones; with PROX_PETICION
    			// at -1 it only clears PULL_ACTIVO.
    			pull();
    	    } else {
    			if(util.isOnline()) {
    				ERROR_COUNT++;
    				// ERROR_COUNT goes 1, 2, 3 on consecutive failures, and only the third closes
    				// the screen.
    				if(ERROR_COUNT > 2) {
    					cargaToast(getString(R.string.m_servidor_off));	
    	    				overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
    	    				finish();
    	    				PROX_PETICION = -1;
    				} else pull();
    			} else {
    				cargaToast(getString(R.string.m_conexion));
    	    			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
    	    			finish();
    	    			PROX_PETICION = -1;
    			}
    	    }
    }
    
    /**
     * Queues the local player's move. num 0 passes: the stored decision is cleared and request 1
     * is queued. num 1 plays the raised cards: they are checked with the Cartas rule for the case
     * (first round, empty table, or matching what is on the table); a valid play is stored and
     * queued, an invalid one drops the raised cards back. With no raised card, num 1 does nothing.
     */
    public void accionDecision(int num) {
    		if(num == 0) {
    			SharedPreferences.Editor editor = pref.edit();
    			editor.putString("decision", "");
   			editor.putInt("num_decision", num);
    			editor.commit();
    			// PROX_PETICION 1 makes the next tick call peticionDecision; activa 0 and hidden
    			// buttons stop a second move before the reply arrives.
    			PROX_PETICION = 1;
    			baccionTirar.setVisibility(View.GONE);	 baccionPasar.setVisibility(View.GONE);
			progreso.setVisibility(View.VISIBLE);
			activa = 0;
    			return;
    		} else {
    			if(carts.hayCartaSeleccionada()){
    				ArrayList<String> aux = new ArrayList<String>();
	    			// Exactly four slots padded with " ", matching the four-card cap of
	    			// onTouchEvent; jugada relies on that cap to hold every raised card.
	    			String[] jugada = {" "," "," "," "};
	    			
	    			for(int i=0; i< 10; i++) {
	    				// substring(6) strips the six-character "carta_" prefix that recargaMano
	    				// added, so the server gets back the card code it sent; empty slots hold "
	    				// " and are skipped.
	    				if(!carts.mano[i].equals(" ") && carts.getCartaSeleccionada(i)) aux.add(carts.mano[i].substring(6));
	    			}
	    			for(int i=0;i<aux.size();i++) jugada[i] = aux.get(i);
	    			
	    			// The first round uses its own opening rule (puedeTirarInicial) whatever is on
	    			// the table.
	    			if(part.primeraRonda) {	    			
	    				if(carts.puedeTirarInicial(jugada)) {
	    					String decision = util.generaCadena(jugada);
	    					SharedPreferences.Editor editor = pref.edit();
	    					editor.putString("decision", decision);
	    	    				editor.putInt("num_decision", num);
	    	    				editor.commit();
	    					PROX_PETICION = 1;
	    					baccionTirar.setVisibility(View.GONE);	 baccionPasar.setVisibility(View.GONE);
	    					progreso.setVisibility(View.VISIBLE);
	    					activa = 0;
	    				} else quitaCartasSeleccionadas();
	    			} else {
	    				// An empty table (no cards in play) only needs the raised cards to pass
	    				// mismoNumero.
	    				if(carts.numeroEnJuego() == 0) {
	    					if(carts.mismoNumero(jugada)) {
	    						String decision = util.generaCadena(jugada);
	    						SharedPreferences.Editor editor = pref.edit();
	    						editor.putString("decision", decision);
	    		    				editor.putInt("num_decision", num);
	    		    				editor.commit();
	    						PROX_PETICION = 1;
	    						baccionTirar.setVisibility(View.GONE);	 baccionPasar.setVisibility(View.GONE);
	    						progreso.setVisibility(View.VISIBLE);
	    						activa = 0;
	    					} else quitaCartasSeleccionadas();
	    				} else {
	    					// With cards on the table, puedeTirar gets how many are in play
	    					// (cuantos) and getNumeroCartasEnJuego() (cuales) to compare the
	    					// raised cards against.
	    					int cuantos =  carts.numeroEnJuego();
	    					int cuales =  carts.getNumeroCartasEnJuego();
	    					if(carts.puedeTirar(jugada, cuantos, cuales, 1)) { 	
	    						String decision = util.generaCadena(jugada);
	    						SharedPreferences.Editor editor = pref.edit();
	    						editor.putString("decision", decision);
	    		    				editor.putInt("num_decision", num);
	    		    				editor.commit();
	    						PROX_PETICION = 1;
	    						baccionTirar.setVisibility(View.GONE);	 baccionPasar.setVisibility(View.GONE);
	    						progreso.setVisibility(View.VISIBLE);
	    						activa = 0;
	    					} else quitaCartasSeleccionadas();
	    				}
	    			}
    			}
    		}  		
    }

    /**
     * Sends the stored move with service decision_jug; the decision string and num are read back
     * from pref, where accionDecision committed them before queueing this request.
     */
    public void peticionDecision() {
		if(util.isOnline()) {
			Log.d("XXX", "peticionDecision");
			
			HashMap<String,String> data = new HashMap<String,String>();
			data.put("service", "decision_jug");
			data.put("uuid", pref.getString("uuid", ""));
			data.put("decision", pref.getString("decision", ""));
			data.put("num", pref.getInt("num_decision", 0)+"");
			data.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			data.put("id_salon", pref.getInt("id_salon", 0)+"");
			
			PeticionPullMesa peticion = new PeticionPullMesa(data, V_Mesa.this, 1);
			peticion.execute(DOMINIO+SRV_CULO);
			
		} else {
			cargaToast(getString(R.string.m_conexion));
    	    		overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		}
	}
    
    /**
     * Queues a chat line only when it is longer than one character, so "a" is dropped and "ok" is
     * sent; it replaces whatever request was queued.
     */
    public void accionEnviar(String mensaje) {
    		if(mensaje.length()>1) {
    			SharedPreferences.Editor editor = pref.edit();
        		editor.putString("mensaje", mensaje);
        		editor.commit();
        		PROX_PETICION = 2;
    		}
    }

    /**
     * Sends the stored chat line with service mens_mesa; the chat list is refreshed from the
     * mensajes section of later polls.
     */
    public void peticionEnviar() {
		if(util.isOnline()) {
			Log.d("XXX", "peticionEnviar");
			
			HashMap<String,String> data = new HashMap<String,String>();
			data.put("service", "mens_mesa");
			data.put("uuid", pref.getString("uuid", ""));
			data.put("mensaje", pref.getString("mensaje", ""));
			data.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			data.put("id_salon", pref.getInt("id_salon", 0)+"");
			
			PeticionPullMesa peticion = new PeticionPullMesa(data, V_Mesa.this, 2);
			peticion.execute(DOMINIO+SRV_CULO);
			
		} else {
			cargaToast(getString(R.string.m_conexion));
    	    		overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		}
	}
    
    /**
     * Shows the progress spinner and queues request 3; the reply's tipo 3 branch closes the
     * screen.
     */
    public void accionSalirMesa() {
    		progreso.setVisibility(View.VISIBLE);
		PROX_PETICION = 3;
	} 
    
    /**
     * Sends service desc_mesa for this table; any successful reply to it closes the screen.
     */
    public void peticionSalirMesa() {
		if(util.isOnline()) {
			Log.d("XXX", "peticionSalirMesa");
			
			HashMap<String,String> data = new HashMap<String,String>();
			data.put("service", "desc_mesa");
			data.put("uuid", pref.getString("uuid", ""));
			data.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			data.put("id_salon", pref.getInt("id_salon", 0)+"");
			
			PeticionPullMesa peticion = new PeticionPullMesa(data, V_Mesa.this, 3);
			peticion.execute(DOMINIO+SRV_CULO);
			
		} else {
			cargaToast(getString(R.string.m_conexion));
    	    		overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		}
	}
    
    /**
     * Handles the end-panel buttons: 0 (No) queues leaving the table, any other value (Yes) queues
     * request 4. The panel is hidden at once so it cannot be pressed twice.
     */
    public void accionTermina(int otra) {
    		progreso.setVisibility(View.VISIBLE);
    		reltermina.setVisibility(View.GONE);
		if(otra == 0) PROX_PETICION = 3;
		else PROX_PETICION = 4;
	} 
    
    /**
     * Sends service termina_partida; the "otra" field is read from pref, defaulting to 1 when
     * unset, rather than taken from accionTermina's argument.
     */
    public void peticionTermina() {
		if(util.isOnline()) {
			Log.d("XXX", "peticionTermina");
			
			HashMap<String,String> data = new HashMap<String,String>();
			data.put("service", "termina_partida");
			data.put("uuid", pref.getString("uuid", ""));
			data.put("otra", pref.getInt("otra", 1)+"");
			data.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			data.put("id_salon", pref.getInt("id_salon", 0)+"");

			PeticionPullMesa peticion = new PeticionPullMesa(data, V_Mesa.this, 4);
			peticion.execute(DOMINIO+SRV_CULO);
			
		} else {
			cargaToast(getString(R.string.m_conexion));
    	    		overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		}
	}
    
	/**
	 * Finds the four table card views by the generated ids carta0..carta3 and lines them up
	 * hidden. On a 1080x1920 screen each card is 172x230 px, the row top is at 384 and starts at
	 * 135, and the other cards follow RIGHT_OF the previous one with a 43 px gap.
	 */
	private void initCartas() {
        cartas = new ImageView[4]; 
        for(int i = 0; i < 4; i++) {
        		cartas[i] = (ImageView) findViewById(getResources().getIdentifier("carta"+i, "id",getPackageName()));
        }
    		
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
        	params.topMargin = myHeight/5;
        	params.leftMargin = myWidth/8;
        	cartas[0].setLayoutParams(params);
        	cartas[0].setVisibility(View.INVISIBLE);
        	
        	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
        	// Each card is anchored RIGHT_OF the one before, so only cartas[0] sets an absolute
        	// left margin; moving it moves the whole row.
        	params1.addRule(RelativeLayout.RIGHT_OF, cartas[0].getId());
        	params1.topMargin = myHeight/5;
        	params1.leftMargin = myWidth/25;
    		cartas[1].setLayoutParams(params1);
    		cartas[1].setVisibility(View.INVISIBLE);
    		
    		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
    		params2.addRule(RelativeLayout.RIGHT_OF, cartas[1].getId());
    		params2.topMargin = myHeight/5;
    		params2.leftMargin = myWidth/25;
        cartas[2].setLayoutParams(params2);
        cartas[2].setVisibility(View.INVISIBLE);
        
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
        params3.addRule(RelativeLayout.RIGHT_OF, cartas[2].getId());
    		params3.topMargin = myHeight/5;
    		params3.leftMargin = myWidth/25;
        cartas[3].setLayoutParams(params3);
        cartas[3].setVisibility(View.INVISIBLE);
	}
    
    /**
     * Finds the thirty card-back views by ids of the form "atras"+side+slot (side 1, slot 5 gives
     * atras15) and places each side as an overlapping fan of ten.
     */
    private void initAtras() {
        atras = new ImageView[3][10];
        for(int i = 0; i < 3; i++) {
        	for(int j = 0; j < 10; j++) {
        		atras[i][j] = (ImageView) findViewById(getResources().getIdentifier("atras"+i+j, "id",getPackageName()));
         	}
        }
        
        int top = 0;
        for(int i = 0; i < 10; i++) {
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*6/100, myHeight*7/100);
        	// Right column: cards climb from 45% of the height by height*11/100/3 each. At 1920 px
        	// that is 864 down to 864-9*70 = 234 px.
        	params.topMargin = myHeight*45/100 - top;
        	params.leftMargin = myWidth  - myWidth*6/100 ;
        	atras[0][i].setLayoutParams(params);
        	top+=(myHeight*11/100/3);
        	atras[0][i].setVisibility(View.VISIBLE);
        }
        
        int left = 0;
        for(int i=0;i<10;i++) {
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*12/100, myHeight*4/100);
        	params.topMargin = myHeight*6/100;
        	params.leftMargin = myWidth*70/100 - left;
    		atras[1][i].setLayoutParams(params);
    		// Top row: cards move left from 70% of the width by width*19/100/3. At 1080 px that is
    		// 756 down to 756-9*68 = 144 px.
    		left+=(myWidth*19/100/3);
    		atras[1][i].setVisibility(View.VISIBLE);
        }
        
        top = 0;
        // Left column: same vertical spacing as the right column, with no left margin, so it hugs
        // the left edge.
        for(int i=0;i<10;i++) {
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*6/100, myHeight*7/100);
        	params.topMargin = myHeight*45/100 - top;
    		atras[2][i].setLayoutParams(params);
    		top+=(myHeight*11/100/3);
    		atras[2][i].setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Finds the ten hand slots mano0..mano9; they are sized and placed later by ajustaManoPantalla
     * once the hand size is known.
     */
    private void initMano() {
		manos = new ImageView[10];		
		for(int j = 0; j < 10; j++) {
			manos[j] = (ImageView) findViewById(getResources().getIdentifier("mano"+j, "id",getPackageName()));
		}
	}
    
    /**
     * Re-lays the table cards so the cards in play are centred, then shows the first cuantas. For
     * 0 or 4 the full row starts at width/8. For 1 card the left edge is width/8*3 + width/20. For
     * 2 it is width/4 + width/15, and for 3 width/4 - width/25. The row top here is height/4,
     * lower than initCartas used.
     */
    private void ajustaJuegoPantalla(int cuantas) {
    		
    		if(cuantas==0 || cuantas==4) {
    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
    			params.topMargin = myHeight/4;
    			params.leftMargin = myWidth/8;
    			cartas[0].setLayoutParams(params);
    			cartas[0].setVisibility(View.INVISIBLE);
    			
    			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
    			params1.addRule(RelativeLayout.RIGHT_OF, cartas[0].getId());
    			params1.topMargin = myHeight/4;
    			params1.leftMargin = myWidth/25;
        		cartas[1].setLayoutParams(params1);
        		cartas[1].setVisibility(View.INVISIBLE);
        		
        		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
        		params2.addRule(RelativeLayout.RIGHT_OF, cartas[1].getId());
        		params2.topMargin = myHeight/4;
        		params2.leftMargin = myWidth/25;
            	cartas[2].setLayoutParams(params2);
            	cartas[2].setVisibility(View.INVISIBLE);
            	
            	RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
            	params3.addRule(RelativeLayout.RIGHT_OF, cartas[2].getId());
        		params3.topMargin = myHeight/4;
        		params3.leftMargin = myWidth/25;
            	cartas[3].setLayoutParams(params3);
            	cartas[3].setVisibility(View.INVISIBLE);
            	
    		} else if(cuantas==1) {
    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
    			params.topMargin = myHeight/4;
    			// At 1080 px: 135 + 270 + 54 = 459, and with the 172 px card its centre lands at
    			// 545, about the screen's middle.
    			params.leftMargin =  (myWidth/8 + myWidth/8*2 + myWidth/20);
    			cartas[0].setLayoutParams(params);
    			cartas[0].setVisibility(View.INVISIBLE);
    		} else if(cuantas==2){
    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
    			params.topMargin = myHeight/4;
    			params.leftMargin = (myWidth/8*2 + myWidth/15);
    			cartas[0].setLayoutParams(params);
    			cartas[0].setVisibility(View.INVISIBLE);
    			
    			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
    			params1.addRule(RelativeLayout.RIGHT_OF, cartas[0].getId());
    			params1.topMargin = myHeight/4;
    			params1.leftMargin = myWidth/25;
        		cartas[1].setLayoutParams(params1);
        		cartas[1].setVisibility(View.INVISIBLE);
            } else if(cuantas==3){
            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
            	params.topMargin = myHeight/4;
            	params.leftMargin = myWidth/8*2 - myWidth/25;
            	cartas[0].setLayoutParams(params);
            	cartas[0].setVisibility(View.INVISIBLE);
            	
            	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
            	params1.addRule(RelativeLayout.RIGHT_OF, cartas[0].getId());
        		params1.topMargin = myHeight/4;
        		params1.leftMargin = myWidth/25;
            	cartas[1].setLayoutParams(params1);
            	cartas[1].setVisibility(View.INVISIBLE);
            	
            	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myWidth*16/100, myHeight*12/100);
            	params2.addRule(RelativeLayout.RIGHT_OF, cartas[1].getId());
        		params2.topMargin = myHeight/4;
        		params2.leftMargin = myWidth/25;
            	cartas[2].setLayoutParams(params2);
            	cartas[2].setVisibility(View.INVISIBLE);
            }
    		
    		// Visibility is set after the layout branch, so exactly the first cuantas cards show;
    		// slots past cuantas stay hidden from the branch above.
    		for(int i=0; i < cuantas; i++) cartas[i].setVisibility(View.VISIBLE);
    }
    
    /**
     * Fans the local hand at 60% of the height, each card 20% of the width wide. The step between
     * cards grows as the hand shrinks, and from five cards down the fan starts further right to
     * stay centred. Slots past cuantas are hidden. A count outside 0..10 matches no branch and
     * leaves the hand as it was.
     */
    private void ajustaManoPantalla(int cuantas) {
    	int left;
	    	if(cuantas==10) {
	    		left = 0;
	    		for(int i = 0; i < cuantas; i++) {	    		  		
	    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*20/100, myHeight*17/100);
	    			params.topMargin = myHeight*60/100;
	    			params.leftMargin = left;
	    			manos[i].setLayoutParams(params);	
	    			// Ten cards at 1080 px: step 291/3 = 97, so the last card starts at 873 and
	    			// ends at 1089, filling the width.
	    			left+=(myWidth*27/100/3);
	    			// bringToFront in slot order puts later cards above earlier ones; onTouchEvent
	    			// depends on this when it scans from the last slot.
	    			manos[i].bringToFront();
	    			manos[i].setVisibility(View.VISIBLE);
	    		}
	    	} else if(cuantas==9) {
	    		left = 0;
	    		for(int i = 0; i < cuantas; i++) {	    		  		
	    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*20/100, myHeight*17/100);
	    			params.topMargin = myHeight*60/100;
	    			params.leftMargin = left;
	    			manos[i].setLayoutParams(params);
	    			left+=(myWidth*30/100/3);
	    			manos[i].bringToFront();
	    			manos[i].setVisibility(View.VISIBLE);
	    		}
	    		for(int i = 9; i < 10; i++) manos[i].setVisibility(View.INVISIBLE);
	    	} else if(cuantas==8) {
	    		left = 0;
	    		for(int i = 0; i < cuantas; i++) {	    		  		
	    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*20/100, myHeight*17/100);
	    			params.topMargin = myHeight*60/100;
	    			params.leftMargin = left;
	    			manos[i].setLayoutParams(params);
	    			left+=(myWidth*34/100/3);
	    			manos[i].bringToFront();
	    			manos[i].setVisibility(View.VISIBLE);
	    		}
	    		for(int i = 8; i < 10; i++) manos[i].setVisibility(View.INVISIBLE);
	    	} else if(cuantas==7) {
	    		left = 0;
	    		for(int i = 0; i < cuantas; i++) {	    		  		
	    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*20/100, myHeight*17/100);
	    			params.topMargin = myHeight*60/100;
	    			params.leftMargin = left;
	    			manos[i].setLayoutParams(params);
	    			left+=(myWidth*40/100/3);
	    			manos[i].bringToFront();
	    			manos[i].setVisibility(View.VISIBLE);
	    		}
	    		for(int i = 7; i < 10; i++) manos[i].setVisibility(View.INVISIBLE);
	    	} else if(cuantas==6) {
	    		left = 0;
	    		for(int i = 0; i < cuantas; i++) {	    		  		
	    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*20/100, myHeight*17/100);
	    			params.topMargin = myHeight*60/100;
	    			params.leftMargin = left;
	    			manos[i].setLayoutParams(params);
	    			left+=(myWidth*48/100/3);
	    			manos[i].bringToFront();
	    			manos[i].setVisibility(View.VISIBLE);
	    		}
	    		for(int i = 6; i < 10; i++) manos[i].setVisibility(View.INVISIBLE);
	    	} else if(cuantas==5) {
	    		// Five cards at 1080 px: first at 129/2 = 64, step 561/3 = 187, so the last card
	    		// ends at 64 + 4*187 + 216 = 1028.
	    		left = myWidth*12/100/2;
	    		for(int i = 0; i < cuantas; i++) {	    		  		
	    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*20/100, myHeight*17/100);
	    			params.topMargin = myHeight*60/100;
	    			params.leftMargin = left;
	    			manos[i].setLayoutParams(params);
	    			left+=(myWidth*52/100/3);
	    			manos[i].bringToFront();
	    			manos[i].setVisibility(View.VISIBLE);
	    		}
	    		for(int i = 5; i < 10; i++) manos[i].setVisibility(View.INVISIBLE);
	    	} else if(cuantas==4) {
	    		left = myWidth*26/100/2;
	    		for(int i = 0; i < cuantas; i++) {	    		  		
	    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*20/100, myHeight*17/100);
	    			params.topMargin = myHeight*60/100;
	    			params.leftMargin = left;
	    			manos[i].setLayoutParams(params);
	    			left+=(myWidth*55/100/3);
	    			manos[i].bringToFront();
	    			manos[i].setVisibility(View.VISIBLE);
	    		}
	    		for(int i = 4; i < 10; i++) manos[i].setVisibility(View.INVISIBLE);
	    	} else if(cuantas==3) {
	    		left = myWidth*42/100/2;
	    		for(int i = 0; i < cuantas; i++) {	    		  		
	    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*20/100, myHeight*17/100);
	    			params.topMargin = myHeight*60/100;
	    			params.leftMargin = left;
	    			manos[i].setLayoutParams(params);
	    			left+=(myWidth*55/100/3);
	    			manos[i].bringToFront();
	    			manos[i].setVisibility(View.VISIBLE);
	    		}
	    		for(int i = 3; i < 10; i++) manos[i].setVisibility(View.INVISIBLE);
	    	} else if(cuantas==2) {
	    		left = myWidth*58/100/2;
	    		for(int i = 0; i < cuantas; i++) {	    		  		
	    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*20/100, myHeight*17/100);
	    			params.topMargin = myHeight*60/100;
	    			params.leftMargin = left;
	    			manos[i].setLayoutParams(params);
	    			left+=(myWidth*58/100/3);
	    			manos[i].bringToFront();
	    			manos[i].setVisibility(View.VISIBLE);
	    		}
	    		for(int i = 2; i < 10; i++) manos[i].setVisibility(View.INVISIBLE);
	    	} else if(cuantas==1) {
	    		left = myWidth*80/100/2;
	    		for(int i = 0; i < cuantas; i++) {	    		  		
	    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth*20/100, myHeight*17/100);
	    			params.topMargin = myHeight*60/100;
	    			params.leftMargin = left;
	    			manos[i].setLayoutParams(params);
	    			left+=(myWidth*40/100/3);
	    			manos[i].bringToFront();
	    			manos[i].setVisibility(View.VISIBLE);
	    		}
	    		for(int i = 1; i < 10; i++) manos[i].setVisibility(View.INVISIBLE);
	    	} else if(cuantas==0){
	    		for(int i = 0; i < 10; i++) manos[i].setVisibility(View.INVISIBLE);
	    	}
    }

    /**
     * Switches to the end-of-match panel: it hides the table cards, backs, rank coins and opponent
     * buttons, and shows the results list with the Keep playing? yes/no buttons.
     */
    private void terminaPartida() {
    		//Desaparecen todas las ventanas
    		//Elementos propios del juego
    		tinfo.setVisibility(View.GONE);
    		tinicial.setVisibility(View.INVISIBLE);
        	iinicial.setVisibility(View.INVISIBLE);
        	ttriunfo.setVisibility(View.INVISIBLE);
        	itriunfo.setVisibility(View.INVISIBLE);
        	irango.setVisibility(View.INVISIBLE);
    		irango1.setVisibility(View.INVISIBLE);
    		irango2.setVisibility(View.INVISIBLE);
    		irango3.setVisibility(View.INVISIBLE);
        	for(int i = 0; i < 4; i++) cartas[i].setVisibility(View.INVISIBLE);       	
        	for(int i = 0; i < 3; i++) for(int j = 0; j < 10; j++) atras[i][j].setVisibility(View.INVISIBLE);
        	for(int j = 0; j < 10; j++) manos[j].setVisibility(View.INVISIBLE);
        		
    	
    		bjug1.setVisibility(View.GONE);		bjug2.setVisibility(View.GONE); 		bjug3.setVisibility(View.GONE);
    		ijug1.setVisibility(View.GONE);		ijug2.setVisibility(View.GONE); 		ijug3.setVisibility(View.GONE);
    		
    		bsi.setVisibility(View.VISIBLE);		bno.setVisibility(View.VISIBLE);
    		listaJugs.setVisibility(View.VISIBLE);	tresultado.setVisibility(View.VISIBLE);
    		tespera.setVisibility(View.VISIBLE);	tespera.setText("Keep playing?");
    		
    		reltermina.setVisibility(View.VISIBLE);
    		
    		// Fills the results list from part's current names and points, sorted high to low.
    		recargaJugadoresTermina();
    		
    		// A local win adds 1 to the stored score through util, and the header score is redrawn
    		// from it.
    		if(part.gana == part.id_jug) {
    			util.actualizaPuntuacionActual(pref, 1);
    			tpunt.setText(String.format("%,d", util.puntuacionActual(pref)));
    		}
    }
    
    /**
     * Leaves the end panel and restores the opponent buttons and rank coins; actualizaHabla or
     * actualizaEstadoMesa call it when a speaker shows up while jugando is false.
     */
    private void ocultaTerminaPartida() {
    		bjug1.setVisibility(View.VISIBLE);		bjug2.setVisibility(View.VISIBLE); 		bjug3.setVisibility(View.VISIBLE);
    		ijug1.setVisibility(View.VISIBLE);		ijug2.setVisibility(View.VISIBLE); 		ijug3.setVisibility(View.VISIBLE);
    		irango.setVisibility(View.VISIBLE);		irango1.setVisibility(View.VISIBLE); 	irango2.setVisibility(View.VISIBLE); 
    		irango3.setVisibility(View.VISIBLE);
    		listaJugs.setVisibility(View.GONE);		tresultado.setVisibility(View.GONE); 	tespera.setVisibility(View.GONE);
    		reltermina.setVisibility(View.GONE);
    		// The table stored while the end screen was up is drawn now (jugando is already true).
    		actualizaEnJuego();
    		
    		// Shows the card-exchange notice for the player's new position right after the table
    		// is restored.
    		animacionIntercambio();
   	}
    
    /**
     * Shows the exchange notice only when posicionPartida(id_jug) finds the local player: the
     * intercambio image for the position, then after 1 s the recibe image, then after another 1 s
     * it hides, for 2 s in all.
     */
    private void animacionIntercambio() {
		// The position is looked up twice; the final copy is captured by the delayed Runnable,
		// which runs after this method returns.
		if(part.posicionPartida(part.id_jug) != -1) {
			final int pos = part.posicionPartida(part.id_jug);
	        	
	        icartel.bringToFront();
	        icartel.setVisibility(View.VISIBLE);
	        
	        if(pos==0) icartel.setImageResource(R.drawable.intercambio0);
	        else if(pos==1) icartel.setImageResource(R.drawable.intercambio1);
	        else if(pos==2) icartel.setImageResource(R.drawable.intercambio2);
	        else if(pos==3) icartel.setImageResource(R.drawable.intercambio3);
	      
	        // Both steps run on the UI thread through Handler, so they may touch icartel directly;
	        // a later call can overlap and repaint it.
	        new Handler().postDelayed(new Runnable() {
	        	public void run() {
	        		
	        		if(pos==0) icartel.setImageResource(R.drawable.recibe0);
	        		else if(pos==1) icartel.setImageResource(R.drawable.recibe1);
	        		else if(pos==2) icartel.setImageResource(R.drawable.recibe2);
	        		else if(pos==3) icartel.setImageResource(R.drawable.recibe3);
	        		new Handler().postDelayed(new Runnable() {
	    	        	public void run() { icartel.setVisibility(View.INVISIBLE); }
	    	        }, 1000);
	        	}
	        } ,1000);
	   	} 
	}
    
    /**
     * Copies each entry's "res" and "pos" into part by list index, then picks a coin for each
     * seat. A position in resultadoPartida gives the _f coin, otherwise one in posicionesPartida
     * gives the plain coin, otherwise the question-mark coin. Positions 0..3 pick the rey,
     * vicerey, viceculo and culo images.
     */
    private void recargaMonedas(JSONArray resultadoPartida, JSONArray posicionesPartida) {
    		for(int i=0;i<resultadoPartida.size();i++){
    			JSONObject obj = (JSONObject) resultadoPartida.get(i);
    			part.resultadoPartida[i] = Integer.valueOf(obj.get("res").toString());
    		}
    		for(int i=0;i<posicionesPartida.size();i++){
    			JSONObject obj = (JSONObject) posicionesPartida.get(i);
    			part.posicionesPartida[i] = Integer.valueOf(obj.get("pos").toString());
    		}
    		
    		// The local coin (irango) is looked up first; the three opponent coins repeat the same
    		// three-step choice.
    		if(part.posicionResultado(part.id_jug) != -1) {
				int pos =part.posicionResultado(part.id_jug);
    			if(pos==0) irango.setImageResource(R.drawable.moneda_rey_f);
    			else if(pos==1) irango.setImageResource(R.drawable.moneda_vicerey_f);
    			else if(pos==2) irango.setImageResource(R.drawable.moneda_viceculo_f);
    			else if(pos==3) irango.setImageResource(R.drawable.moneda_culo_f);
    		} else if(part.posicionPartida(part.id_jug) != -1) {
				// The plain coin is shown only when the result lookup returned -1 for this seat.
				int pos =part.posicionPartida(part.id_jug);
    			if(pos==0) irango.setImageResource(R.drawable.moneda_rey);
    			else if(pos==1) irango.setImageResource(R.drawable.moneda_vicerey);
    			else if(pos==2) irango.setImageResource(R.drawable.moneda_viceculo);
    			else if(pos==3) irango.setImageResource(R.drawable.moneda_culo);
    		} else irango.setImageResource(R.drawable.moneda_interrogante);
    		
    		// Seat rotation shared with the backs and avatars: ind0, ind1, ind2 are the right, top
    		// and left seats. Example: id_jug 2 gives 3, 0, 1.
    		int ind0 = 0; int ind1 = 0; int ind2 = 0;
    		if(part.id_jug == 0) {ind0 = 1; ind1 = 2; ind2 = 3;}
    		else if(part.id_jug == 1) {ind0 = 2; ind1 = 3; ind2 = 0;}
    		else if(part.id_jug == 2) {ind0 = 3; ind1 = 0; ind2 = 1;}
    		else if(part.id_jug == 3) {ind0 = 0; ind1 = 1; ind2 = 2;}
    		
    		if(part.posicionResultado(ind0) != -1) {
				int pos =part.posicionResultado(ind0);
				if(pos==0) irango1.setImageResource(R.drawable.moneda_rey_f);
				else if(pos==1) irango1.setImageResource(R.drawable.moneda_vicerey_f);
				else if(pos==2) irango1.setImageResource(R.drawable.moneda_viceculo_f);
				else if(pos==3) irango1.setImageResource(R.drawable.moneda_culo_f);
			} else if(part.posicionPartida(ind0) != -1) {
				int pos =part.posicionPartida(ind0);
				if(pos==0) irango1.setImageResource(R.drawable.moneda_rey);
				else if(pos==1) irango1.setImageResource(R.drawable.moneda_vicerey);
				else if(pos==2) irango1.setImageResource(R.drawable.moneda_viceculo);
				else if(pos==3) irango1.setImageResource(R.drawable.moneda_culo);
			} else irango1.setImageResource(R.drawable.moneda_interrogante);
			
			if(part.posicionResultado(ind1) != -1) {
				int pos =part.posicionResultado(ind1);
				if(pos==0) irango2.setImageResource(R.drawable.moneda_rey_f);
				else if(pos==1) irango2.setImageResource(R.drawable.moneda_vicerey_f);
				else if(pos==2) irango2.setImageResource(R.drawable.moneda_viceculo_f);
				else if(pos==3) irango2.setImageResource(R.drawable.moneda_culo_f);
			} else if(part.posicionPartida(ind1) != -1) {
				int pos =part.posicionPartida(ind1);
				if(pos==0) irango2.setImageResource(R.drawable.moneda_rey);
				else if(pos==1) irango2.setImageResource(R.drawable.moneda_vicerey);
				else if(pos==2) irango2.setImageResource(R.drawable.moneda_viceculo);
				else if(pos==3) irango2.setImageResource(R.drawable.moneda_culo);
			} else irango2.setImageResource(R.drawable.moneda_interrogante);
			
			if(part.posicionResultado(ind2) != -1) {
				int pos =part.posicionResultado(ind2);
				if(pos==0) irango3.setImageResource(R.drawable.moneda_rey_f);
				else if(pos==1) irango3.setImageResource(R.drawable.moneda_vicerey_f);
				else if(pos==2) irango3.setImageResource(R.drawable.moneda_viceculo_f);
				else if(pos==3) irango3.setImageResource(R.drawable.moneda_culo_f);
			} else if(part.posicionPartida(ind2) != -1) {
				int pos =part.posicionPartida(ind2);
				if(pos==0) irango3.setImageResource(R.drawable.moneda_rey);
				else if(pos==1) irango3.setImageResource(R.drawable.moneda_vicerey);
				else if(pos==2) irango3.setImageResource(R.drawable.moneda_viceculo);
				else if(pos==3) irango3.setImageResource(R.drawable.moneda_culo);
			} else irango3.setImageResource(R.drawable.moneda_interrogante);
    }
    
    /**
     * Rebuilds the local hand from the server list. Each card code becomes a drawable name
     * "carta_"+code; "-" and " " become the empty slot " ". Then raised cards drop back, empty
     * slots are compacted with ordenaCartasVacias, the hand is sorted by the stored tipo_orden,
     * and the images are redrawn and fanned.
     */
    private void recargaMano(JSONArray mano) {
    		for(int i = 0; i < mano.size(); i++) {
    			JSONObject obj = (JSONObject) mano.get(i);
	    		// The server list is copied by index, so it is expected to fit carts.mano's ten
	    		// slots.
	    		if(!obj.get("carta").toString().equals("-") && !obj.get("carta").toString().equals(" ")) {
	    			carts.mano[i] = "carta_" + obj.get("carta").toString();
	    		} else carts.mano[i] = " ";
	    	}
	    	
	    	// Raised cards are lowered before re-sorting because the selection flags are kept per
	    	// slot and would otherwise stay with cards that have moved.
	    	if(carts.hayCartaSeleccionada()) quitaCartasSeleccionadas();
	    	if(carts.numeroCartas() > 0) carts.ordenaCartasVacias();
	    	
	    	// tipo_orden 0 picks ordenaCartasNumeroPalo; any other value, including the default 1,
	    	// picks ordenaCartasNumero.
	    	if(pref.getInt("tipo_orden", 1) == 0) carts.ordenaCartasNumeroPalo();
	 		else carts.ordenaCartasNumero(); 
	 		
	    	// After compacting, the first numeroCartas() slots hold cards, so only those get an
	    	// image.
	    	for(int i = 0; i < carts.numeroCartas(); i++) {
	 			// getIdentifier finds the drawable by the "carta_"+code name at run time, so each
	 			// card code needs a matching drawable resource.
	 			manos[i].setImageDrawable(getResources().getDrawable(getResources().getIdentifier(carts.mano[i], "drawable",getPackageName())));
	 			manos[i].setVisibility(View.VISIBLE);
	 		}
	 		// The fan is laid out after the images, for the new count.
	 		ajustaManoPantalla(carts.numeroCartas());
    }
    
    /**
     * Stores each seat's "pjug" by list index; the values feed the results list, the summary
     * dialog and the avatar dialog.
     */
    private void recargaPuntos(JSONArray puntos) {
    		for(int i = 0; i < puntos.size(); i++) {
    			JSONObject obj = (JSONObject) puntos.get(i);
    			part.puntos[i] = Integer.valueOf(obj.get("pjug").toString());
    		}
    }
    
    /**
     * Reads exactly four "sjuego" entries into the table slots, so the server list must have at
     * least four, then redraws the table.
     */
    private void recargaJuego(JSONArray juego) {
    		for(int i = 0; i < 4; i++) {
    			JSONObject obj = (JSONObject) juego.get(i);
    			carts.juego[i] = obj.get("sjuego").toString();
    		}
    		actualizaEnJuego();
    }
    
    /**
     * Shows the first numeroEnJuego() cards of carts.juego as "carta_"+value drawables and centres
     * them. While jugando is false nothing is drawn, so the end panel stays clear.
     */
    private void actualizaEnJuego() {
    		if(jugando) {
	    		for(int i = 0; i < 4; i++) cartas[i].setVisibility(View.INVISIBLE);
	    		int total = carts.numeroEnJuego();
	    		for(int i = 0; i < total; i++) {
	        		cartas[i].setImageDrawable(getResources().getDrawable(getResources().getIdentifier("carta_"+carts.juego[i], "drawable",getPackageName())));
	        		cartas[i].setVisibility(View.VISIBLE);
	        }
	        ajustaJuegoPantalla(total);
    		}
    }

    /**
     * Redraws the opponents' card backs. It stores every seat's "num" count, resets all thirty
     * backs to visible with the plain image for their side (atras0_d right, atras0_f top, atras0_i
     * left), hides backs to match each opponent's count, and gives the speaker's side the atras1
     * images.
     */
    private void recargaAtras(JSONArray manos) {
    	for(int i=0;i<manos.size();i++) {
   			JSONObject obj = (JSONObject) manos.get(i);
   			carts.manos[i] = Integer.valueOf(obj.get("num").toString());
   		}
   		Log.d("XXX", "carts.manos[i]: " +carts.manos[0]);
    		for(int i = 0; i < 3; i++) for(int j = 0; j < 10; j++) atras[i][j].setVisibility(View.VISIBLE);
    		
    		// The side images are reset every time so the highlight left on the previous speaker's
    		// side is cleared.
    		for(int j = 0; j < 10; j++) {
   			atras[0][j].setVisibility(View.VISIBLE);	atras[1][j].setVisibility(View.VISIBLE);		atras[2][j].setVisibility(View.VISIBLE);
   			atras[0][j].setImageResource(R.drawable.atras0_d);	
   			atras[1][j].setImageResource(R.drawable.atras0_f);
   			atras[2][j].setImageResource(R.drawable.atras0_i);
    		}
    	
    		// Counts follow the same rotation as the coins: side 0 gets seat id_jug+1, side 1
    		// id_jug+2, side 2 id_jug+3, modulo 4.
    		if(part.id_jug==0) {
    			actualizaNumeroAtras(0, carts.manos[1]); 
    			actualizaNumeroAtras(1, carts.manos[2]); 
    			actualizaNumeroAtras(2, carts.manos[3]);
    		} else if(part.id_jug==1) {
    			actualizaNumeroAtras(0, carts.manos[2]); 
    			actualizaNumeroAtras(1, carts.manos[3]); 
    			actualizaNumeroAtras(2, carts.manos[0]);
    		} else if(part.id_jug==2) {
    			actualizaNumeroAtras(0, carts.manos[3]); 
    			actualizaNumeroAtras(1, carts.manos[0]); 
    			actualizaNumeroAtras(2, carts.manos[1]);
    		} else if(part.id_jug==3) {
    			actualizaNumeroAtras(0, carts.manos[0]); 
    			actualizaNumeroAtras(1, carts.manos[1]); 
    			actualizaNumeroAtras(2, carts.manos[2]);
    		} 
    		
    		// When the local player speaks, no side is highlighted; otherwise the side that holds
    		// the speaker switches to the atras1 set.
    		if(part.habla != part.id_jug) {
    			if(part.id_jug==0) {
    				if(part.habla == 1) for(int i = 0; i < 10; i++) atras[0][i].setImageResource(R.drawable.atras1_d);
    				else if(part.habla == 2) for(int i = 0; i < 10; i++) atras[1][i].setImageResource(R.drawable.atras1_f);
    				else if(part.habla == 3) for(int i = 0; i < 10; i++) atras[2][i].setImageResource(R.drawable.atras1_i);
    			} else if(part.id_jug==1) {
    				if(part.habla == 2) for(int i = 0; i < 10; i++) atras[0][i].setImageResource(R.drawable.atras1_d);
    				else if(part.habla == 3) for(int i = 0; i < 10; i++) atras[1][i].setImageResource(R.drawable.atras1_f);
    				else if(part.habla == 0) for(int i = 0; i < 10; i++) atras[2][i].setImageResource(R.drawable.atras1_i);
    			} else if(part.id_jug==2) {
    				if(part.habla == 3) for(int i = 0; i < 10; i++) atras[0][i].setImageResource(R.drawable.atras1_d);
    				else if(part.habla == 0) for(int i = 0; i < 10; i++) atras[1][i].setImageResource(R.drawable.atras1_f);
    				else if(part.habla == 1) for(int i = 0; i < 10; i++) atras[2][i].setImageResource(R.drawable.atras1_i);
    			} else if(part.id_jug==3) {
    				if(part.habla == 0) for(int i = 0; i < 10; i++) atras[0][i].setImageResource(R.drawable.atras1_d);
    				else if(part.habla == 1) for(int i = 0; i < 10; i++) atras[1][i].setImageResource(R.drawable.atras1_f);
    				else if(part.habla == 2) for(int i = 0; i < 10; i++) atras[2][i].setImageResource(R.drawable.atras1_i);
    			}
    		}
    }
    
    /**
     * Redraws the hand images for the first numeroCartas() slots without moving them; the ordering
     * dialog calls ajustaManoPantalla after it.
     */
    private void actualizaCartasMano() {
    		for(int i = 0; i < carts.numeroCartas(); i++) {
    			manos[i].setImageDrawable(getResources().getDrawable(getResources().getIdentifier(carts.mano[i], "drawable",getPackageName())));
 				manos[i].setVisibility(View.VISIBLE);
    		}
    }
    
    /**
     * Hides 10-cuantas backs, alternating between the two ends so the visible ones stay centred.
     * Example cuantas 7: quita 3, hiding slot 0, then 9, then 1, and slots 2..8 stay. A count of
     * 10 or more hides nothing.
     */
    private void actualizaNumeroAtras(int quien, int cuantas) {
    		int quita = 10-cuantas;
    		int izq = 0; int der = 9;
    		for(int i = 0; i < quita; i++) {
    			if(i%2==0){
    				atras[quien][izq].setVisibility(View.INVISIBLE);
    				izq++;
    			} else {
    				atras[quien][der].setVisibility(View.INVISIBLE);
    				der--;
    			} 
    		}
    }
    
    /**
     * Rebuilds the chat adapter from the full message list each time the mensajes text changes;
     * each entry gives name, avatar index and text.
     */
    private void recargaChat(JSONArray mensajes) {
    		ArrayList<DTOmensajes> values = new ArrayList<DTOmensajes>();
    		
    		for(int i=0; i<mensajes.size(); i++){
    			JSONObject obj = (JSONObject) mensajes.get(i);
    			values.add(new DTOmensajes(obj.get("nombre").toString(),Integer.valueOf(obj.get("ima").toString()),obj.get("mensaje").toString()));
    		}
    		
    		ChatItemAdapter adpt = new ChatItemAdapter(V_Mesa.this, R.layout.lista_chat, values, myHeight, myWidth, 1);
    		listaChat.setAdapter(adpt);	
    }
    
    /**
     * Copies each seat's name, avatar index, "puntos" and "listo" into part by list index.
     * Opponent buttons are shown only while jugando is true, so they stay hidden under the end
     * panel, and the avatars follow the seat rotation used for the coins.
     */
    private void recargaJugadores(JSONArray jugs) {
    		for(int i = 0; i < jugs.size(); i++) {
    			JSONObject obj = (JSONObject) jugs.get(i);
    			part.nombres[i] = obj.get("nombre").toString();
    			part.imagenes[i] = Integer.valueOf(obj.get("ima").toString());
    			part.prestigios[i] = Integer.valueOf(obj.get("puntos").toString());
    			part.listos[i] = Integer.valueOf(obj.get("listo").toString());
    		}
    		
    		if(jugando) {
    			bjug1.setVisibility(View.VISIBLE);	ijug1.setVisibility(View.VISIBLE);
    			bjug2.setVisibility(View.VISIBLE);	ijug2.setVisibility(View.VISIBLE);
    			bjug3.setVisibility(View.VISIBLE);	ijug3.setVisibility(View.VISIBLE);
    		}
    		
    		if(part.id_jug == 0) {
    			ijug1.setImageResource(Avatares.getAvatar(part.imagenes[1]));
    			ijug2.setImageResource(Avatares.getAvatar(part.imagenes[2]));
    			ijug3.setImageResource(Avatares.getAvatar(part.imagenes[3]));
    		} else if(part.id_jug == 1) {
    			ijug1.setImageResource(Avatares.getAvatar(part.imagenes[2]));
    			ijug2.setImageResource(Avatares.getAvatar(part.imagenes[3]));
    			ijug3.setImageResource(Avatares.getAvatar(part.imagenes[0]));
    		} else if(part.id_jug == 2) {
    			ijug1.setImageResource(Avatares.getAvatar(part.imagenes[3]));
    			ijug2.setImageResource(Avatares.getAvatar(part.imagenes[0]));
    			ijug3.setImageResource(Avatares.getAvatar(part.imagenes[1]));
    		} else if(part.id_jug == 3) {
    			ijug1.setImageResource(Avatares.getAvatar(part.imagenes[0]));
    			ijug2.setImageResource(Avatares.getAvatar(part.imagenes[1]));
    			ijug3.setImageResource(Avatares.getAvatar(part.imagenes[2]));
    		}
      	
    }
    
    /**
     * Builds the end-panel list from part for the four seats and sorts it by points, highest
     * first. The comparator returns -(p1 - p2): for 5 and 9 that is 4, so 9 comes first.
     */
    private void recargaJugadoresTermina() {
    		ArrayList<DTOjug> values = new ArrayList<DTOjug>();
    		for(int i=0; i<4; i++){
    			values.add(new DTOjug(part.nombres[i],part.imagenes[i],"",part.listos[i], part.puntos[i]));
    		}
    		
    		Collections.sort(values, new Comparator<DTOjug>() {
		    @Override
		        public int compare(DTOjug o1, DTOjug o2) {
		            int p1 = o1.puntos;
		            int p2 = o2.puntos;
		            return -(p1 - p2);
		        }
		    });
    		
    		JugsItemAdapter adpt = new JugsItemAdapter(V_Mesa.this, R.layout.lista_jugadores, values, myHeight, myWidth);
   	 	listaJugs.setAdapter(adpt);	
    }
    
    /**
     * Shows the speaker panel and starts the countdown. secs is server time minus the turn start,
     * and the turn lasts 30/num_velocidad seconds for a speaker or 45/num_velocidad for the winner
     * display, with integer division. Example: num_velocidad 2 and secs 4 give 15-4 = 11 seconds.
     * It also sets the rank-coin animation, the chat button and the play controls for whose turn
     * it is.
     */
    private void actualizaHabla(int habla, int gana, String tiempo, String tserver) {
    		tinfohabla.setVisibility(View.VISIBLE);
    		tnombrehabla.setVisibility(View.VISIBLE);
    		ihabla.setVisibility(View.VISIBLE);
    		ttiempohabla.setVisibility(View.VISIBLE);
    		// tserver and tiempo are parsed as longs; a non-numeric value throws
    		// NumberFormatException.
    		Long secs = Long.valueOf(tserver)-Long.valueOf(tiempo);
    		int ima;
    		
    		if(habla != -1) {
    			// A speaker while the end panel is up means a new match has started, so the panel
    			// is hidden before the speaker is drawn.
    			if(!jugando) {
    				jugando = true;
    				ocultaTerminaPartida();
    			}
    			tinfohabla.setText("Speak");
    			tnombrehabla.setText(part.nombres[habla]);
    			ima = part.imagenes[habla]; if(ima != -1) ihabla.setImageResource(Avatares.getAvatar(ima));
    			else ihabla.setImageResource(R.drawable.sombra);
    			// The "00:"+n text is replaced by iniciaTimer's padded mm:ss as it ticks.
    			ttiempohabla.setText("00:"+((30/part.num_velocidad)-secs.intValue()));
    			iniciaTimer(secs.intValue(), 30/part.num_velocidad);
    		} else {
    			tinfohabla.setText("Win");
    			tnombrehabla.setText(part.nombres[gana]);
    			ima = part.imagenes[gana]; if(ima != -1) ihabla.setImageResource(Avatares.getAvatar(ima));
    			else ihabla.setImageResource(R.drawable.sombra);
    			// With habla -1 the winner comes from the gana argument, so the call in
    			// actualizaEstadoMesa that passes part.gana is the one that names the winner.
    			ttiempohabla.setText("00:"+((45/part.num_velocidad)-secs.intValue()));
    			iniciaTimer(secs.intValue(), 45/part.num_velocidad);
    		}
    		
    		// Local turn: the local coin spins, chat is disabled, activa 1 opens the hand to four
    		// raised cards, and both move buttons show. Pass is disabled on an empty table, so the
    		// player must lead.
    		if(habla == part.id_jug) {
    			// A coin running the skip animation (animSalto flag set) is left alone so the 1.5
    			// s skip notice is not cut short by the turn spin.
    			if(!animSalto0) irango.clearAnimation(); if(!animSalto1) irango1.clearAnimation(); if(!animSalto2) irango2.clearAnimation(); if(!animSalto3) irango3.clearAnimation();
    			irango.startAnimation(rotate);
    			tinfo.setVisibility(View.VISIBLE);
        		tinfo.setText("Its your turn!");  		
        		
        		bchat.setEnabled(false); bchat.setBackgroundResource(R.drawable.boton_azul_rect_press);
    		
        		activa = 1;
        		baccionTirar.setVisibility(View.VISIBLE);  baccionPasar.setVisibility(View.VISIBLE);
        		if(carts.numeroEnJuego() == 0) baccionPasar.setEnabled(false); else baccionPasar.setEnabled(true);
       
        		tinfo.setVisibility(View.VISIBLE);
        		
        } else { 
	        	// Another seat's turn: that seat's coin spins through the usual rotation, raised
	        	// cards drop, chat re-enables, and activa 0 with hidden buttons locks the hand.
	        	if(!animSalto0) irango.clearAnimation(); if(!animSalto1) irango1.clearAnimation(); if(!animSalto2) irango2.clearAnimation(); if(!animSalto3) irango3.clearAnimation();
	        	if(part.id_jug == 0) {
	    			if(habla == 1) irango1.startAnimation(rotate);
	    			else if(habla == 2) irango2.startAnimation(rotate);
	    			else if(habla == 3) irango3.startAnimation(rotate);
	    		} else if(part.id_jug == 1) {
	    			if(habla == 2) irango1.startAnimation(rotate);
	    			else if(habla == 3) irango2.startAnimation(rotate);
	    			else if(habla == 0) irango3.startAnimation(rotate);
	    		} else if(part.id_jug == 2) {
	    			if(habla == 3) irango1.startAnimation(rotate);
	    			else if(habla == 0) irango2.startAnimation(rotate);
	    			else if(habla == 1) irango3.startAnimation(rotate);
	    		} else if(part.id_jug == 3) {
	    			if(habla == 0) irango1.startAnimation(rotate);
	    			else if(habla == 1) irango2.startAnimation(rotate);
	    			else if(habla == 2) irango3.startAnimation(rotate);
	    		} 
	        	quitaCartasSeleccionadas();
	        	
	        	bchat.setEnabled(true); bchat.setBackgroundResource(R.drawable.boton_azul_rect);
	        	
	        	activa = 0;
	        	baccionPasar.setVisibility(View.GONE);
	        	baccionTirar.setVisibility(View.GONE);
	        	
	        	tinfo.setVisibility(View.GONE);
        }
    }
    
    /**
     * Lowers one hand card to the resting top of 60% of the height and clears its selection flag;
     * -1 is ignored.
     */
    public void bajaCarta(int cual){   		
   		if(cual > -1) {
	    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) manos[cual].getLayoutParams();
	    		// setMargins keeps the slot's left margin, so the card moves only vertically and
	    		// stays in the fan.
	    		params.setMargins(params.leftMargin, myHeight*60/100, params.rightMargin, params.bottomMargin);
	    		manos[cual].setLayoutParams(params);
	    		
	    		carts.setCartaSeleccionada(cual, false);
   		}
    }
    
    /**
     * Raises one hand card by 7% of the height above the resting line and sets its selection flag.
     * At 1920 px the top goes from 1152 to 1018.
     */
    public void subeCarta(int cual){
   		if(cual > -1) {
   			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) manos[cual].getLayoutParams();
	    		params.setMargins(params.leftMargin, myHeight*60/100 - myHeight*7/100, params.rightMargin, params.bottomMargin);
	    		manos[cual].setLayoutParams(params);
	    		
	    		carts.setCartaSeleccionada(cual, true);
   		}
    }
    
    /**
     * Applies one poll reply in a set order. Seat, round, speed and speaker are read first because
     * the later redraws rotate seats by id_jug and highlight part.habla. The backs are refreshed
     * before the skip search reads carts.manos. Each section is redrawn only when its JSON text
     * changed. Finally a speaker change updates the turn panel, and a speaker of -1 switches to
     * the end panel.
     */
    public void actualizaEstadoMesa(JSONObject obj){
    		JSONArray mensajes = (JSONArray) obj.get("mensajes");
    		JSONArray juego = (JSONArray) obj.get("juego");
	    	JSONArray mano = (JSONArray) obj.get("mano");
	    	JSONArray manos = (JSONArray) obj.get("manos");
	    	JSONArray jugadores = (JSONArray) obj.get("jugadores");
	    	JSONArray puntos = (JSONArray) obj.get("puntos");
	    	JSONArray resultadoPartida = (JSONArray) obj.get("resultadoPartida");
	    	JSONArray posicionesPartida = (JSONArray) obj.get("posicionesPartida");
	    	
			String tiempo = obj.get("tiempo").toString();
			String tserver = obj.get("tserver").toString();
		
			// Parsing with Integer.valueOf(toString()) means a missing key throws
			// NullPointerException before anything below runs.
			part.id_jug = Integer.valueOf(obj.get("id_jugador").toString());
			part.primeraRonda =  Boolean.valueOf(obj.get("primeraRonda").toString());
			part.num_velocidad = Integer.valueOf(obj.get("num_velocidad").toString()); 
			part.habla = Integer.valueOf(obj.get("habla").toString());
			int fpaso = Integer.valueOf(obj.get("flag_paso").toString());
			int fsalto = Integer.valueOf(obj.get("flag_salto").toString());
				
			// json-simple's toString gives the array's JSON text, so a reordered or edited array
			// counts as a change.
			if(!manos.toString().equals(ultimaManos)) {
				ultimaManos = manos.toString();
	 			recargaAtras(manos);
			}
			
			// A new pass flag shows "pass!" over ultimoHabla, the speaker before this reply, which
			// is the player who just passed; ultimoHabla is updated further down, so the order
			// matters.
			if(ultFlagPaso != fpaso && jugando) {
				compruebaPaso(ultimoHabla);
				ultFlagPaso = fpaso;
			}
			
			// The search starts at the current speaker and moves backwards, wrapping from 0 to 3.
			// Players whose hand count is 0 are skipped, so the player it lands on is the one
			// shown as skipped. With no speaker (habla -1, the match is over) there is no search,
			// res stays -1 and compruebaSalto shows nothing; the flag is still recorded.
			if(ultFlagSalto != fsalto && jugando) {
				boolean enc = part.habla == -1;
				int res = part.habla;
				// Busca hacia atrás el último jugador que aún tiene cartas
				while(!enc) {
					res--;
					if(res == -1) res = 3;
					if(carts.manos[res] > 0) enc = true;
					
				}
				// The first skip flag seen after opening the screen is only recorded, so an old
				// skip is not animated on entry.
				if(ultFlagSalto != -1) compruebaSalto(res);
				ultFlagSalto = fsalto;
			}
			// gana is set after the flag checks but before the coin, hand and speaker updates that
			// read it.
			part.gana =  Integer.valueOf(obj.get("gana").toString());
			
			// Both arrays feed the coin choice, so a change to either redraws all four coins.
			if(!resultadoPartida.toString().equals(ultResultPartida) || !posicionesPartida.toString().equals(ultPosPartida)) {
				ultResultPartida = resultadoPartida.toString();
				ultPosPartida = posicionesPartida.toString();
				recargaMonedas(resultadoPartida, posicionesPartida);
			}
			
	    	// Sorting in recargaMano lowers raised cards, so this runs only when the hand text
	    	// changed; a plain poll keeps the player's selection.
	    	if(!mano.toString().equals(ultimaMano)) {
	 			ultimaMano = mano.toString();
	 			recargaMano(mano);
	 		}
	    	
	    	if(!puntos.toString().equals(ultimoPuntos)) {
	 			ultimoPuntos = puntos.toString();
	 			recargaPuntos(puntos);
	 		}
	    	
	    	if(!juego.toString().equals(ultimoJuego)) {
	    		ultimoJuego =juego.toString();
	    		recargaJuego(juego);
	    		Log.d("XXX", ultimoJuego);
	    	}
	    	
	    	if(!mensajes.toString().equals(ultimoChat)) {
	    		ultimoChat = mensajes.toString();
	    		recargaChat(mensajes);
	    	}
	    	
	    	// When the player list changes during the end panel, the results list is rebuilt too;
	    	// recargaJugadores alone leaves it stale.
	    	if(!jugadores.toString().equals(ultimoJugs)) {
	    		ultimoJugs = jugadores.toString();
	    		recargaJugadores(jugadores);
	    		if(!jugando) recargaJugadoresTermina();
	    	}
	    		
	    	// A new speaker or winner redraws the turn panel and resets the timer from the
	    	// server's times.
	    	if(ultimoHabla != part.habla || ultimoGana != part.gana) {
	    		ultimoHabla = part.habla; ultimoGana = part.gana;
	 			// The gana argument is 0 here; a winner-only change while the match is on is drawn
	 			// from habla, and the end-of-match call below passes the real winner.
	 			actualizaHabla(part.habla, 0, tiempo, tserver);
	 			
	 			// The backs are redrawn on a speaker change even when counts are unchanged,
	 			// because the highlighted side follows part.habla; ultimaManos is updated to
	 			// match.
	 			ultimaManos = manos.toString();
	 			recargaAtras(manos);
	 			
	    	} else if(part.habla == part.id_jug) {
	    		// With no speaker change, each poll during the local turn re-shows the move
	    		// buttons and sets activa 1.
	    		baccionTirar.setVisibility(View.VISIBLE); baccionPasar.setVisibility(View.VISIBLE);
	    		activa = 1;
	    	}
	    	
	    	// The change of jugando drives the panel switch: to the end panel once habla becomes
	    	// -1, and back once a speaker returns.
	    	if(jugando && part.habla == -1) {
	 			jugando = false;
	 			terminaPartida();
	 			actualizaHabla(part.habla, part.gana, tiempo, tserver);
	 		} else if(!jugando && part.habla != -1){
	 			jugando = true;
	 			ocultaTerminaPartida();
	 		}
    }
    
    /**
     * Shows "pass!" over the seat of the given player for 1.5 s. -1 and the local seat match no
     * branch, so nothing is shown for them.
     */
    private void compruebaPaso(int habla) {
    		if(habla != -1) {
    			tjug1.setText("pass!"); tjug2.setText("pass!"); tjug3.setText("pass!");
    			tjug1.bringToFront(); tjug2.bringToFront(); tjug3.bringToFront();
    			if(part.id_jug==0) {
    				if(habla == 1) tjug1.setVisibility(View.VISIBLE);
    				else if(habla == 2) tjug2.setVisibility(View.VISIBLE);
    				else if(habla == 3) tjug3.setVisibility(View.VISIBLE);
    			} else if(part.id_jug==1) {
    				if(habla == 2) tjug1.setVisibility(View.VISIBLE);
    				else if(habla == 3) tjug2.setVisibility(View.VISIBLE);
    				else if(habla == 0) tjug3.setVisibility(View.VISIBLE);
    			} else if(part.id_jug==2) {
    				if(habla == 3) tjug1.setVisibility(View.VISIBLE);
    				else if(habla == 0) tjug2.setVisibility(View.VISIBLE);
    				else if(habla == 1) tjug3.setVisibility(View.VISIBLE);
    			} else if(part.id_jug==3) {
    				if(habla == 0) tjug1.setVisibility(View.VISIBLE);
    				else if(habla == 1) tjug2.setVisibility(View.VISIBLE);
    				else if(habla == 2) tjug3.setVisibility(View.VISIBLE);
    			}
    			
    			// The 1.5 s hide clears all three labels, so a second pass inside the window is
    			// cut short by the first timer.
    			new Handler().postDelayed(new Runnable() {
		        	public void run() {
		        		tjug1.setVisibility(View.GONE); tjug2.setVisibility(View.GONE); tjug3.setVisibility(View.GONE); 
		        	}
		        } ,1500);    		
    		}
    }
    
    /**
     * Plays the skip animation on the coin of the given seat and sets its animSalto flag; for the
     * local seat it also shows "Its your turn!". All coins are cleared first, which stops any turn
     * spin. After 1.5 s the flagged coins are cleared and every flag reset, so the next turn spin
     * can start.
     */
    private void compruebaSalto(int habla){
    		if(habla != -1) {
    			if(habla == part.id_jug) {
    				irango.clearAnimation();
    				irango1.clearAnimation(); irango2.clearAnimation(); irango3.clearAnimation();
    				irango.startAnimation(salto); animSalto0=true;
	    			tinfo.setVisibility(View.VISIBLE);
	        		tinfo.setText("Its your turn!");
    			} else {
    				irango.clearAnimation();
    				irango1.clearAnimation(); irango2.clearAnimation(); irango3.clearAnimation();
    				if(part.id_jug == 0) {
	        			if(habla == 1) {irango1.startAnimation(salto); animSalto1=true;}
	        			else if(habla == 2) {irango2.startAnimation(salto); animSalto2=true;}
	        			else if(habla == 3) {irango3.startAnimation(salto); animSalto3=true;}
	    			} else if(part.id_jug == 1) {
	        			if(habla == 2) {irango1.startAnimation(salto); animSalto1=true;}
	        			else if(habla == 3) {irango2.startAnimation(salto); animSalto2=true;}
	        			else if(habla == 0) {irango3.startAnimation(salto); animSalto3=true;}
	    			} else if(part.id_jug == 2) {
	        			if(habla == 3) {irango1.startAnimation(salto); animSalto1=true;}
	        			else if(habla == 0) {irango2.startAnimation(salto); animSalto2=true;}
	        			else if(habla == 1) {irango3.startAnimation(salto); animSalto3=true;}
	    			} else if(part.id_jug == 3) {
	        			if(habla == 0) {irango1.startAnimation(salto); animSalto1=true;}
	        			else if(habla == 1) {irango2.startAnimation(salto); animSalto2=true;}
	        			else if(habla == 2) {irango3.startAnimation(salto); animSalto3=true;}
	    			}
    			}
    			// The delayed step reads the flags when it runs, so a later skip inside the 1.5 s
    			// is cleared by the earlier timer.
    			new Handler().postDelayed(new Runnable() {
		        	public void run() {
		        		if(animSalto0) {
		        			irango.clearAnimation();
		    				tinfo.setVisibility(View.INVISIBLE);
		        		}
		    			if(animSalto1) irango1.clearAnimation();
		    			if(animSalto2) irango2.clearAnimation();
		    			if(animSalto3) irango3.clearAnimation();
	    			animSalto0 = false; animSalto1 = false; animSalto2 = false; animSalto3 = false;
		        	}
		        } ,1500);
    		}	
    }
    
    /**
     * Lowers every raised card among the ten slots through bajaCarta, clearing both the position
     * and the selection flag.
     */
    public void quitaCartasSeleccionadas() {
   		for(int i = 0; i < 10; i++) if(carts.estaSeleccionada(i)) bajaCarta(i);
    }
    
    /**
     * color_mesa 0, the default, shows R.drawable.mesa; any other value shows mesa_azul. The
     * colour dialog calls this right after saving.
     */
    private void actualizaAjustes() {
    		if(pref.getInt("color_mesa", 0) == 0) mesa.setImageResource(R.drawable.mesa);
    		else mesa.setImageResource(R.drawable.mesa_azul);
    }
    
    /**
     * Counts seats whose name is not "bot"; the summary dialog uses it to decide whether leaving
     * needs the penalty warning.
     */
    public int numeroJugadoresReales() {
        	int cont = 0;
        	for (int i=0;i<4;i++) if(!part.nombres[i].equals("bot")) cont++;
        return cont;
    }
    
    /**
     * Starts a new countdown of tiempo - secs seconds after cancelling the old one, ticking once a
     * second and writing mm:ss to ttiempohabla. onFinish does nothing, so the last tick shown
     * stays on screen.
     */
    private void iniciaTimer(int secs, int tiempo) {
    		if(countDown != null) countDown.cancel();
    		// Example: tiempo 30 and secs 12 give a 18 s countdown, started as 18000 ms with 1000
    		// ms ticks.
    		int count = tiempo-secs;
    		
    	  	countDown = new CountDownTimer(count * 1000, 1000) {
         		public void onTick(long millisUntilFinished) {
         			long res = millisUntilFinished/ 1000;
         			if(res>=0){
         				// Minutes and seconds are zero-padded separately: 9 s shows "00:09", 65 s
         				// shows "01:05" and 42 s shows "00:42".
         				if(res % 60 < 10) {
	         				if(res / 60 < 10) ttiempohabla.setText("0"+res / 60 + ":0" + res % 60);
	         				else ttiempohabla.setText(res / 60 + ":0" + res % 60);
         				} else {
         					if(res / 60 < 10) ttiempohabla.setText("0"+res / 60 + ":" + res % 60);
         					else ttiempohabla.setText(res / 60 + ":" + res % 60);
         				}
         			}
         		}
         		public void onFinish() { }
     		}.start();
    }
    
	/**
	 * Finds every view of the table layout and wires the buttons. Each button swaps to its pressed
	 * background on ACTION_DOWN and acts on ACTION_UP; the listeners return false so the view
	 * still gets the touch.
	 */
	private void init(){
		// The toast object must exist before any network failure calls cargaToast, so it is built
		// first.
		iniciaToast();
		
		progreso = (ProgressBar) findViewById(R.id.progreso); 
		
		relhabla = (RelativeLayout) findViewById(R.id.relhabla);
    		relhabla1 = (RelativeLayout) findViewById(R.id.relhabla1);
    		reltermina = (RelativeLayout) findViewById(R.id.reltermina);
    		
    		listaJugs = (ListView) findViewById(R.id.listaJugs);
    		listaChat = (ListView) findViewById(R.id.listaChat);
    		
		tjug = (TextView) findViewById(R.id.tjug);
		tpunt = (TextView) findViewById(R.id.tpunt);
		tespera = (TextView) findViewById(R.id.tespera);
		tresultado = (TextView) findViewById(R.id.tresultado);
		tinfohabla = (TextView) findViewById(R.id.tinfohabla);
		ttiempohabla = (TextView) findViewById(R.id.ttiempohabla);
		tnombrehabla = (TextView) findViewById(R.id.tnombrehabla);
		tjug1 = (TextView) findViewById(R.id.tjug1);
		tjug2 = (TextView) findViewById(R.id.tjug2);
		tjug3 = (TextView) findViewById(R.id.tjug3);
		tinicial = (TextView) findViewById(R.id.tinicial);
    	ttriunfo = (TextView) findViewById(R.id.ttriunfo);
    	tinfo = (TextView) findViewById(R.id.tinfo);
		
		madero = (ImageView) findViewById(R.id.madero);	
		ijug1 = (ImageView) findViewById(R.id.ijug1);
		ijug2 = (ImageView) findViewById(R.id.ijug2);
		ijug3 = (ImageView) findViewById(R.id.ijug3);
		mesa = (ImageView) findViewById(R.id.mesa);
		avatar = (ImageView) findViewById(R.id.avatar);
		barra = (ImageView) findViewById(R.id.barra);
		ihabla = (ImageView) findViewById(R.id.ihabla);
		icartel = (ImageView) findViewById(R.id.icartel);
		irango = (ImageView) findViewById(R.id.irango);
		irango1 = (ImageView) findViewById(R.id.irango1);
		irango2 = (ImageView) findViewById(R.id.irango2);
		irango3 = (ImageView) findViewById(R.id.irango3);
		iinicial = (ImageView) findViewById(R.id.iinicial);
    	itriunfo = (ImageView) findViewById(R.id.itriunfo);
		
		bsi = (Button) findViewById(R.id.bsi);
		bsi.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bsi.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bsi.setBackgroundResource(R.drawable.boton_verde_rect);
					// Yes on the end panel asks for another match (request 4); No at 1506 leaves
					// the table (request 3).
					accionTermina(1);
				}
				return false;
			}		
		});
		bno = (Button) findViewById(R.id.bno);
		bno.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bno.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bno.setBackgroundResource(R.drawable.boton_rojo_rect);
					accionTermina(0);
				}
				return false;
			}		
		});
		bchat = (Button) findViewById(R.id.bchat);
		bchat.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bchat.setBackgroundResource(R.drawable.boton_azul_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bchat.setBackgroundResource(R.drawable.boton_azul_rect);
					cargaVentanaChat();
				}
				return false;
			}		
		});
		baccionTirar = (Button) findViewById(R.id.baccionTirar);
		baccionTirar.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) baccionTirar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					baccionTirar.setBackgroundResource(R.drawable.boton_verde_rect);
					// The play button sends num 1, which validates the raised cards; the pass
					// button below sends num 0.
					accionDecision(1);
				}
				return false;
			}		
		});
		// Both move buttons start hidden and are shown by actualizaHabla on the local turn.
		baccionTirar.setVisibility(View.GONE);
		baccionPasar = (Button) findViewById(R.id.baccionPasar);
		baccionPasar.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) baccionPasar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					baccionPasar.setBackgroundResource(R.drawable.boton_rojo_rect);
					accionDecision(0);
				}
				return false;
			}		
		});
		baccionPasar.setVisibility(View.GONE);
		bjug1 = (Button) findViewById(R.id.bjug1);
		// The opponent buttons are press-and-hold: ACTION_DOWN opens that seat's avatar dialog and
		// ACTION_UP cancels it.
		bjug1.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bjug1.setBackgroundResource(R.drawable.customshapedark_press);
					// The seat shown follows the same rotation as the backs and coins: bjug1 is
					// id_jug+1, bjug2 id_jug+2, bjug3 id_jug+3, modulo 4.
					if(part.id_jug==0) cargaVentanaAvatar(1);
					else if(part.id_jug==1) cargaVentanaAvatar(2);
					else if(part.id_jug==2) cargaVentanaAvatar(3);
					else if(part.id_jug==3) cargaVentanaAvatar(0);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bjug1.setBackgroundResource(R.drawable.customshapedark);
					// dialogAvatar is the dialog opened on ACTION_DOWN of this touch; ACTION_UP
					// assumes a DOWN came first.
					dialogAvatar.cancel();
				}
				return false;
			}		
		});
		bjug2 = (Button) findViewById(R.id.bjug2);
		bjug2.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bjug2.setBackgroundResource(R.drawable.customshapedark_press);
					if(part.id_jug==0) cargaVentanaAvatar(2);
					else if(part.id_jug==1) cargaVentanaAvatar(3);
					else if(part.id_jug==2) cargaVentanaAvatar(0);
					else if(part.id_jug==3) cargaVentanaAvatar(1);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bjug2.setBackgroundResource(R.drawable.customshapedark);
					dialogAvatar.cancel();
				}
				return false;
			}		
		});
		bjug3 = (Button) findViewById(R.id.bjug3);
		bjug3.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bjug3.setBackgroundResource(R.drawable.customshapedark_press);
					if(part.id_jug==0) cargaVentanaAvatar(3);
					else if(part.id_jug==1) cargaVentanaAvatar(0);
					else if(part.id_jug==2) cargaVentanaAvatar(1);
					else if(part.id_jug==3) cargaVentanaAvatar(2);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bjug3.setBackgroundResource(R.drawable.customshapedark);
					dialogAvatar.cancel();
				}
				return false;
			}		
		});
		bcerrar = (Button) findViewById(R.id.bcerrar);
		bcerrar.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bcerrar.setBackgroundResource(R.drawable.boton_cerrar_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcerrar.setBackgroundResource(R.drawable.boton_cerrar);
					cargaVentanaMenu();
				}
				return false;
			}		
		});
		bajustes = (Button) findViewById(R.id.bajustes);
		bajustes.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bajustes.setBackgroundResource(R.drawable.boton_opciones_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bajustes.setBackgroundResource(R.drawable.boton_opciones_rect);
					cargaVentanaOpciones();
				}
				return false;
			}		
		});
	}
	
	/**
	 * Sizes and places the header, table, speaker panel, buttons, opponent seats and end panel as
	 * fractions of myWidth and myHeight, and sets text sizes in pixels as percentages of the
	 * width. Many views are anchored to others with RIGHT_OF and BELOW, so their rules refer to
	 * ids set by the layout file.
	 */
	private void adjust(){
		//Fonts
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");   
		
		//Top	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/9, myHeight/14);
		// Avatar at width/9 by height/14: 120x137 px on a 1080x1920 screen.
		avatar.setLayoutParams(params);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(tjug.getLayoutParams());
		params1.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
		params1.leftMargin = myWidth/50;
		params1.topMargin = myHeight/80;	
		tjug.setLayoutParams(params1);
		tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tjug.setTypeface(type2);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(tpunt.getLayoutParams());
		params2.addRule(RelativeLayout.RIGHT_OF, tjug.getId());
		params2.leftMargin = myWidth/50;
		params2.topMargin = myHeight/80;	
		tpunt.setLayoutParams(params2);
		tpunt.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tpunt.setTypeface(type2);
		
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth/12, myHeight/18);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		params3.topMargin = myHeight/140;	
		params3.rightMargin = myWidth/100;	
		bcerrar.setLayoutParams(params3);
		
		
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(myWidth/12, myHeight/18);
		// Puts bajustes one button-plus-gap left of bcerrar: at 1080 px (90 + 10)*2 = 200, so it
		// starts at 880 while bcerrar ends 10 px from the right edge.
		params4.leftMargin = myWidth - (myWidth/12 + myWidth/100)*2;
		params4.topMargin = myHeight/140;	
		params4.rightMargin = myWidth/100;	
		bajustes.setLayoutParams(params4);
		
		//Barra
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(myWidth, myHeight/14);
		barra.setLayoutParams(params6);
		
		// The table image takes height - height/3 + height/30 below the bar: 1920 - 640 + 64 =
		// 1344 px at 1920.
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(myWidth, myHeight-myHeight/3 + myHeight/30);
		params7.addRule(RelativeLayout.BELOW,  barra.getId());
		mesa.setLayoutParams(params7);
		
		// The local coin is width/6 square, centred horizontally just above the middle of the
		// screen.
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(myWidth/6, myWidth/6);
		params8.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params8.topMargin = myHeight/2 -myHeight/15;	
		irango.setLayoutParams(params8);
		
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(myWidth/7, myWidth/7);
		params9.topMargin = myHeight/2 -myHeight/15;	
		params9.leftMargin = myWidth/4;	
		iinicial.setLayoutParams(params9);
		iinicial.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(myWidth/7, myWidth/7);
		params10.addRule(RelativeLayout.RIGHT_OF, iinicial.getId());
		params10.topMargin = myHeight/2 -myHeight/15;	
		params10.leftMargin = myWidth/6 + myWidth/20;		
		itriunfo.setLayoutParams(params10);
		itriunfo.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(tinicial.getLayoutParams());
		params11.topMargin = myHeight/2 - myHeight/9;	
		params11.leftMargin = myWidth/4;	
		tinicial.setLayoutParams(params11);	
		tinicial.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		tinicial.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(ttriunfo.getLayoutParams());
		params12.addRule(RelativeLayout.RIGHT_OF, tinicial.getId());
		params12.topMargin = myHeight/2 - myHeight/9;	
		params12.leftMargin = myWidth/6 + myWidth/20;	
		ttriunfo.setLayoutParams(params12);		
		ttriunfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		ttriunfo.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(myWidth, myHeight/3);
		params15.addRule(RelativeLayout.BELOW,  mesa.getId());
		madero.setLayoutParams(params15);
		
		RelativeLayout.LayoutParams params21 = new RelativeLayout.LayoutParams(tespera.getLayoutParams());
		params21.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params21.addRule(RelativeLayout.BELOW, listaJugs.getId());
		params21.topMargin = myHeight/40;
		tespera.setLayoutParams(params21);
		tespera.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tespera.setTypeface(type2);
		
		RelativeLayout.LayoutParams params22 = new RelativeLayout.LayoutParams(tresultado.getLayoutParams());
		params22.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params22.addRule(RelativeLayout.BELOW, barra.getId());
		params22.topMargin = myHeight/20;
		tresultado.setLayoutParams(params22);
		tresultado.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tresultado.setTypeface(type2);
		
		RelativeLayout.LayoutParams params26 = new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		params26.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params26.addRule(RelativeLayout.BELOW, barra.getId());
		params26.topMargin = myHeight/12;
		tinfo.setLayoutParams(params26);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tinfo.setTypeface(type2);
		
		RelativeLayout.LayoutParams params23 = new RelativeLayout.LayoutParams(myWidth/2, myHeight/7);
		params23.addRule(RelativeLayout.BELOW, barra.getId());
		params23.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params23.topMargin = myHeight/6;
		icartel.setLayoutParams(params23);
		
		RelativeLayout.LayoutParams params24 = new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/4 + myHeight/30);
		params24.addRule(RelativeLayout.BELOW, barra.getId());
		params24.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params24.topMargin = myHeight/8;
		listaJugs.setLayoutParams(params24);
		
		RelativeLayout.LayoutParams params28 = new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/4);
		params28.addRule(RelativeLayout.BELOW, mesa.getId());
		params28.topMargin = myHeight/250;
		params28.rightMargin = myWidth/150;
		listaChat.setLayoutParams(params28);
		
		RelativeLayout.LayoutParams params37 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/8);
		params37.addRule(RelativeLayout.RIGHT_OF, listaChat.getId());
		params37.addRule(RelativeLayout.BELOW, mesa.getId());
		relhabla.setLayoutParams(params37);
		
		RelativeLayout.LayoutParams params38 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/8);
		relhabla1.setLayoutParams(params38);
		
		RelativeLayout.LayoutParams params41 = new RelativeLayout.LayoutParams(myWidth/10, myWidth/10);
		params41.leftMargin = myWidth/60;
		params41.topMargin = myHeight/80;	
		ihabla.setLayoutParams(params41);
		ihabla.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams params42 = new RelativeLayout.LayoutParams(myWidth/3, tinfohabla.getLayoutParams().height);
		params42.addRule(RelativeLayout.RIGHT_OF, ihabla.getId());
		params42.leftMargin = myWidth/60;
		tinfohabla.setLayoutParams(params42);
		tinfohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
		tinfohabla.setVisibility(View.INVISIBLE);
		tinfohabla.setTypeface(type2);

		RelativeLayout.LayoutParams params43 = new RelativeLayout.LayoutParams(myWidth/3, ttiempohabla.getLayoutParams().height);
		params43.addRule(RelativeLayout.BELOW, tinfohabla .getId());
		params43.addRule(RelativeLayout.RIGHT_OF, ihabla.getId());
		params43.leftMargin = myWidth/60;	
		params43.topMargin = myHeight/80;	
		ttiempohabla.setLayoutParams(params43);
		ttiempohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
		ttiempohabla.setVisibility(View.INVISIBLE);
		ttiempohabla.setTypeface(type2);
		
		RelativeLayout.LayoutParams params44 = new RelativeLayout.LayoutParams(myWidth/3, tnombrehabla.getLayoutParams().height);
		params44.addRule(RelativeLayout.BELOW, ihabla.getId());
		params44.leftMargin = myWidth/60;	
		tnombrehabla.setLayoutParams(params44);
		tnombrehabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
		tnombrehabla.setVisibility(View.INVISIBLE);
		tnombrehabla.setTypeface(type2);
		
		RelativeLayout.LayoutParams params30 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		params30.addRule(RelativeLayout.BELOW, relhabla.getId());
		params30.addRule(RelativeLayout.RIGHT_OF, listaChat.getId());
		params30.topMargin = myHeight/250;
		bchat.setLayoutParams(params30);
		
		bchat.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		bchat.setPadding(0, 0, 0, myHeight/60);
		bchat.setTypeface(type2);

		RelativeLayout.LayoutParams params31 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/8);
		params31.addRule(RelativeLayout.BELOW, mesa.getId());
		baccionTirar.setLayoutParams(params31);
		
		baccionTirar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		baccionTirar.setPadding(0, 0, 0, myHeight/60);
		baccionTirar.setTypeface(type2);
		
		RelativeLayout.LayoutParams params32 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/8);
		params32.addRule(RelativeLayout.BELOW, mesa.getId());
		params32.addRule(RelativeLayout.RIGHT_OF, baccionTirar.getId());
		baccionPasar.setLayoutParams(params32);
		
		baccionPasar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		baccionPasar.setPadding(0, 0, 0, myHeight/60);
		baccionPasar.setTypeface(type2);
		
		RelativeLayout.LayoutParams params17 = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
		params17.addRule(RelativeLayout.BELOW, barra.getId());
		params17.topMargin = myHeight/12;
		// The right seat sits one width/8 from the edge; bjug1 and ijug1 share this rectangle, so
		// the avatar covers its touch button.
		params17.leftMargin = myWidth - myWidth/8;
		bjug1.setLayoutParams(params17);
		
		RelativeLayout.LayoutParams params18 = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
		params18.addRule(RelativeLayout.BELOW, barra.getId());
		params18.topMargin = myHeight/12;
		params18.leftMargin = myWidth - myWidth/8;
		ijug1.setLayoutParams(params18);
		
		RelativeLayout.LayoutParams params19 = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
		params19.addRule(RelativeLayout.BELOW, barra.getId());
		params19.topMargin = myHeight/12;
		params19.leftMargin = myWidth - myWidth/8*2;
		irango1.setLayoutParams(params19);
		
		RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(myWidth/4, myWidth/8);
		params20.addRule(RelativeLayout.BELOW, barra.getId());
		params20.leftMargin = myWidth - (myWidth/4 + myWidth/8);
		params20.topMargin = myHeight/12;
		tjug1.setLayoutParams(params20);
		
		tjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tjug1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tjug1.setTypeface(type2);

		RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
		params13.addRule(RelativeLayout.BELOW, barra.getId());
		params13.leftMargin = myWidth/8;
		bjug2.setLayoutParams(params13);
		
		RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
		params14.addRule(RelativeLayout.BELOW, barra.getId());
		params14.leftMargin = myWidth/8;
		ijug2.setLayoutParams(params14);
		
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
		params5.addRule(RelativeLayout.BELOW, barra.getId());
		params5.leftMargin = myWidth/8*2;
		irango2.setLayoutParams(params5);
		
		RelativeLayout.LayoutParams params27 = new RelativeLayout.LayoutParams(myWidth/4, myWidth/8);
		params27.addRule(RelativeLayout.BELOW, barra.getId());
		params27.addRule(RelativeLayout.RIGHT_OF, bjug2.getId());

		tjug2.setLayoutParams(params27);
		tjug2.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tjug2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tjug2.setTypeface(type2);
		
		RelativeLayout.LayoutParams params33 = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
		params33.addRule(RelativeLayout.BELOW, barra.getId());
		params33.topMargin = myHeight/3;
		bjug3.setLayoutParams(params33);
		
		RelativeLayout.LayoutParams params34 = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
		params34.addRule(RelativeLayout.BELOW, barra.getId());
		params34.topMargin = myHeight/3;
		ijug3.setLayoutParams(params34);
		
		RelativeLayout.LayoutParams params29 = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
		params29.addRule(RelativeLayout.BELOW, barra.getId());
		params29.topMargin = myHeight/3;
		params29.leftMargin = myWidth/8;
		irango3.setLayoutParams(params29);
		
		RelativeLayout.LayoutParams params25 = new RelativeLayout.LayoutParams(myWidth/4, myWidth/8);
		params25.addRule(RelativeLayout.BELOW, barra.getId());
		params25.addRule(RelativeLayout.RIGHT_OF, bjug3.getId());
		params25.topMargin = myHeight/3;
		tjug3.setLayoutParams(params25);
		tjug3.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tjug3.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tjug3.setTypeface(type2);
		
		RelativeLayout.LayoutParams params36 = new RelativeLayout.LayoutParams(myWidth/14, myWidth/14);
		params36.addRule(RelativeLayout.BELOW, barra.getId());
		params36.leftMargin = myWidth/40;
		params36.topMargin = myWidth/40;	
		progreso.setLayoutParams(params36);
		progreso.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams params39 = new RelativeLayout.LayoutParams(myWidth/3*2, myHeight/4);
		params39.addRule(RelativeLayout.BELOW, tespera.getId());
		params39.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params39.topMargin = myWidth/40;	
		reltermina.setLayoutParams(params39);
		reltermina.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams params40 = new RelativeLayout.LayoutParams(myWidth/3-myWidth/50, myHeight/10);
		bsi.setLayoutParams(params40);
		bsi.setPadding(0, 0, 0, myHeight/60);
		bsi.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		bsi.setTypeface(type2);
		
		RelativeLayout.LayoutParams params45 = new RelativeLayout.LayoutParams(myWidth/3-myWidth/50, myHeight/10);
		params45.addRule(RelativeLayout.RIGHT_OF, bsi.getId());
		params45.leftMargin = myWidth/25;
		bno.setLayoutParams(params45);
		bno.setPadding(0, 0, 0, myHeight/60);
		bno.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		bno.setTypeface(type2);
	
		// The header views are brought to front after placement so the table image and seats laid
		// out above do not cover them.
		barra.bringToFront(); avatar.bringToFront(); tjug.bringToFront(); tpunt.bringToFront(); avatar.bringToFront(); bcerrar.bringToFront(); bajustes.bringToFront();
	}

	/**
	 * Opens a small card with the avatar, name and points of seat quien from part. A new dialog is
	 * built on each press and stored in dialogAvatar, where the ACTION_UP handler finds it to
	 * close it.
	 */
	private void cargaVentanaAvatar(int quien) {
		//Fonts
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");   
		
		// The font asset is loaded again on each call; the same pattern is used in every dialog
		// method.
		dialogAvatar = new Dialog(V_Mesa.this, R.style.cust_dialog);
		dialogAvatar.setContentView(R.layout.dialog_avatar_partida);
		
		ImageView fondo = (ImageView) dialogAvatar.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/4*3, myHeight/7);
		fondo.setLayoutParams(params);
		
		ImageView imagenavatar = (ImageView) dialogAvatar.findViewById(R.id.imagenavatar);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(myHeight/9, myHeight/9);
		params1.topMargin = myHeight/80;
		params1.leftMargin = myWidth/60;
		imagenavatar.setLayoutParams(params1);
		imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[quien]));
		
		TextView tnombreavatar = (TextView) dialogAvatar.findViewById(R.id.tnombreavatar);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(tnombreavatar.getLayoutParams());
		params2.topMargin = myHeight/75;
		params2.leftMargin = myWidth/50;
		params2.addRule(RelativeLayout.RIGHT_OF, imagenavatar.getId());
		tnombreavatar.setLayoutParams(params2);
		tnombreavatar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*7/100);
		tnombreavatar.setText(part.nombres[quien]); 
		tnombreavatar.setTypeface(type2);
		
		TextView tpuntosavatar = (TextView) dialogAvatar.findViewById(R.id.tpuntosavatar);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(tpuntosavatar.getLayoutParams());
		params3.addRule(RelativeLayout.BELOW, tnombreavatar.getId());
		params3.addRule(RelativeLayout.RIGHT_OF, imagenavatar.getId());
		params3.leftMargin = myWidth/50;
		params3.topMargin = myHeight/100;
		tpuntosavatar.setLayoutParams(params3);
		tpuntosavatar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		tpuntosavatar.setText(part.puntos[quien]+" ");
		tpuntosavatar.setTypeface(type2);
		
		ImageView amarraco = (ImageView) dialogAvatar.findViewById(R.id.amarraco);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(myHeight/30, myHeight/30);
		params4.addRule(RelativeLayout.BELOW, tnombreavatar.getId());
		params4.addRule(RelativeLayout.RIGHT_OF, tpuntosavatar.getId());
		params4.topMargin = myHeight/60;
		amarraco.setLayoutParams(params4);
		
		dialogAvatar.setOnDismissListener(new OnDismissListener() {
	        public void onDismiss(DialogInterface dialog) { }
		});
	
		dialogAvatar.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) { }
		});
		dialogAvatar.show();
	}
	
	/**
	 * Opens the match settings dialog with three entries: card order, table colour and rules. Each
	 * entry cancels this dialog, then opens its own.
	 */
	private void cargaVentanaOpciones() {
		//Fonts
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");   
		
		dialog = new Dialog(V_Mesa.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_opciones_mesa_multi);
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/3*2, myHeight/2-myHeight/15);
		fondo.setLayoutParams(params);
		
		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin = myHeight/50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Match settings");
		
		ImageView iorden = (ImageView) dialog.findViewById(R.id.iorden);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);
		params2.topMargin = myHeight/12;
		params2.leftMargin = myWidth/11;
		iorden.setLayoutParams(params2);
		// The order icon reflects the stored tipo_orden, 0 showing orden_palo and anything else
		// orden_numero.
		if(pref.getInt("tipo_orden", 1) == 0) iorden.setImageResource(R.drawable.orden_palo); else iorden.setImageResource(R.drawable.orden_numero);
		
		Button borden = (Button) dialog.findViewById(R.id.borden);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		params3.addRule(RelativeLayout.RIGHT_OF, iorden.getId());
		params3.topMargin = myHeight/12;
		params3.leftMargin = myWidth/70;
		borden.setLayoutParams(params3);
		
		borden.setPadding(0, 0, 0, myHeight/60);
		borden.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		borden.setTypeface(type2);
		
		ImageView icolor = (ImageView) dialog.findViewById(R.id.icolor);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);
		params4.addRule(RelativeLayout.BELOW, borden.getId());
		params4.topMargin = myHeight/60;
		params4.leftMargin = myWidth/11;
		icolor.setLayoutParams(params4);
		if(pref.getInt("color_mesa", 0) == 0) icolor.setImageResource(R.drawable.color_verde); else icolor.setImageResource(R.drawable.color_azul);
		
		Button bcolor = (Button) dialog.findViewById(R.id.bcolor);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		params5.addRule(RelativeLayout.BELOW, borden.getId());
		params5.addRule(RelativeLayout.RIGHT_OF, icolor.getId());
		params5.topMargin = myHeight/60;
		params5.leftMargin = myWidth/70;
		bcolor.setLayoutParams(params5);
	
		bcolor.setPadding(0, 0, 0, myHeight/60);
		bcolor.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		bcolor.setTypeface(type2);
		
		ImageView ireglas = (ImageView) dialog.findViewById(R.id.ireglas);
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);
		params6.addRule(RelativeLayout.BELOW, bcolor.getId());
		params6.topMargin = myHeight/60;
		params6.leftMargin = myWidth/11;
		ireglas.setLayoutParams(params6);
		
		Button breglas = (Button) dialog.findViewById(R.id.breglas);
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		params7.addRule(RelativeLayout.BELOW, bcolor.getId());
		params7.addRule(RelativeLayout.RIGHT_OF, ireglas.getId());
		params7.topMargin = myHeight/60;
		params7.leftMargin = myWidth/70;
		breglas.setLayoutParams(params7);
	
		breglas.setPadding(0, 0, 0, myHeight/60);
		breglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		breglas.setTypeface(type2);

		borden.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) borden.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					borden.setBackgroundResource(R.drawable.boton_verde_rect);
					// cancel() must come before cargaVentanaOrden, because that call replaces the
					// shared dialog field and a later cancel would close the new dialog.
					dialog.cancel();
					cargaVentanaOrden();
				}
				return false;
			}		
		});
		
		bcolor.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bcolor.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcolor.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaColor();
				}
				return false;
			}		
		});
		
		breglas.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) breglas.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					breglas.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaReglas();
				}
				return false;
			}		
		});
		dialog.show();
	}
	
	/**
	 * Opens the table colour chooser; each button saves color_mesa (0 or 1) with commit() and
	 * applies it at once through actualizaAjustes.
	 */
	private void cargaVentanaColor() {
		//Fonts
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");   
		
		dialog = new Dialog(V_Mesa.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_color_mesa);
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/3*2, myHeight/3);
		fondo.setLayoutParams(params);
		
		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin = myHeight/50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Table color");
		
		ImageView iverde = (ImageView) dialog.findViewById(R.id.iverde);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);
		params2.topMargin = myHeight/12;
		params2.leftMargin = myWidth/11;
		iverde.setLayoutParams(params2);
	
		Button bverde = (Button) dialog.findViewById(R.id.bverde);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		params3.addRule(RelativeLayout.RIGHT_OF, iverde.getId());
		params3.topMargin = myHeight/12;
		params3.leftMargin = myWidth/70;
		bverde.setLayoutParams(params3);
		bverde.setPadding(0, 0, 0, myHeight/60);
		bverde.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		bverde.setTypeface(type2);
		
		ImageView iazul = (ImageView) dialog.findViewById(R.id.iazul);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);
		params4.addRule(RelativeLayout.BELOW, iverde.getId());
		params4.topMargin = myHeight/60;
		params4.leftMargin = myWidth/11;
		iazul.setLayoutParams(params4);
		
		Button bazul = (Button) dialog.findViewById(R.id.bazul);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		params5.addRule(RelativeLayout.BELOW, iverde.getId());
		params5.addRule(RelativeLayout.RIGHT_OF, iazul.getId());
		params5.topMargin = myHeight/60;
		params5.leftMargin = myWidth/70;
		bazul.setLayoutParams(params5);
		bazul.setPadding(0, 0, 0, myHeight/60);
		bazul.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		bazul.setTypeface(type2);
		
		bverde.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bverde.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bverde.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("color_mesa", 0);
					editor.commit();
					// The change shows at once; commit() has already stored it for later screens.
					actualizaAjustes();
				}
				return false;
			}		
		});
		
		bazul.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bazul.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bazul.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("color_mesa", 1);
					editor.commit();
					actualizaAjustes();
				}
				return false;
			}		
		});
		dialog.show();
	}
	
	
	/**
	 * Opens the rules dialog, sizing its scroll area to three quarters of the width and setting
	 * the rules text font and size; the text itself comes from the layout.
	 */
	private void cargaVentanaReglas() {
		//Fonts
		Typeface type3 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");  
		
		dialog = new Dialog(V_Mesa.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_reglas);
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/4*3, myHeight/2);
		fondo.setLayoutParams(params);
		
		ScrollView scroll = (ScrollView) dialog.findViewById(R.id.scroll);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(myWidth/4*3, myHeight/2-myHeight/15);
		params1.topMargin = myHeight/30;
		params1.leftMargin = myWidth/15;
		scroll.setLayoutParams(params1);
		
		TextView treglas = (TextView) dialog.findViewById(R.id.treglas);
		treglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		treglas.setTypeface(type3);
		dialog.show();
	}
	
	/**
	 * Opens the card order chooser. Each button saves tipo_orden (0 for bpalo, 1 for bnumero) and,
	 * once a turn has been seen, re-sorts and redraws the current hand; before that the choice is
	 * applied by the next hand update in recargaMano.
	 */
	private void cargaVentanaOrden() {
		//Fonts
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");   
		
		dialog = new Dialog(V_Mesa.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_orden);
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/3*2, myHeight/3);
		fondo.setLayoutParams(params);
		
		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin = myHeight/50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Cards order");
		
		ImageView imagen = (ImageView) dialog.findViewById(R.id.imagen);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);
		params2.topMargin = myHeight/12;
		params2.leftMargin = myWidth/11;
		imagen.setLayoutParams(params2);
	
		Button bpalo = (Button) dialog.findViewById(R.id.bpalo);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		params3.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
		params3.topMargin = myHeight/12;
		params3.leftMargin = myWidth/70;
		bpalo.setLayoutParams(params3);
		bpalo.setPadding(0, 0, 0, myHeight/60);
		bpalo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		bpalo.setTypeface(type2);
		
		ImageView orden = (ImageView) dialog.findViewById(R.id.orden);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);
		params4.addRule(RelativeLayout.BELOW, imagen.getId());
		params4.topMargin = myHeight/60;
		params4.leftMargin = myWidth/11;
		orden.setLayoutParams(params4);
		
		Button bnumero = (Button) dialog.findViewById(R.id.bnumero);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		params5.addRule(RelativeLayout.BELOW, imagen.getId());
		params5.addRule(RelativeLayout.RIGHT_OF, orden.getId());
		params5.topMargin = myHeight/60;
		params5.leftMargin = myWidth/70;
		bnumero.setLayoutParams(params5);
		bnumero.setPadding(0, 0, 0, myHeight/60);
		bnumero.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		bnumero.setTypeface(type2);
		
		bpalo.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bpalo.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bpalo.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("tipo_orden", 0);
					editor.commit();
				
					// ultimoHabla above -1 means at least one reply with a speaker has been drawn,
					// so the hand arrays are filled.
					if(ultimoHabla>-1) {
	    					// Every raised card is lowered before re-sorting, so the selection does
	    					// not stick to a moved slot.
	    					quitaCartasSeleccionadas();
	    					if(carts.numeroCartas() > 0) carts.ordenaCartasVacias();					
	    					carts.ordenaCartasNumeroPalo();
	    					actualizaCartasMano();
	    					ajustaManoPantalla(carts.numeroCartas());
					}
				}
				return false;
			}		
		});
		
		bnumero.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bnumero.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bnumero.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("tipo_orden", 1);
					editor.commit();
					
					// Same steps as the bpalo handler, with ordenaCartasNumero as the sort.
					if(ultimoHabla>-1) {
						quitaCartasSeleccionadas();
						if(carts.numeroCartas() > 0) carts.ordenaCartasVacias();					
						carts.ordenaCartasNumero();
						actualizaCartasMano();
						ajustaManoPantalla(carts.numeroCartas());
					}
				}
				return false;
			}		
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
	        public void onDismiss(DialogInterface dialog) { }
		});
	
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) { }
		});
		dialog.show();
	}

	/**
	 * Opens the chat composer: a text field capped at 100 characters with long-click disabled, and
	 * Accept and Cancel buttons. Accept closes the dialog and hands the text to accionEnviar,
	 * which queues it if it is longer than one character.
	 */
	private void cargaVentanaChat() {
		//Fonts
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");   
		Typeface type3 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");  
		
		dialog = new Dialog(V_Mesa.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_chat_partida);
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/4*3, myHeight/3-myHeight/9);
		fondo.setLayoutParams(params);
		
		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin = myHeight/50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Send message");
		
		final EditText mensaje = (EditText) dialog.findViewById(R.id.mensaje);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/12);
		params2.topMargin = myHeight/12;
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mensaje.setLayoutParams(params2);
		mensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		mensaje.setTypeface(type3);
		
		RelativeLayout rel0 = (RelativeLayout) dialog.findViewById(R.id.rel0);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth/2, myHeight/10);
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params3.addRule(RelativeLayout.BELOW, mensaje.getId());
		params3.topMargin = myHeight/50;
		rel0.setLayoutParams(params3);
		
		Button baceptar = (Button) dialog.findViewById(R.id.baceptar);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(myWidth/4-myWidth/100, myHeight/13);
		baceptar.setLayoutParams(params4);
		baceptar.setPadding(0, 0, 0, myHeight/60);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		baceptar.setTypeface(type2);
		
		Button bcancelar = (Button) dialog.findViewById(R.id.bcancelar);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(myWidth/4-myWidth/100, myHeight/13);
		params5.leftMargin = myWidth/50;
		params5.addRule(RelativeLayout.RIGHT_OF, baceptar.getId());
		bcancelar.setLayoutParams(params5);	
		bcancelar.setPadding(0, 0, 0, myHeight/60);
		bcancelar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		bcancelar.setTypeface(type2);
		
		baceptar.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();
					// The text is read when Accept is released; accionEnviar applies the length
					// check and the next tick sends it.
					accionEnviar(mensaje.getText().toString());
				}
				return false;
			}		
		});
	
		bcancelar.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bcancelar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcancelar.setBackgroundResource(R.drawable.boton_rojo_rect);
					dialog.cancel();
				}
				return false;
			}		
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
	        public void onDismiss(DialogInterface dialog) { }
		});
	
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) { }
		});
		
		// Long-click is disabled so the text field's long-press menu does not open.
		mensaje.setLongClickable(false);
		mensaje.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    		boolean hecho = false;
				// event is null for soft-keyboard action buttons, so only a key event with
				// KEYCODE_ENTER hides the keyboard and is consumed here.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(mensaje.getWindowToken(), 0);	
				    hecho = true;
				}
		        return hecho;
		    }
		});
		// LengthFilter stops input at 100 characters, so a longer paste is cut to its first 100.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(100);
		mensaje.setFilters(FilterArray);
		
		dialog.show();
	}
	
	/**
	 * Opens the match summary with players sorted by points, highest first, and a leave button.
	 * Leaving shows the penalty warning first when more than one non-bot player is seated and a
	 * match is running (habla not -1); otherwise it queues leaving at once.
	 */
	private void cargaVentanaMenu() {
		//Fonts
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");   
		
		dialog = new Dialog(V_Mesa.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_menu_mesa);
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/3*2, myHeight/2+ myHeight/75);
		fondo.setLayoutParams(params);
		
		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin = myHeight/50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Match summary");
		
		ListView listaMenu = (ListView) dialog.findViewById(R.id.listaMenu);
        	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myWidth/2,myHeight/4 + myHeight/30);
        	params2.topMargin = myHeight/12;
		params2.leftMargin = myWidth/11;
		listaMenu.setLayoutParams(params2);
		
        	Button bsesion = (Button) dialog.findViewById(R.id.bsalir);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth/2, myHeight/10);
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params3.addRule(RelativeLayout.BELOW, listaMenu.getId());
		params3.topMargin = myHeight/60;
		bsesion.setLayoutParams(params3);
		bsesion.setPadding(0, 0, 0, myHeight/60);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		bsesion.setTypeface(type2);
	
		bsesion.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
					dialog.cancel();
					// The summary dialog is cancelled before the penalty dialog is built, because
					// both use the shared dialog field.
					if(numeroJugadoresReales() > 1 && part.habla != -1) cargaVentanaPenalizacion();
					else accionSalirMesa();
				}
				return false;
			}		
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
	        public void onDismiss(DialogInterface dialog) { }
		});
		
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) { }
		});
		
		ArrayList<DTOjug> values = new ArrayList<DTOjug>();
		for(int i=0; i<4; i++) values.add(new DTOjug(part.nombres[i],part.imagenes[i],"",part.listos[i], part.puntos[i]));
		
		// Same descending sort as recargaJugadoresTermina: -(p1 - p2) puts the larger points
		// first.
		Collections.sort(values, new Comparator<DTOjug>() {
		    @Override
		        public int compare(DTOjug o1, DTOjug o2) {
		            int p1 = o1.puntos;
		            int p2 = o2.puntos;
		            return -(p1 - p2);
		        }
		    });
        
		MenuItemAdapter adpt = new MenuItemAdapter(V_Mesa.this, R.layout.lista_menu, values, myHeight, myWidth);
        listaMenu.setAdapter(adpt);
		dialog.show();
	}
	
	/**
	 * Warns that leaving a running match carries a penalty. Confirm calls util.penaliza(pref) and
	 * queues leaving; Cancel only closes. The touch listeners are attached after show(), which
	 * still works because they are read when a touch arrives.
	 */
	private void cargaVentanaPenalizacion() {
		//Fonts
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");  
		Typeface type3 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");  
		
		dialog = new Dialog(V_Mesa.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_penalizacion);
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/4*3, myHeight/2-myHeight/15);
		fondo.setLayoutParams(params);
		
		ScrollView scroll = (ScrollView) dialog.findViewById(R.id.scroll);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(myWidth/4*3-myWidth/15*2, myHeight/3-myHeight/15);
		params1.topMargin = myHeight/30;
		params1.leftMargin = myWidth/15;
		scroll.setLayoutParams(params1);
		
		TextView tpenalizacion = (TextView) dialog.findViewById(R.id.tpenalizacion);
		tpenalizacion.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
		tpenalizacion.setTypeface(type3);
		
		RelativeLayout rel0 = (RelativeLayout) dialog.findViewById(R.id.rel0);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myWidth/2, myHeight/10);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.addRule(RelativeLayout.BELOW, scroll.getId());
		params2.topMargin = myHeight/50;
		rel0.setLayoutParams(params2);
		
		Button bsalir = (Button) dialog.findViewById(R.id.bsalir);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth/4-myWidth/100, myHeight/13);
		bsalir.setLayoutParams(params3);
		bsalir.setPadding(0, 0, 0, myHeight/60);
		bsalir.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		bsalir.setTypeface(type2);
		
		Button bcancelar = (Button) dialog.findViewById(R.id.bcancelar);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(myWidth/4-myWidth/100, myHeight/13);
		params5.leftMargin = myWidth/50;
		params5.addRule(RelativeLayout.RIGHT_OF, bsalir.getId());
		bcancelar.setLayoutParams(params5);	
		bcancelar.setPadding(0, 0, 0, myHeight/60);
		bcancelar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		bcancelar.setTypeface(type2);
		dialog.show();
	
		bsalir.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bsalir.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bsalir.setBackgroundResource(R.drawable.boton_rojo_rect);
					dialog.cancel();
					// The penalty is applied before leaving is queued, so it does not depend on
					// the leave request succeeding.
					util.penaliza(pref);
					accionSalirMesa();
				}
				return false;
			}		
		});
		
		bcancelar.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) bcancelar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcancelar.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
				}
				return false;
			}		
		});
		
	}
	//*******Toast*******//
    private void cargaToast(String mensaje) { 
    	    // Shows a message in the shared toast using the custom_toast layout, a full-width bar
    	    // height/12 tall with centred text; toast must have been created by iniciaToast, which
    	    // init() calls first.
    	    Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");   
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast));  
		TextView text = (TextView) layout.findViewById(R.id.text);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth, myHeight/12);
		text.setLayoutParams(params);
		text.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

		text.setText(mensaje);
		text.setTypeface(type2);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		// Replacing the view on the one Toast object means a new message replaces the look of the
		// previous one instead of stacking a second toast.
		toast.setView(layout);
		toast.show();
    }
    
    /**
     * Builds the single toast once, pinned to the top of the screen with the short duration;
     * cargaToast only swaps its view.
     */
    private void iniciaToast() {
    		toast = new Toast(getApplicationContext());
    		toast.setGravity(Gravity.TOP, 0, 0);
    		toast.setDuration(Toast.LENGTH_SHORT);
    }
}
