/*
 * Feeds a list view from an array of JSON city objects, one row per element. Each row shows the
 * object's c_name with any HTML markup reduced to plain text. getItem and getItemId return no real
 * data, so click handling must index the cities array by position itself.
 */
package app.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zenbetix.k8.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CityAdapter extends BaseAdapter {

    public JSONObject[] cities;
    public Activity activity;

    public CityAdapter(Activity a, JSONObject[] cities) {
        this.activity = a;
        this.cities = cities;
    }

    @Override
    public int getCount() { return cities.length; }

    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return 0; }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so rows are never
        // recycled. Inflating with a null parent means the row root's layout params from XML are
        // not applied.
        View rowView = inflater.inflate(R.layout.city_adapter, null);
        TextView city = (TextView) rowView.findViewById(R.id.city);
        try {
            String html_data = cities[position].getString("c_name");
            // Html.fromHtml decodes entities and drops tags, and toString discards any styling, so
            // "A &amp; B" shows as "A & B". If c_name is missing, the JSONException is logged and
            // the row keeps the layout's default text.
            Spanned spantxt = Html.fromHtml(html_data);
            city.setText(spantxt.toString());
            city.setGravity(Gravity.CENTER_VERTICAL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rowView;
    }

}
