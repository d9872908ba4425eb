/*
 * Shows the vendors stored in the local database as a three-column grid of round logo images and,
 * when one is tapped, opens the next sub-dealer screen for that vendor. onAttach keeps the host
 * activity, and onCreateView inflates the layout and builds the grid. Each image's view id is the
 * vendor's position in the vendors list, and the shared click listener uses that id to look the
 * vendor up again. The merchant values this fragment received as arguments are copied into the
 * next fragment, together with the chosen vendor and, when the vendor has exactly one product,
 * that product.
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
import com.welmevan.ubsService.subDealer.activity.SubDealerProductsListActivity;
import com.welmevan.ubsService.subDealer.activity.SubDelearDenominationListActivity;

import java.util.ArrayList;

public class SubdealerVendorsListActivity extends Fragment
{

    public final static String TAG = SubdealerVendorsListActivity.class.getSimpleName();

    /**
     * Host activity captured in onAttach. The framework calls onAttach before onCreateView, so it
     * is set by the time the title, the database calls and the click handler use it.
     */
    private FragmentActivity myContext;
    /**
     * Refilled from the database on every createVendorLayout call. Positions in this list match
     * the view ids given to the logo images.
     */
    private ArrayList<Vendor> vendors;

    /**
     * One listener is shared by every logo image. It relies on the clicked view's id being an
     * index into vendors, so the ids and the list must stay in step after the grid is built.
     */
    View.OnClickListener listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View paramView)
        {
            String VOCUHER_SELECTED_VENDOR = "" + vendors.get(paramView.getId()).getVendorId();
            String VOCUHER_SELECTED_VENDOR_NAME = vendors.get(paramView.getId()).getVendorLatinName();

            Log.d(TAG, "V------------" + paramView.getId());
            FragmentManager fragmentManager = myContext.getSupportFragmentManager();

            Bundle args = new Bundle();

            String mode = SubdealerVendorsListActivity.this.getArguments().getString("SUB_DEALER_OPERATION_TYPE");

            // The merchant id, terminal id and name are passed on unchanged, so the next fragment
            // receives the same merchant values as this one.
            String SUB_DEALER_MERCHANT_ID = SubdealerVendorsListActivity.this.getArguments().getString("SUB_DEALER_MERCHANT_ID");
            String SUB_DEALER_MERCHANT_TERMINAL_ID = SubdealerVendorsListActivity.this.getArguments().getString("SUB_DEALER_MERCHANT_TERMINAL_ID");
            String SUB_DEALER_MERCHANT_NAME = SubdealerVendorsListActivity.this.getArguments().getString("SUB_DEALER_MERCHANT_NAME");

            args.putString("SUB_DEALER_MERCHANT_ID", SUB_DEALER_MERCHANT_ID);
            args.putString("SUB_DEALER_MERCHANT_TERMINAL_ID", SUB_DEALER_MERCHANT_TERMINAL_ID);
            args.putString("SUB_DEALER_MERCHANT_NAME", SUB_DEALER_MERCHANT_NAME);

            args.putString("VOCUHER_SELECTED_VENDOR", VOCUHER_SELECTED_VENDOR + "");
            args.putString("VOCUHER_SELECTED_VENDOR_NAME", VOCUHER_SELECTED_VENDOR_NAME + "");

            // Products are looked up by the vendor's id as text, and the result picks the branch
            // below: no products shows a toast, one product skips the product list, and more than
            // one opens it.
            ArrayList<Product> products = DatabaseController.getInstance(myContext).getProductList(vendors.get(paramView.getId()).getVendorId() + "");

            if (products != null && products.size() != 0) {

                // if vendor has one product will open this product directly else will display product list
                if (products.size() == 1) {

                    Product myProduct = products.get(0);

                    // The single product's id, name and both viewing-method flags are added, so
                    // the denomination screen gets these values without going through the product
                    // list.
                    args.putString("productId", myProduct.getProductId() + "");
                    args.putString("productName", myProduct.getProductLatinDesc());
                    args.putString("VIEWING_METHOD_SMS", myProduct.getBySMS());
                    args.putString("VIEWING_METHOD_PRINTER", myProduct.getOnPrinter());
                    Fragment nextFragment = new SubDelearDenominationListActivity();
                    nextFragment.setArguments(args);
                    // Using replace with addToBackStack lets Back return to this vendor grid. The
                    // back-stack entry is named after the target fragment's TAG.
                    fragmentManager.beginTransaction().replace(R.id.content_frame, nextFragment).addToBackStack(SubDelearDenominationListActivity.TAG)
                            .commit();

                } else {

                    Fragment nextFragment = new SubDealerProductsListActivity();
                    nextFragment.setArguments(args);
                    fragmentManager.beginTransaction().replace(R.id.content_frame, nextFragment).addToBackStack(SubDealerProductsListActivity.TAG)
                            .commit();

                }


            } else {
                Toast.makeText(getActivity(), R.string.no_product_for_vendor, Toast.LENGTH_LONG).show();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.subdealer_vendor_list, container, false);

        myContext.setTitle(getString(R.string.vendors));
        createVendorLayout(rootView);

        return rootView;
    }

    private void createVendorLayout(View paramView)
    {

        // Vendors are dealt row by row across the three columns. For 5 vendors, i=0 puts vendors
        // 0, 1 and 2 into col1, col2 and col3. Then i=3 puts vendor 3 into col1 and vendor 4 into
        // col2, j becomes 5, and col3 gets nothing.
        LinearLayout col1 = (LinearLayout) paramView.findViewById(R.id.normal_vendors_col1);
        LinearLayout col2 = (LinearLayout) paramView.findViewById(R.id.normal_vendors_col2);
        LinearLayout col3 = (LinearLayout) paramView.findViewById(R.id.normal_vendors_col3);
        if (vendors != null) {
            vendors.clear();
        }
        vendors = DatabaseController.getInstance(myContext).getVendorList(1);
        Log.d(TAG, "Vendor--------------" + vendors);

        for (int i = 0; i < vendors.size(); i = i + 3) {
            col1.addView(createVendorOption(i, SystemOperation.getImage(vendors.get(i).getVendorLogo(), "/.UBS/.vendors/", this,
                    R.drawable.default_prodcut_icon_60, 140, 140), 140));

            // j takes i+1 and then i+2, and each step is checked against the size, so the last row
            // can hold one, two or three images.
            int j = i + 1;
            if (j < vendors.size()) {
                col2.addView(createVendorOption(j, SystemOperation.getImage(vendors.get(j).getVendorLogo(), "/.UBS/.vendors/", this,
                        R.drawable.default_prodcut_icon_60, 140, 140), 140));
                j++;
            }

            if (j < vendors.size()) {
                col3.addView(createVendorOption(j, SystemOperation.getImage(vendors.get(j).getVendorLogo(), "/.UBS/.vendors/", this,
                        R.drawable.default_prodcut_icon_60, 140, 140), 140));
            }
        }
    }

    /**
     * Builds one tappable round image. The value passed as vendorId is the list index i, not the
     * vendor's database id, and it becomes the view id read by the listener.
     */
    private CircleImageView createVendorOption(int vendorId, Bitmap image, int imageWidth)
    {

        CircleImageView imageView = new CircleImageView(getActivity()) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // The measured size is taken straight from the parent's width and height specs, so
                // the image fills the space it is given instead of sizing itself to the bitmap.
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(width, height);

            }
        };

        imageView.setImageBitmap(image);
        imageView.setId(vendorId);
        imageView.setBorderWidth(0);
        imageView.setPadding(0, 0, 0, 5);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        imageView.setOnClickListener(listener);

        return imageView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    /**
     * On attach we are storing the context in a variable.
     */
    @Override
    public void onAttach(Activity activity)
    {

        // The cast requires the host to be a FragmentActivity. The support fragment manager used
        // on click comes from this reference.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }


}
