/*
 * Fragment that lists the products of the selected voucher vendor as a grid and, on a tap, opens
 * the denomination list for that product. populateServiceList reads products for the
 * VOCUHER_SELECTED_VENDOR argument from DatabaseController, loads each logo through
 * SystemOperation.getImage and wraps each product as an ItemButton whose label is its Latin
 * description and whose id string is its product ID. callNextActivity searches the same
 * productList again for the tapped ID, so the list filled at creation must still be there when a
 * click arrives. Merchant and vendor arguments pass through unchanged to the next screen.
 */
package com.welmevan.ubsService.subDealer.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.common.SystemOperation;
import com.welmevan.ubsService.component.CustomGridViewAdapterItem;
import com.welmevan.ubsService.component.Item;
import com.welmevan.ubsService.component.ItemButton;
import com.welmevan.ubsService.dataAccess.entity.Product;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import java.io.File;
import java.util.ArrayList;

public class SubDealerProductsListActivity extends Fragment implements View.OnClickListener {

    public static final String TAG = SubDealerProductsListActivity.class.getSimpleName();
    private FragmentActivity myContext;
    /**
     * Rebuilt on each onCreateView; it is cleared first so coming back to this screen does not
     * duplicate items.
     */
    private ArrayList<Item> gridArray = new ArrayList<Item>();
    /**
     * Filled in populateServiceList and read in callNextActivity to match a clicked ID.
     */
    private ArrayList<Product> productList;
    private GridView mainServiceList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.subdealer_evoucher_products_list, container, false);
        myContext.setTitle(getString(R.string.products_menu));
        buildUI(view);
        populateServiceList();
        return view;
    }

    private void buildUI(View view) {
        mainServiceList = (GridView) view.findViewById(R.id.products_grid);
    }

    private void populateServiceList() {
        gridArray.clear();
        DatabaseController controller = DatabaseController.getInstance(myContext);
        String vendorId = getArguments().getString("VOCUHER_SELECTED_VENDOR");
        productList = controller.getProductList(vendorId);
        for (Product product : productList) {
            // The bitmap that comes back is used twice: as the item's image and, wrapped in the
            // BitmapDrawable lol, as its drawable.
            Bitmap b = SystemOperation.getImage(product.getLogUrl(), "/.UBS/.products/", this, R.drawable.default_prodcut_icon_90, 128, 128);

            BitmapDrawable lol = new BitmapDrawable(getResources(), b);

            // The product ID is stored as a string; the final 0 and the drawable complete the
            // ItemButton constructor.
            gridArray.add(new ItemButton(b, product.getProductLatinDesc(), "" + product.getProductId(), 0, lol));
        }
        // Passing this as the listener sends grid button clicks to onClick.
        CustomGridViewAdapterItem customGridAdapter = new CustomGridViewAdapterItem(myContext, R.layout.row_grid_item, gridArray, this, false);
        mainServiceList.setAdapter(customGridAdapter);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is taken as the product ID to look up.
        int tag = v.getId();
        callNextActivity(tag);
    }

    private void callNextActivity(int selectedProductId) {

        Fragment fragment = new SubDelearDenominationListActivity();
        Bundle bundle = new Bundle();

        bundle.putString("SUB_DEALER_MERCHANT_ID", getArguments().getString("SUB_DEALER_MERCHANT_ID"));
        bundle.putString("SUB_DEALER_MERCHANT_TERMINAL_ID", getArguments().getString("SUB_DEALER_MERCHANT_TERMINAL_ID"));
        bundle.putString("SUB_DEALER_MERCHANT_NAME", getArguments().getString("SUB_DEALER_MERCHANT_NAME"));
        bundle.putString("VOCUHER_SELECTED_VENDOR", getArguments().getString("VOCUHER_SELECTED_VENDOR"));
        bundle.putString("VOCUHER_SELECTED_VENDOR_NAME", getArguments().getString("VOCUHER_SELECTED_VENDOR_NAME"));


        // Arguments are set only when a product with this ID is found; with no match the bundle is
        // never attached and the fragment is committed without arguments.
        for (Product product : productList) {
            if (product.getProductId() == selectedProductId) {
                bundle.putString("productId", "" + product.getProductId());
                bundle.putString("productName", product.getProductLatinDesc());
                // The two viewing-method flags are copied straight from the product and travel on
                // to the card count screen.
                bundle.putString("VIEWING_METHOD_SMS", product.getBySMS());
                bundle.putString("VIEWING_METHOD_PRINTER", product.getOnPrinter());
                fragment.setArguments(bundle);
                break;
            }
        }

        myContext.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(SubDelearDenominationListActivity.TAG)
                .commit();

    }

    /**
     * Loads path from the .UBS folder under the app data directory, scaled to 128 by 128; an empty
     * or null path, a missing file or a bitmap that decodes to null or zero bytes falls back to
     * default_prodcut_icon_90 at its resource size.
     */
    private Bitmap getImage(String path) {
        boolean exist = false;

        Bitmap bitmap = null;
        if (path != null && path.length() > 0) {
            String dataPath = null;
            try {
                // A failed package lookup is swallowed, leaving dataPath null, so the file is then
                // built from the string "null".
                dataPath = getActivity().getPackageManager().getPackageInfo(ApplicationClientsVersion.getApplicationId(getActivity()), 0).applicationInfo.dataDir;
            } catch (Exception e) {
            }
            File image = new File(dataPath + "/.UBS/",
                    path);
            if (image.isFile()) {
                bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                exist = true;
                if (bitmap == null || bitmap.getByteCount() == 0) {
                    exist = false;
                }
            }
        }
        if (!exist)
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_prodcut_icon_90);
        else
            bitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
        return bitmap;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity; populateServiceList and callNextActivity use it
        // through myContext.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

}
