/*
 * Shows one forum thread as a list: a header with the title, the HTML description and an
 * empty-state label, then the comments, with a reply form behind a ViewSwitcher. On activity
 * creation it reads forum_id, builds the adapter chain around one shared comment list, resolves
 * the poster id and calls loadForumThread. The id is encrypted asynchronously through the
 * Authenticate callback for signed-in users, or set to "0" with a temporary name for guests. Every
 * reload (first load, pull-to-refresh, retry button, successful reply) clears the shared list and
 * issues a fresh GET whose success listener refills it and updates the header. Replies are POSTed
 * as form parameters.
 */
package ked.ai.android.fragment.forum;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.HashMap;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.adapter.ForumThreadCommentsAdapter;
import ked.ai.android.model.forum.ForumThreadCommentsModel;
import ked.ai.android.model.forum.ForumThreadContainer;
import ked.ai.android.model.globalchat.PostGlobalChatContainer;
import ked.ai.android.utils.Authenticate;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SessionManager;
import ked.ai.android.utils.URLImageParser;
import ked.ai.android.utils.VolleyErrorHelper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Serves as its own pull-to-refresh listener, click handler for the reply buttons, and receiver of
 * the encrypted user id.
 */
public class ForumThreadFragment extends ListFragment implements
		OnRefreshListener, View.OnClickListener, Authenticate.OnEncryptedListener {
	private final String TAG = ForumThreadFragment.class.getSimpleName();
	private RequestQueue mRequestQueue;
	private PullToRefreshLayout mPullToRefreshLayout;
	private ProgressBar pb;
	private String forum_id;
	private Authenticate encrypt;
	private String encrypt_user_id;
	/**
	 * Backing list owned here but read by ftca, so every reload path clears it first; otherwise
	 * the success listener would append the same comments a second time.
	 */
	private ArrayList<ForumThreadCommentsModel> arrForumThreadComments;
	private SessionManager session;
	/**
	 * temp_name is only filled when the session has no user_id, and is sent only alongside the "0"
	 * guest id.
	 */
	private String user_id, temp_name;
	private ForumThreadCommentsAdapter ftca;
	private View mHeader;
	private TextView mHeaderTitle, mHeaderDescription;
	private TextView empty_comment;
	private TextView empty;
	private Button btnRefresh, btnReply, btnCancel;
	private String errorMsg;
	private EditText etReply;
	private URLImageParser htmlImageParser;
	private Spanned spanned;
	private ViewSwitcher viewSwitcher;
	private Animation slide_in_left, slide_out_right;
	private TextView txtReplyTitle;

	public ForumThreadFragment() {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewGroup viewGroup = (ViewGroup) view;
		// Created outside the try, so the later setRefreshComplete calls always have a non-null
		// layout even if setup throws.
		mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());
		try {
			ActionBarPullToRefresh.from(getActivity())
					.insertLayoutInto(viewGroup)
					.theseChildrenArePullable(getListView(),
							getListView().getEmptyView()).listener(this)
					.setup(mPullToRefreshLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_forum_thread,
				container, false);
		// Inflated without a parent because it is attached later through addHeaderView rather than
		// placed in the fragment layout.
		mHeader = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_forum_thread, null);
		mHeaderTitle = (TextView) mHeader.findViewById(R.id.txtThreadTitle);
		mHeaderDescription = (TextView) mHeader
				.findViewById(R.id.txtThreadDetail);
		empty_comment = (TextView) mHeader.findViewById(R.id.txtEmptyComment);

		viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
		slide_in_left = AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.slide_in_left);
		slide_out_right = AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.slide_out_right);
		viewSwitcher.setInAnimation(slide_in_left);
		viewSwitcher.setOutAnimation(slide_out_right);
		empty = (TextView) rootView.findViewById(R.id.empty);
		btnRefresh = (Button) rootView.findViewById(R.id.refreshView);
		// Kept hidden until a thread load fails; forumThreadReqError then shows it and wires the
		// retry click.
		btnRefresh.setVisibility(View.INVISIBLE);

		pb = (ProgressBar) rootView.findViewById(R.id.loading);
		pb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(
				getActivity()).sectionsCount(6)
				.interpolator(new AccelerateInterpolator()).build());
		etReply = (EditText) rootView.findViewById(R.id.editThreadReply);
		btnReply = (Button) rootView.findViewById(R.id.btnThreadReply);
		btnReply.setOnClickListener(this);
		btnCancel = (Button) rootView.findViewById(R.id.btnThreadCancel);
		btnCancel.setOnClickListener(this);
		txtReplyTitle = (TextView) rootView.findViewById(R.id.txtReplyTitle);
		// Without this, onCreateOptionsMenu is never called and the reply menu item never appears.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		forum_id = getArguments().getString("forum_id");
		htmlImageParser = new URLImageParser(getActivity(),
				mHeaderDescription);
		// The header is added while no adapter is set, because older ListView versions reject
		// addHeaderView after setAdapter.
		setListAdapter(null);
		arrForumThreadComments = new ArrayList<ForumThreadCommentsModel>();
		ftca = new ForumThreadCommentsAdapter(arrForumThreadComments,
				getActivity());
		// The false flag makes the header unselectable, so taps on it are not treated as list item
		// clicks.
		getListView().addHeaderView(mHeader, null, false);

		setListAdapter(ftca);
		// The scale-in wrapper becomes the final list adapter, but ftca still holds the data, so
		// the listeners notify ftca directly.
		AnimationAdapter animAdapter = new ScaleInAnimationAdapter(
				ftca);
		animAdapter.setAbsListView(getListView());
		setListAdapter(animAdapter);
		// Load user id
		session = new SessionManager(getActivity());
		user_id = session.getUserDetails().get("user_id");
		// For signed-in users encrypt_user_id stays unset until onEncrypted runs; guests get the
		// "0" marker that submitCommentTask checks.
		if (user_id != null && !user_id.isEmpty()) {
			// encrypt user id
			encrypt = new Authenticate(getActivity(), this);
			try {
				encrypt.encrypt(user_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			temp_name = session.getUserDetails().get(
					SessionManager.KEY_TEMP_USER_NAME);
			encrypt_user_id = "0";
		}
		// loadForumThread also sets mRequestQueue, so it must run before any reply can be
		// submitted.
		loadForumThread();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.reply_thread, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.reply_thread:
			// Switches to the reply form; btnThreadCancel and a successful reply switch back with
			// showPrevious.
			viewSwitcher.showNext();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnThreadReply:
			String message = etReply.getText().toString();
			// Strictly more than five characters: "hello" (5) shows the Toast, "hello!" (6) is
			// posted.
			if (message.length() > 5 && encrypt_user_id != null) {
				this.submitCommentTask(message, encrypt_user_id, temp_name);
			} else if (message.length() > 5) {
				// A signed-in user's id is still being encrypted, or its encryption failed.
				Toast.makeText(getActivity(), "An error has occurred. Please try again.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(),
						"Your reply should be more than 5 characters",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnThreadCancel:
			viewSwitcher.showPrevious();
			break;
		default:
			break;
		}
	}

	private void submitCommentTask(String message, String user_id,
			String temp_name) {
		String url = "https://forum.example/api/v2/forum/comment";
		HashMap<String, String> params = new HashMap<String, String>();
		// Both branches send user_id; only the "0" guest case adds temp_name so the server has a
		// display name.
		if (!user_id.equals("0")) {
			params.put("user_id", user_id);
		} else {
			params.put("user_id", user_id);
			params.put("temp_name", temp_name);
		}
		params.put("forum_id", forum_id);
		params.put("message", message);
		// The response is parsed as PostGlobalChatContainer, but only its arrival matters; the
		// success listener never reads it.
		GsonRequest<PostGlobalChatContainer> myReq = new GsonRequest<PostGlobalChatContainer>(
				Method.POST, url, PostGlobalChatContainer.class, params,
				successReplyThreadListener(), errorReplyThreadListener());
		myReq.setShouldCache(false);
		myReq.setTag(this);
		mRequestQueue.add(myReq);
	}

	private Listener<PostGlobalChatContainer> successReplyThreadListener() {
		return new Listener<PostGlobalChatContainer>() {
			@Override
			public void onResponse(PostGlobalChatContainer response) {
				try {
					ftca.notifyDataSetInvalidated();
					// Anchors the list to its bottom rows for the reload after posting;
					// onRefreshStarted turns this off again.
					getListView().setStackFromBottom(true);
					
					etReply.setText("");
					viewSwitcher.showPrevious();
					// Cleared before the reload so the refetched comments replace the old ones
					// instead of being appended after them.
					arrForumThreadComments.clear();

					loadForumThread();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private ErrorListener errorReplyThreadListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only hides the progress bar and shows a Toast; the reply form stays open with
				// the typed text kept.
				pb.setVisibility(View.GONE);
				errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
						.show();
			}
		};
	}

	private void loadForumThread() {
		// The app's one queue; submitCommentTask sends through it too.
		mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
		empty.setVisibility(View.GONE);
		empty_comment.setVisibility(View.GONE);
		String url = "https://forum.example/api/v2/forum/details/" + forum_id;
		GsonRequest<ForumThreadContainer> myReq = new GsonRequest<ForumThreadContainer>(
				Method.GET, url, ForumThreadContainer.class,
				forumThreadReqSuccess(), forumThreadReqError());
		myReq.setShouldCache(false);
		myReq.setTag(this);
		mRequestQueue.add(myReq);
	}

	private Listener<ForumThreadContainer> forumThreadReqSuccess() {
		return new Listener<ForumThreadContainer>() {
			@Override
			public void onResponse(ForumThreadContainer response) {
				try {
					// Each server comment is copied field by field into a new model and appended
					// to the shared list the adapter reads.
					for (int i = 0; i < response.getResults().getComments()
							.size(); i++) {
						ForumThreadCommentsModel ftcm = new ForumThreadCommentsModel();
						ftcm.setAgo(response.getResults().getComments().get(i)
								.getAgo());
						ftcm.setMessage(response.getResults().getComments()
								.get(i).getMessage());
						ftcm.setAvatar(response.getResults().getComments()
								.get(i).getAvatar());
						ftcm.setName(response.getResults().getComments()
								.get(i).getName());
						ftcm.setId(response.getResults().getComments().get(i)
								.getId());
						ftcm.setCreated_at(response.getResults().getComments()
								.get(i).getCreated_at());

						arrForumThreadComments.add(ftcm);
					}
					spanned = Html.fromHtml(response.getResults()
							.getDescription2(), htmlImageParser, null);
					mHeaderDescription.setText(spanned);
					// Runs after setText so the web URLs in the already-set description text
					// become clickable.
					Linkify.addLinks(mHeaderDescription, Linkify.WEB_URLS);

					mHeaderTitle.setText(response.getResults().getTitle());
					// The title is wrapped in HTML so the reply form heading reads "Replying to:"
					// above the bold thread title.
					txtReplyTitle
							.setText(Html.fromHtml("<h3>Replying to:</h3>\n<b>"
									+ response.getResults().getTitle() + "</b>"));

					// With zero comments the header stays visible and its label says "No
					// Comments"; loadForumThread hides the label again on the next reload.
					if (arrForumThreadComments.size() < 1) {
						mHeader.setVisibility(View.VISIBLE);
						empty_comment.setVisibility(View.VISIBLE);
						empty_comment.setText("No Comments");
					}

					mPullToRefreshLayout.setRefreshComplete();
					pb.setVisibility(View.GONE);
					// Notified last, once the shared list is complete, so the adapter redraws with
					// the full set of comments.
					ftca.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	private ErrorListener forumThreadReqError() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the retry button appears, the refresh indicator and progress bar
				// stop, and the mapped Volley message is shown as a Toast.
				btnRefresh.setVisibility(View.VISIBLE);
				empty.setText("An Error Has Occurred");
				empty.setVisibility(View.VISIBLE);
				mPullToRefreshLayout.setRefreshComplete();
				pb.setVisibility(View.GONE);
				errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
						.show();
				// Reassigned on every failure; the click hides the button, shows progress and
				// reloads without clearing the list, since the failed load added nothing to it.
				btnRefresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						btnRefresh.setVisibility(View.INVISIBLE);
						pb.setVisibility(View.VISIBLE);
						loadForumThread();
					}
				});
			}
		};
	}

	@Override
	public void onRefreshStarted(View view) {
		// A manual refresh returns to top-anchored stacking, undoing the bottom anchoring set
		// after a reply.
		getListView().setStackFromBottom(false);
		ftca.notifyDataSetInvalidated();
		arrForumThreadComments.clear();
		loadForumThread();
	}

	@Override
	public void onDestroyView() {
		// No answer of a pending request reaches the torn-down view.
		mRequestQueue.cancelAll(this);
		super.onDestroyView();
		// Detaches the adapter when the view is torn down, so the list no longer holds it.
		setListAdapter(null);
	}

	@Override
	public void onEncrypted(String encrypted) {
		// Stored for the reply POST; until this callback arrives, a signed-in user's id is not yet
		// set.
		encrypt_user_id = encrypted;
	}

}
