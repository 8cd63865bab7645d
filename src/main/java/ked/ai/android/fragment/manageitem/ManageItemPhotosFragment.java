/*
 * Lists the photos of one item as an animated list of thumbnails and opens AddPhotoFragment to add
 * more. onActivityCreated reads the item id from ManageItemActivity and the user id from
 * SessionManager, sets up the adapters and calls loadManagePhoto. That method's success listener
 * copies each image of the response into arrThumbnail and hides the progress bar. The menu entry
 * starts AddPhotoFragment with item_id as its "item_id" argument.
 */
package ked.ai.android.fragment.manageitem;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.activity.ManageItemActivity;
import ked.ai.android.adapter.ManagePhotoAdapter;
import ked.ai.android.model.itemdetails.ItemDetailContainer;
import ked.ai.android.model.itemdetails.ItemImageModel;
import ked.ai.android.utils.Authenticate;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SessionManager;
import ked.ai.android.utils.VolleyErrorHelper;

public class ManageItemPhotosFragment extends ListFragment implements Authenticate.OnEncryptedListener
{
	private static final String TAG = "ManageItemPhotosFragment";
	/**
	 * Static, so all instances share it; each onActivityCreated overwrites it with the host's item
	 * id.
	 */
	static String item_id;

	private RequestQueue mRequestQueue;

	private ArrayList<ItemImageModel> arrThumbnail;

	private ManagePhotoAdapter mpa;

    private ProgressBar pb;

    private String errorMsg, eImageId;

    private ListView lv = null;

    private SessionManager session;

    Authenticate encrypt;

    String user_id;

	public ManageItemPhotosFragment()
    {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_manage_photo,
                container, false);

        pb = (ProgressBar) rootView.findViewById(R.id.loading);
        // The bar shows a six-section accelerating animation from creation until either Volley
        // listener hides it.
        pb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(getActivity()).sectionsCount(6)
                .interpolator(new AccelerateInterpolator()).build());

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        session = new SessionManager(getActivity());
        item_id = ((ManageItemActivity) getActivity()).getItem_id();
        // The user id comes from the stored session, not from the host activity.
        user_id = session.getUserDetails().get("user_id");

        setListAdapter(null);

        arrThumbnail = new ArrayList<>();

        mpa = new ManagePhotoAdapter(arrThumbnail, getActivity());

        encrypt = new Authenticate(getActivity(), this);

        lv = getListView();

        // The next setListAdapter replaces mpa with the ScaleInAnimationAdapter wrapping it, which
        // is what the list shows.
        setListAdapter(mpa);

        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(mpa);
        animAdapter.setAbsListView(lv);
        setListAdapter(animAdapter);

        loadManagePhoto();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.manage_photos, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {

            case R.id.manage_photos:

                AddPhotoFragment addPhotoFragment = new AddPhotoFragment();

                Bundle args = new Bundle();
                // AddPhotoFragment reads this key in onCreateDialog to know which item a new photo
                // belongs to.
                args.putString("item_id", item_id);
                addPhotoFragment.setArguments(args);

                // Shown as a dialog on the activity's fragment manager with an empty tag.
                addPhotoFragment.show(getActivity().getSupportFragmentManager(), "");

                break;

        }
        return super.onOptionsItemSelected(item);
    }


	/**
	 * Loading the item's photos
	 * */
	private void loadManagePhoto()
	{
		mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());

		// Same endpoint as the details fragment; only getImages of the response is used here.
		String url = "http://shop.example/api/v2/item/" + item_id + "/" + user_id;
		GsonRequest<ItemDetailContainer> myReq = new GsonRequest<>(
				Request.Method.GET, url, ItemDetailContainer.class,
                createMyReqSuccessListener(), createMyReqErrorListener());

		myReq.setShouldCache(false);
		mRequestQueue.add(myReq);

	}

	private Response.Listener<ItemDetailContainer> createMyReqSuccessListener()
	{
		return new Response.Listener<ItemDetailContainer>() {
			@Override
			public void onResponse(ItemDetailContainer response)
			{
				try
				{
					// Each image contributes only its primary flag, its id and its 100-size
					// thumbnail URL; the list is not cleared first, so entries are appended.
					for (int i = 0; i < response.getResults().getImages().size(); i++)
					{
						ItemImageModel iim = new ItemImageModel();

						iim.setPrimary(response.getResults().getImages().get(i)
								.getPrimary());
						iim.setImage_id(response.getResults().getImages()
								.get(i).getImage_id());
						iim.setImage100(response.getResults().getImages()
								.get(i).getImage100());
						arrThumbnail.add(iim);
					}

                    pb.setVisibility(View.GONE);
					mpa.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener()
	{
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
                // The bar is hidden before the toast, so a failed load no longer looks like
                // loading.
                pb.setVisibility(View.GONE);
				errorMsg = VolleyErrorHelper.getMessage(volleyError,
						getActivity());
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
						.show();

			}
		};
	}

    /**
     * Stores whatever Authenticate delivers in eImageId.
     */
    @Override
    public void onEncrypted(String encrypted) {
        eImageId = encrypted;
    }
}
