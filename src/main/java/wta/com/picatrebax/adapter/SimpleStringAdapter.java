/*
 * Renders string items for a spinner, using R.layout.simple_spinner_item for both the closed view
 * and the drop-down rows and writing getItem(position) into spinnerText. Only the drop-down path
 * touches the arrow: it shows it on row 0 and attaches the optional click listener, while the
 * closed view never changes it.
 */
package wta.com.picatrebax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

import wta.com.picatrebax.R;

public class SimpleStringAdapter extends ArrayAdapter<String> {
    /**
     * Only the last constructor sets this; with any other constructor it stays null, so the row-0
     * arrow is shown but has a null click listener.
     */
    private View.OnClickListener listener;

    public SimpleStringAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SimpleStringAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public SimpleStringAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    public SimpleStringAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SimpleStringAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    public SimpleStringAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * The one constructor that supplies a listener for the arrow on the first drop-down row.
     */
    public SimpleStringAdapter(Context context, int resource, String[] objects, View.OnClickListener listener) {
        super(context, resource, objects);
        this.listener = listener;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new row on every call and ignores convertView, so no arrow state carries over
     * between positions: position 0 gets the visible arrow, while position 3 keeps whatever
     * visibility the layout declares.
     */
    public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the spinner adds
        // the returned row itself.
        LinearLayout mySpinner = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item, parent, false);
        TextView spinnerText = mySpinner.findViewById(R.id.spinnerText);
        spinnerText.setText(getItem(position));
        if (position == 0) {
            // the first drop-down row shows an arrow that invokes the listener
            AppCompatImageView spinnerArrowUp = mySpinner.findViewById(R.id.spinnerArrowUp);
            spinnerArrowUp.setVisibility(View.VISIBLE);
            spinnerArrowUp.setOnClickListener(listener);
        }
        return mySpinner;
    }

    /**
     * Builds the same row as the drop-down path but never changes the arrow, so the closed spinner
     * shows only the text.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LinearLayout mySpinner = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item, parent, false);
        TextView spinnerText = mySpinner.findViewById(R.id.spinnerText);
        spinnerText.setText(getItem(position));
        return mySpinner;
    }
}
