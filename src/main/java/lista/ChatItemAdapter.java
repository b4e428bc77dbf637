/*
 * Turns each DTOmensajes of the list into a lista_chat row, with sizes taken from the screen width
 * and height passed in. The constructor fixes the text size and loads the font once. getView
 * reuses convertView when it is given and only rebinds it. Every property it sets must therefore
 * be set on every call, because a recycled row keeps the previous row's values.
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

import dto.DTOmensajes;

import java.util.ArrayList;

import txl.president.R;

import util.Avatares;

/**
 * Binds one DTOmensajes per row: the sender's avatar, name and message.
 * modo 0 is the saloon chat, whose text size follows pref "tam_fuente" (0 smaller, 1 larger);
 * modo 1 is the table chat, with a fixed size.
 */
public class ChatItemAdapter extends ArrayAdapter<DTOmensajes> {

    private ArrayList<DTOmensajes> mensajes;
    private Context context;
    private int myWidth;
    private int myHeight;
    private int tam;
    private Typeface type2;

    public ChatItemAdapter(Context context, int textViewResourceId,
            ArrayList<DTOmensajes> mensajes,int height,int width,int modo) {
            super(context, textViewResourceId, mensajes);
            this.mensajes = mensajes;
            this.context = context;
            myWidth=width;
            myHeight=height;
            // tam is the message text size in pixels, and the name uses 85% of it. At width 1080
            // it is 1080*4/100 = 43, or 1080*5/100 = 54 when modo is 0 and tam_fuente is 1.
            if (modo == 0 && context.getSharedPreferences("txl_president", Context.MODE_PRIVATE).getInt("tam_fuente", 0) == 1)
            	tam = myWidth*5/100;
            else
            	tam = myWidth*4/100;
            // The typeface is loaded once here, so the asset is not read again for every row.
            type2 = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the list does not apply the root layout params
            // from the XML.
            v = vi.inflate(R.layout.lista_chat, null);
        }

        DTOmensajes msj = mensajes.get(position);

        // A null entry leaves a recycled view showing its previous content.
        if (msj != null) {

        	ImageView ijug=(ImageView) v.findViewById(R.id.ijug);
            TextView tnombre=(TextView) v.findViewById(R.id.tnombre);
            TextView tmensaje=(TextView) v.findViewById(R.id.tmensaje);

            // The casts assume ijug, tnombre and tmensaje sit inside a RelativeLayout; any other
            // parent type throws ClassCastException.
            LayoutParams params = (LayoutParams) ijug.getLayoutParams();
            // The avatar is a square a twelfth of the width, for example 1080/12 = 90 px.
            params.width = params.height = myWidth/12;
            params.leftMargin = myWidth/100;
            params.topMargin = params.bottomMargin = myHeight/200;
            // getAvatar gives the sombra placeholder for -1 (no avatar).
            ijug.setImageResource(Avatares.getAvatar(msj.ima));

            ((LayoutParams) tnombre.getLayoutParams()).leftMargin = myWidth/50;
            // At tam 43 the name is 43*85/100 = 36 px, since integer division truncates.
            tnombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam*85/100);
            tnombre.setTypeface(type2);
            tnombre.setText(msj.nombre);

            ((LayoutParams) tmensaje.getLayoutParams()).leftMargin = myWidth/50;
            tmensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam);
            tmensaje.setTypeface(type2);
            tmensaje.setText(msj.mensaje);
        }

        return v;
  }

}
