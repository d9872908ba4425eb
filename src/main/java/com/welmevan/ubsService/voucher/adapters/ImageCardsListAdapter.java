/*
 * Each Denomination row shows a logo image and a value label, and both are wired to the same click
 * listener supplied by the caller. Rows are reused through a RecordHolderImage stored in the row
 * tag. The image and label ids are replaced by the list position, so the listener can read which
 * entry was tapped.
 */
package com.welmevan.ubsService.voucher.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.component.RecordHolderImage;
import com.welmevan.ubsService.dataAccess.entity.Denomination;

import java.util.ArrayList;

public class ImageCardsListAdapter extends ArrayAdapter<Denomination>
{
    private Context context;

    int layoutResourceId;
    private ArrayList<Denomination> data = null;
    private LayoutInflater inflater = null;

    View.OnClickListener listener = null;



    public ImageCardsListAdapter(Context context, int layoutResourceId, ArrayList<Denomination> data, View.OnClickListener listener)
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
            // Both views are looked up by resource id only on first inflation, because getView
            // later overwrites their ids with positions.
            holder.setItem((ImageView) row.findViewById(R.id.lbl_card));
            holder.setText((TextView) row.findViewById(R.id.lbl_card_value));
            holder.getItem().setOnClickListener(listener);
            holder.getText().setOnClickListener(listener);
            holder.setId(denomination + "");
            holder.setId(denomination + "");
            row.setTag(holder);
        }
        else
        {
            holder = (RecordHolderImage) row.getTag();
        }

        // The logo is fetched through SystemOperation.getImage on every call, including for
        // recycled rows, with the logo, a folder path, the card_blue drawable and the numbers 192
        // and 138.
        Bitmap logo =   SystemOperation.getImage(denomination.getLogo(),"/.UBS/.denominations/", context,R.drawable.card_blue,192,138);
        holder.getItem().setImageBitmap(logo);
        // Image and label get the same id, so at position 0 a click on either the picture or the
        // value of the first card reports index 0.
        holder.getItem().setId(position);
        holder.getText().setId(position);
        holder.getText().setText(denomination.getValue() + "");
        return row;
    }
}
