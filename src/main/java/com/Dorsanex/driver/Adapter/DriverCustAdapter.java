/*
 * Shows one row per CityModel with the city name and an editable rate, and writes each edit
 * straight back into the model list. The caller can then read all rates from getCitylist().
 * Binding fills the views from the models, and the text watcher set up once per holder carries
 * edits the other way.
 */
package com.Dorsanex.driver.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Dorsanex.driver.Model.CityModel;
import com.Dorsanex.driver.R;

import java.util.List;

public class DriverCustAdapter extends RecyclerView.Adapter<DriverCustAdapter.MyViewHolder> {

    private Context context;
    private List<CityModel> citylist;

    public DriverCustAdapter(Context context, List<CityModel> citylist) {
        this.context = context;
        this.citylist = citylist;
    }

    /**
     * Returns the same list the adapter was built with, not a copy, so it holds every rate typed
     * so far.
     */
    public List<CityModel> getCitylist() {
        return citylist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.drivercustrow, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CityModel model = citylist.get(position);
        holder.city.setText(model.getCity());
        // setText here also fires the holder's text watcher, so binding passes the shown rate
        // through afterTextChanged as well.
        holder.rate.setText(model.getRate());
    }

    @Override
    public int getItemCount() {
        return citylist.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView city;
        EditText rate;

        /**
         * The watcher is added in the constructor, not in onBindViewHolder, so a recycled holder
         * keeps one watcher instead of gaining another on each bind.
         */
        MyViewHolder(View view) {
            super(view);
            city = (TextView) view.findViewById(R.id.cityname);
            rate = (EditText) view.findViewById(R.id.cityrate);
            // an edited rate is kept in the city's model, which getCitylist() hands back
            rate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The position is looked up on each edit rather than captured, because the
                    // holder is reused for other rows. NO_POSITION occurs while a row is being
                    // removed or the data has changed without a new layout, and edits made then
                    // are dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        citylist.get(getAdapterPosition()).setRate(s.toString());
                    }
                }
            });
        }
    }
}
