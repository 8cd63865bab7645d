/*
 * Shows an item's photos full-screen in a ViewPager with a circle page indicator, opening at the
 * photo index passed in the intent. The pager starts empty; loadPhotos fetches the item details
 * over Volley and fills the shared list with each image's resized URL. Once the list is filled,
 * the adapter is refreshed and the pager jumps to the requested index. Errors hide the spinner and
 * show a toast.
 */
package ked.ai.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.adapter.PhotoGalleryAdapter;
import ked.ai.android.model.itemdetails.ItemDetailContainer;
import ked.ai.android.model.itemdetails.ItemImageModel;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class PhotoGalleryActivity extends FragmentActivity {

    private static final String TAG = "PhotoGalleryActivity";
    ViewPager mViewPager;
    private PhotoGalleryAdapter mAdapter;
    int position;
    /**
     * This list is shared by reference with the adapter, so adding to it and then calling
     * notifyDataSetChanged updates the pages.
     */
    private ArrayList<ItemImageModel> arrItemImages;
    ProgressBar pb;
    private String errorMsg;
    private String item_id;
    private String user_id;

    // Volley Library
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        pb = (ProgressBar) findViewById(R.id.loading);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        arrItemImages = new ArrayList<>();

        // Receive selected image
        Intent i = getIntent();
        // Defaults to 0, the first photo, when the intent carries no position.
        position = i.getIntExtra("position", 0);
        user_id = i.getStringExtra("user_id");
        item_id = i.getStringExtra("item_id");

        mAdapter = new PhotoGalleryAdapter(arrItemImages, getApplicationContext(), this);
        mViewPager.setAdapter(mAdapter);
        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);
        // The indicator must be bound after the pager has its adapter, since it reads the page
        // count from it.
        titleIndicator.setViewPager(mViewPager);
        loadPhotos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadPhotos() {
        mRequestQueue = MarketplaceApplication.getRequestQueue(this);

        // Builds the URL as item id then user id; if either extra was missing, the URL contains
        // the text "null".
        String url = "http://ked.ai/api/v2/item/" + item_id + "/" + user_id;

        GsonRequest<ItemDetailContainer> myReq = new GsonRequest<>(
                Request.Method.GET,
                url,
                ItemDetailContainer.class,
                createMyReqSuccessListener(),
                createMyReqErrorListener());

        // Caching is turned off for this request, so each opening fetches fresh details.
        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);
    }

    private Response.Listener<ItemDetailContainer> createMyReqSuccessListener() {
        return new Response.Listener<ItemDetailContainer>() {
            @Override
            public void onResponse(ItemDetailContainer response) {
                try {
                    // Only the resized URL of each image is copied into a new model; the other
                    // image fields stay unset.
                    for (int i = 0; i < response.getResults().getImages().size(); i++) {
                        ItemImageModel iim = new ItemImageModel();
                        iim.setResized(response.getResults().getImages().get(i).getResized());
                        arrItemImages.add(iim);
                    }
                    pb.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    // The jump happens after notifyDataSetChanged, because before that the pager
                    // has no pages and the requested index could not be shown.
                    mViewPager.setCurrentItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);
                // The helper turns the Volley error into a user-readable message for the toast.
                errorMsg = VolleyErrorHelper.getMessage(error, getApplicationContext());
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
