/*
 * Product picker for the vendor chosen earlier. It reads that vendor's products from the local
 * database, shows each as an icon button in a grid, and on a tap opens DenominationListActivity
 * with the product, the vendor and the product's SMS and printer flags as arguments. productList,
 * filled when the view is built, is what callNextActivity searches, so taps are matched to
 * products by id.
 */
package com.welmevan.ubsService.voucher.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.component.CustomGridViewAdapterItem;
import com.welmevan.ubsService.component.Item;
import com.welmevan.ubsService.component.ItemButton;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import java.util.ArrayList;

public class EVoucherProductsActivity extends Fragment implements View.OnClickListener {
    public static final String TAG = EVoucherProductsActivity.class.getSimpleName();
    private GridView mainServiceList;
    private ArrayList<Product> productList;
    /**
     * Cleared on each rebuild so that returning to this screen does not duplicate buttons.
     */
    private ArrayList<Item> gridArray = new ArrayList<Item>();
    private FragmentActivity myContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.evoucher_dashboard, container, false);

        myContext.setTitle(getString(R.string.products_menu));

        buildUI(rootView);
        populateServiceList();
        return rootView;
    }

    private void buildUI(View rootView) {
        mainServiceList = (GridView) rootView.findViewById(R.id.evoucher_dashboard_grid);

    }

    private void populateServiceList() {
        gridArray.clear();
        DatabaseController controller = DatabaseController.getInstance(myContext);

        // The vendor id string comes from the arguments set by the menu or vendor list screen.
        productList = controller.getProductList(getArguments().getString("VOCUHER_SELECTED_VENDOR"));

        Bitmap bitmap = null;
        for (Product product : productList) {
            int w = 100;
            int h = 100;

            // Each logo is requested at 100 by 100 under the products folder, with the default
            // product icon resource also passed in.
            bitmap = SystemOperation.getImage(product.getLogUrl(), "/.UBS/.products/", this,R.drawable.default_prodcut_icon_90,w, h);
            BitmapDrawable iconn = new BitmapDrawable(getResources(), bitmap);
            // The button carries the product id as its key, and the same bitmap is passed both raw
            // and wrapped as a drawable.
            gridArray.add(new ItemButton(bitmap, product.getProductLatinDesc(), "" + product.getProductId(), 0, iconn));
        }
        CustomGridViewAdapterItem customGridAdapter = new CustomGridViewAdapterItem(myContext, R.layout.row_grid_item,
                gridArray, this, false);
        mainServiceList.setAdapter(customGridAdapter);

    }

    @Override
    public void onClick(View v) {
        // Every click, including the title-bar back button, goes through callNextActivity first.
        callNextActivity(v.getId());
        if (v.getId() == R.id.btn_title_bar_back) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Compares the clicked view's id with each product id, and the first match fills the
     * arguments. If none matches, the denomination screen is still pushed, with no arguments set.
     */
    private void callNextActivity(int v) {
        Fragment nextFrag = new DenominationListActivity();
        Bundle data = new Bundle();
        for (Product product : productList) {
            if (product.getProductId() == v) {
                data.putString("productId", "" + product.getProductId());
                data.putString("productName", product.getProductLatinDesc());
                data.putString("VOCUHER_OPERATION_TYPE", getArguments().getString("VOCUHER_OPERATION_TYPE"));
                data.putString("VOCUHER_SELECTED_VENDOR", getArguments().getString("VOCUHER_SELECTED_VENDOR"));
                data.putString("VOCUHER_SELECTED_VENDOR_NAME", getArguments().getString("VOCUHER_SELECTED_VENDOR_NAME"));
                data.putString("VIEWING_METHOD_SMS", product.getBySMS());
                data.putString("VIEWING_METHOD_PRINTER", product.getOnPrinter());
                nextFrag.setArguments(data);

                break;
            }
        }

        FragmentManager fm = myContext.getSupportFragmentManager();

        fm.beginTransaction().replace(R.id.content_frame, nextFrag).addToBackStack(DenominationListActivity.TAG)
                .commit();

    }

    @Override
    public void onAttach(Activity activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

}
