/*
 * Runs the game's main menu. Every widget is sized from the display's pixel width and height, and
 * a small state number decides which views are visible: the top menu, single-player setup or
 * multiplayer setup. In single player, the Play button leads through a rules popup and then a
 * difficulty popup. Each saves its choice to preferences, and then V_Ind starts. In multiplayer,
 * the screen asks the server for a version code and a room list, then posts a join request for the
 * chosen room; on success it saves the returned uuid and room id and starts V_Salon. The avatar,
 * name, rules, update and room popups reuse one Dialog field, while the loading popup has its own
 * field so the network replies can close it.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dto.DTOavatares;
import dto.DTOsalones;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import lista.GridItemAdapter;
import lista.SalonesItemAdapter;

import net.PeticionConectarSalon;
import net.PeticionVersion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.president.R;

import util.Avatares;
import util.Util;

public class V_Principal extends Activity {
	
	/**
	 * Created in onCreate after init and adjust have run; the handlers that call isOnline need a
	 * user touch first, so they always find it set.
	 */
	private Util util;
	private ImageView avatar, palo0, palo1, palo2, palo3, clavo;
	private TextView tlogo, tmes, ttitulo, tnombre, ttipo;
	private Button btop, bmas, bfb, btw, bindividual, bmultijugador, bjugar, breglas;
	
	/**
	 * Used only to build the default value of DOMINIO below; it has no effect when the system
	 * property is present.
	 */
	static String ip = "203.0.113.10"; //direccion
	/**
	 * Base URL for every server request. The txl.president.dominio system property wins when set;
	 * otherwise it is plain http to ip on port 8080. Both peticionVersion and peticionConectar
	 * post to DOMINIO followed by SRV_CULO.
	 */
	static String DOMINIO = System.getProperty("txl.president.dominio", "http://" + ip + ":8080");
	static String SRV_CULO = "/on_president";

	/**
	 * Private preferences holding the player's state. This screen uses these keys: nombre and ima
	 * (shown in the player box), puntos and uuid (sent on join), id_salon and nombre_salon (saved
	 * on join), dificultad and tipo_reglas (saved by the single-player popups), and select (the
	 * avatar picked but not yet confirmed).
	 */
	private SharedPreferences pref;
	
	/**
	 * A single Toast built once by iniciaToast; cargaToast only swaps its view and shows it again.
	 */
	private Toast toast;	
	/**
	 * dialog always refers to the most recently opened popup. The listeners inside those popups
	 * read this field rather than a local, so each popup must be cancelled before the next one is
	 * assigned to it. dialogCargando is kept apart so the loading popup is tied only to a request
	 * and its response.
	 */
	private Dialog dialog, dialogCargando;
	private View vcuadro, vcuadro1;
	/**
	 * Screen size in pixels, captured once in onCreate. Every size, margin and text size on this
	 * screen and in its popups is an integer fraction of these two values rather than an XML
	 * dimension.
	 */
	private int myHeight, myWidth;	
	
	private InterstitialAd interstitial;	
	private EasyTracker easyTracker      = null;
	Animation shake;

	/**
	 * Menu state read by actualizaEstado, onKeyUp and the Play button. 0 shows the Individual and
	 * Multiplayer buttons, 1 is single-player setup and 2 is multiplayer setup. Any other value
	 * would leave the views as they were, since actualizaEstado has no branch for it.
	 */
	private int ESTADO;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.v_principal);

		//obtiene resolucion
		DisplayMetrics metrics = new DisplayMetrics();
		// Pixel size of the default display at creation time; it is read only here and never
		// refreshed.
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		myHeight = metrics.heightPixels;
		myWidth = metrics.widthPixels;

		pref = getSharedPreferences("txl_president", MODE_PRIVATE);

		easyTracker            = EasyTracker.getInstance(this);

		// init must run first because it assigns the view fields and the toast that adjust and the
		// lines below use; adjust then replaces their layout params with screen-relative sizes.
		init();
		adjust();
		// The avatar index defaults to 0 and the name to player when nothing has been saved yet;
		// onResume repeats these two lines.
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tnombre.setText(pref.getString("nombre", "player"));
		
		shake = AnimationUtils.loadAnimation(this, R.drawable.shake);
		
		util = new Util(getApplicationContext());
		
		util.sincronizacion(pref);
		
		// State 0 shows the two mode buttons and hides the player box, name and Play button, which
		// adjust had already left invisible.
		ESTADO = 0;
		actualizaEstado();		
		
		//----------------- Ads Principio
		AdView adView = (AdView)findViewById(R.id.adView);
		// The banner request is built with no extra targeting and loaded right away.
		AdRequest adRequest = new AdRequest.Builder().build();  
		adView.loadAd(adRequest);		
		
		// The interstitial starts loading now; the delayed check below is the only place it is
		// ever shown.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				
		AdRequest adRequest2 = new AdRequest.Builder().build();  
		interstitial.loadAd(adRequest2);
		
		// After 2000 ms the ad is shown only if it has finished loading by then and
		// Util.aleatorio(0, 6) returns 6. If either check fails, nothing is scheduled again.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(interstitial.isLoaded() && Util.aleatorio(0, 6)==6){					
					interstitial.show();
				}
			}
		}, 2000);		
		//----------------- Ads Final
	}
	
	//--------------------------- Ciclo de vida
	@Override
	public void onStart() { 
		super.onStart(); 
		// Analytics tracking for this activity opens here and closes in onStop, so the two calls
		// stay paired in these callbacks.
		EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onStop() { 
		super.onStop(); 
		EasyTracker.getInstance(this).activityStop(this); 
	}   
	
	@Override
	protected void onResume() {
		super.onResume();
	 
		// Rereads the avatar and name each time this screen returns to the front, so values
		// committed to preferences while another activity was in front are shown.
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tnombre.setText(pref.getString("nombre", "player"));
	}	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// Returns false only for the menu key, so the system still handles it. Every other key
		// release is reported as consumed, although only Back has an effect.
		boolean retorno = false;
		
		//la tecla menu no se consume
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back from state 1 or 2 returns to the mode buttons instead of leaving; only from
				// state 0 does it close the activity.
				if(ESTADO>0){
					ESTADO=0;
					actualizaEstado();
				}else{
					finish();
				}
			}
			retorno = true;
		}
		
		return retorno;
	}
	//--------------------------- Ciclo de vida
	
	private void actualizaEstado(){
		// Visibility is switched between VISIBLE and INVISIBLE, never GONE. Hidden views keep
		// their place in the RelativeLayout, which matters because bmultijugador, bjugar and the
		// bottom row are anchored BELOW the mode buttons.
		if (ESTADO == 0){
			bindividual.setVisibility(View.VISIBLE);
			bmultijugador.setVisibility(View.VISIBLE);
			//ESTADO 0 ocultos
			ttipo.setVisibility(View.INVISIBLE);
			// In state 0 the player box and Play button are hidden. Invisible views get no
			// touches, so vcuadro, vcuadro1 and bjugar cannot open popups or start a game from the
			// top menu.
			bjugar.setVisibility(View.INVISIBLE);			
			vcuadro.setVisibility(View.INVISIBLE);
			vcuadro1.setVisibility(View.INVISIBLE);
			avatar.setVisibility(View.INVISIBLE);
			tnombre.setVisibility(View.INVISIBLE);
		}else if (ESTADO == 1){ //ESTADO individual
			//ESTADO 1 activos
			bjugar.setVisibility(View.VISIBLE);
			// The background is reset to the released drawable each time the state is entered, so
			// a pressed look left on the button does not carry over.
			bjugar.setBackgroundResource(R.drawable.boton_verde_rect);
			vcuadro.setVisibility(View.VISIBLE);
			vcuadro1.setVisibility(View.VISIBLE);
			avatar.setVisibility(View.VISIBLE);
			tnombre.setVisibility(View.VISIBLE);				
			ttipo.setVisibility(View.VISIBLE);
			// States 1 and 2 differ only in this label; what Play does is decided by ESTADO inside
			// its touch handler.
			ttipo.setText(getString(R.string.l_ind));
			//ESTADO 1 ocultos
			bindividual.setVisibility(View.INVISIBLE);
			bmultijugador.setVisibility(View.INVISIBLE);
		}else if (ESTADO == 2){ //ESTADO multijugador
			//ESTADO 2 activos
			bjugar.setVisibility(View.VISIBLE);
			bjugar.setBackgroundResource(R.drawable.boton_verde_rect);
			vcuadro.setVisibility(View.VISIBLE);
			vcuadro1.setVisibility(View.VISIBLE);
			avatar.setVisibility(View.VISIBLE);
			tnombre.setVisibility(View.VISIBLE);	
			ttipo.setVisibility(View.VISIBLE);
			ttipo.setText(getString(R.string.l_mult));
			//ESTADO 2 ocultos
			bindividual.setVisibility(View.INVISIBLE);
			bmultijugador.setVisibility(View.INVISIBLE);
		}		
	}
	
	//--------------------------------------- Modulo de peticiones
	
	public void accionConectar(){		
		
		// Connectivity is checked before any request. When offline the user only gets a toast, and
		// no loading popup is opened.
		if(util.isOnline()){ //hay conexion
			peticionVersion();		
		}else{
			cargaToast(getString(R.string.m_conexion));					
		}
	}
	
	/**
	 * First step of joining a room. It opens the loading popup that respuestaVersion closes, so
	 * respuestaVersion relies on this having set dialogCargando.
	 */
	public void peticionVersion(){
		Log.d("XXX", "peticionVersion");
		
		//carga ventana de loading
		cargaVentanaLoading("President", getString(R.string.m_comprobando_estado));
				
		//HashMap con la data		
		HashMap<String, String> data = new HashMap<String, String>();
		// The only field sent. respuestaVersion reads exito, version_code and salones from the
		// reply.
		data.put("service", "version_code");

		//solicita datos al servidor
		PeticionVersion peticion = new PeticionVersion(data, this);
		// The full URL is DOMINIO plus SRV_CULO; the request object also receives this activity.
		peticion.execute(DOMINIO + SRV_CULO);	
	}
	
	/**
	 * Handles the version reply. It closes the loading popup first, then ends in one of three
	 * outcomes: a failure toast, the update notice, or the room list.
	 */
	public void respuestaVersion(String result, boolean error){		
		//cierra ventana de loading
		dialogCargando.cancel();
		
		// A transport error, a null body and an empty body all count as failure. The toast depends
		// on connectivity at this moment, so an unreachable server while the device is online
		// shows the server-off message.
		if(error || result==null || "".equals(result)){
			if(util.isOnline())
				cargaToast(getString(R.string.m_servidor_off));
			else
				cargaToast(getString(R.string.m_conexion));
			return;
		}
		
		// exito is compared through toString, so a JSON boolean true and the string "true" both
		// count as success; any other value leads to the failure toasts.
		JSONObject obj = (JSONObject)JSONValue.parse(result); 
		if(!obj.get("exito").toString().equals("true")){
			
			if(util.isOnline())
				cargaToast(getString(R.string.m_servidor_off));
			else
				cargaToast(getString(R.string.m_conexion));
		}else{
			
			//obtiene y compara version codigo actual
			int version_code = Integer.valueOf(obj.get("version_code").toString());
			// Any difference from Util.VERSION_CODE, higher or lower, shows the update popup and
			// stops there. For example, a reply of 12 against a local 11 never reaches the room
			// list.
			if(version_code != Util.VERSION_CODE){//se necesita actualizacion
				cargaVentanaVersion();
			}else{
				// Rooms are read only when the versions match; the array goes unchanged to
				// cargaVentanaSalones, which parses and sorts it.
				JSONArray salones = (JSONArray)obj.get("salones");
				cargaVentanaSalones(salones);
			}
		}
	}
	
	/**
	 * Second step, reached from a tap in the room list. It opens a fresh loading popup and sends
	 * the stored profile together with the chosen room id.
	 */
	public void peticionConectar(int id_salon){
		Log.d("XXX", "peticionConectar");
		
		//carga ventana de loading
		cargaVentanaLoading("President", getString(R.string.m_conectando_salon));
				
		//HashMap con la data		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("service", "con_id_salon");
		data.put("nombre", pref.getString("nombre", "player"));
		// Numeric preferences are sent as strings through concatenation, because the data map only
		// holds strings; avatar index 4 becomes "4".
		data.put("ima", ""+pref.getInt("ima", 0));
		data.put("puntos", ""+pref.getInt("puntos", 0));
		// uuid is empty until a successful join stores the one in the server's reply, so a first
		// join sends an empty uuid.
		data.put("uuid", pref.getString("uuid", ""));
		data.put("id_salon", ""+id_salon);

		//solicita datos al servidor		
		PeticionConectarSalon peticion = new PeticionConectarSalon(data, this);
		peticion.execute(DOMINIO + SRV_CULO);	
	}
	
	public void respuestaConectar(String result, boolean error){		
		//cierra ventana de loading
		dialogCargando.cancel();
		
		// On error the loading popup is already closed, and the toast is chosen by the same online
		// check as in respuestaVersion.
		if(error){
			if(util.isOnline())
				cargaToast(getString(R.string.m_servidor_off));
			else
				cargaToast(getString(R.string.m_conexion));
			return;
		}
		
		JSONObject obj = (JSONObject)JSONValue.parse(result); 
		if(!obj.get("exito").toString().equals("true")){
			
			if(util.isOnline())
				cargaToast(getString(R.string.m_servidor_off));
			else
				cargaToast(getString(R.string.m_conexion));
		}else{
			
			// On success, the server's uuid and room id replace the stored values. commit writes
			// synchronously, so both are saved before V_Salon starts on the lines below.
			String uuid = obj.get("uuid").toString();
			int id_salon = Integer.valueOf(obj.get("id_salon").toString());
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("uuid", uuid);
			editor.putInt("id_salon", id_salon);
			editor.commit();			
			
			// Starts the room screen with a fade. This activity is not finished, so it remains
			// under V_Salon.
			Intent i = new Intent(getApplicationContext(),  V_Salon.class);
			startActivity(i);		
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
		}
	}
	
	//--------------------------------------- Fin Modulo de peticiones
	
	private void init(){		
		
		// The toast is created before any handler is attached, so cargaToast always finds it
		// ready.
		iniciaToast();
		
		vcuadro = findViewById(R.id.vcuadro);
		// vcuadro gets the same layout params as the avatar in adjust and is raised above it, so a
		// touch on the avatar area opens the avatar picker.
		vcuadro.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){ //accion cuadro avatares							
					cargaVentanaAvatares();
				}				
				// Returning false leaves the event unconsumed, so the view's normal touch handling
				// still runs; every touch listener in this class follows this pattern.
				return false;
			}
		});
		
		vcuadro1 = findViewById(R.id.vcuadro1);
		vcuadro1.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){ //accion cuadro de nombre							
					cargaVentanaNombre();
				}				

				return false;
			}
		});
		
		avatar = (ImageView)findViewById(R.id.avatar);
		clavo  = (ImageView)findViewById(R.id.clavo);
		palo0  = (ImageView)findViewById(R.id.palo0);
		palo1  = (ImageView)findViewById(R.id.palo1);
		palo2  = (ImageView)findViewById(R.id.palo2);
		palo3  = (ImageView)findViewById(R.id.palo3);
		tlogo  = (TextView)findViewById(R.id.tlogo);
		tmes   = (TextView)findViewById(R.id.tmes);
		tnombre= (TextView)findViewById(R.id.tnombre);
		ttipo  = (TextView)findViewById(R.id.ttipo);
		ttitulo= (TextView)findViewById(R.id.ttitulo);
		
		btop = (Button)findViewById(R.id.btop);
		// Acts on ACTION_DOWN, so the scores screen opens as soon as the finger lands, unlike the
		// buttons with a pressed look, which act on release.
		btop.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					Intent i = new Intent(getApplicationContext(),  V_Puntos.class);
					startActivity(i);		
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
				}
				return false;
			}
		});
		
		bmas = (Button)findViewById(R.id.bmas);
		bmas.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Opens a store search through the market URI scheme.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://search?q=pub:Example Games"));
					startActivity(intent);
				}
				return false;
			}
		});
		
		bfb = (Button)findViewById(R.id.bfb);
		bfb.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The pressed and released drawables are swapped by hand on DOWN and UP, and the
				// action itself runs on UP; bfb, btw, bjugar and the mode buttons all follow this
				// pattern.
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					bfb.setBackgroundResource(R.drawable.boton_fb_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					bfb.setBackgroundResource(R.drawable.boton_fb);
					
					abreFacebook();					
				}					
				return false;
			}
		});
		
		btw = (Button)findViewById(R.id.btw);
		btw.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					btw.setBackgroundResource(R.drawable.boton_tw_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					btw.setBackgroundResource(R.drawable.boton_tw);
					
					abreTwitter();
				}					
				return false;
			}
		});
		
		bjugar = (Button)findViewById(R.id.bjugar);
		bjugar.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					bjugar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					bjugar.setBackgroundResource(R.drawable.boton_verde_rect);
					
					// bjugar is visible only in states 1 and 2, so the else branch is multiplayer.
					// State 1 opens the rules popup, which leads to the difficulty popup and then
					// V_Ind; state 2 starts the version check.
					if(ESTADO==1){
						//carga ventana de configuracion
						cargaVentanaConfReglas();
					}else{
						//conectar al servidor
						accionConectar();
					}					
				}					
				return false;
			}
		});
		
		bindividual = (Button)findViewById(R.id.bindividual);
		bindividual.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					bindividual.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					bindividual.setBackgroundResource(R.drawable.boton_verde_rect);
					
					// Choosing a mode only changes visibility; no popup opens until bjugar is
					// released.
					ESTADO=1;
					actualizaEstado();
				}					
				return false;
			}
		});
		
		bmultijugador = (Button)findViewById(R.id.bmultijugador);
		bmultijugador.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					bmultijugador.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					bmultijugador.setBackgroundResource(R.drawable.boton_verde_rect);
					
					ESTADO = 2;
					actualizaEstado();
				}					
				return false;
			}
		});
		
		breglas = (Button)findViewById(R.id.breglas);
		breglas.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The rules text popup opens on touch-down in any state.
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton
					cargaVentanaReglas();				
				}					
				return false;
			}
		});
	}

	/**
	 * Lays out the whole menu in code. Sizes are fractions of myWidth and myHeight computed with
	 * integer division, and each view is chained BELOW or RIGHT_OF views placed earlier in this
	 * method.
	 */
	private void adjust(){
		Typeface type1 = Typeface.createFromAsset(getAssets(),"fonts/Comix.ttf");
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface type4 = Typeface.createFromAsset(getAssets(),"fonts/MAIANB.TTF");
		Typeface type3 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		
		// dissolve1 is started once on the title; nothing else uses it.
		Animation dissolve1 = AnimationUtils.loadAnimation(this, R.drawable.dissolve1);
		
		// Copies the title's XML width and height and only adds centring and a top margin; on a
		// 1280 px tall screen the margin is 1280/75 = 17 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = myHeight / 75;
		ttitulo.setLayoutParams(params);
		// Title text is 8/50 of the width in pixels, for example 720*8/50 = 115 px on a 720 px
		// wide screen.
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*8/50));
		ttitulo.setTypeface(type4);	
		ttitulo.startAnimation(dissolve1);
		
		//palos
		params = new RelativeLayout.LayoutParams(myWidth*18/100, myWidth*18/100);	
		// Four equal squares, each 18% of the width, sit in a row under the title. At 720 px each
		// is 129 px, the first starts 86 px from the left, and the rest follow with 14 px gaps,
		// using 86+4*129+3*14 = 644 of the 720 px.
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.leftMargin = myWidth*12/100;
		params.topMargin = myHeight / 120;		
		palo0.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(myWidth*18/100, myWidth*18/100);	
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.addRule(RelativeLayout.RIGHT_OF, palo0.getId());
		params.leftMargin = myWidth*2/100;
		params.topMargin = myHeight / 120;
		palo1.setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams(myWidth*18/100, myWidth*18/100);	
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.addRule(RelativeLayout.RIGHT_OF, palo1.getId());
		params.leftMargin = myWidth*2/100;
		params.topMargin = myHeight / 120;
		palo2.setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams(myWidth*18/100, myWidth*18/100);	
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.addRule(RelativeLayout.RIGHT_OF, palo2.getId());
		params.leftMargin = myWidth*2/100;
		params.topMargin = myHeight / 120;
		palo3.setLayoutParams(params);
		
		//tipo		
		params = new RelativeLayout.LayoutParams(ttipo.getLayoutParams());
		// ttipo is placed below the suits with a margin of myHeight/80, while the mode buttons and
		// player box start myHeight/15 below them, so the label sits above both.
		params.addRule(RelativeLayout.BELOW, palo3.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = myHeight / 80;
		ttipo.setLayoutParams(params);		
		ttipo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		ttipo.setTypeface(type2);
		
		// The mode buttons take two thirds of the width and a seventh of the height, 480x182 px at
		// 720x1280. (myWidth/3)*2 divides first, so a 721 px width also gives 480.
		params = new RelativeLayout.LayoutParams((myWidth/3)*2, (myHeight/7));        
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, palo3.getId());
		params.topMargin = myHeight / 15;
		bindividual.setLayoutParams(params);
		// Bottom padding lifts the label inside the button by a sixtieth of the height.
		bindividual.setPadding(0, 0, 0, myHeight/60);
		bindividual.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*7/100));
		bindividual.setTypeface(type2);	
		
		// vcuadro is a square one fifth of the width, 144 px at 720, placed 720/8+720/75 = 90+9 =
		// 99 px from the left, in the same band as bindividual.
		params = new RelativeLayout.LayoutParams(myWidth/5, myWidth/5);        		
		params.addRule(RelativeLayout.BELOW, palo3.getId());			
		params.topMargin = myHeight / 15;
		params.leftMargin = myWidth/8+myWidth/75;
		vcuadro.setLayoutParams(params);
		// Raised above its siblings so that vcuadro, and not the avatar image under it with
		// identical params, receives the touches.
		vcuadro.bringToFront();
		vcuadro.setVisibility(View.INVISIBLE);
		
		// Same params as vcuadro, so the avatar image lies exactly under the touch area.
		params = new RelativeLayout.LayoutParams(myWidth/5, myWidth/5);        				
		params.addRule(RelativeLayout.BELOW, palo3.getId());			
		params.topMargin = myHeight / 15;
		params.leftMargin = myWidth/8+myWidth/75;
		avatar.setLayoutParams(params);	
		avatar.setVisibility(View.INVISIBLE);
		
		// The name area is myWidth/2+myWidth/25 wide (360+28 = 388 px at 720) and as tall as the
		// avatar box, to the right of vcuadro. tnombre below gets the same params, and vcuadro1 is
		// brought in front of it.
		params = new RelativeLayout.LayoutParams(myWidth/2+myWidth/25, myWidth/5);        		
		params.addRule(RelativeLayout.BELOW, palo3.getId());			
		params.addRule(RelativeLayout.RIGHT_OF, vcuadro.getId());
		params.topMargin = myHeight / 15;		
		vcuadro1.setLayoutParams(params);	
		vcuadro1.bringToFront();
		vcuadro1.setVisibility(View.INVISIBLE);
		
		params = new RelativeLayout.LayoutParams(myWidth/2+myWidth/25, myWidth/5);        				
		params.addRule(RelativeLayout.BELOW, palo3.getId());			
		params.addRule(RelativeLayout.RIGHT_OF, vcuadro.getId());
		params.topMargin = myHeight / 15;		
		tnombre.setLayoutParams(params);
		tnombre.setTypeface(type3);
		tnombre.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));	
		tnombre.setGravity(Gravity.CENTER);
		tnombre.setVisibility(View.INVISIBLE);
		
		// bmultijugador sits just under bindividual. bjugar below gets the same params, so the two
		// share one slot and only visibility tells them apart.
		params = new RelativeLayout.LayoutParams((myWidth/3)*2, (myHeight/7));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, bindividual.getId());
		params.topMargin = myHeight / 50;
		bmultijugador.setLayoutParams(params);
		bmultijugador.setPadding(0, 0, 0, myHeight/60);
		bmultijugador.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*7/100));
		bmultijugador.setTypeface(type2);
		
		params = new RelativeLayout.LayoutParams((myWidth/3)*2, (myHeight/7));     
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, bindividual.getId());
		params.topMargin = myHeight / 50;
		bjugar.setLayoutParams(params);
		bjugar.setPadding(0, 0, 0, myHeight/60);
		bjugar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*7/100));
		bjugar.setTypeface(type2);
		
		// The bottom-row buttons are squares sized from the height. bmas is myHeight/7, 182 px at
		// 1280, the same height as the mode buttons above.
		params = new RelativeLayout.LayoutParams(myHeight/7,myHeight/7);        
		params.addRule(RelativeLayout.BELOW, bmultijugador.getId());
		params.leftMargin = myWidth/10;
		params.topMargin = myHeight/20;
		bmas.setLayoutParams(params);
		
		// clavo is a myHeight/45 square (28 px at 1280), placed myWidth/4-myWidth/25 = 180-28 =
		// 152 px from the left at 720 px, which falls within bmas's horizontal span of 72 to 254
		// px.
		params = new RelativeLayout.LayoutParams(myHeight/45,myHeight/45);        
		params.addRule(RelativeLayout.BELOW, bmultijugador.getId());		
		params.topMargin = myHeight/20;
		params.leftMargin = myWidth/4-myWidth/25;
		clavo.setLayoutParams(params);
		
		// The tlogo strip is myWidth/3-myWidth/18 = 240-40 = 200 px wide at 720, under bmas, and
		// its text is fixed a few lines below.
		params = new RelativeLayout.LayoutParams((myWidth/3)-myWidth/18, myHeight/22);        
		params.addRule(RelativeLayout.BELOW, bmas.getId());
		params.leftMargin = myWidth/10 + myWidth/60;
		params.topMargin = myHeight/90;
		tlogo.setLayoutParams(params);		
		tlogo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*4/100));
		tlogo.setTypeface(type2);
		tlogo.setGravity(Gravity.CENTER_VERTICAL);
		
		tlogo.setText("Example - 2015");
		
		// The two social buttons are myHeight/18 squares (71 px at 1280), placed in a row to the
		// right of tlogo.
		params = new RelativeLayout.LayoutParams(myHeight/18,myHeight/18);        
		params.addRule(RelativeLayout.RIGHT_OF, tlogo.getId());
		params.addRule(RelativeLayout.BELOW, bmas.getId());
		params.leftMargin = myWidth/60;
		params.topMargin = myHeight/80;
		bfb.setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams(myHeight/18,myHeight/18);        
		params.addRule(RelativeLayout.RIGHT_OF, bfb.getId());
		params.addRule(RelativeLayout.BELOW, bmas.getId());
		params.leftMargin = myWidth/65;
		params.topMargin = myHeight/80;		
		btw.setLayoutParams(params);
		
		// breglas is a text button showing a question mark, placed right of bmas; btop follows to
		// its right at the slightly smaller size of myHeight/8.
		params = new RelativeLayout.LayoutParams(myHeight/7,myHeight/7);        
		params.addRule(RelativeLayout.BELOW, bmultijugador.getId());
		params.addRule(RelativeLayout.RIGHT_OF, bmas.getId());
		params.leftMargin = myWidth/15;
		params.topMargin = myHeight/20;
		breglas.setLayoutParams(params);
		breglas.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*12/100));
		breglas.setTypeface(type1);
		breglas.setText("?");
		
		params = new RelativeLayout.LayoutParams(myHeight/8,myHeight/8);        
		params.addRule(RelativeLayout.BELOW, bmultijugador.getId());
		params.addRule(RelativeLayout.RIGHT_OF, breglas.getId());
		params.leftMargin = myWidth/15;
		params.topMargin = myHeight/20;
		btop.setLayoutParams(params);	
		
		// tmes keeps its XML height, takes a third of the width and sits under btop; its text is
		// set here rather than from resources.
		params = new RelativeLayout.LayoutParams((myWidth/3),tmes.getLayoutParams().height);        
		params.addRule(RelativeLayout.BELOW, btop.getId());
		params.addRule(RelativeLayout.RIGHT_OF, breglas.getId());
		params.topMargin = myHeight/120;
		tmes.setLayoutParams(params);
		tmes.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		tmes.setTypeface(type2);
		tmes.setGravity(Gravity.CENTER);	
		tmes.setText("Scores");
		
	}	

	/**
	 * Builds and shows the loading popup with a spinner. Each call stores a new Dialog in
	 * dialogCargando, so only the latest one is reachable by the response handlers.
	 */
	private void cargaVentanaLoading(String titulo, String mensaje){
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface type4 = Typeface.createFromAsset(getAssets(),"fonts/MAIANB.TTF");
		
		dialogCargando = new Dialog(this, R.style.cust_dialog);
		dialogCargando.setContentView(R.layout.dialog_loading);
		// Cancelable, so Back dismisses the popup while the request keeps running; the response
		// handler still calls cancel on it afterwards.
		dialogCargando.setCancelable(true);
		
		ImageView fondo = (ImageView) dialogCargando.findViewById(R.id.fondo);
		// The panel is three quarters of the width and a fifth of the height, 540x256 px at
		// 720x1280; myWidth/4*3 divides first, so 722 px also gives 540.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/4*3, (myHeight/10)*2);        
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialogCargando.findViewById(R.id.ttitulo);		        		
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*8/100));
		ttitulo.setTypeface(type4);
		ttitulo.setText(titulo);
		
		ProgressBar progreso = (ProgressBar) dialogCargando.findViewById(R.id.progreso);
		// The spinner is a myWidth/8 square (90 px at 720), and the message is anchored to its
		// right.
		params = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);		
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 100;
		params.leftMargin = myWidth/60;
		progreso.setLayoutParams(params);
		progreso.setVisibility(View.VISIBLE);
		
		TextView tmensaje = (TextView) dialogCargando.findViewById(R.id.tinfo);
		params = new RelativeLayout.LayoutParams(tmensaje.getLayoutParams());
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.addRule(RelativeLayout.RIGHT_OF, progreso.getId());
		params.topMargin = myHeight / 40;
		params.leftMargin = myWidth/20;
		tmensaje.setLayoutParams(params);
		tmensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*4/100));
		tmensaje.setTypeface(type2);	
		tmensaje.setText(mensaje);
		
		dialogCargando.show();
	}
	
	/**
	 * Shows a message in the shared top toast. The font and layout are rebuilt on every call, and
	 * the text box is the full width by a twelfth of the height, 720x106 px at 720x1280.
	 */
	private void cargaToast(String mensaje){
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		
		LayoutInflater inflater = getLayoutInflater();
		// Llamamos al layout que acabamos de crear mediante el inflater
	    View layout = inflater.inflate(R.layout.custom_toast,  (ViewGroup) findViewById(R.id.custom_toast));
	    
	    TextView text = (TextView) layout.findViewById(R.id.text);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth, (myHeight/12));
	    text.setLayoutParams(params);
	    text.setGravity(Gravity.CENTER);
	    text.setText(mensaje);
	    text.setTypeface(type2);
	    text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
	    
	    // Setting the new view on the one Toast and calling show again displays the new message.
	    toast.setView(layout);
		toast.show();
	}
	
	/**
	 * Avatar picker. The choice is staged in the select preference while the grid is open and
	 * copied to ima only when the close button is released.
	 */
	private void cargaVentanaAvatares(){
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		
		SharedPreferences.Editor editor = pref.edit();
		// select starts equal to the current avatar, so closing without tapping leaves ima
		// unchanged. Leaving with Back skips the copy, and select is reset the next time the
		// picker opens.
		editor.putInt("select", pref.getInt("ima", 0));
		editor.commit();
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_avatares);
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		// The panel is 540 x (640+71) = 711 px at 720x1280.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/4*3, (myHeight/2)+myHeight/18);        
		fondo.setLayoutParams(params);

		TextView tinfo = (TextView) dialog.findViewById(R.id.tinfo);		        		
		params = new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = myHeight / 50;
		tinfo.setLayoutParams(params);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		tinfo.setTypeface(type2);		
		
		final GridView avatares = (GridView) dialog.findViewById(R.id.grid);		
		// The grid is two thirds of the width by a third of the height, 480x426 px at 720x1280.
		params = new RelativeLayout.LayoutParams((myWidth/3)*2, (myHeight/3));        
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, tinfo.getId());
		params.topMargin = myHeight / 50;
		avatares.setLayoutParams(params);
		
		final Button bcerrar  = (Button) dialog.findViewById(R.id.bcerrar);
		params = new RelativeLayout.LayoutParams((myWidth/3)+(myWidth/10), myHeight/10);   
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);		
		params.addRule(RelativeLayout.BELOW, avatares.getId());
		params.topMargin = myHeight / 50;
		bcerrar.setLayoutParams(params);
		bcerrar.setPadding(0, 0, 0, myHeight/60);
		bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		bcerrar.setTypeface(type2);	
		
		bcerrar.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();
					// The dialog is cancelled first. The staged index is written to ima, and the
					// avatar redrawn, only when it differs from the current one.
					if(pref.getInt("select", 0) != pref.getInt("ima", 0)){
						SharedPreferences.Editor editor = pref.edit();
						editor.putInt("ima", pref.getInt("select", 0));						
						editor.commit();
						
						avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
					}
				}					
				return false;
			}
		});

		// Dismiss and cancel listeners do nothing, so closing with Back leaves ima untouched.
		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		dialog.show();

		// Each DTOavatares gets flag 1 for the current avatar and 0 for every other index from 0
		// to Avatares.NUM_AVATARES-1; the grid then scrolls to that index.
		ArrayList<DTOavatares> ava = new ArrayList<DTOavatares>();
		for(int i=0; i<Avatares.NUM_AVATARES; i++){
			if(i==pref.getInt("ima", 0)){
				ava.add(new DTOavatares(i, 1));	
			}else{
				ava.add(new DTOavatares(i, 0));
			}
		}
		avatares.setAdapter(new GridItemAdapter(this, ava, myHeight, myWidth));
		avatares.setSelection(pref.getInt("ima", 0));
		// Every tap rebuilds the whole adapter with the flag on the tapped position, then stages
		// it in select. Tapping item 3 marks index 3 and stores select=3, while ima stays as it
		// was until close.
		avatares.setOnItemClickListener(new OnItemClickListener() {		
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){			
				
				ArrayList<DTOavatares> ava = new ArrayList<DTOavatares>();
				for(int i=0; i<Avatares.NUM_AVATARES; i++){
					if(i==position){
						ava.add(new DTOavatares(i, 1));	
					}else{
						ava.add(new DTOavatares(i, 0));
					}
				}
				// Inside the anonymous listener, this would be the listener, so the activity is
				// passed as V_Principal.this.
				avatares.setAdapter(new GridItemAdapter(V_Principal.this, ava, myHeight, myWidth));
				avatares.setSelection(position);
				
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("select", position);						
				editor.commit();
			}
		});
	}
	
	/**
	 * Name editor. The typed name replaces the stored one only on release of the close button, and
	 * only if it passes the length check.
	 */
	private void cargaVentanaNombre(){
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface type3 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");		
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_nombre_partida);
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/4*3, (myHeight/4)+myHeight/22);        
		fondo.setLayoutParams(params);

		TextView tinfo = (TextView) dialog.findViewById(R.id.tinfo);		        		
		params = new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = myHeight / 50;
		tinfo.setLayoutParams(params);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		tinfo.setTypeface(type2);		
		
		final EditText nombre = (EditText) dialog.findViewById(R.id.nombre);		
		params = new RelativeLayout.LayoutParams((myWidth/3)*2, (myHeight/12));
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.BELOW, tinfo.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nombre.setLayoutParams(params);
		nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		// Prefilled with the stored name, or player when none has been saved.
		nombre.setText(pref.getString("nombre", "player"));	
		nombre.setTypeface(type3);

		final Button bcerrar  = (Button) dialog.findViewById(R.id.bcerrar);
		params = new RelativeLayout.LayoutParams((myWidth/3)+(myWidth/10), myHeight/10);   
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);		
		params.addRule(RelativeLayout.BELOW, nombre.getId());
		params.topMargin = myHeight / 50;
		bcerrar.setLayoutParams(params);
		bcerrar.setPadding(0, 0, 0, myHeight/80);
		bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		bcerrar.setTypeface(type2);

		bcerrar.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect);
					// After closing, the typed text is kept only if it has at least three
					// characters: "ab" is ignored and the old name stays, while "abc" is saved and
					// shown.
					dialog.cancel();

					//trata nuevo nombre
					if(nombre.getText().toString().length()>2){

						String snombre = nombre.getText().toString();

						// Only the exact lowercase name bot is replaced before saving; "Bot"
						// passes through unchanged.
						if(snombre.equals("bot")){
							snombre = "lol";
						}

						// The label and the preference change together, so the next join request
						// sends this name.
						tnombre.setText(snombre);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("nombre", snombre);						
						editor.commit();
					}
				}					
				return false;
			}
		});

		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});

		// Long-press is disabled on the field, so the selection and paste menu cannot be opened
		// that way.
		nombre.setLongClickable(false);
		nombre.setOnEditorActionListener(new OnEditorActionListener() {		
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//oculta el teclado al pulsar enter
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// Reached only for a real Enter key event, which is consumed after the soft
					// keyboard is hidden; IME actions with a null event return false and keep
					// their default handling.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(nombre.getWindowToken(), 0);
					return true;
				}
				return false;
			}            
		});
		// Caps typed input at 12 characters, so a name saved after editing here is 3 to 12
		// characters long.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(12);
		nombre.setFilters(FilterArray);

		dialog.show();
	}
	
	/**
	 * Difficulty popup, second of the single-player steps; either button stores dificultad and
	 * starts V_Ind.
	 */
	private void cargaVentanaDificultad(){
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_dificultad);
		dialog.setCancelable(true);
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		// The panel is 480 x (426+28) = 454 px at 720x1280.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2, (myHeight/3)+myHeight/45);        
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);		        		
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		ttitulo.setTypeface(type2);
		ttitulo.setText(getString(R.string.m_elige_dificultad));
		
		ImageView imagen = (ImageView) dialog.findViewById(R.id.imagen);
		// Icon squares are myHeight/10-myHeight/100, 128-12 = 116 px at 1280, each paired with the
		// button to its right.
		params = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);        
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 40;
		params.leftMargin = myWidth/11;
		imagen.setLayoutParams(params);
		
		final Button bfacil  = (Button) dialog.findViewById(R.id.bfacil);
		params = new RelativeLayout.LayoutParams((myWidth/3), myHeight/10);        
		params.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 40;
		params.leftMargin = myWidth/70;
		bfacil.setLayoutParams(params);
		bfacil.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		bfacil.setPadding(0, 0, 0, myHeight/80);
		bfacil.setTypeface(type2);
		
		ImageView imagen2 = (ImageView) dialog.findViewById(R.id.imagen2);
		params = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);        
		params.addRule(RelativeLayout.BELOW, bfacil.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth/11;
		imagen2.setLayoutParams(params);
		
		final Button bdificil  = (Button) dialog.findViewById(R.id.bdificil);
		params = new RelativeLayout.LayoutParams((myWidth/3), myHeight/10);        
		params.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
		params.addRule(RelativeLayout.BELOW, bfacil.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth/70;
		params.bottomMargin = myHeight / 60;
		bdificil.setLayoutParams(params);
		bdificil.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		bdificil.setPadding(0, 0, 0, myHeight/80);
		bdificil.setTypeface(type2);
		
		bfacil.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					bfacil.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					bfacil.setBackgroundResource(R.drawable.boton_verde_rect);			
					
					// The popup closes before V_Ind starts. dificultad is 0 here and 1 for
					// bdificil, committed before the start so it is saved by the time V_Ind opens.
					dialog.cancel();
					
					// Set preferences dificultad
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("dificultad", 0);				
					editor.commit();
					
					//lanza ventana individual
					Intent i = new Intent(getApplicationContext(),  V_Ind.class);
					startActivity(i);		
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
				}					
				return false;
			}
		});
		
		bdificil.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					bdificil.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					bdificil.setBackgroundResource(R.drawable.boton_verde_rect);			
					
					dialog.cancel();
					
					// Set preferences dificultad
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("dificultad", 1);				
					editor.commit();
					
					//lanza ventana individual
					Intent i = new Intent(getApplicationContext(),  V_Ind.class);
					startActivity(i);		
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
				}					
				return false;
			}
		});
		
		dialog.show();
	}
	
	/**
	 * First single-player popup. Its four buttons store tipo_reglas as 0, 1, 2 or 3, in the order
	 * bclasico, bigualar, bsaltos, bigualarsalto, and each then opens the difficulty popup.
	 */
	private void cargaVentanaConfReglas(){
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_conf_reglas);
		dialog.setCancelable(true);
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		// The panel is 480 x (640+106) = 746 px at 720x1280.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2, (myHeight/2)+myHeight/12);        
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);		        		
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		ttitulo.setTypeface(type2);
		ttitulo.setText(getString(R.string.m_elige_reglas));
		
		ImageView imagen = (ImageView) dialog.findViewById(R.id.imagen);
		params = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);        
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 40;
		params.leftMargin = myWidth/11;
		imagen.setLayoutParams(params);
		
		final Button bclasico  = (Button) dialog.findViewById(R.id.bclasico);
		params = new RelativeLayout.LayoutParams((myWidth/3), myHeight/10);        
		params.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 40;
		params.leftMargin = myWidth/70;
		bclasico.setLayoutParams(params);
		bclasico.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		bclasico.setPadding(0, 0, 0, myHeight/80);
		bclasico.setTypeface(type2);
		
		ImageView imagen1 = (ImageView) dialog.findViewById(R.id.imagen1);
		params = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);        
		params.addRule(RelativeLayout.BELOW, bclasico.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth/11;
		imagen1.setLayoutParams(params);
		
		final Button bigualar  = (Button) dialog.findViewById(R.id.bigualar);
		params = new RelativeLayout.LayoutParams((myWidth/3), myHeight/10);        
		params.addRule(RelativeLayout.RIGHT_OF, imagen1.getId());
		params.addRule(RelativeLayout.BELOW, bclasico.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth/70;
		bigualar.setLayoutParams(params);
		bigualar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		bigualar.setPadding(0, 0, 0, myHeight/80);
		bigualar.setTypeface(type2);
		
		ImageView imagen2 = (ImageView) dialog.findViewById(R.id.imagen2);
		params = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);        
		params.addRule(RelativeLayout.BELOW, bigualar.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth/11;
		imagen2.setLayoutParams(params);
		
		final Button bsaltos  = (Button) dialog.findViewById(R.id.bsaltos);
		params = new RelativeLayout.LayoutParams((myWidth/3), myHeight/10);        
		params.addRule(RelativeLayout.RIGHT_OF, imagen2.getId());
		params.addRule(RelativeLayout.BELOW, bigualar.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth/70;
		bsaltos.setLayoutParams(params);
		bsaltos.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		bsaltos.setPadding(0, 0, 0, myHeight/80);
		bsaltos.setTypeface(type2);
		
		ImageView imagen3 = (ImageView) dialog.findViewById(R.id.imagen3);
		params = new RelativeLayout.LayoutParams(myHeight/10-myHeight/100, myHeight/10-myHeight/100);        
		params.addRule(RelativeLayout.BELOW, bsaltos.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth/11;
		imagen3.setLayoutParams(params);
		
		final Button bigualarsalto  = (Button) dialog.findViewById(R.id.bigualarsalto);
		params = new RelativeLayout.LayoutParams((myWidth/3), myHeight/10);        
		params.addRule(RelativeLayout.RIGHT_OF, imagen3.getId());
		params.addRule(RelativeLayout.BELOW, bsaltos.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth/70;
		params.bottomMargin = myHeight / 60;
		bigualarsalto.setLayoutParams(params);
		bigualarsalto.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		bigualarsalto.setPadding(0, 0, 0, myHeight/80);
		bigualarsalto.setTypeface(type2);
		
		bclasico.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					bclasico.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					bclasico.setBackgroundResource(R.drawable.boton_verde_rect);			
					
					// Cancelling before cargaVentanaDificultad matters, because that call assigns
					// a new Dialog to the shared field, after which this popup could no longer be
					// reached through dialog.
					dialog.cancel();
					
					// Set preferences tipo_reglas
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("tipo_reglas", 0);				
					editor.commit();
					
					//Siguiente paso del dialogo (dificultad)					
					cargaVentanaDificultad();
				}					
				return false;
			}
		});
		
		bigualar.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					bigualar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					bigualar.setBackgroundResource(R.drawable.boton_verde_rect);			
					
					dialog.cancel();
					
					// Set preferences tipo_reglas
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("tipo_reglas", 1);				
					editor.commit();
					
					//Siguiente paso del dialogo (dificultad)					
					cargaVentanaDificultad();
				}					
				return false;
			}
		});
		
		bsaltos.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					bsaltos.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					bsaltos.setBackgroundResource(R.drawable.boton_verde_rect);			
					
					dialog.cancel();
					
					// Set preferences tipo_reglas
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("tipo_reglas", 2);				
					editor.commit();
					
					//Siguiente paso del dialogo (dificultad)					
					cargaVentanaDificultad();
				}					
				return false;
			}
		});
		
		bigualarsalto.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					bigualarsalto.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					bigualarsalto.setBackgroundResource(R.drawable.boton_verde_rect);			
					
					dialog.cancel();
					
					// Set preferences tipo_reglas
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("tipo_reglas", 3);				
					editor.commit();
					
					//Siguiente paso del dialogo (dificultad)					
					cargaVentanaDificultad();
				}					
				return false;
			}
		});
		
		dialog.show();
	}
	
	private void cargaVentanaVersion(){				
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface type3 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf"); 
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_version);
		dialog.setCancelable(true);
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2, (myHeight/3)+myHeight/12);        
		fondo.setLayoutParams(params);

		ImageView imagen = (ImageView) dialog.findViewById(R.id.imagen);		        		
		params = new RelativeLayout.LayoutParams(myHeight/9, myHeight/9);
		params.topMargin = myHeight / 80;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imagen.setLayoutParams(params);
		
		final TextView tinfo = (TextView) dialog.findViewById(R.id.tinfo);		
		// The width is two thirds of the screen, but the height comes from the XML params, so the
		// text area's height is decided by the layout file.
		params = new RelativeLayout.LayoutParams((myWidth/3)*2, (tinfo.getLayoutParams()).height);        
		params.addRule(RelativeLayout.BELOW, imagen.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = myHeight / 100;
		params.leftMargin = myWidth/50;
		tinfo.setLayoutParams(params);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		tinfo.setTypeface(type3);
		tinfo.setGravity(Gravity.CENTER);
		
		final Button baceptar  = (Button) dialog.findViewById(R.id.baceptar);
		params = new RelativeLayout.LayoutParams((myWidth/3), myHeight/12);        
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, tinfo.getId());
		params.topMargin = myHeight / 50;
		baceptar.setLayoutParams(params);
		baceptar.setPadding(0, 0, 0, myHeight/80);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		baceptar.setTypeface(type2);
		
		// The popup is shown before the accept listener is attached. The listener only restyles
		// the button and closes the popup, so the update notice leads to no other action.
		dialog.show();
		
		baceptar.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){//Pulsa el boton 
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){//Suelta la pulsacion
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();		
				}					
				return false;
			}
		});
	}
	
	/**
	 * Room list. It parses the server array, sorts it, and turns a tap into a join request.
	 */
	private void cargaVentanaSalones(JSONArray p_salones){				
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_salones);	
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/4)*3, (myHeight/2)-myHeight/55);        
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);		        		
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 60;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		ttitulo.setTypeface(type2);
		// The title is a fixed string here, not a resource.
		ttitulo.setText("Pick saloon");
		
		ListView listaSalones = (ListView) dialog.findViewById(R.id.listaSalones);
		params = new RelativeLayout.LayoutParams((myWidth/3)*2, myHeight/3+myHeight/95);        
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin = myHeight / 60;
		listaSalones.setLayoutParams(params);
		
		final ArrayList<DTOsalones> values = new ArrayList<DTOsalones>();
		int i = 0;
		// Each entry must carry nombre, id_salon and num_con. The numbers go through toString and
		// then Integer.valueOf, so they parse whether the JSON holds them as numbers or as numeric
		// strings.
		while(i<p_salones.size()) {			
			JSONObject obj = (JSONObject) p_salones.get(i);		
			values.add(new DTOsalones(obj.get("nombre").toString(), Integer.valueOf(obj.get("id_salon").toString()), Integer.valueOf(obj.get("num_con").toString())));
			i++;
		}
		
		//ordena por numero de conectados, de mayor a menor
		Collections.sort(values, new Comparator<DTOsalones>() {		
			// Sorts by connected players, most first. With o1=5 and o2=12 it returns -(5-12) = 7,
			// so the 12-player room comes first. Equal counts return 0 and keep the server's
			// order, because Collections.sort is stable.
			public int compare(DTOsalones o1, DTOsalones o2) {				
				int p1 = o1.num_con;
				int p2 = o2.num_con;
				return -(p1-p2);				
			}
		});
		
        // The adapter is built from the already sorted list, so a tapped position indexes values
        // directly.
        SalonesItemAdapter adpt = new SalonesItemAdapter(this, R.layout.lista_salones, values, myHeight, myWidth);
        listaSalones.setAdapter(adpt);
        
        listaSalones.setOnItemClickListener(new OnItemClickListener() {		
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The room popup closes and the room name is stored under nombre_salon; then the
				// join request opens its own loading popup.
				dialog.cancel();
				//Nombre salon
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("nombre_salon", values.get(position).nombre);				
				editor.commit();
				
				peticionConectar(values.get(position).id_salon);
			}
        });
        
		dialog.show();
	}
	
	/**
	 * Rules text popup. Only sizes and the font are set here; the text itself comes from the
	 * layout.
	 */
	private void cargaVentanaReglas(){
		Typeface type3 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_reglas);	
		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/4)*3, (myHeight/2));        
		fondo.setLayoutParams(params);

		ScrollView scroll = (ScrollView) dialog.findViewById(R.id.scroll);		        		
		// The scroll area matches the panel width and is a fifteenth of the height shorter, offset
		// down and right inside it.
		params = new RelativeLayout.LayoutParams(((myWidth/4)*3), (myHeight/2)-myHeight/15);
		params.topMargin = myHeight / 30;
		params.leftMargin = myWidth/15;
		scroll.setLayoutParams(params);
		
		TextView treglas = (TextView) dialog.findViewById(R.id.treglas);		
		treglas.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		treglas.setTypeface(type3);
			
		dialog.show();
	}
	
	//-------------------------------- Auxiliar
	private void iniciaToast(){			
		// Built from the application context; its view is supplied later by each cargaToast call.
		toast = new Toast(getApplicationContext());
		// Anchored to the top edge with no offset, so messages appear near the top of the screen.
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}

	private void abreFacebook(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Tries the Facebook app's own URI scheme first.
		intent.setData(Uri.parse("fb://page/000000000000000"));
		//si no esta la app de facebook, abre la web
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// When no installed activity resolves that intent, the same intent is switched to the web
		// page before starting.
		if (list.size() == 0) {
			intent.setData(Uri.parse("http://www.facebook.com/pages/ExampleGames/000000000000000"));
		}
		startActivity(intent); 	
	}
	
	private void abreTwitter(){
		// The Twitter profile opens through a plain web URL, and the platform picks the app that
		// handles it.
		String url = "https://twitter.com/ExampleGames";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	//-------------------------------- Fin Auxiliar
}
