/*
 * Fills a GridView with square avatar cells built in code. The selected avatar gets a dark frame
 * and all others a transparent background. Cell size comes from the screen width passed in and the
 * grid's column count. Recycled cells are rebound, so size, padding, image and background are all
 * set on every call.
 */
package lista;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import dto.DTOavatares;

import java.util.ArrayList;

import txl.president.R;

import util.Avatares;

/**
 * Binds one DTOavatares per grid cell: the avatar, on a dark frame when it is the selected one.
 * The cell is built in code, so no layout id is needed.
 */
public class GridItemAdapter extends ArrayAdapter<DTOavatares> {

    private ArrayList<DTOavatares> avatares;
    private Context context;
    private int myWidth;
    private int myHeight;

    public GridItemAdapter(Context context, ArrayList<DTOavatares> avatares, int height, int width) {
            // Resource id 0 is never inflated, because getView creates its own ImageView.
            super(context, 0, avatares);
            this.avatares = avatares;
            this.context = context;
            myWidth=width;
            myHeight=height;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView v = (ImageView) convertView;

        // A new ImageView is built only when nothing is recycled; otherwise convertView is taken
        // to be a cell from this adapter.
        if (v == null) {
            v = new ImageView(context);
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // The callers make the grid (myWidth/3)*2 wide; cells are square, one column wide.
        int cols = ((GridView) parent).getNumColumns();
        // Before the grid has laid out, getNumColumns may not be positive, so 4 columns are
        // assumed. At width 1080 with 4 columns, 1080/3*2 = 720 and 720/4 = 180 px per cell.
        int lado = (myWidth/3*2) / (cols > 0 ? cols : 4);
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, lado));
        // A 10% padding (18 px for a 180 px cell) leaves room for the dark frame to show around
        // the image.
        v.setPadding(lado/10, lado/10, lado/10, lado/10);

        DTOavatares avatar = avatares.get(position);

        if (avatar != null) {
            v.setImageResource(Avatares.getAvatar(avatar.ima));
            // Both branches set a background, so a recycled cell never keeps the frame of a
            // previously selected avatar.
            if (avatar.select == 1)
            	v.setBackgroundResource(R.drawable.customshapedark);
            else
            	v.setBackgroundColor(Color.TRANSPARENT);
        }

        return v;
  }

}
