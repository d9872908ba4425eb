/*
 * Backs a list view of sub-dealer merchants in a two-line row: the Latin name on the first text
 * line and the merchant name on the second, with an image alongside. Rows are inflated only when
 * no recycled view arrives. The image and both text views are cached in a RecordHolderImage kept
 * as the row's tag and reused on later binds. All three views share the click listener passed in,
 * and each bind writes the row position into their view ids.
 */
package com.welmevan.ubsService.subDealer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.component.RecordHolderImage;
import com.welmevan.ubsService.dataAccess.entity.SubdealerMerchant;

import java.util.ArrayList;

public class MerchantTerminalsListAdapter extends ArrayAdapter<SubdealerMerchant> {

    private Activity activity;
    private ArrayList<SubdealerMerchant> data;
    private LayoutInflater inflater = null;
    private View.OnClickListener listener;

    public MerchantTerminalsListAdapter(Activity a, ArrayList<SubdealerMerchant> objects,
                                  View.OnClickListener l) {
        super(a, R.layout.merchant_terminal_list_item_layout, objects);
        activity = a;
        data = objects;
        this.listener = l;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reports the size of the list held in data, which is the same list object given to the
     * ArrayAdapter constructor.
     */
    public int getCount() {
        return data.size();
    }

    // to return an item in selected position
    public SubdealerMerchant getItem(int position) {
        return data.get(position);
    }

    // return item id (position in our case)
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        SubdealerMerchant listItem = data.get(position);
        RecordHolderImage holder;

        // Only a freshly inflated row gets the listener and a new holder; a recycled row reuses
        // the holder read back from its tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.merchant_terminal_list_item_layout, parent, false);
            holder = new RecordHolderImage();

            ImageView img = (ImageView) convertView.findViewById(R.id.img_image2);
            TextView text = (TextView) convertView.findViewById(R.id.lbl_text1);
            TextView text2 = (TextView) convertView.findViewById(R.id.lbl_text2);


            img.setOnClickListener(listener);
            text.setOnClickListener(listener);
            text2.setOnClickListener(listener);


            holder.setItem(img);
            holder.setText(text);
            holder.setText2(text2);
            holder.setId(listItem + "");


            convertView.setTag(holder);
        } else {
            holder = (RecordHolderImage) convertView.getTag();
        }

        RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.row);
        // Odd positions, e.g. 1 or 3, get the soft overlay and even ones get white. This is set on
        // every bind because a recycled row keeps the colour of its previous position.
        if (position % 2 == 1) {

            relativeLayout.setBackgroundColor(activity.getResources().getColor(R.color.black_overlay_soft));

        } else {

            relativeLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }

        // All three views get the current row position as their id, so a click on any of them
        // yields the position. Without this, a recycled row would report the position it was last
        // shown at.
        holder.getItem().setId(position);
        holder.getText().setId(position);
        holder.getText2().setId(position);

        // Both texts are rewritten on every bind, so a recycled row never shows the previous
        // merchant.
        holder.getText().setText(listItem.getLatinName());
        holder.getText2().setText(listItem.getMerchantName());
        return convertView;
    }

}
