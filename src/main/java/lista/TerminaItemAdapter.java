/*
 * Binds one player result to each row of a list. getView reuses or inflates the row, then shows
 * the avatar or a placeholder, the player's name, and the score below the name with grouping
 * separators. All sizes come from the width given to the constructor.
 */
package lista;

import android.content.Context;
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

import dto.DTOjug;

import java.util.ArrayList;

import txl.president.R;

import util.Avatares;

public class TerminaItemAdapter extends ArrayAdapter<DTOjug> {
	 
    /**
     * List given to the constructor; getView reads the row's player from it directly by position.
     */
    private ArrayList<DTOjug> users;
    private Context context;
    private int myWidth;
    private int myHeight;
 
    public TerminaItemAdapter(Context context, int textViewResourceId,
            ArrayList<DTOjug> users,int height,int width) {
            super(context, textViewResourceId, users);
            this.users = users;
            this.context = context;
            myWidth=width;
            myHeight=width;
           
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
   
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.lista_termina, null);
        }
        
   
        DTOjug user = users.get(position);
 
        // A null entry leaves the row as inflated or last filled.
        if (user != null) {   
            
        	ImageView ijug0=(ImageView) v.findViewById(R.id.ijug);
            TextView tjug0=(TextView) v.findViewById(R.id.tjug);
            tjug0.setSelected(true);
            TextView tpuntos=(TextView) v.findViewById(R.id.tpuntos);
            tpuntos.setSelected(true);
      
            
            
            
            //DEFINICION IMAGEN JUGADOR 0
            LayoutParams params = new LayoutParams(myWidth/10, myWidth/10);
        	// The avatar is width/10 square, 90 px at width 900, and has no rules, so it sits at
        	// the row's start.
        	params.bottomMargin=myHeight/140;
        	params.topMargin=myHeight/140;
            ijug0.setLayoutParams(params);
            // An image index of -1 means no avatar and shows the sombra placeholder; any other
            // value is resolved by Avatares.getAvatar.
            if (user.ima != -1)
            	ijug0.setImageResource(Avatares.getAvatar(user.ima));
            else
            	ijug0.setImageResource(R.drawable.sombra);
            
            //DEFINICION NOMBRE JUGADOR 0
            LayoutParams params2 = new LayoutParams(myWidth*55/100, myHeight/20);
            params2.addRule(RelativeLayout.RIGHT_OF, ijug0.getId());
            tjug0.setLayoutParams(params2);
            // Name text is 4% of the width (8/200), and the score below is slightly smaller
            // (8/220). At width 900 that gives 36 px and 32 px, since 7200/220 truncates to 32.
            tjug0.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*8/200);
            tjug0.setText(user.nombre);
            
            //DEFINICION PUNTOS JUGADOR 0
            LayoutParams params4 = new LayoutParams(myWidth*60/100, myHeight/20);
            // The score sits below the name and beside the avatar, so both text lines share one
            // column.
            params4.addRule(RelativeLayout.BELOW, tjug0.getId());
    		params4.addRule(RelativeLayout.RIGHT_OF, ijug0.getId());
            tpuntos.setLayoutParams(params4);
            tpuntos.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*8/220);
            tpuntos.setGravity(Gravity.RIGHT);
            // The %,d format uses the default locale's grouping separator: 1500 shows as 1,500 in
            // an English locale.
            tpuntos.setText(String.format("%,d", user.puntos));
      
        }
   
        // Returned whether or not an entry was bound.
        return v;
  }

}
