/*
 * Turns each DTOjug of the connected-players list into a lista_conectados row, showing avatar and
 * name. Sizes are fractions of the screen size passed in. A recycled convertView is rebound rather
 * than inflated again, so each call sets every size, image and text.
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
 * Binds one DTOjug per row of the saloon's connected players: avatar and name.
 */
public class ConectadosItemAdapter extends ArrayAdapter<DTOjug> {

    private ArrayList<DTOjug> users;
    private Context context;
    private int myWidth;
    private int myHeight;
    private Typeface type2;

    public ConectadosItemAdapter(Context context, int textViewResourceId,
            ArrayList<DTOjug> users,int height,int width) {
            super(context, textViewResourceId, users);
            this.users = users;
            this.context = context;
            myWidth=width;
            myHeight=height;
            // The font is loaded once per adapter rather than once per row.
            type2 = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.lista_conectados, null);
        }

        DTOjug user = users.get(position);

        if (user != null) {

        	ImageView ijug=(ImageView) v.findViewById(R.id.ijug);
            TextView tjug=(TextView) v.findViewById(R.id.tjug);
            // Selection is what lets a marquee ellipsize set in the layout scroll a long name,
            // because marquee runs only on selected views.
            tjug.setSelected(true);

            LayoutParams params = (LayoutParams) ijug.getLayoutParams();
            // The avatar side is myWidth/14, for example 1080/14 = 77 px.
            params.width = params.height = myWidth/14;
            params.leftMargin = myWidth/100;
            params.topMargin = params.bottomMargin = myHeight/250;
            // getAvatar gives the sombra placeholder for -1 (no avatar).
            ijug.setImageResource(Avatares.getAvatar(user.ima));

            ((LayoutParams) tjug.getLayoutParams()).leftMargin = myWidth/80;
            // The text is 3.5% of the width, for example 1080*35/1000 = 37 px after truncation.
            tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*35/1000);
            tjug.setTypeface(type2);
            tjug.setText(user.nombre);
        }

        return v;
  }

}
