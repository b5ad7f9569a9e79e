package com.elvetra.bibo.country.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetra.bibo.R;

import java.util.Locale;

/**
 * Helper class that extends ArrayAdapter
 */
public class CountrySpinnerAdapter extends ArrayAdapter<String> {

    /**
     * The inflater is fetched once here and reused for every row.
     */
    private Activity activity;
    private String[] items;
    private LayoutInflater inflater;
    private int selectedPosition=0;

    /**
     * Constructor
     *
     * @param activity The current activity
     * @param textViewResourceId The resource ID for a layout file containing a TextView to use when
     * instantiating views.
     * @param objects The objects to represent in the ListView.
     */
    public CountrySpinnerAdapter(Activity activity, int textViewResourceId, String[] objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.items = objects;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Only the current selection gets the highlight; since rows are always freshly inflated,
        // no earlier highlight needs clearing.
        View view =  getCountryView(position, convertView, parent);
        if(selectedPosition == position){
            view.setBackgroundColor(getContext().getResources().getColor(R.color.main));
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCountryView(position, convertView, parent);
    }

    /**
     * Inflates the country view from layout XML file
     *
     * @param position The item's position
     * @param convertView Not used; a new row is always inflated
     * @param parent The parent ViewGroup that is used for inflation.
     * @return The View for the position in the AdapterView.
     */
    public View getCountryView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.view_country_spinner_rows, parent, false);
        String item = items[position];
        ImageView imageView = row.findViewById(R.id.countryImgFlag);
        TextView textView = row.findViewById(R.id.countryTxtName);
        // Each item must hold at least two comma-separated parts, language code then flag name:
        // "xx, yy" gives code "xx" and flag "yy". Fewer parts throw at itemStr[1].
        String[] itemStr = item.split(",");
        String code = itemStr[0].trim();
        if (code.equals("other")){
            textView.setText(R.string.other_lang);
        }else {
            // The language name is shown in that same language, not in the device locale.
            textView.setText(new Locale(code).getDisplayLanguage(new Locale(code)));
        }
        // From here on code holds the flag name.
        code = itemStr[1].trim();

        int drawableId = 0;

        try {
            String resName = code.toLowerCase();
            // Resource names are lowercase. getIdentifier returns 0 when no drawable matches, and
            // both that and any exception fall back to R.drawable.other.
            drawableId = activity.getResources().getIdentifier("drawable/" + resName, null, activity.getPackageName());
            if(drawableId != 0) {
                imageView.setImageResource(drawableId);
            } else {
                imageView.setImageResource(R.drawable.other);
            }
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.other);
        }
        return row;
    }

    /**
     * Takes effect only on dropdown views built after this call.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
