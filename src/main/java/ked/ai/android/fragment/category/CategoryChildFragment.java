/*
 * Lists the subcategories carried in the "child" argument (a serializable CategoryChildHolder),
 * and reports a tapped entry's child id to the hosting activity. onAttach requires the activity to
 * implement OnCategoryChildSelectedListener. onCreateView reads the arguments, and
 * onActivityCreated builds the adapter, wraps it in a scale-in animation adapter and fills it from
 * the holder. Filling must come after onCreateView because it reads childHolder.
 */
package ked.ai.android.fragment.category;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import java.util.ArrayList;

import ked.ai.android.R;
import ked.ai.android.adapter.CategoryChildAdapter;
import ked.ai.android.model.category.CategoryChildHolder;
import ked.ai.android.model.category.ChildModel;

public class CategoryChildFragment extends ListFragment {
	
	private String TAG = CategoryChildFragment.class.getSimpleName();

	private ListView lv = null;
	private String category_id;
	private ArrayList<ChildModel> list;
	private CategoryChildAdapter va;
	private CategoryChildHolder childHolder;
	private String errorMsg;

	OnCategoryChildSelectedListener mListener;

	public CategoryChildFragment(){ }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category_child, container, false);

		Bundle bundle = getArguments();
		// The arguments bundle must be set, or this line throws before the view is returned.
		childHolder = (CategoryChildHolder) bundle.getSerializable("child");
		category_id = bundle.getString("category_id");

		return rootView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The list's adapter is the animation wrapper, so the cast relies on its getItem yielding
		// the underlying ChildModel.
		ChildModel childModel = (ChildModel) l.getAdapter().getItem(position);
		String child_id = childModel.getChildId();

		mListener.onCategoryChildSelected(child_id);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnCategoryChildSelectedListener) activity;
		} catch (ClassCastException e) {
			// The cast failure is rethrown with the activity's name, so a host that lacks the
			// interface fails at attach time.
			throw new ClassCastException(activity.toString()
					+ "Must implement OnCategoryChildSelectedListener");
		} 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		list = new ArrayList<ChildModel>();
		va = new CategoryChildAdapter(getActivity(), list);

		lv = getListView();
		// The plain adapter is set first, then replaced by the ScaleInAnimationAdapter wrapper.
		// The wrapper needs setAbsListView to animate rows scaling in.
		setListAdapter(va);

		AnimationAdapter animAdapter = new ScaleInAnimationAdapter(va);
		animAdapter.setAbsListView(lv);
		setListAdapter(animAdapter);

		loadCategoryChild();
		
	}

	private void loadCategoryChild() {
		// Each child is copied into a new ChildModel, so the list shares no instances with the
		// holder. list is rebuilt in onActivityCreated before this runs, so entries are not
		// doubled.
		for (int i = 0; i < childHolder.getChildList().size(); i++) {
			ChildModel cm = new ChildModel();
			cm.setChildId(childHolder.getChildList().get(i).getChildId());
			cm.setCount(childHolder.getChildList().get(i).getCount());
			cm.setTitle(childHolder.getChildList().get(i).getTitle());
			list.add(cm);
		}
		va.notifyDataSetChanged();

	}

	/**
	 * The hosting activity must implement this to receive taps.
	 */
	public interface OnCategoryChildSelectedListener {
		public void onCategoryChildSelected(String childId);
	}

}
