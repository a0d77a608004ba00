/*
 * Lets ArrayAdapter inflate or recycle the row for both the closed spinner and its drop-down list.
 * It then overwrites the row's text with a label built only from the position, so the Conversation
 * objects never decide what is shown. Position 1 reads "Conversation 2".
 */
package prinonix.learnenglishspeaking.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import prinonix.learnenglishspeaking.model.Conversation;

/**
 * Names each conversation of a thread by its number in the thread, from 1.
 */
public class SpinnerAdapter extends ArrayAdapter<Conversation> {

    public SpinnerAdapter(Context context, int layout, ArrayList<Conversation> conversations) {
        super(context, layout, conversations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return name((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return name((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Assumes the layout passed to the constructor has a TextView as its root, since both callers
     * cast to it.
     */
    private TextView name(TextView row, int position) {
        row.setText("Conversation " + (position + 1));
        return row;
    }
}
