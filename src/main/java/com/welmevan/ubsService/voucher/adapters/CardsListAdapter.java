/*
 * Adapter that shows each Denomination's value as a clickable label, reusing row views through a
 * RecordHolderImage kept in the row's tag. All labels share one click listener supplied by the
 * caller. Each label's view id is overwritten with its list position, so the listener can tell
 * which entry was clicked.
 */
package com.welmevan.ubsService.voucher.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.component.RecordHolderImage;
import com.welmevan.ubsService.dataAccess.entity.Denomination;

import java.util.ArrayList;

public class CardsListAdapter extends ArrayAdapter<Denomination>
{
    private Context context;

    int layoutResourceId;
    private ArrayList<Denomination> data = null;
    private LayoutInflater inflater = null;

    View.OnClickListener listener = null;



    public CardsListAdapter(Context context, int layoutResourceId, ArrayList<Denomination> data, View.OnClickListener listener)
    {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Denomination getItem(int i)
    {
        return data.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        RecordHolderImage holder = null;
        Denomination denomination = data.get(position);

        if (row == null)
        {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolderImage();
            // The label is found by R.id.lbl_card only when the row is first inflated; after that
            // its id is replaced by a position, so recycled rows must reach it through the holder.
            holder.setText((TextView) row.findViewById(R.id.lbl_card));
            holder.getText().setOnClickListener(listener);
            holder.setId(denomination + "");

            row.setTag(holder);
        }
        else
        {
            holder = (RecordHolderImage) row.getTag();
        }

        holder.getText().setText(denomination.getValue() + "");
        // For example, the label in row 3 gets id 3, and a recycled row takes the id of the
        // position it now shows.
        holder.getText().setId(position);


        return row;
    }
}
