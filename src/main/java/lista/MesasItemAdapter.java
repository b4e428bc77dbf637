/*
 * Binds one game table to each row of a list. getView reuses or inflates a row, then fills a
 * two-by-two grid of four player seats, each with an avatar, a name and points. Below the grid it
 * adds a divider, a footer with speed, bot count and rule set, and a small badge on the admin's
 * seat. Each size, margin and text size is recomputed on every call as a fraction of the stored
 * width, and RelativeLayout rules chain each view to one placed before it. Seats 0 to 3 index the
 * parallel arrays imas, nombres and puntos, and admin holds the index of the seat to highlight.
 */
package lista;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import dto.DTOmesa;

import java.util.ArrayList;

import txl.president.R;

import util.Avatares;

public class MesasItemAdapter extends ArrayAdapter<DTOmesa> {
	 
    /**
     * List given to the constructor; getView reads the row's table from it directly by position.
     */
    private ArrayList<DTOmesa> mesas;
    private Context context;
    
    /**
     * Base for every horizontal size in getView, all as integer fractions: at 900 an avatar is
     * 900/9 = 100 px square and the left margin is 900/90 = 10 px.
     */
    private int myWidth;
    /**
     * Base for the vertical margins and for the heights of the text boxes.
     */
    private int myHeight;
 
    /**
     * The textViewResourceId is passed only to the superclass; getView inflates its own row
     * layout.
     */
    public MesasItemAdapter(Context context, int textViewResourceId,
            ArrayList<DTOmesa> mesas,int height,int width) {
            super(context, textViewResourceId, mesas);
            this.mesas = mesas;
            this.context = context;
            
            myWidth=width;
            myHeight=width;
            
    }
    
