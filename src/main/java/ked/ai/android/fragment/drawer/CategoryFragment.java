/*
 * Lists shop categories fetched from a remote endpoint and hands the tapped category to the host
 * activity. onActivityCreated builds the list and adapter and starts loadCategory. The JSON reply
 * is parsed with Gson: ChildDeserializer turns a child array into a CategoryChildHolder, and
 * ResponseListener copies each result into arrCategory before notifying the adapter. A failure
 * shows a retry button that repeats the same request, and a pull-to-refresh gesture clears the
 * list and reloads. Requests carry the fragment as their tag so onDestroyView can cancel any that
 * are still pending.
 */
package ked.ai.android.fragment.drawer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.adapter.CategoryAdapter;
import ked.ai.android.model.category.CategoryChildHolder;
import ked.ai.android.model.category.CategoryContainer;
import ked.ai.android.model.category.CategoryModel;
import ked.ai.android.model.category.ChildModel;
import ked.ai.android.utils.VolleyErrorHelper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class CategoryFragment extends ListFragment implements OnRefreshListener {
    private String TAG = CategoryFragment.class.getSimpleName();

    /**
     * Backing list for va; filled by ResponseListener and emptied on refresh.
     */
    private ArrayList<CategoryModel> arrCategory;
    private ListView lv = null;
    private ProgressBar pb;
    private CategoryAdapter va;

    /**
     * Both listeners point at the host activity and are set in onAttach; which one is called
     * depends on whether the tapped category has children.
     */
    OnCategorySelectedListener cListener;
    OnCategoryHasChildSelectedListener mListener;

    private RequestQueue mRequestQueue;
    private TextView empty;
    private Button btnRefresh;
    private String errorMsg;
    private PullToRefreshLayout mPullToRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        lv = (ListView) rootView.findViewById(android.R.id.list);
        empty = (TextView) rootView.findViewById(android.R.id.empty);
        btnRefresh = (Button) rootView.findViewById(R.id.refreshView);
        // The retry button stays hidden until a request fails.
        btnRefresh.setVisibility(View.GONE);
        pb = (ProgressBar) rootView.findViewById(R.id.loading);
        pb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(getActivity()).sectionsCount(6).
                interpolator(new AccelerateInterpolator()).build());
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) view;
        // Pull-to-refresh wraps both the list and its empty view, so the gesture works whether or
        // not categories were loaded; a setup error is only printed and leaves the list without
        // the gesture.
        mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());
        try {
            ActionBarPullToRefresh.from(getActivity())
                    .insertLayoutInto(viewGroup)
                    .theseChildrenArePullable(new View[]{getListView(), getListView().getEmptyView()})
                    .listener(this)
                    .setup(mPullToRefreshLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // The list is cleared before reloading so the new results are not appended to the old
        // ones.
        lv.setVisibility(View.GONE);
        arrCategory.clear();
        loadCategory();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        arrCategory = new ArrayList<CategoryModel>();
        va = new CategoryAdapter(getActivity(), arrCategory);

        lv = getListView();
        setListAdapter(va);
        // The scale-in animation adapter wraps va and becomes the list's adapter, while new data
        // is still signalled through va.
        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(va);
        animAdapter.setAbsListView(lv);
        setListAdapter(animAdapter);
        loadCategory();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both callback interfaces; otherwise attaching fails
        // with a ClassCastException.
        try {
            cListener = (OnCategorySelectedListener) activity;
            mListener = (OnCategoryHasChildSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "Must implement OnCategorySelectedListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        final CategoryModel categoryModel = (CategoryModel) l.getAdapter().getItem(position);
        final String category_id = categoryModel.getCategory_id();
        try {
            CategoryChildHolder categoryChildHolder = categoryModel.getChild();
            // A category with a child holder is passed on with its children, and one without goes
            // to the plain selection callback; exceptions from either path are printed and
            // swallowed.
            if (categoryChildHolder != null) {
                mListener.onCategoryHasChildSelected(category_id, categoryChildHolder);
            } else {
                cListener.onCategorySelected(category_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCategory() {
        this.mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
        String url = "http://shop.example/api/v2/categories";
        // A GET with no request body. Caching is turned off so every load, including retries and
        // refreshes, goes to the network.
        JsonObjectRequest jreq = new JsonObjectRequest(Request.Method.GET, url, (org.json.JSONObject) null,
                new ResponseListener(), new ErrorListener());
        jreq.setShouldCache(false);
        // Tagging with this fragment lets onDestroyView cancel exactly these requests.
        jreq.setTag(this);
        mRequestQueue.add(jreq);
    }

    @Override
    public void onDestroyView() {
        // mRequestQueue is set by loadCategory, which onActivityCreated calls, so it exists by the
        // time the view is destroyed.
        mRequestQueue.cancelAll(this);
        super.onDestroyView();
    }

    /**
     * On failure, this listener stops both progress indicators, shows the retry button and an
     * error text in the empty view, and toasts a message built by VolleyErrorHelper.
     */
    private class ErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            btnRefresh.setVisibility(View.VISIBLE);
            empty.setText("An Error Has Occurred");
            mPullToRefreshLayout.setRefreshComplete();
            pb.setVisibility(View.GONE);
            errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();

            // The retry handler hides the button, shows progress and sends the same request again.
            btnRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    btnRefresh.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    loadCategory();
                }

            });
        }
    }

    /**
     * The listener is untyped: the response arrives as an Object and is re-parsed from its string
     * form by a Gson that uses ChildDeserializer.
     */
    private class ResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(CategoryChildHolder.class, new ChildDeserializer());
            Gson gson = gsonBuilder.create();
            CategoryContainer mContainer = gson.fromJson(response.toString(), CategoryContainer.class);
            for (int i = 0; i < mContainer.getResults().size(); i++) {
                try {
                    CategoryModel cm = new CategoryModel();
                    cm.setCategory_id(mContainer.getResults().get(i).getCategory_id());
                    cm.setName(mContainer.getResults().get(i).getName());
                    cm.setCount(mContainer.getResults().get(i).getCount());
                    // When the child JSON was not an array, ChildDeserializer returns null. This
                    // call then throws, and the catch below adds the category with id, name and
                    // count only. For example, child = [] yields a holder with an empty list,
                    // while child = false yields null and takes the catch path.
                    if (mContainer.getResults().get(i).getChild().getChildList() != null) {
                        CategoryChildHolder cch = mContainer.getResults().get(i).getChild();
                        cch.setChildList(mContainer.getResults().get(i).getChild().getChildList());
                        cm.setChild(cch);
                    }
                    arrCategory.add(cm);
                } catch (Exception e) {
                    CategoryModel cm = new CategoryModel();
                    cm.setCategory_id(mContainer.getResults().get(i).getCategory_id());
                    cm.setName(mContainer.getResults().get(i).getName());
                    cm.setCount(mContainer.getResults().get(i).getCount());
                    arrCategory.add(cm);
                }
            }
            // Progress indicators are cleared and the adapter is notified once, after all results
            // are added.
            mPullToRefreshLayout.setRefreshComplete();
            pb.setVisibility(View.GONE);
            va.notifyDataSetChanged();
        }
    }

    /**
     * Gson calls this for every CategoryChildHolder field while parsing the category reply.
     */
    private class ChildDeserializer implements JsonDeserializer<CategoryChildHolder> {
        @Override
        public CategoryChildHolder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            CategoryChildHolder categoryChildHolder = null;

            // Only an array of children yields a holder; anything else leaves the child null
            if (json instanceof JsonArray) {
                Type listType = new TypeToken<List<ChildModel>>() {
                }.getType();
                JsonArray categoryChildListArray = json.getAsJsonArray();
                categoryChildHolder = new CategoryChildHolder();
                categoryChildHolder.setChildList(context.deserialize(categoryChildListArray, listType));
            }
            return categoryChildHolder;
        }
    }

    public interface OnCategorySelectedListener {
        public void onCategorySelected(String cat_id);
    }

    public interface OnCategoryHasChildSelectedListener {
        public void onCategoryHasChildSelected(String cat_id, CategoryChildHolder holder);
    }
}
