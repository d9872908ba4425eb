/*
 * Lists User codes in rows of alternating shade, each with an options button that reports its row
 * through its view id. Recycled rows may have been darkened, so at inflation the row's original
 * background is saved in its tag as a Drawable.ConstantState, and even rows rebuild it from there.
 * The options button is also kept in a view tag, because its id is overwritten with the position.
 */
package com.welmevan.ubsService.voucher.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.dataAccess.entity.User;

import java.util.ArrayList;

public class UsersListAdapter extends ArrayAdapter<User>
{
    private Activity activity;
    private ArrayList<User> data;
    private LayoutInflater inflater = null;
    private  View.OnClickListener listener;

    public UsersListAdapter(Activity a, ArrayList<User> d, View.OnClickListener listener) {

        super(a, R.layout.users_list_item_layout, d);
        this.activity =a;
        this.data = d;
        this.listener = listener;
        // Each instance keeps its own inflater, obtained from the activity passed in.
        inflater = (LayoutInflater)activity.getSystemService(a.LAYOUT_INFLATER_SERVICE);


    }

    public int getCount() {
        return data.size();
    }

    public User getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi=convertView;
        if(convertView==null) {
            vi = inflater.inflate(R.layout.users_list_item_layout, null);
            Drawable rowBackground = vi.findViewById(R.id.row).getBackground();
            // A null background is stored as a null tag, and the even-row branch then clears the
            // background.
            vi.findViewById(R.id.row).setTag(R.id.row, rowBackground == null ? null : rowBackground.getConstantState());
        }
        RelativeLayout linearLayoutBackground = (RelativeLayout) vi.findViewById(R.id.row);
        TextView userCodeLabel = (TextView) vi.findViewById(R.id.lbl_user_code);
        ImageView userImageImageView = (ImageView) vi.findViewById(R.id.img_image);
        Object savedOptionsButton = vi.getTag(R.id.imgbtn_options);
        // On a fresh row the tag is empty and findViewById is used; on a recycled row the id has
        // already become a position, so the tag is the only way back to the button.
        ImageButton optionsImageButton = savedOptionsButton != null ? (ImageButton) savedOptionsButton : (ImageButton) vi.findViewById(R.id.imgbtn_options);
        // Odd positions set a darker background; even positions restore the background the
        // layout defined.
        if(position % 2 == 1)linearLayoutBackground.setBackgroundColor(activity.getResources().getColor(R.color.black_overlay_soft));
        else {
            Object rowState = linearLayoutBackground.getTag(R.id.row);
            // newDrawable gives each even row a new drawable built from the saved state.
            linearLayoutBackground.setBackgroundDrawable(rowState == null ? null : ((Drawable.ConstantState) rowState).newDrawable());
        }

        userCodeLabel.setText(this.data.get(position).getCode());
        if (optionsImageButton != null) {
            vi.setTag(R.id.imgbtn_options, optionsImageButton);
            // For example, the button in row 5 gets id 5, which the shared listener can read from
            // the clicked view.
            optionsImageButton.setId(position);
            optionsImageButton.setOnClickListener(listener);
        }
        return vi;
    }
}
