/*
 * Runs a four-seat card game on one screen, with seat 0 played by the person at the device and
 * seats 1 to 3 played automatically; card data lives in a Cartas object and turn and result data
 * in a Partida object, and every method reads and writes both. onCreate reads the rule, difficulty
 * and display settings, builds and sizes the views, deals, and ends in actualizaHabla, which
 * drives play. For a device seat actualizaHabla posts siguienteHabla after TIEMPO milliseconds;
 * for seat 0 it shows the two action buttons and waits for decisionJugador. Each play or pass
 * calls proximoHabla, which advances part.habla and calls actualizaHabla again, so turns form a
 * chain of delayed Handler callbacks on the main thread. When a seat empties its hand its place is
 * recorded, and once one seat is left terminaRonda and terminaPartida award points and show
 * standings; nuevaPartida then deals again and runs an exchange of cards by place through
 * darCartaJugador and terminaIntercambio.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dto.DTOjug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lista.JugsItemAdapter;
import lista.MenuItemAdapter;

import log.Cartas;
import log.Partida;

import txl.president.R;

import util.Avatares;
import util.Util;

/**
 * The activity holds all game state between callbacks: the touch listeners, dialog buttons and
 * posted Handler runnables all work on these same fields, and all of them run on the main thread.
 */
public class V_Ind extends Activity{
	
	/**
	 * Rule flag passed to carts.puedeIr and carts.puedeTirar. onCreate sets it to 1 for
	 * "tipo_reglas" 0 and 2 and to 0 for 1 and 3. Because it is static it keeps its value across
	 * activity instances, so an unknown "tipo_reglas" leaves whatever the previous onCreate
	 * stored.
	 */
	private static int PUEDE_IGUALAR=1;
	/**
	 * Read from "dificultad" and used only when the table is covered. In siguienteHabla, 0 makes a
	 * device seat play whenever carts.puedeIr allows it, 1 lets carts.decideTirar choose, and any
	 * other value makes the seat pass every time.
	 */
	private static int DIFICULTAD=0;
	/**
	 * When 1, a play whose value from carts.getNumeroCartasEnJuego equals the value of the cards
	 * it covers sets part.salto, and actualizaHabla then skips the next seat. When 0,
	 * actualizaHabla ignores part.salto entirely.
	 */
	private static int HAY_SALTO=1;
	private EasyTracker easyTracker = null;

	private Util util;
	
	private SharedPreferences pref;
	/**
	 * A single Toast that cargaToast reuses, swapping in a newly inflated view each time.
	 * iniciaToast creates it at the start of init, so cargaToast must not run before init.
	 */
	private Toast toast;
	
	/**
	 * The current speaker countdown. iniciaTimer cancels it before starting a new one, so two
	 * timers never write ttiempohabla at the same time.
	 */
	private CountDownTimer countDown;
	
	/**
	 * Loaded once in onCreate. terminaPartida shows it only when it has finished loading and
	 * Util.aleatorio(0, 4) returns 4.
	 */
	private InterstitialAd interstitial;
	
	private ImageView mesa,barra,ihabla,icartel,madero,avatar;
	private RelativeLayout relhabla,relhabla1,reltermina;
	private TextView tjug,tinfo,tjug1,tjug2,tjug3,tinfohabla,tnombrehabla,ttiempohabla,tespera,tresultado;
	private Button bcerrar,bajustes,bsi,bno,baccionDar,baccionTirar,baccionPasar,bjug1,bjug2,bjug3;
	private ImageView irango,irango1,irango2,irango3,ijug1,ijug2,ijug3;
	/**
	 * Ten hand slots for seat 0, bound by initMano to the ids "mano0" to "mano9". Slot i shows
	 * carts.mano[i], and its raised position mirrors the selection flag that carts keeps for card
	 * i.
	 */
	private ImageView[] manos;
	/**
	 * Four table slots bound to "carta0" to "carta3"; slot i shows carts.juego[i].
	 */
	private ImageView[] cartas;
	/**
	 * Card backs for the device seats. Row r belongs to seat r+1, because actualizaAtras passes
	 * carts.manos[r+1] for row r, and each row has ten views for up to ten cards.
	 */
	private ImageView[][] atras;
	private ListView listaJugs;
	
	private ProgressBar progreso;

	private int myHeight;
	private int myWidth;

	private Cartas carts;

	private Partida part;
	
	private int ultimoHabla;
	/**
	 * Touch mode for the hand, read by onTouchEvent. 0 ignores touches, 1 lets up to four cards be
	 * raised, 2 up to two and 3 only one. actualizaHabla sets 1 on seat 0's normal turn and 0 on
	 * device turns; nuevaPartida sets 2 or 3 during the card exchange.
	 */
	private int activa;
	
	/**
	 * delayComprueba resets this to false before each refill and sets it to true the first time
	 * carts.indiceActual reaches 40 in that call, which triggers its single toast.
	 */
	private boolean arrastre;

	/**
	 * dialog is replaced by every settings and menu window, so each dialog.cancel() in a listener
	 * closes whichever window was built last. dialogAvatar is built when a seat button is pressed
	 * and cancelled when it is released.
	 */
	private Dialog dialog,dialogAvatar;

	/**
	 * rotate spins the rank coin of the seat whose turn it is; salto plays on the coin of a seat
	 * that is being skipped.
	 */
	Animation rotate;
	Animation salto;
	
