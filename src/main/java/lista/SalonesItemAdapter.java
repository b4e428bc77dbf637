/*
 * Binds one lobby room to each row of a list. getView reuses or inflates the row, then places a
 * small icon and two text lines beside it. The first line is the room name followed by Saloon, and
 * the second is the connected count followed by players. Each size comes from the width passed to
 * the constructor.
 */
package lista;

import android.content.Context;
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

import dto.DTOsalones;

import java.util.ArrayList;

import txl.president.R;

public class SalonesItemAdapter extends ArrayAdapter<DTOsalones> {
	 
    /**
     * List given to the constructor; getView reads the row's room from it directly by position.
     */
    private ArrayList<DTOsalones> salones;
    private Context context;
    /**
     * Base for every size below: at width 900 the icon is 900/18 = 50 px square and text is
     * 900*5/100 = 45 px.
     */
    private int myWidth;
    private int myHeight;
 
    public SalonesItemAdapter(Context context, int textViewResourceId,
            ArrayList<DTOsalones> salones,int height,int width) {
            super(context, textViewResourceId, salones);
            this.salones = salones;
            this.context = context;
            myWidth=width;
            myHeight=width;
    }
    
    /**
     * Every layout param and text is set again on each call, so a recycled row shows only the
     * current room.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
   
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.lista_salones, null);
        }
        
        
        Typeface type2 = Typeface.createFromAsset(this.context.getAssets(),"fonts/BRLNSDB.TTF"); 
   
        DTOsalones salon = salones.get(position);
   
        // A null entry leaves the row untouched and returns it as inflated or last filled.
        if (salon != null) {   
            
        	ImageView ilisto=(ImageView) v.findViewById(R.id.ilisto);
            TextView tnombre=(TextView) v.findViewById(R.id.tnombre);
            tnombre.setSelected(true);
            TextView tconectados=(TextView) v.findViewById(R.id.tconectados);
            tconectados.setSelected(true);
          
            LayoutParams params = new LayoutParams(myWidth/18, myWidth/18);
            params.bottomMargin=myHeight/140;
            params.leftMargin=myWidth/90;
        	params.topMargin=myHeight/30;
            ilisto.setLayoutParams(params);
            
            // The name line takes 55% of the width beside the icon and keeps its inflated height.
            LayoutParams params1 = new LayoutParams(myWidth*55/100, tnombre.getLayoutParams().height);
            params1.addRule(RelativeLayout.RIGHT_OF, ilisto.getId());
            params1.topMargin=myHeight/75;
            params1.leftMargin=myWidth/75;
            tnombre.setLayoutParams(params1);
            tnombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
            tnombre.setText(salon.nombre + " Saloon");
            tnombre.setTypeface(type2);
            
            // The count line sits below the name and is wider at 60%. It is right-aligned, so its
            // text ends myWidth/30 short of its box's right edge.
            LayoutParams params2 = new LayoutParams(myWidth*60/100, tconectados.getLayoutParams().height);
            params2.addRule(RelativeLayout.BELOW, tnombre.getId());
            params2.addRule(RelativeLayout.RIGHT_OF, ilisto.getId());
            params2.rightMargin=myWidth/30;
            params2.topMargin=myHeight/85;
            tconectados.setLayoutParams(params2);
            tconectados.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
            // num_con is joined as text, so a count of 3 reads 3 players.
            tconectados.setText(salon.num_con + " players");
            tconectados.setGravity(Gravity.RIGHT);
            tconectados.setTypeface(type2);
        }
   
        return v;
  }

}
