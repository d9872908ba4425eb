/*
 * Loads the vendor list from the local database and shows each vendor's logo as a round tappable
 * image, spread across three columns. Each image's view id is the vendor's index in vendors, and
 * the shared click listener uses that id to find the vendor. A tap looks up that vendor's
 * products. A vendor with one product opens DenominationListActivity directly, more than one opens
 * EVoucherProductsActivity, and none shows a toast. The incoming "VOCUHER_OPERATION_TYPE" argument
 * is passed on to the next screen together with the vendor id and name.
 */
package com.welmevan.ubsService;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.component.CircleImageView;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.entity.Vendor;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.voucher.activity.DenominationListActivity;
import com.welmevan.ubsService.voucher.activity.EVoucherProductsActivity;

import java.util.ArrayList;

/**
 * Displays list of vendors
 */

public class EVoucherVendorsListActivity extends Fragment {
    /**
     * Set in onAttach, which the framework runs before onCreateView and before any click, where
     * this field is used.
     */
    private FragmentActivity myContext;
    /**
     * Replaced on each layout build. Its positions must match the view ids given in
     * createVendorOption.
     */
    private ArrayList<Vendor> vendors;
    public static final String TAG = EVoucherVendorsListActivity.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.subdealer_vendor_list, container,
                false);
        myContext.setTitle(getString(R.string.vendors));
        createVendorLayout(view);
        return view;
    }

    private void createVendorLayout(View v) {
        LinearLayout col1 = (LinearLayout) v.findViewById(R.id.normal_vendors_col1);
        LinearLayout col2 = (LinearLayout) v.findViewById(R.id.normal_vendors_col2);
        LinearLayout col3 = (LinearLayout) v.findViewById(R.id.normal_vendors_col3);
        if (vendors != null) vendors.clear();

        vendors = DatabaseController.getInstance(myContext).getVendorList();
        // vendors are spread over three columns, one row of three at a time
        for (int i = 0; i < vendors.size(); i+=3)
        {
            // With 7 vendors, i takes the values 0, 3 and 6. col1 gets 0, 3 and 6, col2 gets 1 and
            // 4, and col3 gets 2 and 5. The bounds checks stop the last row from reading past the
            // end.
            col1.addView(createVendorOption(i, SystemOperation.getImage(vendors.get(i).getVendorLogo(), "/.UBS/.vendors/", this, R.drawable
                    .default_prodcut_icon_60, 140, 140)));
            if(i+1<vendors.size())
            col2.addView(createVendorOption(i+1, SystemOperation.getImage(vendors.get(i+1).getVendorLogo(), "/.UBS/.vendors/", this, R.drawable.default_prodcut_icon_60, 140, 140)));
            if(i+2<vendors.size())
            col3.addView(createVendorOption(i+2, SystemOperation.getImage(vendors.get(i+2).getVendorLogo(),"/.UBS/.vendors/", this, R.drawable.default_prodcut_icon_60, 140, 140)));
        }

    }

    private CircleImageView createVendorOption(int i, Bitmap bitmap) {
        // onMeasure is overridden so that, after the normal measure, the view takes the full width
        // and height given in the parent's measure specs.
        CircleImageView iconCard = new CircleImageView(getActivity()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            }
        };
        iconCard.setImageBitmap(bitmap);
        // the view id is the vendor's index in the list
        iconCard.setId(i);
        iconCard.setBorderWidth(0);
        // 0X000000 has an alpha of zero, so the background is fully transparent.
        iconCard.setBackgroundColor(0X000000);
        iconCard.setPadding(0, 0, 0, 5);
        iconCard.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        iconCard.setOnClickListener(listener);
        return iconCard;
    }

    /**
     * One listener is shared by every vendor image. It maps v.getId() back to a vendor in vendors,
     * so the ids must stay equal to list indices.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String vendorId = "" + vendors.get(v.getId()).getVendorId();
            Log.d(TAG, "V------------" + v.getId());
            FragmentManager fm = myContext.getSupportFragmentManager();
            Fragment fragment;
            Bundle args = new Bundle();
            // This fragment must have been given an arguments bundle, or getArguments() is null
            // here.
            args.putString("VOCUHER_OPERATION_TYPE", getArguments().getString("VOCUHER_OPERATION_TYPE"));
            args.putString("VOCUHER_SELECTED_VENDOR", "" + vendors.get(v.getId()).getVendorId());
            args.putString("VOCUHER_SELECTED_VENDOR_NAME", "" + vendors.get(v.getId()).getVendorLatinName());
            ArrayList<Product> products = DatabaseController.getInstance(myContext).getProductList("" + vendors.get(v.getId()).getVendorId());
            // Nothing is opened when the vendor has no products. The user stays on the vendor
            // screen with a toast.
            if (products == null || products.size() == 0) {
                Toast.makeText(getActivity(), R.string.no_product_for_vendor, Toast.LENGTH_LONG).show();
            } else {
                // With exactly one product, the product list step is skipped. Its id, Latin name
                // and the SMS and printer flags are added to args for the denomination screen.
                if (products.size() == 1) {
                    Product product = products.get(0);
                    args.putString("productId", "" + product.getProductId());
                    args.putString("productName", product.getProductLatinDesc());
                    args.putString("VIEWING_METHOD_SMS", product.getBySMS());
                    args.putString("VIEWING_METHOD_PRINTER", product.getOnPrinter());
                    fragment = new DenominationListActivity();
                    fragment.setArguments(args);
                    // The new screen replaces content_frame and is added to the back stack, so
                    // Back returns to this vendor list.
                    fm.beginTransaction()
                            .replace(R.id.content_frame, fragment).addToBackStack(DenominationListActivity.TAG).commit();

                } else {
                    fragment = new EVoucherProductsActivity();
                    fragment.setArguments(args);
                    fm.beginTransaction()
                            .replace(R.id.content_frame, fragment).addToBackStack(EVoucherProductsActivity.TAG).commit();

                }
            }


        }
    };


    @Override
    public void onResume() { super.onResume(); }
    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity or this cast throws. It is stored before
        // super.onAttach.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }
}