	/**
	 * Delay in milliseconds between automated steps: device moves, clearing a finished trick,
	 * skipped turns, the exchange and the end of a round; pass labels use half of it.
	 * actualizaAjustes sets 3000 for "velocidad" 0 and 1500 otherwise. decisionJugador lowers it
	 * to 500 once seat 0 has emptied its hand, and it stays there until actualizaAjustes runs
	 * again.
	 */
	private int TIEMPO=1500;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.v_ind);
		
		// Every size and margin in this class is a percentage of these pixel counts. On a 720 by
		// 1280 screen, for example, a table card is 720*16/100 = 115 by 1280*12/100 = 153 pixels.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		myHeight = displaymetrics.heightPixels;
		myWidth = displaymetrics.widthPixels;

		// One preferences file holds the player's name and avatar and the "dificultad",
		// "tipo_reglas", "velocidad", "color_mesa" and "tipo_orden" settings, which are read below
		// and by the settings windows.
		pref = getSharedPreferences("txl_president", MODE_PRIVATE);
		util = new Util(getApplicationContext());
		easyTracker = EasyTracker.getInstance(this);
	
		carts = new Cartas();
		part = new Partida();
		
		rotate=AnimationUtils.loadAnimation(this,R.drawable.rotate);
		salto=AnimationUtils.loadAnimation(this,R.drawable.salto);
		
		DIFICULTAD=pref.getInt("dificultad", 0);
		
		// Rule variants: 0 sets both PUEDE_IGUALAR and HAY_SALTO to 1, 1 clears only
		// PUEDE_IGUALAR, 2 clears only HAY_SALTO, and 3 clears both. Any other value leaves both
		// static flags unchanged.
		int tipo_reglas=pref.getInt("tipo_reglas", 0);
		
		if(tipo_reglas==0){
			PUEDE_IGUALAR=1;
			HAY_SALTO=1;
		}else if(tipo_reglas==1){
			PUEDE_IGUALAR=0;
			HAY_SALTO=1;
		}else if(tipo_reglas==2){
			PUEDE_IGUALAR=1;
			HAY_SALTO=0;
		}else if(tipo_reglas==3){
			PUEDE_IGUALAR=0;
			HAY_SALTO=0;
		}
		
		// The order matters. init binds the views that adjust then sizes. The deal in iniciaCartas
		// comes before iniciaPartida asks carts.quienEmpiezaInicial for the first seat. The view
		// arrays must exist before any actualiza call uses them. actualizaHabla comes last because
		// it starts the turn loop, either with a delayed device move or with the player's buttons.
		init();
		adjust();
		iniciaCartas();		
		iniciaPartida();
		initCartas();	
		initAtras();
		initMano();
		initJugadores();
		actualizaAjustes();
		actualizaMano();
		actualizaJuego();
		actualizaHabla();
		actualizaAtras();
		
		// The banner view is used only for the card exchange after a round, so it starts hidden.
		icartel.setVisibility(View.GONE);

		
		// The banner ad in the layout loads now. The interstitial below is also loaded here but is
		// shown only later, by terminaPartida.
		AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	    // Create an interstitial ad.
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    // Load interstitial ad.
	    AdRequest adRequest2 = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest2);
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	  public void onStart() {
	    super.onStart();
	    // The analytics session start and stop are paired with the activity's visible lifetime.
	    EasyTracker.getInstance(this).activityStart(this);
	  }

	@Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }
	  
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	       // Returning false for the menu key leaves it unhandled. The back key opens the match
	       // summary instead of closing the activity, and every other key is reported as handled.
	       if (keyCode == KeyEvent.KEYCODE_MENU) {
	    	   return false;
	       }else if(keyCode==KeyEvent.KEYCODE_BACK){
	    	   cargaVentanaMenu();
	       }
	       
	       return true;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity receives touches that no view consumed. It hit-tests them against the hand
		// slots by comparing the event position with each slot's top, bottom, left and right; an
		// activa of 0 turns this off.
		if(activa>0){
			// The cap on raised cards comes from activa: 1 keeps 4, 2 gives 2 and 3 gives 1. These
			// are the counts darCartaJugador expects for places 0 and 1.
			int max=4;
			if(activa==2){
				max=2;
			}else if(activa==3){
				max=1;
			}
			
			boolean enc=false;
			if(event.getAction()==(MotionEvent.ACTION_DOWN)){
				// Scanning from the highest slot down picks the topmost of overlapping cards,
				// because ajustaManoPantalla brings slots to the front in index order. With ten
				// cards on a 720-pixel screen the slots are 144 wide but only 64 apart, so one
				// touch often lands on two or three of them; enc stops the scan at the first hit.
				for(int i=carts.numeroCartas()-1;i>=0 && !enc;i--){
					// The first branch raises an unselected card while under the cap, and the
					// second lowers a raised card, so a second tap on the same card undoes the
					// first. Only ACTION_DOWN is handled, and the method returns false in every
					// case.
					if(carts.numCartasSeleccionadas()<max && !carts.getCartaSeleccionada(i) && 
							event.getY()>manos[i].getTop() && event.getY()<manos[i].getBottom()){
						if(event.getX()>manos[i].getLeft() && event.getX()<manos[i].getRight()){
							subeCarta(i);
							enc=true;
						}
					}else if(carts.getCartaSeleccionada(i) && 
							event.getY()>manos[i].getTop() && event.getY()<manos[i].getBottom()){
						if(event.getX()>manos[i].getLeft() && event.getX()<manos[i].getRight()){
							bajaCarta(i);
							enc=true;
						}		
					}else if(event.getY()>manos[i].getTop() && event.getY()<manos[i].getBottom()
							&& event.getX()>manos[i].getLeft() && event.getX()<manos[i].getRight()){
						// At the cap the touched card stays down, and the cards under it are left alone.
						enc=true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Initializes the game.
	 */
	private void iniciaPartida(){
		
		// Seat 0 takes its avatar and name from preferences, falling back to "player" when no name
		// is stored; tjug shows the same name in the top bar.
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tjug.setText(pref.getString("nombre", "player"));
		
		part.nombres[0]=pref.getString("nombre", "player");
		part.nombres[1]="cpu0";
		part.nombres[2]="cpu1";
		part.nombres[3]="cpu2";
		
		// Avatars are stored as indices and turned into drawables through Avatares.getAvatar
		// wherever they are shown.
		part.imagenes[0]=pref.getInt("ima", 0);
		// CPU avatars are random picks from all the avatars. A value of -1 would show the
		// shadow image in actualizaHabla.
		part.imagenes[1]=Util.aleatorio(0, Avatares.NUM_AVATARES-1);
		part.imagenes[2]=Util.aleatorio(0, Avatares.NUM_AVATARES-1);
		part.imagenes[3]=Util.aleatorio(0, Avatares.NUM_AVATARES-1);
		
		// Points are cleared only here. nuevaPartida does not call this method, so
		// terminaPartida's awards add up over consecutive deals within one session.
		part.puntos[0]=0;
		part.puntos[1]=0;
		part.puntos[2]=0;
		part.puntos[3]=0;
		
		// A fresh game starts in the opening round, with no pending skip and no passes counted.
		part.primeraRonda=true;
		part.salto=false;
		part.pasan=0;
		//calcula quien empieza
		part.mano=carts.quienEmpiezaInicial();
		// The turn starts at the seat that leads, and part.mano keeps that same seat.
		part.habla=part.mano;
		// -1 marks an empty entry in both tables. From the way this class reads them, both are
		// indexed by finishing place and hold seat numbers.
		part.resultadoPartida=new int[4];
		part.posicionesPartida=new int[4];
		part.resultadoPartida[0]=-1;
		part.resultadoPartida[1]=-1;
		part.resultadoPartida[2]=-1;
		part.resultadoPartida[3]=-1;

		part.posicionesPartida[0]=-1;
		part.posicionesPartida[1]=-1;
		part.posicionesPartida[2]=-1;
		part.posicionesPartida[3]=-1;
	}
	
	/**
	 * Initializes the cards.
	 */
	private void iniciaCartas(){
		
		// Each seat starts with ten cards. actualizaAtras reads carts.manos[1] to carts.manos[3]
		// to decide how many backs to hide.
		for(int i=0;i<4;i++){
			carts.manos[i]=10;
		}
		
		for(int i=0;i<4;i++){
			// A single space marks an empty slot throughout carts.juego, carts.mano and
			// carts.imanos.
			carts.juego[i]=" ";
		}
		
		// The deck is set up, shuffled and dealt in that order, before seat 0's hand is read
		// below.
		carts.iniciaCartasInd();
		carts.barajaCartasInd();
		carts.reparteCartas();
		
		// carts.mano mirrors seat 0's row of carts.imanos with "carta_" in front, so each entry is
		// a drawable name that getIdentifier can resolve; empty slots stay " ". The same rebuild
		// loop recurs after seat 0's row changes in delayComprueba, decisionJugador and
		// terminaIntercambio.
		for(int i=0;i<10;i++){
			if(carts.imanos[0][i].equals(" ")){
				carts.mano[i]=" ";
			}else{
				carts.mano[i]="carta_"+carts.imanos[0][i];
			}
		}
		
	}
	
	/**
	 * Defines the next speaker and his moves.
	 */
	private void siguienteHabla(){
		//Primera ronda
		if(part.primeraRonda){
			// Reached from the runnable that actualizaHabla posts for seats 1 to 3. The opening
			// play of a game goes through carts.jugadaInicial, and clearing the flag first sends
			// every later turn into the other branches.
			part.primeraRonda=false;
			String[] jugada=new String[4];
			// Each entry comes from its own call to carts.jugadaInicial, so the four entries form
			// one play only if that call returns the same result for the same seat and state. The
			// same pattern recurs for jugadaEmpieza and jugadaRonda.
			for(int i=0;i<4;i++){
				jugada[i]=carts.jugadaInicial(part.habla)[i];
			}		
			
			// The cards leave the seat's hand before they go on the table, and setEnJuego then
			// replaces whatever the table showed.
			carts.quitaCartasJugada(part.habla, jugada);

			
			// nuevoHabla records the last seat that played, and pasan restarts at zero. When pasan
			// later reaches 3, actualizaHabla clears the table and gives the lead to nuevoHabla.
			part.nuevoHabla=part.habla;
			part.pasan=0;
			carts.setEnJuego(jugada);
			proximoHabla();
		}else{
			//si está vacío
			if(carts.numeroEnJuego()==0){
				// An empty table means this seat leads, so it opens with whatever play
				// carts.jugadaEmpieza picks rather than having to beat anything.
				String[] jugada=new String[4];
				for(int i=0;i<4;i++){
					jugada[i]=carts.jugadaEmpieza(part.habla)[i];
				}
				carts.quitaCartasJugada(part.habla, jugada);
				part.nuevoHabla=part.habla;
				part.pasan=0;
				carts.setEnJuego(jugada);
				// If the lead emptied the seat's hand, its finish is recorded after 300 ms and it
				// gets its place and coin. Then either the round ends because only one seat is
				// left, or nuevoHabla moves to the next seat still playing, so that the lead does
				// not return to a seat that has finished.
				if(carts.numeroCartasInd(part.habla)==0){
					new Handler().postDelayed(new Runnable() {
						public void run() {
							part.insertaResultadoPartida(part.habla);
							actualizaMonedaFinal(part.habla, part.posicionResultado(part.habla));
							if(part.soloQuedaUnoPartida()){
								terminaRonda();
							}else{
								part.nuevoHabla=part.siguienteEnJuego(part.habla);
								proximoHabla();
							}
						}
					}, 300);
				}else{
					proximoHabla();
				}
			}else{
				//no vacío
				int cuantos=carts.numeroEnJuego();
				int cuales=carts.getNumeroCartasEnJuego();
				// A device seat passes when carts.puedeIr says it cannot beat the table under the
				// current PUEDE_IGUALAR rule; otherwise DIFICULTAD decides, as described at that
				// field.
				if(carts.puedeIr(part.habla,cuantos,cuales,PUEDE_IGUALAR)){
					if(DIFICULTAD==1){
						if(carts.decideTirar(part.habla,cuantos,cuales)){
							siguienteHablaTiraCartas(part.habla,cuantos,cuales);
						}else{
							// A pass shows the label, adds one to pasan and moves on; three passes
							// in a row end the trick in actualizaHabla.
							cartelPaso(part.habla);
							part.pasan++;
							proximoHabla();
						}
					}else if(DIFICULTAD==0){
						siguienteHablaTiraCartas(part.habla,cuantos,cuales);
					}else{
						cartelPaso(part.habla);
						part.pasan++;
						proximoHabla();
					}
				}else{
					cartelPaso(part.habla);
					part.pasan++;
					proximoHabla();
				}
			}
		}
	}
		
	/**
	 * Plays the best moves that the cpu can find.
	 * 
	 * @param quien the id of the player.
	 * @param cuantos the number of cards.
	 * @param cuales which kind of cards.
	 */
	public void siguienteHablaTiraCartas(int quien,int cuantos,int cuales){
		// Plays for seat quien against a table of cuantos cards with value cuales. Both callers in
		// this class pass part.habla as quien, and the removal and bookkeeping below use
		// part.habla.
		String[] jugada=new String[4];
		for(int i=0;i<4;i++){
			jugada[i]=carts.jugadaRonda(quien,cuantos,cuales)[i];
		}
		
		carts.quitaCartasJugada(part.habla, jugada);
		
		part.nuevoHabla=part.habla;
		part.pasan=0;
		
		carts.setEnJuego(jugada);
		
		// cuales was read before setEnJuego, so equality means the new play has the same value as
		// the cards it covered. For example, two cards of value 5 played onto two cards of value 5
		// set part.salto, and actualizaHabla then skips the following seat and counts it as a
		// pass.
		if(cuales==carts.getNumeroCartasEnJuego() && HAY_SALTO==1){
			part.salto=true;
		}
		
		// When this play used the seat's last card, the same 300 ms finish handling runs as in
		// siguienteHabla.
		if(carts.numeroCartasInd(part.habla)==0){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					part.insertaResultadoPartida(part.habla);
					actualizaMonedaFinal(part.habla, part.posicionResultado(part.habla));
					if(part.soloQuedaUnoPartida()){
						terminaRonda();
					}else{
						part.nuevoHabla=part.siguienteEnJuego(part.habla);
						proximoHabla();
					}
				}
			}, 300);
		}else{
			proximoHabla();
		}
		
	}
	
	/**
	 * Collects the cards in play and deals more cards, or finishes the game when none are left.
	 */
	public void delayComprueba(){
		// gana stays 0, so both branches below that set part.mano hand the lead to seat 0.
		int gana=0;
		// The four table entries, blanks included, are copied before quitaTodasJuego empties the
		// table, and the copy is then passed to carts.guardaBazas.
		ArrayList<String> cartasBaza=new ArrayList<String>();
		for(int i=0;i<4;i++){
			cartasBaza.add(carts.juego[i]);
		}
		
		carts.quitaTodasJuego();
		carts.guardaBazas(cartasBaza,gana);
		
		//Si quedan cartas por repartir
		if(carts.indiceActual!=40){
			// carts.indiceActual reaching 40 is taken to mean the deck has no more cards to deal.
			// Below that, the hands are topped up and seat 0's slot names are rebuilt.
			arrastre=false;
			carts.reparteMasCartas();
			//monta mano principal
			for(int i=0;i<10;i++){
				if(carts.imanos[0][i].equals(" ")){
					carts.mano[i]=" ";
				}else{
					carts.mano[i]="carta_"+carts.imanos[0][i];
				}
			}
			
			// This can be true only right after the refill above used the last cards, so the toast
			// appears once, at that moment.
			if(carts.indiceActual==40 && !arrastre){
				arrastre=true;
				cargaToast("Arrastre!");
			}
			
			part.mano=gana;
			part.habla=part.mano;
			actualizaMano();
			actualizaHabla();
			actualizaAtras();
			actualizaJuego();
		}else{
			// Once the deck is used up, the lead goes to seat 0 and play goes on while the seat in
			// part.habla still holds cards. Otherwise the table and backs are redrawn and
			// terminaPartida runs one second later.
			if(carts.numeroCartasInd(part.habla)>0){
				part.mano=gana;
				part.habla=part.mano;
				actualizaHabla();
				actualizaAtras();
				actualizaJuego();
			}else{
				actualizaAtras();
				actualizaJuego();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						terminaPartida();
					} 
				}, 1000);
			}
		}
	}
	
	/**
	 * Evaluates what the player wants to play.
	 * 
	 * @param decision 0 to pass, 1 to play the selected cards.
	 */
	private void decisionJugador(final int decision){
		// Pass: raised cards drop back, both action buttons hide, and activa 0 blocks further
		// touches until the turn comes back to seat 0.
		if(decision==0){
			quitaCartasSeleccionadas();
			baccionTirar.setVisibility(View.GONE);
			baccionPasar.setVisibility(View.GONE);
			activa=0;
			part.pasan++;
			proximoHabla();
		}else if(decision==1){
			// Tapping the play button with nothing raised does nothing.
			if(carts.hayCartaSeleccionada()){
				ArrayList<String> aux=new ArrayList<String>();
				String[] jugada={" ", " ", " ", " "};
				// Collects the raised slots in slot order. substring(6) strips the six characters
				// of "carta_", so each entry is the plain card string used in carts.imanos and
				// carts.juego; for example "carta_" followed by X becomes X. activa 1 caps the
				// selection at four cards, which is the size of jugada.
				for(int i=0;i<10;i++){
					if(!carts.mano[i].equals(" ")){
						if(carts.getCartaSeleccionada(i)){
							aux.add(carts.mano[i].substring(6));	
						}
					}
				}
				for(int i=0;i<aux.size();i++){
					jugada[i]=aux.get(i);
				}
				
				// In the opening round the play must satisfy carts.puedeTirarInicial. A refused
				// play only lowers the raised cards and leaves the buttons up, so the player can
				// choose again.
				if(part.primeraRonda){
					if(carts.puedeTirarInicial(jugada)){
						baccionTirar.setVisibility(View.GONE);
						baccionPasar.setVisibility(View.GONE);
						activa=0;
						// part.habla is 0 here, so the cards come out of seat 0's row. The slot
						// names are then rebuilt from that row before proximoHabla redraws the
						// hand.
						carts.quitaCartasJugada(part.habla, jugada);
						for(int i=0;i<10;i++){
							if(carts.imanos[0][i].equals(" ")){
								carts.mano[i]=" ";
							}else{
								carts.mano[i]="carta_"+carts.imanos[0][i];
							}
						}
						part.nuevoHabla=part.habla;
						part.pasan=0;
						part.primeraRonda=false;
						carts.setEnJuego(jugada);
						proximoHabla();	
					}else{
						quitaCartasSeleccionadas();
					}
				}else{
					// On an empty table the only check is carts.mismoNumero on the chosen cards.
					if(carts.numeroEnJuego()==0){
						if(carts.mismoNumero(jugada)){	
							baccionTirar.setVisibility(View.GONE);
							baccionPasar.setVisibility(View.GONE);
							activa=0;
							carts.quitaCartasJugada(part.habla, jugada);
							for(int i=0;i<10;i++){
								if(carts.imanos[0][i].equals(" ")){
									carts.mano[i]=" ";
								}else{
									carts.mano[i]="carta_"+carts.imanos[0][i];
								}
							}
							part.nuevoHabla=part.habla;
							part.pasan=0;
							part.primeraRonda=false;
							carts.setEnJuego(jugada);
							// Emptying the hand schedules the same 300 ms finish handling that
							// device seats get.
							if(carts.numeroCartasInd(part.habla)==0){
								new Handler().postDelayed(new Runnable() {
									public void run() {
										part.insertaResultadoPartida(part.habla);
										actualizaMonedaFinal(part.habla, part.posicionResultado(part.habla));
										if(part.soloQuedaUnoPartida()){
											terminaRonda();
										}else{
											part.nuevoHabla=part.siguienteEnJuego(part.habla);
											proximoHabla();
										}
									}
								}, 300);
							}else{
								proximoHabla();
							}
						}else{
							quitaCartasSeleccionadas();
						}
					}else{
						// On a covered table the play must pass carts.puedeTirar against the
						// current count and value, with PUEDE_IGUALAR deciding whether an equal
						// value is allowed.
						int cuantos=carts.numeroEnJuego();
						int cuales=carts.getNumeroCartasEnJuego();
						if(carts.puedeTirar(jugada,cuantos,cuales,PUEDE_IGUALAR)){
							baccionTirar.setVisibility(View.GONE);
							baccionPasar.setVisibility(View.GONE);
							activa=0;
							carts.quitaCartasJugada(0,jugada);
							for(int i=0;i<10;i++){
								if(carts.imanos[0][i].equals(" ")){
									carts.mano[i]=" ";
								}else{
									carts.mano[i]="carta_"+carts.imanos[0][i];
								}
							}
							part.nuevoHabla=part.habla;
							part.pasan=0;
							carts.setEnJuego(jugada);	
							
							// This is the same skip rule as in siguienteHablaTiraCartas, and it
							// works for the same reason: cuales was read before the table changed.
							if(cuales==carts.getNumeroCartasEnJuego() && HAY_SALTO==1){
								part.salto=true;
							}
							
							if(carts.numeroCartasInd(part.habla)==0){
								new Handler().postDelayed(new Runnable() {
									public void run() {
										// Once seat 0 is out, the remaining device turns run with
										// a 500 ms delay; terminaRonda's call to actualizaAjustes
										// later restores the chosen speed.
										TIEMPO=500;
										part.insertaResultadoPartida(part.habla);
										actualizaMonedaFinal(part.habla, part.posicionResultado(part.habla));
										if(part.soloQuedaUnoPartida()){
											terminaRonda();
										}else{
											part.nuevoHabla=part.siguienteEnJuego(part.habla);
											proximoHabla();
										}
									}
								}, 300);
							}else{
								proximoHabla();
							}
						}else{
							quitaCartasSeleccionadas();			
						}				
					}
				}
			}
		}
	}
	
	/**
	 * Lets the player do the due move of giving cards.
	 */
	private void darCartaJugador(){		
		// This is seat 0's place in the finished round. Places 0 and 3 trade two cards and places
		// 1 and 2 trade one; the default of 2 only matters for other values, which then match no
		// branch below.
		int posicion=part.posicionResultado(0);
		int max=2;
		if(posicion==0 || posicion==3){
			max=2;
		}else if(posicion==1 || posicion==2){
			max=1;
		}
		
		// Acts only when exactly that many cards are raised; any other count makes the tap do
		// nothing. For places 2 and 3, nuevaPartida has already raised the cards to give and
		// switched touches off.
		if(carts.numCartasSeleccionadas()==max){
		
			// Place 0 gives its two raised cards and takes the two cards dameMejores picks from
			// the seat in place 3. Meanwhile the seats in places 1 and 2 swap one card between
			// them, and after TIEMPO the hands are redrawn.
			if(posicion==0){
				baccionDar.setVisibility(View.GONE);
				icartel.setImageResource(R.drawable.recibe0);
				intercambiaDos(true,part.posicionesPartida[3]);
				intercambianUna();
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						terminaIntercambio();
					}
				}, TIEMPO);
			}else if(posicion==1){
				// Place 1 gives its raised card and takes the card dameMejores picks from the seat
				// in place 2, while the seats in places 0 and 3 swap two cards.
				baccionDar.setVisibility(View.GONE);
				icartel.setImageResource(R.drawable.recibe1);
				intercambiaUna(true,part.posicionesPartida[2]);
				intercambianDos();
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						terminaIntercambio();
					}
				}, TIEMPO);
			}else if(posicion==2){
				// Place 2 gives its raised card and takes the card damePeores picks from the seat
				// in place 1, while places 0 and 3 swap two cards.
				baccionDar.setVisibility(View.GONE);
				icartel.setImageResource(R.drawable.recibe2);
				intercambiaUna(false, part.posicionesPartida[1]);
				intercambianDos();
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						terminaIntercambio();
					}
				}, TIEMPO);			
			}else if(posicion==3){
				// Place 3 gives its two raised cards and takes the two cards damePeores picks from
				// the seat in place 0, while places 1 and 2 swap one card.
				baccionDar.setVisibility(View.GONE);
				icartel.setImageResource(R.drawable.recibe3);
				intercambiaDos(false, part.posicionesPartida[0]);
				intercambianUna();
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						terminaIntercambio();
					}
				}, TIEMPO);
			}
		}
	}
	
	/**
	 * Draws a pass message for a player.
	 * 
	 * @param id_jug the id of the player.
	 */
	private void cartelPaso(int id_jug){
		// Only the passing device seat's label becomes visible; an id of 0 shows no label. All
		// three labels are hidden together after TIEMPO/2, so if a second seat passes inside that
		// window, its label is hidden early by the first pass's runnable.
		if(id_jug==1){
			tjug1.setVisibility(View.VISIBLE);
		}else if(id_jug==2){
			tjug2.setVisibility(View.VISIBLE);
		}else if(id_jug==3){
			tjug3.setVisibility(View.VISIBLE);
		}
		
		tjug1.bringToFront();
		tjug2.bringToFront();
		tjug3.bringToFront();
		
		tjug1.setText("pass!");
		tjug2.setText("pass!");
		tjug3.setText("pass!");
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				tjug1.setVisibility(View.GONE);
				tjug2.setVisibility(View.GONE);
				tjug3.setVisibility(View.GONE);
			}
		}, TIEMPO/2);
	}
		
	/**
	 * Defines who the next player is.
	 */
	private void proximoHabla(){
		// Turns go round the seats in the order 0, 1, 2, 3 and wrap from 3 back to 0.
		part.habla=(part.habla+1)%4;
		
		// A seat that has already finished is skipped. The turn jumps to part.siguienteEnJuego,
		// and pasan grows by part.cuantosSiguientesEnJuego plus one, so finished seats count as
		// passes and three passes can still end a trick when fewer seats are playing. For example,
		// a return value of 0 adds 1 to pasan.
		if(part.estaEnResultadoPartida(part.habla)){
			int siguiente=part.siguienteEnJuego(part.habla);
			int cuantos=part.cuantosSiguientesEnJuego(part.habla);
			part.pasan+=(cuantos+1);
			
			part.habla=siguiente;
			
			// Both branches redraw the hand, backs, table and speaker panel, and actualizaHabla
			// then decides what the new seat does.
			actualizaMano();
			actualizaAtras();
			actualizaJuego();
			actualizaHabla();
		}else{
			actualizaMano();
			actualizaAtras();
			actualizaJuego();
			actualizaHabla();
		}
		
	}
	
	/**
	 * Finishes the round.
	 */
	public void terminaRonda(){
		// Both callers run this only when part.soloQuedaUnoPartida is true. quienFaltaResultado
		// gives the one seat without a result, which takes the last place and its coin before
		// vuelcaResultadoPartida runs.
		int culo=part.quienFaltaResultado();
		
		part.insertaResultadoPartida(culo);
		actualizaMonedaFinal(culo, part.posicionResultado(culo));
		
		part.vuelcaResultadoPartida();
		
		// actualizaAjustes also resets TIEMPO, undoing the 500 ms set when seat 0 finished, before
		// the delay below uses it.
		actualizaAjustes();
		actualizaMano();
		actualizaAtras();
		actualizaJuego();
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				terminaPartida();
			}
		}, TIEMPO);
	}
	
	/**
	 * Finishes the exchange.
	 */
	public void terminaIntercambio(){
		// The exchange swapped cards directly in carts.imanos, so seat 0's slot names are rebuilt
		// and the hand is redrawn, which also sorts it again.
		quitaCartasSeleccionadas();

		for(int i=0;i<10;i++){
			if(carts.imanos[0][i].equals(" ")){
				carts.mano[i]=" ";
			}else{
				carts.mano[i]="carta_"+carts.imanos[0][i];
			}
		}
		
		actualizaMano();
		
		//Quita el cartel
		icartel.setVisibility(View.GONE);
		//Resetea el resultado de la partida
		
		part.habla=part.posicionesPartida[3];
		// With the lead given to the seat in posicionesPartida[3] just above, the skip flag and
		// pass count are reset. After vuelcaResultadoPartida has run, the result table is cleared
		// to -1 for the coming round.
		part.salto=false;
		part.pasan=0;
		part.vuelcaResultadoPartida();
		
		for(int i=0;i<4;i++){
			part.resultadoPartida[i]=-1;
		}
		
		actualizaJuego();
		actualizaHabla();
		actualizaAtras();
	}
	
	
	/**
	 * Finishes the game.
	 */
	private void terminaPartida(){
		// Hides the table, hands, backs, coins and device seats, and shows the standings with the
		// two end buttons: bsi starts nuevaPartida and bno closes the activity.
		Log.d("XXX", "TERMINA");
		for(int i=0;i<3;i++){
			for(int j=0;j<10;j++){
				atras[i][j].setVisibility(View.GONE);
			}
		}
		
		for(int i=0;i<10;i++){
			manos[i].setVisibility(View.GONE);
		}
		
		for(int i=0;i<4;i++){
			cartas[i].setVisibility(View.GONE);
		}
		
		tinfo.setVisibility(View.GONE);
		
		irango.setVisibility(View.GONE);
		irango1.setVisibility(View.GONE);
		irango2.setVisibility(View.GONE);
		irango3.setVisibility(View.GONE);
		
		bjug1.setVisibility(View.GONE);
		bjug2.setVisibility(View.GONE);
		bjug3.setVisibility(View.GONE);
		
		ijug1.setVisibility(View.GONE);
		ijug2.setVisibility(View.GONE);
		ijug3.setVisibility(View.GONE);
		
		bsi.setVisibility(View.VISIBLE);
		bno.setVisibility(View.VISIBLE);
		listaJugs.setVisibility(View.VISIBLE);
		tresultado.setVisibility(View.VISIBLE);
		tespera.setVisibility(View.VISIBLE);
		tespera.setText("Keep playing?");
		reltermina.setVisibility(View.VISIBLE);
		
		// Points are awarded by place: the seats in places 0 and 1 gain 20 and 10, and the seats
		// in places 2 and 3 lose 10 and 20. For example, if seat 2 finished first, its total goes
		// from 0 to 20.
		part.puntos[part.posicionesPartida[0]]+=20;
		part.puntos[part.posicionesPartida[1]]+=10;
		part.puntos[part.posicionesPartida[2]]-=10;
		part.puntos[part.posicionesPartida[3]]-=20;
		
		// The standings list is built after the points change, so it shows the new totals.
		recargaJugadoresTermina();
		
		// The ad shows over the standings screen. When the random draw misses, the loaded ad is
		// simply not shown this time.
		if (interstitial.isLoaded()) {
			if(Util.aleatorio(0, 4)==4){
				interstitial.show();
			}
		}
	}
	
	/**
	 * Starts a new game.
	 */
	private void nuevaPartida(){
		// Starts the next deal of the same game. The views come back, while points, names, avatars
		// and the previous round's places stay, because iniciaPartida is not called again.
		for(int i=0;i<3;i++){
			for(int j=0;j<10;j++){
				atras[i][j].setVisibility(View.VISIBLE);
			}
		}
		
		for(int i=0;i<10;i++){
			manos[i].setVisibility(View.VISIBLE);
		}
		
		for(int i=0;i<4;i++){
			cartas[i].setVisibility(View.VISIBLE);
		}
		
		irango.setVisibility(View.VISIBLE);
		irango1.setVisibility(View.VISIBLE);
		irango2.setVisibility(View.VISIBLE);
		irango3.setVisibility(View.VISIBLE);
		
		bjug1.setVisibility(View.VISIBLE);
		bjug2.setVisibility(View.VISIBLE);
		bjug3.setVisibility(View.VISIBLE);
		
		ijug1.setVisibility(View.VISIBLE);
		ijug2.setVisibility(View.VISIBLE);
		ijug3.setVisibility(View.VISIBLE);
		
		listaJugs.setVisibility(View.GONE);
		tresultado.setVisibility(View.GONE);
		tespera.setVisibility(View.GONE);
		reltermina.setVisibility(View.GONE);
		
		// part.habla is set to 0 before the hand and backs are drawn, so no device row is
		// highlighted, and the speaker panel is not refreshed until terminaIntercambio.
		part.habla=0;
		iniciaCartas();		
		initCartas();	
		initAtras();
		initMano();
		initJugadores();
		actualizaMano();
		actualizaJuego();
		actualizaAtras();
		// After this sort, slots 8 and 9 are the ones raised for places 3 and 2 below. The images
		// are redrawn, so each slot shows the card it gives whatever "tipo_orden" drew above.
		carts.ordenaCartasNumero();
		actualizaCartasMano();
		
		// Each seat's coin shows its place from the round just played.
		for(int i=0;i<4;i++){
			actualizaMonedaPartida(i, part.posicionResultado(i));
		}

		// The player's place picks the exchange banner and the selection mode. Places 0 and 1
		// choose two cards or one card to give, through activa 2 or 3. Places 2 and 3 have the
		// slots named in the comment above raised for them, with touches off.
		int posicion=part.posicionResultado(0);
		if(posicion==0){
			icartel.setImageResource(R.drawable.intercambio0);
			activa=2;
		}else if(posicion==1){
			icartel.setImageResource(R.drawable.intercambio1);
			activa=3;
		}else if(posicion==2){
			icartel.setImageResource(R.drawable.intercambio2);
			activa=0;
			subeCarta(9);
		}else if(posicion==3){
			icartel.setImageResource(R.drawable.intercambio3);
			activa=0;
			subeCarta(9);
			subeCarta(8);
		}
		
		// The give button appears, and releasing it runs darCartaJugador.
		baccionDar.setVisibility(View.VISIBLE);
		icartel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Initializes the cards views.
	 */
	private void initCartas() {
		
		// getIdentifier finds the views by name, so the layout must contain the ids carta0 to
		// carta3; a missing name yields id 0 and a null view.
		cartas=new ImageView[4];
		
		for(int i=0;i<4;i++){
			cartas[i]=(ImageView)findViewById(getResources().
					getIdentifier("carta"+i, "id", getPackageName()));	
		}
		
		// Each table card is 16% of the width by 12% of the height. The first sits at myWidth/8
		// and myHeight/5, and each of the others is chained RIGHT_OF the previous one with a
		// myWidth/25 gap; on a 720-wide screen they start at 90, 233, 376 and 519 pixels.
		RelativeLayout.LayoutParams params=
				new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
		
		params.topMargin=myHeight/5;
		params.leftMargin=myWidth/8;
		
		cartas[0].setLayoutParams(params);
		// INVISIBLE rather than GONE keeps each slot measured, so the next card's RIGHT_OF rule
		// still has a position to start from. actualizaJuego later makes the used slots visible.
		cartas[0].setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams params1=
				new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
		
		params1.addRule(RelativeLayout.RIGHT_OF,cartas[0].getId());
		
		params1.topMargin=myHeight/5;
		params1.leftMargin=myWidth/25;
		
		cartas[1].setLayoutParams(params1);
		cartas[1].setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams params2=
				new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
		
		params2.addRule(RelativeLayout.RIGHT_OF,cartas[1].getId());
		
		params2.topMargin=myHeight/5;
		params2.leftMargin=myWidth/25;
		
		cartas[2].setLayoutParams(params2);
		cartas[2].setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams params3=
				new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
		
		params3.addRule(RelativeLayout.RIGHT_OF,cartas[2].getId());
		
		params3.topMargin=myHeight/5;
		params3.leftMargin=myWidth/25;
		
		cartas[3].setLayoutParams(params3);
		cartas[3].setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Initializes the cards images.
	 */
	private void initAtras(){
		// Ids are built from "atras" followed by the row and the column, for example "atras03" for
		// row 0, column 3.
		atras=new ImageView[3][10];
		
		for(int i=0;i<3;i++){
			for(int j=0;j<10;j++){
				atras[i][j]=(ImageView)findViewById(getResources().
						getIdentifier("atras"+i+j, "id", getPackageName()));
			}
		}
		
		// Row 0 is a column of backs at the right edge, each 6% by 7% of the screen, stacked
		// upward from 45% of the height. On a 1280-high screen the tops are 576, 530, 484 and so
		// on: the cards are 89 pixels high but only 46 apart, so they overlap.
		int top=0;
		for(int i=0;i<10;i++){	
		RelativeLayout.LayoutParams params=
				new RelativeLayout.LayoutParams(myWidth*6/100,myHeight*7/100);
		
			params.topMargin=myHeight*45/100-top;
			// Subtracting the card width from myWidth puts the right edge of each back on the
			// screen edge.
			params.leftMargin=myWidth-myWidth*6/100;
			
			atras[0][i].setLayoutParams(params);
			top+=myHeight*11/100/3;
			atras[0][i].setVisibility(View.VISIBLE);
		}
		
		// Row 1 runs along the top at 6% of the height, each back 12% by 4%, laid out leftward
		// from 70% of the width in steps of myWidth*19/100/3. On a 720-wide screen that gives 504,
		// 459, 414 and so on.
		int left=0;
		for(int i=0;i<10;i++){	
		RelativeLayout.LayoutParams params=
				new RelativeLayout.LayoutParams(myWidth*12/100,myHeight*4/100);
		
			params.topMargin=myHeight*6/100;
			params.leftMargin=myWidth*70/100-left;
			
			atras[1][i].setLayoutParams(params);
			left+=myWidth*19/100/3;
			atras[1][i].setVisibility(View.VISIBLE);
		}
		
		// Row 2 repeats row 0's column at the left edge, because it sets no left margin.
		top=0;
		for(int i=0;i<10;i++){	
		RelativeLayout.LayoutParams params=
				new RelativeLayout.LayoutParams(myWidth*6/100,myHeight*7/100);
		
			params.topMargin=myHeight*45/100-top;
			
			atras[2][i].setLayoutParams(params);
			top+=myHeight*11/100/3;
			atras[2][i].setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Initializes the deck.
	 */
	private void initMano(){
		// Only binds the ten views; ajustaManoPantalla sizes and places them.
		manos=new ImageView[10];
		for(int j=0;j<10;j++){
			manos[j]=(ImageView)findViewById(getResources().
					getIdentifier("mano"+j, "id", getPackageName()));
		}
	}
	/**
	 * Initializes the players.
	 */
	private void initJugadores(){
		bjug1.setVisibility(View.VISIBLE);
		ijug1.setVisibility(View.VISIBLE);
		bjug2.setVisibility(View.VISIBLE);
		ijug2.setVisibility(View.VISIBLE);
		bjug3.setVisibility(View.VISIBLE);
		ijug3.setVisibility(View.VISIBLE);
		
		// Device seats show the avatars drawn in iniciaPartida, which stay the same across deals.
		ijug1.setImageResource(Avatares.getAvatar(part.imagenes[1]));
		ijug2.setImageResource(Avatares.getAvatar(part.imagenes[2]));
		ijug3.setImageResource(Avatares.getAvatar(part.imagenes[3]));
	}
	
	/**
	 * Updates the game's settings.
	 */
	private void actualizaAjustes() {
		
		// The default "velocidad" of 0 gives the slower 3000 ms. onCreate calls this method, so
		// the 1500 set at the field is replaced as soon as the preference is read.
		if(pref.getInt("velocidad", 0)==0){
			TIEMPO=3000;
		}else{
			TIEMPO=1500;
		}
		
		//cambia la mesa
		if (pref.getInt("color_mesa", 0) == 0) {
			mesa.setImageResource(R.drawable.mesa);
		} else {
			mesa.setImageResource(R.drawable.mesa_azul);
		}
					
	}
	
	/**
	 * Updates the deck's cards.
	 */
	private void actualizaMano() {			
		// Selection flags belong to slot indices, so raised cards are lowered before the sort
		// moves cards between slots.
		quitaCartasSeleccionadas();
		
		
		// When the hand has cards, ordenaCartasVacias runs before the chosen sort. The draw loop
		// below assumes the filled slots are the first carts.numeroCartas() entries.
		if(carts.numeroCartas()>0){
			carts.ordenaCartasVacias();
		}
		// "tipo_orden" 0 sorts with ordenaCartasNumeroPalo, and any other value, including the
		// default 1, sorts with ordenaCartasNumero. The order window writes the same key.
		if(pref.getInt("tipo_orden", 1)==0){
			carts.ordenaCartasNumeroPalo();
		}else{
			carts.ordenaCartasNumero();
		}
		
		
		for(int i=0;i<carts.numeroCartas();i++){
			// Each slot's drawable is looked up by the name stored in carts.mano, which is
			// "carta_" followed by the card string.
			manos[i]
					.setImageDrawable(getResources()
					.getDrawable(
							getResources().getIdentifier(carts.mano[i],"drawable",getPackageName())));
			manos[i].setVisibility(View.VISIBLE);
		}
		

		// Placement, and the hiding of unused slots, depend only on how many cards are in the
		// hand.
		ajustaManoPantalla(carts.numeroCartas());
		
	}
	
	
	/**
	 * Updates the cards in the table.
	 */
	private void actualizaJuego(){
		// Draws the first numeroEnJuego entries of carts.juego. ajustaJuegoPantalla then
		// repositions the slots for that count and makes exactly those slots visible.
		int total=carts.numeroEnJuego();
		for(int i=0;i<total;i++){
			Log.d("XXX", "pinta "+carts.juego[i]);
			cartas[i]
					.setImageDrawable(getResources()
					.getDrawable(
							getResources().getIdentifier("carta_"+carts.juego[i],"drawable",getPackageName())));
			cartas[i].setVisibility(View.VISIBLE);
		}
		
		ajustaJuegoPantalla(total);
	}
	
	/**
	 * Shows the animation that corresponds to the speaker, with his properties.
	 */
	private void actualizaHabla(){	
		// The speaker panel shows the name, avatar and countdown for part.habla. The countdown is
		// hidden on seat 0's own turn, where tinfo shows the turn message instead.
		tinfohabla.setVisibility(View.VISIBLE);
		tnombrehabla.setVisibility(View.VISIBLE);	
		ihabla.setVisibility(View.VISIBLE);
		
		if(part.habla!=0){
			ttiempohabla.setVisibility(View.VISIBLE);
		}else{
			ttiempohabla.setVisibility(View.INVISIBLE);
		}
		
		if(part.habla==0){
			tinfo.setVisibility(View.VISIBLE);
			tinfo.setText("Its your turn!");
		}else{
			tinfo.setVisibility(View.INVISIBLE);
		}
		
		tinfohabla.setText("Speak");
		
		tnombrehabla.setText(part.nombres[part.habla]);
		
		// An image index of -1 shows the shadow drawable instead of an avatar.
		int ima = part.imagenes[part.habla];
		
		if (ima != -1) {
			ihabla.setImageResource(Avatares.getAvatar(ima));
		} else {
			ihabla.setImageResource(R.drawable.sombra);
		}

		ttiempohabla.setText("00:03");

		// Starts a four-second countdown that only updates ttiempohabla. Its onFinish is empty, so
		// running out of time triggers no move.
		iniciaTimer(0, 4);
		
		// On seat 0's turn there are three outcomes: the turn is skipped, the trick ends, or the
		// action buttons appear and the code waits for decisionJugador.
		if(part.habla==0){	
			irango.clearAnimation();
			irango1.clearAnimation();
			irango2.clearAnimation();
			irango3.clearAnimation();
			
			// A pending skip lands on seat 0. Its coin plays the salto animation, the skip counts
			// as a pass, and after TIEMPO the turn moves on without any input.
			if(HAY_SALTO==1 && part.salto){
				
				tinfo.setText("Jumped!");
				
				irango.startAnimation(salto);
				
				part.salto=false;
				part.pasan++;
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						proximoHabla();
					}
				}, TIEMPO);
			}else{
				// Three passes since the last play end the trick. The table is cleared, the turn
				// goes to nuevoHabla, that seat's coin starts rotating, and after TIEMPO this
				// method runs again for that seat, which then leads onto an empty table.
				if(part.pasan>=3){	
					String[] jugada={" ", " ", " ", " "};
					carts.setEnJuego(jugada);
					
					actualizaJuego();
					part.pasan=0;
					part.habla=part.nuevoHabla;

					if(part.habla==0){
						irango.startAnimation(rotate);
					}else if(part.habla==1){
						irango1.startAnimation(rotate);
					}else if(part.habla==2){
						irango2.startAnimation(rotate);
					}else if(part.habla==3){
						irango3.startAnimation(rotate);
					}
					
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							actualizaAtras();
							actualizaJuego();
							actualizaHabla();
						}
					}, TIEMPO);
				}else{	
					// On a normal turn, activa 1 lets up to four cards be raised. The pass button
					// is disabled on an empty table, so a seat that leads has to play.
					irango.startAnimation(rotate);
					activa=1;
					baccionTirar.setVisibility(View.VISIBLE);
					baccionPasar.setVisibility(View.VISIBLE);
					
					if(carts.numeroEnJuego()==0){
						baccionPasar.setEnabled(false);
					}else{
						baccionPasar.setEnabled(true);
					}
				}		
			}
		}else{	
			// For a device seat, every coin animation is cleared, the flag of the card
			// dameCartaSeleccionada reports is cleared, touches are blocked and the buttons are
			// hidden before the seat acts.
			irango.clearAnimation();
			irango1.clearAnimation();
			irango2.clearAnimation();
			irango3.clearAnimation();
			
			if(carts.hayCartaSeleccionada()){
				carts.setCartaSeleccionada(carts.dameCartaSeleccionada(), false);
			}	
			activa=0;
			
			baccionTirar.setVisibility(View.GONE);
			baccionPasar.setVisibility(View.GONE);
			
			// Same skip handling as for seat 0, using this seat's own coin.
			if(HAY_SALTO==1 && part.salto){
				if(part.habla==1){
					irango1.startAnimation(salto);
				}else if(part.habla==2){
					irango2.startAnimation(salto);
				}else if(part.habla==3){
					irango3.startAnimation(salto);
				}
				
				part.salto=false;
				part.pasan++;
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						proximoHabla();
					}
				}, TIEMPO);
			}else{
				// Same trick ending as for seat 0, with the table cleared and the turn handed to
				// nuevoHabla after TIEMPO.
				if(part.pasan>=3){
					String[] jugada={" ", " ", " ", " "};
					carts.setEnJuego(jugada);

					actualizaJuego();
					
					part.pasan=0;
					part.habla=part.nuevoHabla;
					
					if(part.habla==1){
						irango1.startAnimation(rotate);
					}else if(part.habla==2){
						irango2.startAnimation(rotate);
					}else if(part.habla==3){
						irango3.startAnimation(rotate);
					}

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							actualizaAtras();
							actualizaJuego();
							actualizaHabla();
						}
					}, TIEMPO);
					
				}else{		
					// Otherwise the seat's coin rotates and siguienteHabla runs after TIEMPO. If
					// part.habla is -1 when the runnable fires, the move is not made.
					if(part.habla==1){
						irango1.startAnimation(rotate);
					}else if(part.habla==2){
						irango2.startAnimation(rotate);
					}else if(part.habla==3){
						irango3.startAnimation(rotate);
					}
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(part.habla!=-1){
								siguienteHabla();
							}
						}
					}, TIEMPO);		
				}
			}
		}
		
		
		
	}
	
	/**
	 * Updates the deck's backs.
	 */
	private void actualizaAtras(){	
		// Starts with all thirty backs visible and using the plain images, then hides backs by
		// card count and highlights the row of the seat whose turn it is.
		for(int i=0;i<3;i++){
			for(int j=0;j<10;j++){
				atras[i][j].setVisibility(View.VISIBLE);
			}
		}
		
		for(int j=0;j<10;j++){
			atras[0][j].setVisibility(View.VISIBLE);
			atras[1][j].setVisibility(View.VISIBLE);
			atras[2][j].setVisibility(View.VISIBLE);

			atras[0][j].setImageResource(R.drawable.atras0_d);
			atras[1][j].setImageResource(R.drawable.atras0_f);
			atras[2][j].setImageResource(R.drawable.atras0_i);
		}
		
		// Row r shows seat r+1's card count.
		actualizaNumeroAtras(0,carts.manos[1]);
		actualizaNumeroAtras(1,carts.manos[2]);
		actualizaNumeroAtras(2,carts.manos[3]);
		
		// The current device seat's row switches to the atras1 images. Seat 0 has no row, so
		// nothing is highlighted on its turn.
		if(part.habla!=0){
			if(part.habla==1){
				for(int i=0;i<10;i++){
					atras[0][i].setImageResource(R.drawable.atras1_d);
				}
			}else if(part.habla==2){
				for(int i=0;i<10;i++){
					atras[1][i].setImageResource(R.drawable.atras1_f);
				}
			}else if(part.habla==3){
				for(int i=0;i<10;i++){
					atras[2][i].setImageResource(R.drawable.atras1_i);
				}
			}
		}
		
	}
	
	/**
	 * With every move, the cards on the table must be shown in a new position.
	 * 
	 * @param cuantas the number of cards.
	 */
	private void ajustaJuegoPantalla(final int cuantas){
		// Counts of 0 and 4 restore the four-slot row at a quarter of the height. Counts of 1 to 3
		// move only the slots they use and leave the higher slots as they were. This row sits at
		// myHeight/4, lower than the myHeight/5 that initCartas uses.
		if(cuantas==0 || cuantas==4){
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
			
			params.topMargin=myHeight/4;
			params.leftMargin=myWidth/8;
			
			cartas[0].setLayoutParams(params);
			cartas[0].setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams params1=
					new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
			
			params1.addRule(RelativeLayout.RIGHT_OF,cartas[0].getId());
			
			params1.topMargin=myHeight/4;
			params1.leftMargin=myWidth/25;
			
			cartas[1].setLayoutParams(params1);
			cartas[1].setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams params2=
					new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
			
			params2.addRule(RelativeLayout.RIGHT_OF,cartas[1].getId());
			
			params2.topMargin=myHeight/4;
			params2.leftMargin=myWidth/25;
			
			cartas[2].setLayoutParams(params2);
			cartas[2].setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams params3=
					new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
			
			params3.addRule(RelativeLayout.RIGHT_OF,cartas[2].getId());
			
			params3.topMargin=myHeight/4;
			params3.leftMargin=myWidth/25;
			
			cartas[3].setLayoutParams(params3);
			cartas[3].setVisibility(View.INVISIBLE);
		}else if(cuantas==1){
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
			
			params.topMargin=myHeight/4;
			// One card starts at myWidth/8 + myWidth/4 + myWidth/20. On a 720-wide screen that is
			// 90 + 180 + 36 = 306, which puts the centre of the 115-pixel card near 363.
			params.leftMargin=myWidth/8+myWidth/8*2+myWidth/20;
			
			cartas[0].setLayoutParams(params);
			cartas[0].setVisibility(View.INVISIBLE);
		}else if(cuantas==2){
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
			
			params.topMargin=myHeight/4;
			// Two cards start at myWidth/4 + myWidth/15, for example 180 + 48 = 228. The second
			// follows after a 28-pixel gap, so the pair spans 228 to 486.
			params.leftMargin=myWidth/8*2+myWidth/15;
			
			cartas[0].setLayoutParams(params);
			cartas[0].setVisibility(View.INVISIBLE);
				
			RelativeLayout.LayoutParams params1=
					new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
			
			params1.addRule(RelativeLayout.RIGHT_OF,cartas[0].getId());
			
			params1.topMargin=myHeight/4;
			params1.leftMargin=myWidth/25;
			
			cartas[1].setLayoutParams(params1);
			cartas[1].setVisibility(View.INVISIBLE);
		}else if(cuantas==3){
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
			
			params.topMargin=myHeight/4;
			// Three cards start at myWidth/4 - myWidth/25, for example 180 - 28 = 152, and end at
			// 553.
			params.leftMargin=myWidth/8*2-myWidth/25;
			
			cartas[0].setLayoutParams(params);
			cartas[0].setVisibility(View.INVISIBLE);
				
			RelativeLayout.LayoutParams params1=
					new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
			
			params1.addRule(RelativeLayout.RIGHT_OF,cartas[0].getId());
			
			params1.topMargin=myHeight/4;
			params1.leftMargin=myWidth/25;
			
			cartas[1].setLayoutParams(params1);
			cartas[1].setVisibility(View.INVISIBLE);
		
			RelativeLayout.LayoutParams params2=
					new RelativeLayout.LayoutParams(myWidth*16/100,myHeight*12/100);
			
			params2.addRule(RelativeLayout.RIGHT_OF,cartas[1].getId());
			
			params2.topMargin=myHeight/4;
			params2.leftMargin=myWidth/25;
			
			cartas[2].setLayoutParams(params2);
			cartas[2].setVisibility(View.INVISIBLE);
		}
		
		// Only the first cuantas slots become visible; each branch above left the slots it touched
		// INVISIBLE.
		for(int i=0;i<cuantas;i++){
			cartas[i].setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Ajust the deck to the actual circumstances.
	 * 
	 * @param cuantas the number of cards.
	 */
	private void ajustaManoPantalla(final int cuantas){
		// Each count has its own start and step so the fanned hand stays on screen; cards are 20%
		// by 17% of the screen at 60% of the height. With ten cards on a 720-wide screen the step
		// is 720*27/100/3 = 64, so the last card starts at 576 and ends exactly at 720.
		if(cuantas==10){	  
			int left=0;
			for(int i=0;i<cuantas;i++){	
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*20/100,myHeight*17/100);
			
				params.topMargin=myHeight*60/100;
				params.leftMargin=left;

				manos[i].setLayoutParams(params);
				// bringToFront in index order draws each later slot over the one before it, which
				// is why onTouchEvent scans from the end.
				left+=myWidth*27/100/3;
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}	
		}else if(cuantas==9){	
			int left=0;
			for(int i=0;i<cuantas;i++){	
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*20/100,myHeight*17/100);
					
				params.topMargin=myHeight*60/100;
				params.leftMargin=left;

				manos[i].setLayoutParams(params);
				// Nine cards step by 72 pixels on a 720-wide screen, again ending at 720. The
				// slots beyond the count are set INVISIBLE below.
				left+=myWidth*30/100/3;
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}	
			for(int i=9;i<10;i++){
				manos[i].setVisibility(View.INVISIBLE);
			}
		}else if(cuantas==8){	
			int left=0;
			for(int i=0;i<cuantas;i++){	
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*20/100,myHeight*17/100);
				
				params.topMargin=myHeight*60/100;
				params.leftMargin=left;

				manos[i].setLayoutParams(params);
				left+=myWidth*34/100/3;
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}
			for(int i=8;i<10;i++){
				manos[i].setVisibility(View.INVISIBLE);
			}
		}else if(cuantas==7){	
			int left=0;
			for(int i=0;i<cuantas;i++){	
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*20/100,myHeight*17/100);
				
				params.topMargin=myHeight*60/100;
				params.leftMargin=left;

				manos[i].setLayoutParams(params);
				left+=myWidth*40/100/3;
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}
			for(int i=7;i<10;i++){
				manos[i].setVisibility(View.INVISIBLE);
			}
		}else if(cuantas==6){	
			int left=0;
			for(int i=0;i<cuantas;i++){	
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*20/100,myHeight*17/100);

				params.topMargin=myHeight*60/100;
				params.leftMargin=left;

				manos[i].setLayoutParams(params);
				left+=myWidth*48/100/3;
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}
			for(int i=6;i<10;i++){
				manos[i].setVisibility(View.INVISIBLE);
			}
		}else if(cuantas==5){	
			// From five cards down the hand starts with a left offset. Five cards on a 720-wide
			// screen start at 43 and step 124 pixels, ending at 683.
			int left=myWidth*12/100/2;
			for(int i=0;i<cuantas;i++){	
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*20/100,myHeight*17/100);
			
				params.topMargin=myHeight*60/100;
				params.leftMargin=left;

				manos[i].setLayoutParams(params);
				left+=myWidth*52/100/3;
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}
			for(int i=5;i<10;i++){
				manos[i].setVisibility(View.INVISIBLE);
			}
		}else if(cuantas==4){	
			int left=myWidth*26/100/2;
			for(int i=0;i<cuantas;i++){	
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*20/100,myHeight*17/100);
			
				params.topMargin=myHeight*60/100;
				params.leftMargin=left;

				manos[i].setLayoutParams(params);
				left+=myWidth*55/100/3;
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}
			for(int i=4;i<10;i++){
				manos[i].setVisibility(View.INVISIBLE);
			}
		}else if(cuantas==3){	
			int left=myWidth*42/100/2;
			for(int i=0;i<cuantas;i++){	
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*20/100,myHeight*17/100);
				
				params.topMargin=myHeight*60/100;
				params.leftMargin=left;

				manos[i].setLayoutParams(params);
				left+=myWidth*55/100/3;
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}
			for(int i=3;i<10;i++){
				manos[i].setVisibility(View.INVISIBLE);
			}
		}else if(cuantas==2){	
			int left=myWidth*58/100/2;
			for(int i=0;i<cuantas;i++){	
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*20/100,myHeight*17/100);
				
				params.topMargin=myHeight*60/100;
				params.leftMargin=left;

				manos[i].setLayoutParams(params);
				left+=myWidth*58/100/3;
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}
			for(int i=2;i<10;i++){
				manos[i].setVisibility(View.INVISIBLE);
			}
		}else if(cuantas==1){	
			// A single card starts at 40% of the width, which centres the 20%-wide card.
			int left=myWidth*80/100/2;
			for(int i=0;i<cuantas;i++){
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(myWidth*20/100,myHeight*17/100);
			
				params.topMargin=myHeight*60/100;
				params.leftMargin=left;

				manos[i].setLayoutParams(params);
				left+=myWidth*40/100/3;
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}
			for(int i=1;i<10;i++){
				manos[i].setVisibility(View.INVISIBLE);
			}
		}else if(cuantas==0){
			// An empty hand hides all ten slots; counts outside 0 to 10 match no branch and change
			// nothing.
			for(int i=0;i<10;i++){
				manos[i].setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	/**
	 * Updates the cards in the player's deck.
	 */
	private void actualizaCartasMano(){
		// Redraws the images of the filled slots without sorting or moving them. Callers sort
		// first, and call ajustaManoPantalla afterwards where the layout must change.
		for(int i=0;i<carts.numeroCartas();i++){
			manos[i]
					.setImageDrawable(getResources()
					.getDrawable(
							getResources().getIdentifier(carts.mano[i],"drawable",getPackageName())));
			manos[i].setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Updates the deck's cards for the rest of the players.
	 * 
	 * @param quien the id of the player.
	 * @param cuantas the number of cards.
	 */
	private void actualizaNumeroAtras(int quien,int cuantas){
		// Hides 10 - cuantas backs, alternating between the two ends so the remaining backs stay
		// centred; for 7 cards it hides columns 0, 9 and 1, leaving 2 to 8. It only hides, so it
		// relies on actualizaAtras making the row visible first, and counts of 10 or more hide
		// nothing.
		int quita=10-cuantas;
		
		int izq=0;
		int der=9;
	
		for(int i=0;i<quita;i++){
			if (i%2==0) {
				atras[quien][izq].setVisibility(View.INVISIBLE);
				izq++;
			} else {
				atras[quien][der].setVisibility(View.INVISIBLE);
				der--;
			}
		}
		
	}
	
	/**
	 * Updates the players in the deal.
	 */
	private void recargaJugadoresTermina(){
		// Seat 0 is entered with 0 and the device seats with 1 in the fourth DTOjug field; this
		// list feeds the standings shown after a game.
		ArrayList<DTOjug> values = new ArrayList<DTOjug>();
		values.add(new DTOjug(part.nombres[0],part.imagenes[0],"",0,part.puntos[0]));

		for(int i=1;i<4;i++){
			values.add(new DTOjug(part.nombres[i],part.imagenes[i],"",1,part.puntos[i]));
		}

		// Sorts by points, highest first: -(p1-p2) is negative when o1 has more points, for
		// example 30 against -10 gives -40. Collections.sort is stable, so equal totals keep seat
		// order.
		Collections.sort(values, new Comparator<DTOjug>() {
		    public int compare(DTOjug o1, DTOjug o2) {
		    	int p1=o1.puntos;
		    	int p2=o2.puntos;
		    	
		        return -(p1-p2);
		    }
		});

		
		JugsItemAdapter adpt = new JugsItemAdapter(this, R.layout.lista_jugadores, 
				values,myHeight,myWidth);
		
		listaJugs.setAdapter(adpt);
	}
	
	/**
	 * Moves a card to his/her original place.
	 * 
	 * @param cual the card's identification.
	 */
	public void bajaCarta(final int cual) {
		// Negative indices are ignored. The card returns to the 60% row that ajustaManoPantalla
		// uses, keeping its left margin, and its selection flag is cleared.
		if (cual > -1) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) manos[cual]
					.getLayoutParams();

			params.setMargins(params.leftMargin, myHeight * 60 / 100,
					params.rightMargin, params.bottomMargin);

			manos[cual].setLayoutParams(params);
			carts.setCartaSeleccionada(cual, false);
		}

	}
	
	/**
	 * Lifts the cards.
	 * 
	 * @param cual the card's identification.
	 */
	public void subeCarta(final int cual) {
		// Raises the card by 7% of the height, for example from 768 to 679 pixels on a 1280-high
		// screen, and marks it selected. The left margin is kept, so the fan does not shift
		// sideways.
		if (cual > -1) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) manos[cual]
					.getLayoutParams();

			params.setMargins(params.leftMargin, myHeight * 60 / 100
					- myHeight * 7 / 100, params.rightMargin, params.bottomMargin);

			manos[cual].setLayoutParams(params);
			carts.setCartaSeleccionada(cual, true);
		}

	}
	
	/**
	 * Cleans the selected cards previously used.
	 */
	public void quitaCartasSeleccionadas() {
		// Checks all ten slots, not just the filled ones, so a raised card in any slot is lowered.
		for (int i = 0; i < 10; i++) {
			if (carts.estaSeleccionada(i)) {
				bajaCarta(i);
			}
		}
	}
	
	/**
	 * Updates the coin at the end of the round.
	 * 
	 * @param quien the id of the player.
	 * @param posicion his/her position in the deal.
	 */
	public void actualizaMonedaFinal(int quien,int posicion){
		// Clears every coin's animation, then sets the "_f" coin for place posicion on seat
		// quien's view. A place or seat outside 0 to 3 changes no image.
		irango.clearAnimation();
		irango1.clearAnimation();
		irango2.clearAnimation();
		irango3.clearAnimation();
		
		if(posicion==0){		
			if(quien==0){
				irango.setImageResource(R.drawable.moneda_rey_f);
			}else if(quien==1){
				irango1.setImageResource(R.drawable.moneda_rey_f);
			}else if(quien==2){
				irango2.setImageResource(R.drawable.moneda_rey_f);
			}else if(quien==3){
				irango3.setImageResource(R.drawable.moneda_rey_f);
			}					
		}else if(posicion==1){
			if(quien==0){
				irango.setImageResource(R.drawable.moneda_vicerey_f);
			}else if(quien==1){
				irango1.setImageResource(R.drawable.moneda_vicerey_f);
			}else if(quien==2){
				irango2.setImageResource(R.drawable.moneda_vicerey_f);
			}else if(quien==3){
				irango3.setImageResource(R.drawable.moneda_vicerey_f);
			}
		}else if(posicion==2){
			if(quien==0){
				irango.setImageResource(R.drawable.moneda_viceculo_f);
			}else if(quien==1){
				irango1.setImageResource(R.drawable.moneda_viceculo_f);
			}else if(quien==2){
				irango2.setImageResource(R.drawable.moneda_viceculo_f);
			}else if(quien==3){
				irango3.setImageResource(R.drawable.moneda_viceculo_f);
			}
		}else if(posicion==3){
			if(quien==0){
				irango.setImageResource(R.drawable.moneda_culo_f);	
			}else if(quien==1){
				irango1.setImageResource(R.drawable.moneda_culo_f);
			}else if(quien==2){
				irango2.setImageResource(R.drawable.moneda_culo_f);
			}else if(quien==3){
				irango3.setImageResource(R.drawable.moneda_culo_f);
			}
		}
	}
	
	/**
	 * Updates the coin at the beginning of the game.
	 * 
	 * @param quien the id of the player.
	 * @param posicion his/her position in the deal.
	 */
	public void actualizaMonedaPartida(int quien,int posicion){
		// Uses the same mapping as actualizaMonedaFinal but with the plain coin images; it runs
		// when a new deal starts.
		irango.clearAnimation();
		irango1.clearAnimation();
		irango2.clearAnimation();
		irango3.clearAnimation();
		
		if(posicion==0){		
			if(quien==0){
				irango.setImageResource(R.drawable.moneda_rey);
			}else if(quien==1){
				irango1.setImageResource(R.drawable.moneda_rey);
			}else if(quien==2){
				irango2.setImageResource(R.drawable.moneda_rey);
			}else if(quien==3){
				irango3.setImageResource(R.drawable.moneda_rey);
			}					
		}else if(posicion==1){
			if(quien==0){
				irango.setImageResource(R.drawable.moneda_vicerey);
			}else if(quien==1){
				irango1.setImageResource(R.drawable.moneda_vicerey);
			}else if(quien==2){
				irango2.setImageResource(R.drawable.moneda_vicerey);
			}else if(quien==3){
				irango3.setImageResource(R.drawable.moneda_vicerey);
			}
		}else if(posicion==2){
			if(quien==0){
				irango.setImageResource(R.drawable.moneda_viceculo);
			}else if(quien==1){
				irango1.setImageResource(R.drawable.moneda_viceculo);
			}else if(quien==2){
				irango2.setImageResource(R.drawable.moneda_viceculo);
			}else if(quien==3){
				irango3.setImageResource(R.drawable.moneda_viceculo);
			}
		}else if(posicion==3){
			if(quien==0){
				irango.setImageResource(R.drawable.moneda_culo);	
			}else if(quien==1){
				irango1.setImageResource(R.drawable.moneda_culo);
			}else if(quien==2){
				irango2.setImageResource(R.drawable.moneda_culo);
			}else if(quien==3){
				irango3.setImageResource(R.drawable.moneda_culo);
			}
		}
	}
	
	/**
	 * Let's the interchange of one card by the correct player.
	 * 
	 * @param mejor true means the best and false the worst.
	 * @param conQuien the id of the player.
	 */
	public void intercambiaUna(final boolean mejor,final int conQuien) {
		// tuMano and suMano are the same arrays held in carts.imanos, so the swap edits both hands
		// in place; the stores at the end put back the same references.
		String[] tuMano = carts.imanos[0];
		String[] suMano = carts.imanos[conQuien];
		
		// The first raised slot of seat 0 trades with the first card picked from conQuien:
		// dameMejores picks it when mejor is true, and damePeores otherwise. For example, raised
		// slot 9 and a pick of slot 2 exchange those two entries.
		int[] tusSeleccionadas = carts.getCartasSeleccionada();
		int[] susSeleccionadas;
		
		//mejor ofrecida
		if(mejor){		
			susSeleccionadas = carts.dameMejores(1,conQuien);
		}else{
			susSeleccionadas = carts.damePeores(1,conQuien);
		}
		
		String aux = tuMano[tusSeleccionadas[0]];
		tuMano[tusSeleccionadas[0]] = suMano[susSeleccionadas[0]];
		suMano[susSeleccionadas[0]] = aux;
		
		carts.imanos[0] = tuMano;
		carts.imanos[conQuien] = suMano;

	}
	
	/**
	 * Let's the interchange of two cards by the correct player.
	 * 
	 * @param mejor true means the best and false the worst.
	 * @param conQuien the id of the player.
	 */
	public void intercambiaDos(final boolean mejor,final int conQuien) {
		String[] tuMano = carts.imanos[0];
		String[] suMano = carts.imanos[conQuien];
		
		// In the two-card form, the first and second raised slots of seat 0 pair with the first
		// and second picks from conQuien. Both of seat 0's values are saved before either slot is
		// overwritten.
		int[] tusSeleccionadas = carts.getCartasSeleccionada();
		int[] susSeleccionadas;
		
		//mejor ofrecida
		if(mejor){
			susSeleccionadas = carts.dameMejores(2,conQuien);
		}else{
			susSeleccionadas = carts.damePeores(2,conQuien);
		}
		
		String aux1 = tuMano[tusSeleccionadas[0]];
		String aux2 = tuMano[tusSeleccionadas[1]];
		tuMano[tusSeleccionadas[0]] = suMano[susSeleccionadas[0]];
		tuMano[tusSeleccionadas[1]] = suMano[susSeleccionadas[1]];
		suMano[susSeleccionadas[0]] = aux1;
		suMano[susSeleccionadas[1]] = aux2;
		
		carts.imanos[0] = tuMano;
		carts.imanos[conQuien] = suMano;
		
	}
	
	/**
	 * Let's the interchange of one card by the rest of the players.
	 */
	public void intercambianUna(){
		// Runs when seat 0 trades two cards. The seat in place 1 gives the card damePeores picks
		// and takes the card dameMejores picks from the seat in place 2.
		int superior=part.resultadoPartida[1];
		int inferior=part.resultadoPartida[2];
		
		String[] manoSuperior=carts.imanos[superior];
		String[] manoInferior=carts.imanos[inferior];
		//elijo peores del superior
		int[] seleccionadasSup=carts.damePeores(1, superior);
		//elijo mejores del inferior
		int[] seleccionadasInf=carts.dameMejores(1, inferior);
		//intercambio
		String aux=manoSuperior[seleccionadasSup[0]];
		manoSuperior[seleccionadasSup[0]]=manoInferior[seleccionadasInf[0]];
		manoInferior[seleccionadasInf[0]]=aux;
		//deposito en sus sitios
		carts.imanos[superior]=manoSuperior;
		carts.imanos[inferior]=manoInferior;
	}
	
	/**
	 * Let's the interchange of two cards by the rest of the players.
	 */
	public void intercambianDos(){
		// Runs when seat 0 is in place 1 or 2. The seat in place 0 gives its two damePeores picks
		// in return for the two dameMejores picks of the seat in place 3.
		int superior=part.resultadoPartida[0];
		int inferior=part.resultadoPartida[3];
		
		String[] manoSuperior=carts.imanos[superior];
		String[] manoInferior=carts.imanos[inferior];
		//elijo peores del superior
		int[] seleccionadasSup=carts.damePeores(2,superior);
		//elijo mejores del inferior
		int[] seleccionadasInf=carts.dameMejores(2,inferior);
		//intercambio
		String aux1=manoSuperior[seleccionadasSup[0]];
		String aux2=manoSuperior[seleccionadasSup[1]];
		manoSuperior[seleccionadasSup[0]]=manoInferior[seleccionadasInf[0]];
		manoSuperior[seleccionadasSup[1]]=manoInferior[seleccionadasInf[1]];
		manoInferior[seleccionadasInf[0]]=aux1;
		manoInferior[seleccionadasInf[1]]=aux2;
		//deposito en sus sitios
		carts.imanos[superior]=manoSuperior;
		carts.imanos[inferior]=manoInferior;
	}
	
	/**
	 * The timer and the move that happens.
	 * 
	 * @param secs the seconds that must be shown by the timer.
	 * @param tiempo the correct time, let him know if enough time is over.
	 */
	private void iniciaTimer(int secs, int tiempo) {
		// Only one countdown runs at a time; the previous one is cancelled before the new one
		// starts.
		if (countDown != null) {
			countDown.cancel();
		}
		// Runs for tiempo - secs seconds with a tick every second. actualizaHabla passes 0 and 4,
		// so the timer runs for four seconds.
		int count = tiempo - secs;

		countDown = new CountDownTimer(count * 1000, 1000) {
			@Override
			public void onTick(final long millisUntilFinished) {
				// Shows the whole seconds left as "00:0" plus one digit, which fits counts below
				// 10.
				long res = millisUntilFinished / 1000;

				if (res >= 0) {
					ttiempohabla.setText("00:0" + res);
				}
			}

			@Override
			public void onFinish() {
				
			}
		}.start();
	}
	
	/**
	 * Initializes the layout.
	 */
	private void init() {	
		// The shared toast is created first, so anything after this point can show a message.
		iniciaToast();
		
		progreso=(ProgressBar) findViewById(R.id.progreso);
		
		relhabla=(RelativeLayout) findViewById(R.id.relhabla);
		relhabla1=(RelativeLayout) findViewById(R.id.relhabla1);
		reltermina=(RelativeLayout) findViewById(R.id.reltermina);
		
		listaJugs=(ListView) findViewById(R.id.listaJugs);
		
		tjug=(TextView) findViewById(R.id.tjug);
		tespera=(TextView) findViewById(R.id.tespera);
		tresultado=(TextView) findViewById(R.id.tresultado);
		tinfohabla=(TextView) findViewById(R.id.tinfohabla);
		ttiempohabla=(TextView) findViewById(R.id.ttiempohabla);
		tnombrehabla=(TextView) findViewById(R.id.tnombrehabla);
		tjug1=(TextView) findViewById(R.id.tjug1);
		tjug2=(TextView) findViewById(R.id.tjug2);
		tjug3=(TextView) findViewById(R.id.tjug3);	
		tinfo=(TextView) findViewById(R.id.tinfo);
		
		icartel=(ImageView) findViewById(R.id.icartel);
		irango=(ImageView) findViewById(R.id.irango);
		irango1=(ImageView) findViewById(R.id.irango1);
		irango2=(ImageView) findViewById(R.id.irango2);
		irango3=(ImageView) findViewById(R.id.irango3);
		madero=(ImageView) findViewById(R.id.madero);
		
		ijug1=(ImageView) findViewById(R.id.ijug1);
		ijug2=(ImageView) findViewById(R.id.ijug2);
		ijug3=(ImageView) findViewById(R.id.ijug3);
		
		mesa=(ImageView) findViewById(R.id.mesa);
		avatar=(ImageView) findViewById(R.id.avatar);
		barra=(ImageView) findViewById(R.id.barra);
		ihabla=(ImageView) findViewById(R.id.ihabla);
		
		bsi=(Button) findViewById(R.id.bsi);
		// Every button in this class follows the same pattern: ACTION_DOWN shows the pressed
		// background, ACTION_UP restores it and runs the action, and returning false lets the
		// button's own touch handling continue. This button starts the next deal.
		bsi.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bsi.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bsi.setBackgroundResource(R.drawable.boton_verde_rect);
		        	nuevaPartida();
		        }
		        return false;  
		    }  
		});
		
		bno=(Button) findViewById(R.id.bno);
		bno.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bno.setBackgroundResource(R.drawable.boton_rojo_rect_press);
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bno.setBackgroundResource(R.drawable.boton_rojo_rect);
		        	// This button closes the activity with the fade transition.
		        	overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
		        }
		        return false;  
		    }  
		});
		
		baccionDar=(Button) findViewById(R.id.baccionDar);
		baccionDar.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	baccionDar.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	baccionDar.setBackgroundResource(R.drawable.boton_verde_rect);
		        	// darCartaJugador ignores the release unless the right number of cards is
		        	// raised.
		        	darCartaJugador();
		        }
		        return false;  
		    }  
		});
		// The three action buttons start hidden; actualizaHabla and nuevaPartida show them when
		// they apply.
		baccionDar.setVisibility(View.GONE);
		
		baccionTirar=(Button) findViewById(R.id.baccionTirar);
		baccionTirar.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	baccionTirar.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	baccionTirar.setBackgroundResource(R.drawable.boton_verde_rect);
		        	decisionJugador(1);
		        }
		        return false;  
		    }  
		});
		baccionTirar.setVisibility(View.GONE);
		
		baccionPasar=(Button) findViewById(R.id.baccionPasar);
		baccionPasar.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	baccionPasar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	baccionPasar.setBackgroundResource(R.drawable.boton_rojo_rect);
		        	decisionJugador(0);
		        }
		        return false;  
		    }  
		});
		baccionPasar.setVisibility(View.GONE);
		
		bjug1=(Button) findViewById(R.id.bjug1);
		bjug1.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bjug1.setBackgroundResource(R.drawable.customshapedark_press);
		        	// This button shows seat (part.id_jug + 1) % 4, for example seat 0 when
		        	// part.id_jug is 3; bjug2 and bjug3 use + 2 and + 3. The dialog opens on press
		        	// and is cancelled on release, so it is visible only while the button is held.
		        	if(part.id_jug==0){
						cargaVentanaAvatar(1);
					}else if(part.id_jug==1){
						cargaVentanaAvatar(2);
					}else if(part.id_jug==2){
						cargaVentanaAvatar(3);
					}else if(part.id_jug==3){
						cargaVentanaAvatar(0);
					}
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bjug1.setBackgroundResource(R.drawable.customshapedark);
		        	dialogAvatar.cancel();
		        }
		        return false;  
		    }  
		});
		
		bjug2=(Button) findViewById(R.id.bjug2);
		bjug2.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bjug2.setBackgroundResource(R.drawable.customshapedark_press);
		        	if(part.id_jug==0){
						cargaVentanaAvatar(2);
					}else if(part.id_jug==1){
						cargaVentanaAvatar(3);
					}else if(part.id_jug==2){
						cargaVentanaAvatar(0);
					}else if(part.id_jug==3){
						cargaVentanaAvatar(1);
					}
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bjug2.setBackgroundResource(R.drawable.customshapedark);
		        	dialogAvatar.cancel();
		        }
		        return false;  
		    }  
		});
		
		bjug3=(Button) findViewById(R.id.bjug3);
		bjug3.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bjug3.setBackgroundResource(R.drawable.customshapedark_press);
		        	if(part.id_jug==0){
						cargaVentanaAvatar(3);
					}else if(part.id_jug==1){
						cargaVentanaAvatar(0);
					}else if(part.id_jug==2){
						cargaVentanaAvatar(1);
					}else if(part.id_jug==3){
						cargaVentanaAvatar(2);
					}
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bjug3.setBackgroundResource(R.drawable.customshapedark);
		        	dialogAvatar.cancel();
		        }
		        return false;  
		    }  
		});
		
		bcerrar=(Button) findViewById(R.id.bcerrar);
		bcerrar.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bcerrar.setBackgroundResource(R.drawable.boton_cerrar_press);
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bcerrar.setBackgroundResource(R.drawable.boton_cerrar);
		        	// Opens the match summary, just as the back key does.
		        	cargaVentanaMenu();
		        }
		        return false;  
		    }  
		});
		
		bajustes=(Button) findViewById(R.id.bajustes);
		bajustes.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bajustes.setBackgroundResource(R.drawable.boton_opciones_rect_press);
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bajustes.setBackgroundResource(R.drawable.boton_opciones_rect);
		        	// Opens the settings window, whose sub-windows change speed, table colour and
		        	// hand order.
		        	cargaVentanaOpciones();
		        }
		        return false;  
		    }  
		});
		
	}
	
	/**
	 * Ajusts the game.
	 */
	private void adjust(){		
		// The bold font asset is loaded once here and set on every text view this method sizes.
		Typeface type2 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
	
		RelativeLayout.LayoutParams params=
				new RelativeLayout.LayoutParams(myWidth/9,myHeight/14);
	  	
		avatar.setLayoutParams(params);
		
		RelativeLayout.LayoutParams params1=
				new RelativeLayout.LayoutParams(tjug.getLayoutParams());
		
		params1.addRule(RelativeLayout.RIGHT_OF,avatar.getId());
		params1.leftMargin=myWidth/50;
		params1.topMargin=myHeight/80;
		
		tjug.setLayoutParams(params1);
		
		tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tjug.setTypeface(type2);
		
		RelativeLayout.LayoutParams params2=
				new RelativeLayout.LayoutParams(myWidth/12,myHeight/18);
		
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.topMargin=myHeight/140;
		params2.rightMargin=myWidth/100;
		
		bcerrar.setLayoutParams(params2);
		
		RelativeLayout.LayoutParams params3=
				new RelativeLayout.LayoutParams(myWidth/12,myHeight/18);
		
		// Places bajustes one button plus one gap to the left of bcerrar. On a 720-wide screen (60
		// + 7) * 2 = 134, so bajustes starts at 586, while bcerrar, right-aligned with a 7-pixel
		// margin, starts at 653.
		params3.leftMargin=myWidth-((myWidth/12+myWidth/100)*2);
		params3.topMargin=myHeight/140;
		params3.rightMargin=myWidth/100;
		
		bajustes.setLayoutParams(params3);
		
		RelativeLayout.LayoutParams params7=
				new RelativeLayout.LayoutParams(myWidth,myHeight/14);

		barra.setLayoutParams(params7);
		
		// The table fills the space below the top bar, with a height of myHeight - myHeight/3 +
		// myHeight/30, and madero sits below it at a third of the height.
		RelativeLayout.LayoutParams params4=
				new RelativeLayout.LayoutParams(myWidth,myHeight-(myHeight/3)+(myHeight/30));
		
		params4.addRule(RelativeLayout.BELOW,barra.getId());
		
		mesa.setLayoutParams(params4);
		
		RelativeLayout.LayoutParams params40=
				new RelativeLayout.LayoutParams(myWidth/6,myWidth/6);
		
		params40.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// irango, seat 0's coin, is centred horizontally just above mid-height.
		params40.topMargin=(myHeight/2)-(myHeight/15);
		
		irango.setLayoutParams(params40);

		RelativeLayout.LayoutParams params411=
				new RelativeLayout.LayoutParams(myWidth,myHeight/3);
		
		params411.addRule(RelativeLayout.BELOW,mesa.getId());
		
		madero.setLayoutParams(params411);
		
		RelativeLayout.LayoutParams params5=
				new RelativeLayout.LayoutParams(tespera.getLayoutParams());
		
		params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params5.addRule(RelativeLayout.BELOW,listaJugs.getId());
		params5.topMargin=myHeight/40;
		tespera.setLayoutParams(params5);
		
		tespera.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tespera.setTypeface(type2);
		
		RelativeLayout.LayoutParams params5a=
				new RelativeLayout.LayoutParams(tresultado.getLayoutParams());
		
		params5a.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params5a.addRule(RelativeLayout.BELOW,barra.getId());
		params5a.topMargin=myHeight/20;
		tresultado.setLayoutParams(params5a);
		
		tresultado.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tresultado.setTypeface(type2);
		
		RelativeLayout.LayoutParams params50=
				new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		
		params50.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params50.addRule(RelativeLayout.BELOW,barra.getId());
		params50.topMargin=myHeight/12;
		tinfo.setLayoutParams(params50);
		
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tinfo.setTypeface(type2);
		
		RelativeLayout.LayoutParams params6=
				new RelativeLayout.LayoutParams(myWidth/2,myHeight/7);
		
		params6.addRule(RelativeLayout.BELOW,barra.getId());
		params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params6.topMargin=myHeight/6;
		icartel.setLayoutParams(params6);
		
		RelativeLayout.LayoutParams params60=
				new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/4+myHeight/30);
		
		params60.addRule(RelativeLayout.BELOW,barra.getId());
		params60.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params60.topMargin=myHeight/8;
		listaJugs.setLayoutParams(params60);
		
		RelativeLayout.LayoutParams params61=
				new RelativeLayout.LayoutParams(myWidth/3,myHeight/8);
		
		params61.leftMargin=myWidth/3*2;
		params61.addRule(RelativeLayout.BELOW,mesa.getId());
		relhabla.setLayoutParams(params61);
		
		RelativeLayout.LayoutParams params60b=
				new RelativeLayout.LayoutParams(myWidth/3,myHeight/8);
		relhabla1.setLayoutParams(params60b);
		
		RelativeLayout.LayoutParams params60a=
				new RelativeLayout.LayoutParams(myWidth/10,myWidth/10);
		
		params60a.leftMargin=myWidth/60;
		params60a.topMargin=myHeight/80;
		
		ihabla.setLayoutParams(params60a);
		ihabla.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams params20=
				new RelativeLayout.LayoutParams(myWidth/3,tinfohabla.getLayoutParams().height);
		
		params20.addRule(RelativeLayout.RIGHT_OF,ihabla.getId());
		params20.leftMargin=myWidth/60;
		
		tinfohabla.setLayoutParams(params20);
		
		tinfohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
		tinfohabla.setVisibility(View.INVISIBLE);
		tinfohabla.setTypeface(type2);
		
		RelativeLayout.LayoutParams params10=
				new RelativeLayout.LayoutParams(myWidth/3,ttiempohabla.getLayoutParams().height);
		
		params10.addRule(RelativeLayout.BELOW,tinfohabla.getId());
		params10.addRule(RelativeLayout.RIGHT_OF,ihabla.getId());
		params10.leftMargin=myWidth/60;
		params10.topMargin=myHeight/80;
		
		ttiempohabla.setLayoutParams(params10);
		
		ttiempohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
		ttiempohabla.setVisibility(View.INVISIBLE);
		ttiempohabla.setTypeface(type2);
		
		RelativeLayout.LayoutParams params10c=
				new RelativeLayout.LayoutParams(myWidth/3,tnombrehabla.getLayoutParams().height);
		
		params10c.addRule(RelativeLayout.BELOW,ihabla.getId());
		params10c.leftMargin=myWidth/60;
		
		tnombrehabla.setLayoutParams(params10c);
		
		tnombrehabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
		tnombrehabla.setVisibility(View.INVISIBLE);
		tnombrehabla.setTypeface(type2);
		
		RelativeLayout.LayoutParams params7c=
				new RelativeLayout.LayoutParams((myWidth/3*2)/2,myHeight/8);

		params7c.addRule(RelativeLayout.BELOW,mesa.getId());
		baccionTirar.setLayoutParams(params7c);
		baccionTirar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		baccionTirar.setTypeface(type2);
		baccionTirar.setPadding(0, 0, 0, myHeight/60);
	
		RelativeLayout.LayoutParams params8d=
				new RelativeLayout.LayoutParams((myWidth/3*2)/2,myHeight/8);
		
		params8d.addRule(RelativeLayout.BELOW,mesa.getId());
		params8d.addRule(RelativeLayout.RIGHT_OF,baccionTirar.getId());
		baccionPasar.setLayoutParams(params8d);
		baccionPasar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		baccionPasar.setTypeface(type2);
		baccionPasar.setPadding(0, 0, 0, myHeight/60);
		
		RelativeLayout.LayoutParams params85=
				new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/8);

		params85.addRule(RelativeLayout.BELOW,mesa.getId());
		baccionDar.setLayoutParams(params85);
		baccionDar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		baccionDar.setTypeface(type2);
		baccionDar.setPadding(0, 0, 0, myHeight/60);
		
		RelativeLayout.LayoutParams params75d=
				new RelativeLayout.LayoutParams(
				myWidth/8, myWidth/8);
		
		params75d.addRule(RelativeLayout.BELOW,barra.getId());
		params75d.topMargin=myHeight/12;
		params75d.leftMargin=myWidth-(myWidth/8);
		
		// bjug1 and ijug1 share the same position and size, so the touch button lies over seat 1's
		// avatar at the right edge; irango1 and tjug1 sit to its left.
		bjug1.setLayoutParams(params75d);
		
		RelativeLayout.LayoutParams params8=
				new RelativeLayout.LayoutParams(
				myWidth/8, myWidth/8);
		
		params8.addRule(RelativeLayout.BELOW,barra.getId());
		params8.topMargin=myHeight/12;
		params8.leftMargin=myWidth-(myWidth/8);
		
		ijug1.setLayoutParams(params8);

		RelativeLayout.LayoutParams params76=
				new RelativeLayout.LayoutParams(
				myWidth/8, myWidth/8);
		
		params76.addRule(RelativeLayout.BELOW,barra.getId());
		params76.topMargin=myHeight/12;
		params76.leftMargin=myWidth-((myWidth/8)*2);
		
		irango1.setLayoutParams(params76);
		
		RelativeLayout.LayoutParams params13=
				new RelativeLayout.LayoutParams(
				myWidth/4, myWidth/8);
		
		params13.addRule(RelativeLayout.BELOW,barra.getId());
		params13.leftMargin=myWidth-(myWidth/4+myWidth/8);
		params13.topMargin=myHeight/12;
		
		tjug1.setLayoutParams(params13);
		tjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tjug1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tjug1.setTypeface(type2);
		
		RelativeLayout.LayoutParams params7b=
				new RelativeLayout.LayoutParams(
				myWidth/8, myWidth/8);
		
		params7b.addRule(RelativeLayout.BELOW,barra.getId());
		params7b.leftMargin=myWidth/8;
		
		// Seat 2's button and avatar sit at the top at myWidth/8, with its coin and pass label to
		// their right.
		bjug2.setLayoutParams(params7b);
		
		RelativeLayout.LayoutParams params88=
				new RelativeLayout.LayoutParams(
				myWidth/8, myWidth/8);
		
		params88.addRule(RelativeLayout.BELOW,barra.getId());
		params88.leftMargin=myWidth/8;
		
		ijug2.setLayoutParams(params88);
		
		RelativeLayout.LayoutParams params75b=
				new RelativeLayout.LayoutParams(
				myWidth/8, myWidth/8);
		
		params75b.addRule(RelativeLayout.BELOW,barra.getId());
		params75b.leftMargin=(myWidth/8)*2;
		
		irango2.setLayoutParams(params75b);
		
		RelativeLayout.LayoutParams params131=
				new RelativeLayout.LayoutParams(
				myWidth/4, myWidth/8);
		
		params131.addRule(RelativeLayout.BELOW,barra.getId());
		params131.addRule(RelativeLayout.RIGHT_OF,bjug2.getId());
		tjug2.setLayoutParams(params131);
		tjug2.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tjug2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tjug2.setTypeface(type2);
		
		RelativeLayout.LayoutParams params7bb=
				new RelativeLayout.LayoutParams(
				myWidth/8, myWidth/8);
		
		params7bb.addRule(RelativeLayout.BELOW,barra.getId());
		params7bb.topMargin=myHeight/3;
		
		// Seat 3's button and avatar sit at the left edge a third of the way down, with its coin
		// and pass label to their right.
		bjug3.setLayoutParams(params7bb);
		
		RelativeLayout.LayoutParams params888=
				new RelativeLayout.LayoutParams(
				myWidth/8, myWidth/8);
		
		params888.addRule(RelativeLayout.BELOW,barra.getId());
		params888.topMargin=myHeight/3;
		
		ijug3.setLayoutParams(params888);
		
		RelativeLayout.LayoutParams params75bb=
				new RelativeLayout.LayoutParams(
				myWidth/8, myWidth/8);
		
		params75bb.addRule(RelativeLayout.BELOW,barra.getId());
		params75bb.topMargin=myHeight/3;
		params75bb.leftMargin=(myWidth/8);
		
		irango3.setLayoutParams(params75bb);
		
		RelativeLayout.LayoutParams params131b=
				new RelativeLayout.LayoutParams(
				myWidth/4, myWidth/8);
		
		params131b.addRule(RelativeLayout.BELOW,barra.getId());
		params131b.addRule(RelativeLayout.RIGHT_OF,bjug3.getId());
		params131b.topMargin=myHeight/3;
		tjug3.setLayoutParams(params131b);
		tjug3.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		tjug3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tjug3.setTypeface(type2);
		
		RelativeLayout.LayoutParams params9=
				new RelativeLayout.LayoutParams(
				myWidth/14, myWidth/14);
		
		params9.addRule(RelativeLayout.BELOW,barra.getId());
		params9.leftMargin=myWidth/40;
		params9.topMargin=myWidth/40;
		
		progreso.setLayoutParams(params9);
		// The progress view starts hidden.
		progreso.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams paramst=
				new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/4);
		paramst.addRule(RelativeLayout.BELOW,tespera.getId());
		paramst.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramst.topMargin=myWidth/40;
		reltermina.setLayoutParams(paramst);
		// The end panel stays hidden until terminaPartida shows it.
		reltermina.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams params577=
				new RelativeLayout.LayoutParams(myWidth/3-myWidth/50,myHeight/10);
		
		
		bsi.setLayoutParams(params577);
		bsi.setPadding(0, 0, 0, myHeight/60);
		bsi.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		bsi.setTypeface(type2);
		
		RelativeLayout.LayoutParams params577a=
				new RelativeLayout.LayoutParams(myWidth/3-myWidth/50,myHeight/10);
		
		params577a.addRule(RelativeLayout.RIGHT_OF,bsi.getId());
		params577a.leftMargin=myWidth/25;
		
		bno.setLayoutParams(params577a);
		bno.setPadding(0, 0, 0, myHeight/60);
		bno.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
		bno.setTypeface(type2);
		
		// Calling these in this order leaves the top bar and its controls drawn over the views
		// laid out above, with the last call on top.
		barra.bringToFront();
		avatar.bringToFront();
		tjug.bringToFront();
		avatar.bringToFront();
		bcerrar.bringToFront();
		bajustes.bringToFront();
	}
	  
	/**
	 * Shows his/her ranking during the game.
	 * 
	 * @param quien the id of the player.
	 */
	private void cargaVentanaAvatar(int quien) {	
		// Builds a new dialog for seat quien on each press, showing its avatar, name and points.
		// "%,d" groups digits using the default locale, so 1200 becomes "1,200" in English.
		Typeface type2 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		dialogAvatar = new Dialog(this, R.style.cust_dialog);
		dialogAvatar.setContentView(R.layout.dialog_avatar_partida);

		ImageView fondo = (ImageView)dialogAvatar.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth
				/ 4 * 3, myHeight / 7);

		fondo.setLayoutParams(params);

		ImageView imagenavatar = (ImageView)dialogAvatar.findViewById(R.id.imagenavatar);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				myHeight / 9, myHeight / 9);

		params1.topMargin = myHeight / 80;
		params1.leftMargin = myWidth / 60;

		imagenavatar.setLayoutParams(params1);
		imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[quien]));

		TextView tnombreavatar = (TextView)dialogAvatar.findViewById(R.id.tnombreavatar);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				tnombreavatar.getLayoutParams());

		params2.topMargin = myHeight / 75;
		params2.leftMargin = myWidth / 50;
		params2.addRule(RelativeLayout.RIGHT_OF, imagenavatar.getId());

		tnombreavatar.setLayoutParams(params2);
		tnombreavatar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 7 / 100);
		tnombreavatar.setText(part.nombres[quien]);
		tnombreavatar.setTypeface(type2);

		TextView tpuntosavatar = (TextView)dialogAvatar.findViewById(R.id.tpuntosavatar);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				tpuntosavatar.getLayoutParams());

		params3.addRule(RelativeLayout.BELOW, tnombreavatar.getId());
		params3.addRule(RelativeLayout.RIGHT_OF, imagenavatar.getId());
		params3.leftMargin = myWidth / 50;
		params3.topMargin = myHeight / 100;

		tpuntosavatar.setLayoutParams(params3);
		tpuntosavatar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		tpuntosavatar.setText(String.format("%,d", part.puntos[quien]) + " ");
		tpuntosavatar.setTypeface(type2);
		
		ImageView amarraco = (ImageView)dialogAvatar.findViewById(R.id.amarraco);

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				myHeight / 32, myHeight / 32);
		params4.addRule(RelativeLayout.BELOW, tnombreavatar.getId());

		params4.addRule(RelativeLayout.RIGHT_OF, tpuntosavatar.getId());
		params4.topMargin = myHeight / 60;

		amarraco.setLayoutParams(params4);

		// The dismiss and cancel listeners are empty, so closing this dialog has no effect on the
		// game.
		dialogAvatar.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
						
			}

		});
		dialogAvatar.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
	
			}

		});
		
		dialogAvatar.show();
		
	}
	
	/**
	 * Load game's options.
	 */
	private void cargaVentanaOpciones(){
		// In the settings window, each of the four buttons cancels it and opens one sub-window,
		// which replaces the dialog field.
		Typeface type2 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_opciones_mesa);

		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth / 3
				* 2, myHeight / 2 + myHeight / 15);

		fondo.setLayoutParams(params);
		
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo
				.getLayoutParams());

		params1.topMargin = myHeight / 50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Match settings");

		ImageView iorden = (ImageView)dialog.findViewById(R.id.iorden);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				myHeight / 10 - myHeight / 100, myHeight / 10 - myHeight / 100);
		params2.topMargin = myHeight / 12;
		params2.leftMargin = myWidth / 11;

		// The order, speed and colour icons reflect the stored settings, using the same defaults
		// the game uses: "tipo_orden" 1, "velocidad" 0 and "color_mesa" 0.
		iorden.setLayoutParams(params2);
		
		//miro tipo orden
		if(pref.getInt("tipo_orden", 1)==0){
			iorden.setImageResource(R.drawable.orden_palo);
		}else{
			iorden.setImageResource(R.drawable.orden_numero);
		}
		
		Button borden = (Button)dialog.findViewById(R.id.borden);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth / 3,
				myHeight / 10);
		params3.addRule(RelativeLayout.RIGHT_OF, iorden.getId());
		params3.topMargin = myHeight / 12;
		params3.leftMargin = myWidth / 70;

		borden.setLayoutParams(params3);
		borden.setPadding(0, 0, 0, myHeight / 60);
		borden.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		borden.setTypeface(type2);
		
		ImageView ivelocidad = (ImageView)dialog.findViewById(R.id.ivelocidad);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				myHeight / 10 - myHeight / 100, myHeight / 10 - myHeight / 100);
		params4.addRule(RelativeLayout.BELOW, borden.getId());
		params4.topMargin = myHeight / 60;
		params4.leftMargin = myWidth / 11;

		ivelocidad.setLayoutParams(params4);
		
		if(pref.getInt("velocidad", 0)==0){
			ivelocidad.setImageResource(R.drawable.tiempo_normal);
		}else{
			ivelocidad.setImageResource(R.drawable.tiempo_rojo);
		}
		
		Button bvelocidad = (Button)dialog.findViewById(R.id.bvelocidad);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(myWidth / 3,
				myHeight / 10);
		params5.addRule(RelativeLayout.BELOW, borden.getId());
		params5.addRule(RelativeLayout.RIGHT_OF, ivelocidad.getId());
		params5.topMargin = myHeight / 60;
		params5.leftMargin = myWidth / 70;

		bvelocidad.setLayoutParams(params5);
		bvelocidad.setPadding(0, 0, 0, myHeight / 60);
		bvelocidad.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bvelocidad.setTypeface(type2);
		
		ImageView icolor = (ImageView)dialog.findViewById(R.id.icolor);
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
				myHeight / 10 - myHeight / 100, myHeight / 10 - myHeight / 100);
		params6.addRule(RelativeLayout.BELOW, bvelocidad.getId());
		params6.topMargin = myHeight / 60;
		params6.leftMargin = myWidth / 11;

		icolor.setLayoutParams(params6);
		
		if(pref.getInt("color_mesa", 0)==0){
			icolor.setImageResource(R.drawable.color_verde);
		}else{
			icolor.setImageResource(R.drawable.color_azul);
		}
		
		Button bcolor = (Button)dialog.findViewById(R.id.bcolor);
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(myWidth / 3,
				myHeight / 10);
		params7.addRule(RelativeLayout.BELOW, bvelocidad.getId());
		params7.addRule(RelativeLayout.RIGHT_OF, icolor.getId());
		params7.topMargin = myHeight / 60;
		params7.leftMargin = myWidth / 70;

		bcolor.setLayoutParams(params7);
		bcolor.setPadding(0, 0, 0, myHeight / 60);
		bcolor.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bcolor.setTypeface(type2);
		
		ImageView ireglas = (ImageView)dialog.findViewById(R.id.ireglas);
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(
				myHeight / 10 - myHeight / 100, myHeight / 10 - myHeight / 100);
		params8.addRule(RelativeLayout.BELOW, bcolor.getId());
		params8.topMargin = myHeight / 60;
		params8.leftMargin = myWidth / 11;

		ireglas.setLayoutParams(params8);
		
		Button breglas = (Button)dialog.findViewById(R.id.breglas);
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(myWidth / 3,
				myHeight / 10);
		params9.addRule(RelativeLayout.BELOW, bcolor.getId());
		params9.addRule(RelativeLayout.RIGHT_OF, ireglas.getId());
		params9.topMargin = myHeight / 60;
		params9.leftMargin = myWidth / 70;

		breglas.setLayoutParams(params9);
		breglas.setPadding(0,0,0,myHeight / 60);
		breglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		breglas.setTypeface(type2);
		
		// Each button closes this window before opening its sub-window, so only one settings
		// dialog is on screen at a time.
		borden.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	borden.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	borden.setBackgroundResource(R.drawable.boton_verde_rect);
		        	dialog.cancel();
		        	cargaVentanaOrden();	   	
			    }
		        return false;  
		    }  
		});
		
		bvelocidad.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bvelocidad.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bvelocidad.setBackgroundResource(R.drawable.boton_verde_rect);
		        	dialog.cancel();
		        	cargaVentanaVelocidad();
			    }
		        return false;  
		    }  
		});
		
		bcolor.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bcolor.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bcolor.setBackgroundResource(R.drawable.boton_verde_rect);
		        	dialog.cancel();
		        	cargaVentanaColor();
		        }
		        return false;  
		    }  
		});
		
		breglas.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	breglas.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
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
	 * Load the velocity window option.
	 */
	private void cargaVentanaVelocidad(){
		// The speed window offers two choices, and each one writes "velocidad" and applies it at
		// once.
		Typeface type2 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_velocidad);

		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth / 3
				* 2, myHeight / 3);

		fondo.setLayoutParams(params);
		
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo
				.getLayoutParams());

		params1.topMargin = myHeight / 50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Game speed");

		ImageView inormal = (ImageView)dialog.findViewById(R.id.inormal);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				myHeight / 10 - myHeight / 100, myHeight / 10 - myHeight / 100);
		params2.topMargin = myHeight / 12;
		params2.leftMargin = myWidth / 11;

		inormal.setLayoutParams(params2);
		
		Button bnormal = (Button)dialog.findViewById(R.id.bnormal);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth / 3,
				myHeight / 10);
		params3.addRule(RelativeLayout.RIGHT_OF, inormal.getId());
		params3.topMargin = myHeight / 12;
		params3.leftMargin = myWidth / 70;

		bnormal.setLayoutParams(params3);
		bnormal.setPadding(0, 0, 0, myHeight / 60);
		bnormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bnormal.setTypeface(type2);
		
		ImageView irapido = (ImageView)dialog.findViewById(R.id.irapido);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				myHeight / 10 - myHeight / 100, myHeight / 10 - myHeight / 100);
		params4.addRule(RelativeLayout.BELOW, inormal.getId());
		params4.topMargin = myHeight / 60;
		params4.leftMargin = myWidth / 11;

		irapido.setLayoutParams(params4);
		
		Button brapido = (Button)dialog.findViewById(R.id.brapido);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(myWidth / 3,
				myHeight / 10);
		params5.addRule(RelativeLayout.BELOW, inormal.getId());
		params5.addRule(RelativeLayout.RIGHT_OF, irapido.getId());
		params5.topMargin = myHeight / 60;
		params5.leftMargin = myWidth / 70;

		brapido.setLayoutParams(params5);
		brapido.setPadding(0, 0, 0, myHeight / 60);
		brapido.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		brapido.setTypeface(type2);
		
		bnormal.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bnormal.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bnormal.setBackgroundResource(R.drawable.boton_verde_rect);
		        	dialog.cancel();
		        	// commit writes the preference synchronously. actualizaAjustes then changes
		        	// TIEMPO for delays posted from now on, while runnables already waiting keep
		        	// their old delay.
		        	SharedPreferences.Editor editor = pref.edit();
		 			
		 			editor.putInt("velocidad", 0);
		 			editor.commit();
		 			actualizaAjustes();
		        }
		        return false;  
		    }  
		});
		
		brapido.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	brapido.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	brapido.setBackgroundResource(R.drawable.boton_verde_rect);
		        	dialog.cancel();
		        	// The fast choice stores 1, which gives a TIEMPO of 1500 ms.
		        	SharedPreferences.Editor editor = pref.edit();
		 			
		 			editor.putInt("velocidad", 1);
		 			editor.commit();
		 			actualizaAjustes();
		        }
		        return false;  
		    }  
		});

		dialog.show();
		
	}
	
	/**
	 * Load the color window option.
	 */
	private void cargaVentanaColor() {
		// The colour window's choices store "color_mesa" as 0 or 1, and actualizaAjustes swaps the
		// table image right away.
		Typeface type2 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_color_mesa);

		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth / 3
				* 2, myHeight / 3);

		fondo.setLayoutParams(params);
		
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo
				.getLayoutParams());

		params1.topMargin = myHeight / 50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Table color");

		ImageView iverde = (ImageView)dialog.findViewById(R.id.iverde);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				myHeight / 10 - myHeight / 100, myHeight / 10 - myHeight / 100);
		params2.topMargin = myHeight / 12;
		params2.leftMargin = myWidth / 11;

		iverde.setLayoutParams(params2);
		
		Button bverde = (Button)dialog.findViewById(R.id.bverde);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth / 3,
				myHeight / 10);
		params3.addRule(RelativeLayout.RIGHT_OF, iverde.getId());
		params3.topMargin = myHeight / 12;
		params3.leftMargin = myWidth / 70;

		bverde.setLayoutParams(params3);
		bverde.setPadding(0, 0, 0, myHeight / 60);
		bverde.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bverde.setTypeface(type2);
		
		ImageView iazul = (ImageView)dialog.findViewById(R.id.iazul);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				myHeight / 10 - myHeight / 100, myHeight / 10 - myHeight / 100);
		params4.addRule(RelativeLayout.BELOW, iverde.getId());
		params4.topMargin = myHeight / 60;
		params4.leftMargin = myWidth / 11;

		iazul.setLayoutParams(params4);
		
		Button bazul = (Button)dialog.findViewById(R.id.bazul);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(myWidth / 3,
				myHeight / 10);
		params5.addRule(RelativeLayout.BELOW, iverde.getId());
		params5.addRule(RelativeLayout.RIGHT_OF, iazul.getId());
		params5.topMargin = myHeight / 60;
		params5.leftMargin = myWidth / 70;

		bazul.setLayoutParams(params5);
		bazul.setPadding(0, 0, 0, myHeight / 60);
		bazul.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bazul.setTypeface(type2);
		
		bverde.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bverde.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bverde.setBackgroundResource(R.drawable.boton_verde_rect);
		        	dialog.cancel();
		        	SharedPreferences.Editor editor = pref.edit();
					editor.putInt("color_mesa", 0);			
					editor.commit();
					actualizaAjustes();
		        }
		        return false;  
		    }  
		});
		
		bazul.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bazul.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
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
	 * Load the rules window option.
	 */
	private void cargaVentanaReglas() {	
		// The rules window uses the regular-weight font and takes its text from the layout; only
		// sizes are set here.
		Typeface type3 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_reglas);

		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth / 4
				* 3, myHeight / 2);

		fondo.setLayoutParams(params);
		
		ScrollView scroll = (ScrollView)dialog.findViewById(R.id.scroll);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(myWidth / 4
				* 3, (myHeight / 2) - (myHeight / 15));
		params1.topMargin = myHeight / 30;
		params1.leftMargin = myWidth / 15;

		scroll.setLayoutParams(params1);
		
		TextView treglas = (TextView)dialog.findViewById(R.id.treglas);
		
		treglas.setTextSize(TypedValue.COMPLEX_UNIT_PX,myWidth*5/100);
		treglas.setTypeface(type3);
		
		dialog.show();
		
	}
	
	/**
	 * Load the cards order window option.
	 */
	private void cargaVentanaOrden() {
		// In the order window, each choice stores "tipo_orden" and, outside the exchange, re-sorts
		// the current hand.
		Typeface type2 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_orden);

		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth / 3
				* 2, myHeight / 3);

		fondo.setLayoutParams(params);
		
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo
				.getLayoutParams());

		params1.topMargin = myHeight / 50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Cards order");

		ImageView imagen = (ImageView)dialog.findViewById(R.id.imagen);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				myHeight / 10 - myHeight / 100, myHeight / 10 - myHeight / 100);
		params2.topMargin = myHeight / 12;
		params2.leftMargin = myWidth / 11;

		imagen.setLayoutParams(params2);
		
		Button bpalo = (Button)dialog.findViewById(R.id.bpalo);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth / 3,
				myHeight / 10);
		params3.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
		params3.topMargin = myHeight / 12;
		params3.leftMargin = myWidth / 70;

		bpalo.setLayoutParams(params3);
		bpalo.setPadding(0, 0, 0, myHeight / 60);
		bpalo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bpalo.setTypeface(type2);
		
		ImageView orden = (ImageView)dialog.findViewById(R.id.orden);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				myHeight / 10 - myHeight / 100, myHeight / 10 - myHeight / 100);
		params4.addRule(RelativeLayout.BELOW, imagen.getId());
		params4.topMargin = myHeight / 60;
		params4.leftMargin = myWidth / 11;

		orden.setLayoutParams(params4);
		
		Button bnumero = (Button)dialog.findViewById(R.id.bnumero);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(myWidth / 3,
				myHeight / 10);
		params5.addRule(RelativeLayout.BELOW, imagen.getId());
		params5.addRule(RelativeLayout.RIGHT_OF, orden.getId());
		params5.topMargin = myHeight / 60;
		params5.leftMargin = myWidth / 70;

		bnumero.setLayoutParams(params5);
		bnumero.setPadding(0, 0, 0, myHeight / 60);
		bnumero.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bnumero.setTypeface(type2);
		
		bpalo.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bpalo.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bpalo.setBackgroundResource(R.drawable.boton_verde_rect);
		        	dialog.cancel();
		        	SharedPreferences.Editor editor = pref.edit();
					editor.putInt("tipo_orden", 0);
					
					editor.commit();
					
		        	// The hand is re-sorted right away with the new order, and every raised card is
		        	// lowered first so the selection does not stick to a moved slot. During the
		        	// exchange the cards chosen for it stay; terminaIntercambio sorts the hand.
		        	if(ultimoHabla>-1 && icartel.getVisibility()!=View.VISIBLE){
		        		
		        		quitaCartasSeleccionadas();
		        		if(carts.numeroCartas()>0){
							carts.ordenaCartasVacias();
						}
						carts.ordenaCartasNumeroPalo();	
						actualizaCartasMano();
						ajustaManoPantalla(carts.numeroCartas());
		        	}
		        }
		        return false;  
		    }  
		});
		
		bnumero.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bnumero.setBackgroundResource(R.drawable.boton_verde_rect_press);
		        
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bnumero.setBackgroundResource(R.drawable.boton_verde_rect);
		        	dialog.cancel();
		        	SharedPreferences.Editor editor = pref.edit();
					
					editor.putInt("tipo_orden", 1);
					
					editor.commit();
		    
		        	// Same re-sort as the other choice, using ordenaCartasNumero to match
		        	// "tipo_orden" 1.
		        	if(ultimoHabla>-1 && icartel.getVisibility()!=View.VISIBLE){
		        		
		        		quitaCartasSeleccionadas();
		        		if(carts.numeroCartas()>0){
							carts.ordenaCartasVacias();
						}
						carts.ordenaCartasNumero();
						actualizaCartasMano();
						ajustaManoPantalla(carts.numeroCartas());
		        	}
		        }
		        return false;  
		    }  
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
						
			}

		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
	
			}

		});

		dialog.show();
		
	}
	
	/**
	 * Load the in-game menu summary.
	 */
	private void cargaVentanaMenu() {
		// The match summary lists every seat sorted by points and offers a button that closes the
		// activity.
		Typeface type2 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_menu_mesa);

		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth / 3
				* 2, myHeight / 2 + myHeight / 75);

		fondo.setLayoutParams(params);
		
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo
				.getLayoutParams());

		params1.topMargin = myHeight / 50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Match summary");
		
		ListView listaMenu = (ListView) dialog.findViewById(R.id.listaMenu);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myWidth / 2,
				myHeight / 4 + myHeight / 30);

		params2.topMargin = myHeight / 12;
		params2.leftMargin = myWidth / 11;
		
		listaMenu.setLayoutParams(params2);

		final Button bsesion = (Button)dialog.findViewById(R.id.bsalir);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth / 2,
				myHeight / 10);
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params3.addRule(RelativeLayout.BELOW, listaMenu.getId());

		params3.topMargin = myHeight / 60;

		bsesion.setLayoutParams(params3);
		bsesion.setPadding(0, 0, 0, myHeight / 60);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bsesion.setTypeface(type2);
		
		bsesion.setOnTouchListener(new OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
	    
		        }else if (event.getAction() == MotionEvent.ACTION_UP){
		        	bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
		        	dialog.cancel();
		        	finish();	   	
			    }
		        return false;  
		    }  
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
						
			}

		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
	
			}

		});

		// Here part.listos supplies the fourth DTOjug field, where the end-of-game list uses fixed
		// values of 0 and 1.
		ArrayList<DTOjug> values = new ArrayList<DTOjug>();

		for(int i=0;i<4;i++){
			values.add(new DTOjug(part.nombres[i], part.imagenes[i],
					"", part.listos[i], part.puntos[i]));
		}

		// Same highest-first ordering as recargaJugadoresTermina.
		Collections.sort(values, new Comparator<DTOjug>() {
		    public int compare(DTOjug o1, DTOjug o2) {
		    	int p1=o1.puntos;
		    	int p2=o2.puntos;
		    	
		        return -(p1-p2);
		    }
		});

		
		MenuItemAdapter adpt = new MenuItemAdapter(this, R.layout.lista_menu, 
				values,myHeight,myWidth);
		
		listaMenu.setAdapter(adpt);

		dialog.show();
		
	}
	
	/**
	 * Prints a message on the table
	 * 
	 * @param mensaje the text to show.
	 */
	private void cargaToast(final String mensaje){
		// Inflates a new custom toast view on each call and gives it to the shared toast. The text
		// is full width, a twelfth of the height tall, and sized to 5% of the width.
		Typeface type2 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
		  (ViewGroup) findViewById(R.id.custom_toast));
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth,myHeight/12);
		text.setLayoutParams(params);
		text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		text.setText(mensaje);
		text.setTypeface(type2);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);

		
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * Initializes the toast message.
	 */
	private void iniciaToast(){
		// Created once with top gravity and the short duration; cargaToast only ever changes its
		// view.
		toast=new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP,0,0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}
}
