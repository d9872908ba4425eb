package com.welmevan.ubsService.voucher.adapters;

import android.app.Activity;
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
    private static LayoutInflater inflater = null;
    private  View.OnClickListener listener;

    public UsersListAdapter(Activity a, ArrayList<User> d, View.OnClickListener listener) {

        // The layout passed to the superclass is the same one inflated in getView.
        super(a, R.layout.users_list_item_layout, d);
        this.activity =a;
        this.data = d;
        this.listener = listener;
        // The static inflater is shared by all instances and replaced by each constructor call.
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
        if(convertView==null)
            vi = inflater.inflate(R.layout.users_list_item_layout, null);
        RelativeLayout linearLayoutBackground = (RelativeLayout) vi.findViewById(R.id.row);
        TextView userCodeLabel = (TextView) vi.findViewById(R.id.lbl_user_code);
        ImageView userImageImageView = (ImageView) vi.findViewById(R.id.img_image);
        ImageButton optionsImageButton = (ImageButton) vi.findViewById(R.id.imgbtn_options);
        // Only odd positions set a background here; even positions leave whatever background the
        // view already has.
        if(position % 2 == 1)linearLayoutBackground.setBackgroundColor(activity.getResources().getColor(R.color.black_overlay_soft));

        userCodeLabel.setText(this.data.get(position).getCode());
        // The options button may be absent from the layout; when present, its id becomes the
        // position so the shared listener can tell which user was tapped.
        if (optionsImageButton != null) {
            optionsImageButton.setId(position);
            optionsImageButton.setOnClickListener(listener);
        }
        return vi;
    }
}
