/*
 * Lists a shared ride's passengers in a RecyclerView, one custrow per CustdetailModel, showing
 * seat, name, mobile and city. The adapter keeps the caller's list itself, so changes to that list
 * show only after the caller notifies the adapter.
 */
package com.Dorsanex.driver.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Dorsanex.driver.Model.CustdetailModel;
import com.Dorsanex.driver.R;

import java.util.List;

public class CustAdapter extends RecyclerView.Adapter<CustAdapter.MyViewHolder> {

    private Context context;
    private List<CustdetailModel> customerlist;

    /**
     * Passing null for the list makes getItemCount throw, while an empty list simply shows no
     * rows.
     */
    public CustAdapter(Context context, List<CustdetailModel> customerlist) {
        this.context = context;
        this.customerlist = customerlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.custrow, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CustdetailModel model = customerlist.get(position);
        holder.seatno.setText(model.getSeatno());
        holder.name.setText(model.getUsername());
        holder.mobile.setText(model.getMobile());
        holder.city.setText(model.getCity());
    }

    @Override
    public int getItemCount() {
        return customerlist.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView seatno, name, mobile, city;

        MyViewHolder(View view) {
            super(view);
            seatno = (TextView) view.findViewById(R.id.custseatno);
            name = (TextView) view.findViewById(R.id.custname);
            mobile = (TextView) view.findViewById(R.id.custmobile);
            city = (TextView) view.findViewById(R.id.custcity);
        }
    }
}
