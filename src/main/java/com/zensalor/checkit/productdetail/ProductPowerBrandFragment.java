/*
 * One pager page for a single power brand: it shows the brand's logo or name, an optional pack
 * image and description, and a list of that brand's products fetched on a worker thread.
 * newInstance stores the page number and brand in the arguments, which onCreate reads back;
 * onCreateView then fills the header and starts loadProducts. Tapping a product row broadcasts
 * PowerBrandsPage.productSelectedAction with the ProductDetail. The ignoreResponse flag, set by a
 * local broadcast or by onDestroy, stops a pending fetch from touching the views.
 * PowerBrandPagerAdapter creates these pages from a brand list.
 */
package com.zensalor.checkit.productdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensalor.checkit.R;
import com.zensalor.checkit.api.services.ProductsService;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.model.MeasureRecord;
import com.zensalor.checkit.model.ProductDetail;
import com.zensalor.checkit.model.YaraProduct;
import com.zensalor.checkit.util.XmlConverter;
import com.zensalor.checkit.views.ButtonWithFont;
import com.zensalor.checkit.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ProductPowerBrandFragment extends Fragment {
    private int pageIndex;
    private YaraProduct powerBrand;
    private View rootView;
    private LinearLayout spinnyView, productList;
    private RelativeLayout noResultsView;
    private ButtonWithFont tryAgainButton;

    /**
     * Volatile because the main thread sets it, from the receiver or onDestroy, while the worker
     * thread reads it after the network call.
     */
    private volatile boolean ignoreResponse = false;

    /**
     * The page number and the brand go into the bundle, so a page the system restores through the
     * default constructor gets its brand back in onCreate.
     */
    public static ProductPowerBrandFragment newInstance(int page, YaraProduct powerBrand) {
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_PAGE", page);
        bundle.putSerializable("ARG_BRAND", powerBrand);
        ProductPowerBrandFragment fragment = new ProductPowerBrandFragment();
        // setPowerBrand gives the brand at once; onCreate still overwrites it from the bundle.
        fragment.setPowerBrand(powerBrand);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadProducts() {
        // Views are looked up on every call, so loadProducts needs onCreateView to have set
        // rootView first; the try-again button calls it again.
        spinnyView = (LinearLayout) rootView.findViewById(R.id.fragmentPowerBrand_spinnyView);
        noResultsView = (RelativeLayout) rootView.findViewById(R.id.fragmentPowerBrand_noResultsView);
        productList = (LinearLayout) rootView.findViewById(R.id.fragmentPowerBrand_productList);

        // Each load starts from the spinner alone, hiding both the list and the no-results view
        // left by a previous attempt.
        spinnyView.setVisibility(View.VISIBLE);
        noResultsView.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);

        // The country code is read before the worker starts. If it is null, getProductSetCode throws inside the
        // worker and the catch shows the no-results view.
        final MeasureRecord countryCode = CheckItDatabase.getInstance(getActivity()).findCountryCode(getActivity(), AppPreferences.getSelectedLanguage(getActivity()));

        // load the products of this power brand in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The product set code and the brand's name select the products; the last
                    // argument is passed empty.
                    final JSONObject object = XmlConverter.parseXmlToJson(ProductsService.getProducts(countryCode.getProductSetCode(), ProductPowerBrandFragment.this.powerBrand.getName(), ""));
                    // Checked once the blocking call returns, so a page that was destroyed or told
                    // to ignore in the meantime leaves its views alone.
                    if(ignoreResponse) return;
                    if (object != null) {
                        final List<ProductDetail> list = new ArrayList<ProductDetail>();
                        Iterator<String> it = object.keys();
                        while (it.hasNext()) {
                            JSONObject productJson = object.getJSONObject(it.next());
                            // Every key of the response is taken as one product object, in the
                            // order the JSON object iterates them.
                            list.add(new ProductDetail(productJson));
                        }

                        // Reversed so the list is shown back to front, as the brand pages are in
                        // PowerBrandsPage.
                        Collections.reverse(list);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                spinnyView.setVisibility(View.GONE);
                                noResultsView.setVisibility(View.GONE);
                                productList.setVisibility(View.VISIBLE);

                                for(final ProductDetail detail : list) {
                                    // Rows are inflated against productList with attachToRoot
                                    // false so their layout params come from the parent, then
                                    // added explicitly below.
                                    RelativeLayout listItem = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_expandable_list_item, productList, false);

                                    TextViewWithFont textView = (TextViewWithFont) listItem.findViewById(R.id.list_item_text);
                                    textView.setText(detail.getName());

                                    listItem.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The row carries the ProductDetail as an extra;
                                            // PowerBrandsPage's receiver reads it back with
                                            // getParcelableExtra.
                                            Intent i = new Intent(PowerBrandsPage.productSelectedAction);
                                            i.putExtra(PowerBrandsPage.extraProductKey, detail);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                                        }
                                    });

                                    productList.addView(listItem);
                                }
                            }
                        });
                    } else { // something went wrong. no products found
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                spinnyView.setVisibility(View.GONE);
                                noResultsView.setVisibility(View.VISIBLE);
                                productList.setVisibility(View.GONE);

                                // With a null response the try-again button is hidden; the
                                // exception path below leaves its visibility unchanged.
                                tryAgainButton.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures, including a null country code, show the no-results view unless the
                    // response is being ignored.
                    if(ignoreResponse) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spinnyView.setVisibility(View.GONE);
                            noResultsView.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.product_powerbrand_fragment, container, false);

        ImageView titleImage = ((ImageView)rootView.findViewById(R.id.fragmentPowerBrand_titleImage));
        TextViewWithFont titleText = ((TextViewWithFont)rootView.findViewById(R.id.fragmentPowerBrand_titleText));

        LinearLayout descriptionView = ((LinearLayout)rootView.findViewById(R.id.fragmentPowerBrand_descriptionView));
        ImageView packImage = ((ImageView)rootView.findViewById(R.id.fragmentPowerBrand_packImage));
        TextViewWithFont description = ((TextViewWithFont)rootView.findViewById(R.id.fragmentPowerBrand_description));
        TextViewWithFont productsTitle = ((TextViewWithFont)rootView.findViewById(R.id.fragmentPowerBrand_productsTitle));

        // With no brand, the header keeps whatever the layout sets.
        if(powerBrand != null) {
            if (powerBrand.hasLogo()) { // show logo
                titleText.setVisibility(View.INVISIBLE);
                titleImage.setImageResource(powerBrand.getLogoResId());
                titleImage.setVisibility(View.VISIBLE);
            } else { // show title only
                titleImage.setVisibility(View.INVISIBLE);
                titleText.setText(powerBrand.getDisplayName());
            }

            // The description block and products title appear only when the brand has both a pack
            // image and a subtitle; having one without the other hides both.
            if(powerBrand.hasPack() && powerBrand.hasSubtitle()) {
                descriptionView.setVisibility(View.VISIBLE);
                productsTitle.setVisibility(View.VISIBLE);

                packImage.setImageResource(powerBrand.getPackResId());
                description.setText(powerBrand.getSubtitle());
            } else {
                descriptionView.setVisibility(View.GONE);
                productsTitle.setVisibility(View.GONE);
            }
        }

        tryAgainButton = (ButtonWithFont)rootView.findViewById(R.id.fragmentPowerBrand_productFailTryAgainButton);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadProducts();
            }
        });

        // Loading starts as soon as the view exists, which with PowerBrandsPage's offscreen limit
        // means every page fetches its products when the pager is built.
        loadProducts();

        return rootView;
    }

    public void setPowerBrand(YaraProduct product) {
        this.powerBrand = product;
    }

    /**
     * Any "prod-frag-ignore-response" local broadcast reaches every registered page at once and
     * mutes all their pending loads; nothing in this class sets the flag back to false.
     */
    BroadcastReceiver ignoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("prod-frag-ignore-response")) {
                ignoreResponse = true;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Registered in onCreate and unregistered in onDestroy, so the page listens for its whole
        // fragment lifetime.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ignoreReceiver, new IntentFilter("prod-frag-ignore-response"));
        // Reads "ARG_PAGE" and "ARG_BRAND", the keys newInstance stores.
        pageIndex = getArguments().getInt("ARG_PAGE");
        powerBrand = (YaraProduct) getArguments().getSerializable("ARG_BRAND");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the flag stops a still-running worker from updating this page's views after
        // destruction.
        ignoreResponse = true;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ignoreReceiver);
    }

    public static class PowerBrandPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Starts at 1, but the constructor always replaces it with the list size.
         */
        int count = 1;
        private List<YaraProduct> powerBrands = new ArrayList<YaraProduct>();

        public PowerBrandPagerAdapter(FragmentManager fm, List<YaraProduct> pbrands) {
            super(fm);
            this.powerBrands = pbrands;
            this.count = pbrands.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Page numbers are 1-based: position 0 creates page 1 with the first brand of the
            // already reversed list.
            return ProductPowerBrandFragment.newInstance(position + 1, powerBrands.get(position));
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