    /**
     * A recycled row still carries the previous table's images, colours and visibility. For that
     * reason each choice below sets one of its two outcomes on every call (avatar or placeholder,
     * gold or pale text, visible or invisible), so nothing carries over from the row's earlier
     * use.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
   
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Runs only when there is no row to reuse; on either path the same child views are
            // then found by id.
            v = vi.inflate(R.layout.lista_mesas, null);
        }
        
       
        // The font is loaded from the app assets on each call and applied to every text view in
        // the row.
        Typeface type2 = Typeface.createFromAsset(this.context.getAssets(), "fonts/BRLNSDB.TTF"); 
   
        DTOmesa mesa = mesas.get(position);
        
       
        
        // A null entry skips all binding, and the row is returned as inflated or as last filled.
        if (mesa != null) {   
            
        	ImageView ilinea=(ImageView) v.findViewById(R.id.ilinea);
        	ImageView itiempo=(ImageView) v.findViewById(R.id.itiempo);
        	ImageView ibots=(ImageView) v.findViewById(R.id.ibots);
        	ImageView ireglas=(ImageView) v.findViewById(R.id.ireglas);
        	TextView ttiempo=(TextView) v.findViewById(R.id.ttiempo);
        	TextView tbots=(TextView) v.findViewById(R.id.tbots);
        	TextView treglas=(TextView) v.findViewById(R.id.treglas);
        	
        	ImageView iadmin0=(ImageView) v.findViewById(R.id.iadmin0);
        	ImageView iadmin1=(ImageView) v.findViewById(R.id.iadmin1);
        	ImageView iadmin2=(ImageView) v.findViewById(R.id.iadmin2);
        	ImageView iadmin3=(ImageView) v.findViewById(R.id.iadmin3);
        	
            ImageView ijug0=(ImageView) v.findViewById(R.id.ijug0);
            ImageView ijug1=(ImageView) v.findViewById(R.id.ijug1);
            ImageView ijug2=(ImageView) v.findViewById(R.id.ijug2);
            ImageView ijug3=(ImageView) v.findViewById(R.id.ijug3);
            TextView tjug0=(TextView) v.findViewById(R.id.tjug0);
            TextView tjug1=(TextView) v.findViewById(R.id.tjug1);
            TextView tjug2=(TextView) v.findViewById(R.id.tjug2);
            TextView tjug3=(TextView) v.findViewById(R.id.tjug3);
            TextView pjug0=(TextView) v.findViewById(R.id.pjug0);
            TextView pjug1=(TextView) v.findViewById(R.id.pjug1);
            TextView pjug2=(TextView) v.findViewById(R.id.pjug2);
            TextView pjug3=(TextView) v.findViewById(R.id.pjug3);
            
            
            
            //DEFINICION IMAGEN JUGADOR 0
            LayoutParams params = new LayoutParams(myWidth/9, myWidth/9);
        	// Seat 0 anchors the grid at the top left; it has no rules, so only its margins place
        	// it.
        	params.bottomMargin=myHeight/140;
            params.leftMargin=myWidth/90;
        	params.topMargin=myHeight/140;
            ijug0.setLayoutParams(params);
            // An image index of -1 marks an empty seat and shows the sombra placeholder; any other
            // value is mapped to a drawable by Avatares.getAvatar.
            if (mesa.imas[0] != -1)
            	ijug0.setImageResource(Avatares.getAvatar(mesa.imas[0]));
            else
            	ijug0.setImageResource(R.drawable.sombra);
            
            //DEFINICION IMAGEN JUGADOR 1
            LayoutParams params1 = new LayoutParams(myWidth/9, myWidth/9);
            // Seat 1 goes directly under seat 0, forming the left column of the grid.
            params1.addRule(RelativeLayout.BELOW, ijug0.getId());
        	params1.leftMargin=myWidth/90;
        	params1.topMargin=myHeight/140;
            ijug1.setLayoutParams(params1);
            if (mesa.imas[1] != -1)
            	ijug1.setImageResource(Avatares.getAvatar(mesa.imas[1]));
            else
            	ijug1.setImageResource(R.drawable.sombra);
            
            //DEFINICION NOMBRE JUGADOR 0
            LayoutParams params2 = new LayoutParams(myWidth/9*3, myHeight/10);
            // The name box is three avatar widths wide next to its avatar. The division runs
            // first, so width 900 gives 100*3 = 300 px and width 1000 gives 111*3 = 333 px.
            params2.addRule(RelativeLayout.RIGHT_OF, ijug0.getId());
            params2.bottomMargin=myHeight/140;
        	params2.leftMargin=myWidth/90;
            tjug0.setLayoutParams(params2);
            tjug0.setGravity(Gravity.CENTER_VERTICAL);
            // Text size is in raw pixels at 5% of the width: 900*5/100 = 45 px.
            tjug0.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
            tjug0.setText(mesa.nombres[0]);
            // The seat whose index equals admin gets the gold colour and every other seat gets the
            // pale one; seats 1 to 3 repeat this test with their own index.
            if (mesa.admin == 0)
            	tjug0.setTextColor(Color.rgb(247,181,0));
            else
            	tjug0.setTextColor(Color.rgb(240,251,207));
            tjug0.setTypeface(type2);
            
            //DEFINICION NOMBRE JUGADOR 1
            LayoutParams params3 = new LayoutParams(myWidth/9*3, myHeight/10);
            params3.addRule(RelativeLayout.RIGHT_OF, ijug1.getId());
            // Anchored below seat 0's name box rather than below an avatar, so the second name
            // line follows the first text box.
            params3.addRule(RelativeLayout.BELOW, tjug0.getId());
            params3.bottomMargin=myHeight/140;
        	params3.leftMargin=myWidth/90;
        	params3.topMargin=myHeight/140;
            tjug1.setLayoutParams(params3);
            tjug1.setGravity(Gravity.CENTER_VERTICAL);
            tjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
            tjug1.setText(mesa.nombres[1]);
            if (mesa.admin == 1)
            	tjug1.setTextColor(Color.rgb(247,181,0));
            else
            	tjug1.setTextColor(Color.rgb(240,251,207));
            tjug1.setTypeface(type2);
            
            //DEFINICION PUNTOS JUGADOR 0
            LayoutParams params4 = new LayoutParams(myWidth/9*3, myHeight/10);
            params4.addRule(RelativeLayout.RIGHT_OF, ijug0.getId());
            params4.bottomMargin=myHeight/140;
        	params4.leftMargin=myWidth/90;
        	// The points box sits RIGHT_OF the same avatar as the name. Its larger top margin
        	// (myHeight/24 instead of /140) pushes the number down under the name inside the same
        	// column.
        	params4.topMargin=myHeight/24;
            pjug0.setLayoutParams(params4);
            pjug0.setGravity(Gravity.CENTER_VERTICAL);
            pjug0.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
            // The %,d format uses the default locale's grouping separator: 12345 shows as 12,345
            // in an English locale.
            pjug0.setText(String.format("%,d", mesa.puntos[0]));
            pjug0.setTypeface(type2);
            
            
            // The -1 score is still written as text above, but the view is hidden; INVISIBLE keeps
            // the box's space in the layout.
            if (mesa.puntos[0] == -1) {
             		pjug0.setVisibility(View.INVISIBLE); 
            	}else
            		pjug0.setVisibility(View.VISIBLE);
            
            //DEFINICION PUNTOS JUGADOR 1
            LayoutParams params5 = new LayoutParams(myWidth/9*3, myHeight/10);
            params5.addRule(RelativeLayout.RIGHT_OF, ijug1.getId());
            // Anchored below tjug0 like seat 1's name; the top margin myHeight/20 drops it under
            // tjug1.
            params5.addRule(RelativeLayout.BELOW, tjug0.getId());
            params5.bottomMargin=myHeight/140;
        	params5.leftMargin=myWidth/90;
        	params5.topMargin=myHeight/20;
            pjug1.setLayoutParams(params5);
            pjug1.setGravity(Gravity.CENTER_VERTICAL);
            pjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
            pjug1.setText(String.format("%,d", mesa.puntos[1]));
            pjug1.setTypeface(type2);
            
            if (mesa.puntos[1] == -1) {
             		pjug1.setVisibility(View.INVISIBLE); 
            	}else
            		pjug1.setVisibility(View.VISIBLE);
            
            
            //DEFINICION IMAGEN JUGADOR 2
            LayoutParams params6 = new LayoutParams(myWidth/9, myWidth/9);
            // Seat 2 starts the right column: RIGHT_OF tjug0 places it after the first name box,
            // mirroring seat 0.
            params6.addRule(RelativeLayout.RIGHT_OF, tjug0.getId());
        	params6.bottomMargin=myHeight/140;
            params6.leftMargin=myWidth/90;
        	params6.topMargin=myHeight/140;
            ijug2.setLayoutParams(params6);
            if (mesa.imas[2] != -1)
            	ijug2.setImageResource(Avatares.getAvatar(mesa.imas[2]));
            else
            	ijug2.setImageResource(R.drawable.sombra);
            
          //DEFINICION IMAGEN JUGADOR 3
            LayoutParams params7 = new LayoutParams(myWidth/9, myWidth/9);
            // Seat 3 needs two rules, below seat 0's avatar and right of seat 1's name, to land in
            // the lower right cell.
            params7.addRule(RelativeLayout.BELOW, ijug0.getId());
            params7.addRule(RelativeLayout.RIGHT_OF, tjug1.getId());
        	params7.leftMargin=myWidth/90;
        	params7.topMargin=myHeight/140;
            ijug3.setLayoutParams(params7);
            if (mesa.imas[3] != -1)
            	ijug3.setImageResource(Avatares.getAvatar(mesa.imas[3]));
            else
            	ijug3.setImageResource(R.drawable.sombra);
            
            
            //DEFINICION NOMBRE JUGADOR 2
            LayoutParams params8 = new LayoutParams(myWidth/9*3, myHeight/10);
            // The right-column names follow the left-column pattern, each beside its own avatar,
            // with seat 3's name also below seat 2's.
            params8.addRule(RelativeLayout.RIGHT_OF, ijug2.getId());
            params8.bottomMargin=myHeight/140;
        	params8.leftMargin=myWidth/90;
            tjug2.setLayoutParams(params8);
            tjug2.setGravity(Gravity.CENTER_VERTICAL);
            tjug2.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
            tjug2.setText(mesa.nombres[2]);
            if (mesa.admin == 2)
            	tjug2.setTextColor(Color.rgb(247,181,0));
            else
            	tjug2.setTextColor(Color.rgb(240,251,207));
            tjug2.setTypeface(type2);
            
            //DEFINICION NOMBRE JUGADOR 3
            LayoutParams params9 = new LayoutParams(myWidth/9*3, myHeight/10);
            params9.addRule(RelativeLayout.RIGHT_OF, ijug3.getId());
            params9.addRule(RelativeLayout.BELOW, tjug2.getId());
            params9.leftMargin=myWidth/90;
        	params9.topMargin=myHeight/140;
            tjug3.setLayoutParams(params9);
            tjug3.setGravity(Gravity.CENTER_VERTICAL);
            tjug3.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
            tjug3.setText(mesa.nombres[3]);
            if (mesa.admin == 3)
            	tjug3.setTextColor(Color.rgb(247,181,0));
            else
            	tjug3.setTextColor(Color.rgb(240,251,207));
            tjug3.setTypeface(type2);
            
            //DEFINICION PUNTOS JUGADOR 2
            LayoutParams params10 = new LayoutParams(myWidth/10*3, myHeight/10);
            // Like pjug0, this box is RIGHT_OF the same avatar as its name, and the larger top
            // margin places it under that name.
            params10.addRule(RelativeLayout.RIGHT_OF, ijug2.getId());
            params10.bottomMargin=myHeight/140;
        	params10.leftMargin=myWidth/90;
        	params10.topMargin=myHeight/24;
            pjug2.setLayoutParams(params10);
            pjug2.setGravity(Gravity.CENTER_VERTICAL);
            pjug2.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
            pjug2.setText(String.format("%,d", mesa.puntos[2]));
            pjug2.setTypeface(type2);
            if (mesa.puntos[2] == -1) {
         		pjug2.setVisibility(View.INVISIBLE); 
        	}else
        		pjug2.setVisibility(View.VISIBLE);
            
            //DEFINICION PUNTOS JUGADOR 3
            LayoutParams params11 = new LayoutParams(myWidth/10*3, myHeight/10);
            params11.addRule(RelativeLayout.RIGHT_OF, ijug3.getId());
            params11.addRule(RelativeLayout.BELOW, tjug2.getId());
            params11.leftMargin=myWidth/90;
        	params11.topMargin=myHeight/20;
            pjug3.setLayoutParams(params11);
            pjug3.setGravity(Gravity.CENTER_VERTICAL);
            pjug3.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
            pjug3.setText(String.format("%,d", mesa.puntos[3]));
            pjug3.setTypeface(type2);
            if (mesa.puntos[3] == -1) {
         		pjug3.setVisibility(View.INVISIBLE); 
        	}else
        		pjug3.setVisibility(View.VISIBLE);
            
            
            
            //DEFINICION DE LINEA
            LayoutParams params12 = new LayoutParams(myWidth, myHeight/300);
            // The divider spans the full width, myHeight/300 tall, directly below the lower left
            // avatar, separating the grid from the footer.
            params12.addRule(RelativeLayout.BELOW, ijug1.getId());
            ilinea.setLayoutParams(params12);
            
            //DEFINICION VELOCIDAD
            LayoutParams params13 = new LayoutParams(myWidth/20, myWidth/20);
            // In the footer, each item is BELOW the divider and RIGHT_OF the item before it. The
            // chain runs speed icon, speed text, bot icon, bot text, rules icon, rules text, so
            // changing one anchor shifts every item after it.
            params13.addRule(RelativeLayout.BELOW, ilinea.getId());
            params13.leftMargin=myWidth/20;
            params13.topMargin=myHeight/300;
            itiempo.setLayoutParams(params13);
            // Speed 0 shows the normal clock; any other value shows the red one.
            if (mesa.num_velocidad == 0)
            	itiempo.setImageResource(R.drawable.tiempo_normal);
            else
            	itiempo.setImageResource(R.drawable.tiempo_rojo);
            
          //DEFINICION TVELOCIDAD
            LayoutParams params14 = new LayoutParams(ttiempo.getLayoutParams());
            // Copying the current params keeps the view's width and height while starting each
            // bind from a fresh set of rules.
            params14.addRule(RelativeLayout.BELOW, ilinea.getId());
            params14.addRule(RelativeLayout.RIGHT_OF, itiempo.getId());
            params14.leftMargin=myWidth/80;
            ttiempo.setLayoutParams(params14);
            ttiempo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
            // The shown multiplier is num_velocidad + 1, so 0 reads x 1 and 1 reads x 2.
            ttiempo.setText("x " + (mesa.num_velocidad + 1));
            ttiempo.setTypeface(type2);
            
          //DEFINICION BOTS
            LayoutParams params15 = new LayoutParams(myWidth/20, myWidth/20);
            params15.addRule(RelativeLayout.BELOW, ilinea.getId());
            params15.addRule(RelativeLayout.RIGHT_OF, ttiempo.getId());
            params15.leftMargin=myWidth/20;
            ibots.setLayoutParams(params15);
            
          //DEFINICION TBOTS
            LayoutParams params16 = new LayoutParams(tbots.getLayoutParams());
            params16.addRule(RelativeLayout.BELOW, ilinea.getId());
            params16.addRule(RelativeLayout.RIGHT_OF, ibots.getId());
            params16.leftMargin=myWidth/80;
            tbots.setLayoutParams(params16);
            tbots.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
            tbots.setText("x " + mesa.num_bots);
            tbots.setTypeface(type2);
            
            //DEFINICION REGLAS
            LayoutParams params17 = new LayoutParams(myWidth/21, myWidth/21);
            params17.addRule(RelativeLayout.BELOW, ilinea.getId());
            params17.addRule(RelativeLayout.RIGHT_OF, tbots.getId());
            params17.leftMargin=myWidth/20;
            params17.topMargin=myHeight/300;
            
            ireglas.setLayoutParams(params17);
             // Rule types 0 to 3 each pick an icon here and a label in treglas below; the two if
             // chains match value for value.
             if (mesa.tipo_reglas == 0)
            	 ireglas.setImageResource(R.drawable.clasico);
             else if (mesa.tipo_reglas == 1)
            	 ireglas.setImageResource(R.drawable.igualar);
             else if (mesa.tipo_reglas == 2)
            	 ireglas.setImageResource(R.drawable.saltoo);
             else if (mesa.tipo_reglas == 3)
            	 ireglas.setImageResource(R.drawable.igualarsalto);
             
           //DEFINICION TREGLAS
            LayoutParams params18 = new LayoutParams(treglas.getLayoutParams());
            params18.addRule(RelativeLayout.BELOW, ilinea.getId());
            params18.addRule(RelativeLayout.RIGHT_OF, ireglas.getId());
            params18.leftMargin=myWidth/80;
            treglas.setLayoutParams(params18);
            treglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
            treglas.setTypeface(type2);
            if (mesa.tipo_reglas == 0)
            	treglas.setText("x Classic");
            else if (mesa.tipo_reglas == 1)
            	treglas.setText("x No Ace match");
            else if (mesa.tipo_reglas == 2)
            	treglas.setText("x No jumps");
            else if (mesa.tipo_reglas == 3)
            	treglas.setText("x No Ace match no jumps");
            
            // Admin badge side length: width/30, which is 30 px at width 900.
            int dim = myWidth/30;
           //DEFINICION IADMIN0
    		LayoutParams params19 = new LayoutParams(dim, dim);
    		params19.bottomMargin=myHeight/140;
            // Adding the avatar size minus the badge size to the avatar's own left margin puts the
            // badge at the avatar's right edge: 10 + (100 - 30) = 80 px at width 900. The same
            // offset added to the top margin moves it down toward the avatar's lower edge.
            params19.leftMargin=myWidth/90 + (myWidth/9-dim);
        	params19.topMargin=myHeight/140 + (myWidth/9-dim);
            iadmin0.setLayoutParams(params19);
            // Brought to the front so the badge draws over the avatar it overlaps.
            iadmin0.bringToFront();
            // Only the badge whose index equals admin is shown; an admin value outside 0 to 3
            // leaves all four hidden.
            if (mesa.admin != 0)
            	iadmin0.setVisibility(View.INVISIBLE);
            else
            	iadmin0.setVisibility(View.VISIBLE);
            
           //DEFINICION IADMIN1
    		LayoutParams params20 = new LayoutParams(dim, dim);
    		// Each badge reuses the anchor rules of its seat's avatar, so the same corner offset
    		// lands on that avatar.
    		params20.addRule(RelativeLayout.BELOW, ijug0.getId());
            params20.leftMargin=myWidth/90 + (myWidth/9-dim);
        	params20.topMargin=myHeight/140 + (myWidth/9-dim);
            iadmin1.setLayoutParams(params20);
            iadmin1.bringToFront();
            if (mesa.admin != 1)
            	iadmin1.setVisibility(View.INVISIBLE);
            else
            	iadmin1.setVisibility(View.VISIBLE);
        	
            //DEFINICION IADMIN2
    		LayoutParams params21 = new LayoutParams(dim, dim);
    		
    		params21.addRule(RelativeLayout.RIGHT_OF, tjug0.getId());
    		params21.bottomMargin=myHeight/140;
            params21.leftMargin=myWidth/90 + (myWidth/9-dim);
        	params21.topMargin=myHeight/140 + (myWidth/9-dim);
            iadmin2.setLayoutParams(params21);
            iadmin2.bringToFront();
            if (mesa.admin != 2)
            	iadmin2.setVisibility(View.INVISIBLE);
            else
            	iadmin2.setVisibility(View.VISIBLE);
        	
            //DEFINICION IADMIN3
    		LayoutParams params22 = new LayoutParams(dim, dim);
    		
    		params22.addRule(RelativeLayout.BELOW, ijug0.getId());
            params22.addRule(RelativeLayout.RIGHT_OF, tjug1.getId());
            params22.leftMargin=myWidth/90 + (myWidth/9-dim);
        	params22.topMargin=myHeight/140 + (myWidth/9-dim);
            iadmin3.setLayoutParams(params22);
            iadmin3.bringToFront();
            if (mesa.admin != 3)
            	iadmin3.setVisibility(View.INVISIBLE);
            else
            	iadmin3.setVisibility(View.VISIBLE);
        	
        
        }
   
        // Returned even when the entry was null, in whatever state it was inflated or last filled.
        return v;
  }

}
