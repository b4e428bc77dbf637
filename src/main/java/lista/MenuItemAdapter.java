/*
 * Adds no behaviour of its own: everything goes to JugsItemAdapter, which inflates the layout id
 * it is given.
 */
package lista;

import android.content.Context;

import dto.DTOjug;

import java.util.ArrayList;

/**
 * Binds one DTOjug per row of the match summary dialog (lista_menu): avatar, name and points.
 */
public class MenuItemAdapter extends JugsItemAdapter {

    public MenuItemAdapter(Context context, int textViewResourceId,
            ArrayList<DTOjug> users,int height,int width) {
            super(context, textViewResourceId, users, height, width);
    }
}
