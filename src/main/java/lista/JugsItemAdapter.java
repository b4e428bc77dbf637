/*
 * Turns each DTOjug into a row of whichever layout id it is given, showing avatar, name and
 * formatted points. It also shows the ready icon when that layout has one. Every layout used must
 * contain ijug, tjug and tpuntos inside a RelativeLayout. A recycled convertView is rebound, so
 * the visibility of the ready icon is reset on each call.
 */
package lista;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import dto.DTOjug;

import java.util.ArrayList;

import txl.president.R;

import util.Avatares;

/**
 * Binds one DTOjug per row of the given layout: avatar, name, points and, where the row has the
 * ready icon (the end-of-match list), that icon when the player is ready for another match (listo 1).
 */
public class JugsItemAdapter extends ArrayAdapter<DTOjug> {

    private ArrayList<DTOjug> users;
    private Context context;
    private int myWidth;
    private int myHeight;
    private Typeface type2;
    private int layout;

    public JugsItemAdapter(Context context, int textViewResourceId,
            ArrayList<DTOjug> users,int height,int width) {
            super(context, textViewResourceId, users);
            this.users = users;
            this.context = context;
            myWidth=width;
            myHeight=height;
            // The layout id is kept so that getView inflates the same layout the caller chose;
            // MenuItemAdapter relies on this to use its own rows.
            layout=textViewResourceId;
            type2 = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(layout, null);
        }

        DTOjug user = users.get(position);

        if (user != null) {

        	ImageView ijug=(ImageView) v.findViewById(R.id.ijug);
        	// ilisto is null in layouts without that view, which is why it is checked before use
        	// below.
        	ImageView ilisto=(ImageView) v.findViewById(R.id.ilisto);
            TextView tjug=(TextView) v.findViewById(R.id.tjug);
            // Selection lets a marquee ellipsize scroll long names.
            tjug.setSelected(true);
            TextView tpuntos=(TextView) v.findViewById(R.id.tpuntos);

            LayoutParams params = (LayoutParams) ijug.getLayoutParams();
            // The avatar side is myWidth/11, for example 1080/11 = 98 px.
            params.width = params.height = myWidth/11;
            params.leftMargin = myWidth/100;
            params.topMargin = params.bottomMargin = myHeight/300;
            // getAvatar gives the sombra placeholder for -1 (no avatar).
            ijug.setImageResource(Avatares.getAvatar(user.ima));

            ((LayoutParams) tjug.getLayoutParams()).leftMargin = myWidth/50;
            tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
            tjug.setTypeface(type2);
            tjug.setText(user.nombre);

            ((LayoutParams) tpuntos.getLayoutParams()).rightMargin = myWidth/50;
            tpuntos.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
            tpuntos.setTypeface(type2);
            // %,d groups thousands by the default locale, so 12345 shows as 12,345 or 12.345.
            tpuntos.setText(String.format("%,d", user.puntos));

            if (ilisto != null) {
                // params is reused for the ready icon, which is myWidth/18 square, for example 60
                // px at 1080.
                params = (LayoutParams) ilisto.getLayoutParams();
                params.width = params.height = myWidth/18;
                params.rightMargin = myWidth/50;
                // INVISIBLE keeps the points column aligned on every row.
                ilisto.setVisibility(user.listo == 1 ? View.VISIBLE : View.INVISIBLE);
            }
        }

        return v;
  }

}
