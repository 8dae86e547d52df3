/*
 * Shows a sign-in popup that offers Facebook or Twitter login through Parse, then sends the user
 * onward. The host passes a flag, and optionally an orison id, in the arguments. onActivityCreated
 * reads them, and after a successful login handleNextScreen uses them to open either the prayer
 * screen or the ask-for-prayer dialog. Each login path posts UpdateEvent and LoginEvent on the
 * default EventBus and starts saving the user's name and avatar URL to the Parse user. It also
 * stores the user's objectId on the device installation and broadcasts an avatar refresh. Results
 * from the login screens come back through onActivityResult, which forwards them to the SDK that
 * must finish the flow.
 */
package com.ixvelix.prayer.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixvelix.prayer.GlobalApplication;
import com.ixvelix.prayer.R;
import com.ixvelix.prayer.activity.StartPraingActivity;
import com.ixvelix.prayer.data.OrisonItem;
import com.ixvelix.prayer.db.DBHelper;
import com.ixvelix.prayer.events.LoginEvent;
import com.ixvelix.prayer.events.UpdateEvent;
import com.ixvelix.prayer.helper.Constants;
import com.ixvelix.prayer.helper.Lo;
import com.ixvelix.prayer.helper.Utils;
import com.ixvelix.prayer.network.TrackerEvents;
import com.ixvelix.prayer.network.TrackerHelper;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog handles its own button clicks and listens for the first global layout of the content
 * view so it can size the Twitter button.
 */
public class AuthDialog extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener, android.view.View.OnClickListener {

	private final Lo lo = new Lo(this);
	
	private RelativeLayout content;
	
	private ListView list_view;
	
	private ImageView img_blackjack, img_split, img_dealer, img_deck, img_double;
	
	private RelativeLayout wrap_blackjack, wrap_split, wrap_dealer, wrap_deck, wrap_double;
	
	private Button btn_facebook, btn_twitter, btn_cancel;
	
	private ImageButton btn_close;
	
	private ProgressBar progress_bar;
	
	/**
	 * Read from the arguments with String.valueOf, so a missing value becomes the text "null".
	 * That text matches no case in handleNextScreen, so nothing opens after login.
	 */
	private String flag;
	
	/**
	 * Looked up in the local database from the optional id argument. It stays null when no id was
	 * passed, and the pray route then does nothing.
	 */
	private OrisonItem item; 

	/**
	 * Returns a dialog with no arguments. The caller must call setArguments with the flag, and the
	 * item id if needed, before showing it, or onActivityCreated dismisses it at once.
	 */
	public static AuthDialog newInstance() {
		return new AuthDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_dialog_auth, container, false);

		content = (RelativeLayout) v.findViewById(R.id.content);
		
		btn_facebook = (Button) v.findViewById(R.id.btn_facebook);
		btn_twitter = (Button) v.findViewById(R.id.btn_twitter);
		btn_cancel = (Button) v.findViewById(R.id.btn_cancel);		
		
		btn_facebook.setOnClickListener(this);
		btn_twitter.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		setData();
		// The listener removes itself on its first call, so scaling runs once, after the buttons
		// have real heights.
		content.getViewTreeObserver().addOnGlobalLayoutListener(this);	

		return v;
	}
	
	private void setData() {
		lo.g("# setData: ");
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments() == null) {
			dismiss();
			return;
		}
		
		flag = String.valueOf(getArguments().get(Constants.DIALOG_AUTH_FLAG));
		
		// The item id is optional; only the pray route in handleNextScreen uses the item.
		if(getArguments().containsKey(Constants.DIALOG_AUTH_ITEM) && getArguments() != null){
			long orisonId = getArguments().getLong(Constants.DIALOG_AUTH_ITEM);
			 item = DBHelper.getOrisonById(orisonId);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog m_dialog = new Dialog(getActivity(), R.style.Popup);
		m_dialog.setTitle(null);
		m_dialog.show();

		return m_dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Stretches the content to full width, wraps its height, and dims the activity behind the
		// window by 70%.
		ViewGroup.MarginLayoutParams params_frame = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
		params_frame.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params_frame.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(params_frame);

		Window window = getDialog().getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.dimAmount = 0.7f;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(windowParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_facebook:
			loginFB();
			// Tracking runs right after the login is started, so it records the tap rather than a
			// completed sign-in.
			TrackerHelper.getInstance().track(TrackerEvents.signinfacebook);
			break;
		case R.id.btn_twitter:
			loginTwitter();
			TrackerHelper.getInstance().track(TrackerEvents.signintwitter);
			break;
		}
	}

	private void loginTwitter() {
		lo.g(" # loginTwitter ");
		// Kept in a field because onActivityResult must hand this client the result of the Twitter
		// authorization screen.
		mTwitterAuthClient = new TwitterAuthClient();
		mTwitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> twitterSessionResult) {
				TwitterSession twitterSession = twitterSessionResult.data;

				// The Twitter session's user id, screen name, token and secret are handed to
				// Parse, which signs in the matching ParseUser.
				ParseTwitterUtils.logIn("" + twitterSession.getUserId(), twitterSession.getUserName(),
						twitterSession.getAuthToken().token, twitterSession.getAuthToken().secret,
						new LogInCallback() {
							@Override
							public void done(ParseUser user, ParseException err) {
								lo.g(" # loginTwitter done " + user + " /E: " + err);
								// A null user is treated as a cancel, whatever the error.
								if (user == null) {
									Utils.showDevToast(" Uh oh. The user cancelled the Twitter login.  ");
									lo.ge(" Uh oh. The user cancelled the Twitter login. ");
								} else {
									// Starts the background fetch of the avatar and name; it runs
									// in parallel with the events and navigation below.
									saveTwitterUserData();
									Utils.setTracker(Constants.TRACKER_CAT_LOGIN, Constants.TRACKER_ACTION_LOGIN_TWITTER, "");
									Utils.showDevToast(getActivity().getString(R.string.popup_signin));
									EventBus.getDefault().post(new UpdateEvent());
									EventBus.getDefault().post(new LoginEvent());
									// Navigation runs before dismiss, while the fragment still has
									// its activity and fragment manager.
									handleNextScreen();
									dismiss();
								}
							}
						});
			}

			@Override
			public void failure(TwitterException e) {
				// A failed or cancelled authorization is only logged, and the dialog stays open
				// for another try.
				e.printStackTrace();
			}
		});
	}

	private void handleNextScreen() {
		// Routes by the flag. The pray route opens the prayer screen for the item, unless the
		// signed-in user wrote it, in which case it shows a toast. The ask route opens the
		// ask-for-prayer dialog. Any other value does nothing.
		switch (flag) {
		case Constants.DIALOG_AUTH_FLAG_PRAY:
			if (item != null) {
				String orisonUserId = item.getUserId();
				if (orisonUserId.equals(ParseUser.getCurrentUser().getObjectId())) {
					Utils.showToast(getActivity().getString(R.string.popup_click_myself_request));
				} else {
					showPrayDialog();
				}
			}
			break;
		case Constants.DIALOG_AUTH_FLAG_ASK_FOR_PR:
			AskForPrayerDialog.newInstance().show(getFragmentManager(), Constants.DIALOG_ASK_FOR_PR);			
			break;
		}
	}

	private void showPrayDialog() {
		Intent intent = new Intent(getActivity(), StartPraingActivity.class);
		// The id is passed under the same key this dialog reads, "dialog_auth_item", and the
		// server objectId under the key that the spam report reads.
		intent.putExtra(Constants.DIALOG_AUTH_ITEM, item.getId());
		intent.putExtra("objectId", item.getObjectId());
		startActivity(intent);
	}

	private void loginFB() {
		lo.g(" # loginFB ");
		ParseFacebookUtils.initialize(getActivity());
		// Requests the publish_actions permission at login. The callback runs once the Facebook
		// flow ends, whether it succeeded, was cancelled or failed.
		ParseFacebookUtils.logInWithPublishPermissionsInBackground(getActivity(), Arrays.asList("publish_actions"), new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException err) {
				lo.g(" # loginFB done " + user + " /E: " + err);
				if (user == null) {
					Utils.showDevToast(" Uh oh. The user cancelled the Facebook login.  ");
					lo.ge(" Uh oh. The user cancelled the Facebook login. ");
				} else {
					Utils.setTracker(Constants.TRACKER_CAT_LOGIN, Constants.TRACKER_ACTION_LOGIN_FB, "");
					Utils.showDevToast(getActivity().getString(R.string.popup_signin));
					EventBus.getDefault().post(new UpdateEvent());
					EventBus.getDefault().post(new LoginEvent());
					// The profile fetch is asynchronous, so handleNextScreen and dismiss run
					// without waiting for it.
					saveFBUserData(user);
					handleNextScreen();
					dismiss();
				}
			}
		});
	}
	
	private void saveTwitterUserData() {
		new GetTwitterAvatar().execute();
	}
	
	/**
	 * A raw AsyncTask that takes no parameters and returns a result that nothing reads.
	 */
	private class GetTwitterAvatar extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] objects) {
			
			lo.g(" GetTwitterAvatar: ");
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet("https://api.twitter.com/1.1/account/verify_credentials.json");
			// Signs the GET with the Twitter OAuth credentials that ParseTwitterUtils holds from
			// the login just done.
			ParseTwitterUtils.getTwitter().signRequest(get);
			try {
				HttpResponse response = httpClient.execute(get);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				// Only the first line of the body is read, so the JSON is expected on a single
				// line.
				String responseString = reader.readLine();

				lo.g(" response: " + responseString);
				
				JsonObject twit_user = new Gson().fromJson(responseString, JsonObject.class);
				ParseUser currentUser = ParseUser.getCurrentUser();
				
				// Each field is copied only if present, so a missing one leaves the stored value
				// unchanged.
				if(twit_user.has("profile_image_url")){
					// drop the "_normal" suffix to get the full-size avatar
					String avatar_url = twit_user.get("profile_image_url").getAsString().
							replace("_normal", "");
					 currentUser.put(Constants.PARSE_FIELD_AVATAR_URL, avatar_url);
				}
				
				if(twit_user.has("name")){
					currentUser.put(Constants.PARSE_FIELD_USER_NAME, twit_user.get("name").getAsString());
				}
				
				// This save is not awaited, unlike the Facebook path, so the installation update
				// and broadcast below do not depend on it succeeding.
				currentUser.saveInBackground();
				
				ParseInstallation installation = ParseInstallation.getCurrentInstallation();
				installation.put(Constants.PARSE_FIELD_USER_ID, ParseUser.getCurrentUser().getObjectId());
				installation.saveInBackground();
				
				GlobalApplication.context.sendBroadcast(new Intent(Constants.RECEIVER_MAIN).
						putExtra(Constants.RECEIVER_NAME, Constants.BRC_ACTION_SET_AVATAR));				
				
			} catch (Exception e) {
				// Any network or JSON failure is only logged; nothing is retried or shown to the
				// user.
				e.printStackTrace();
			}
			return null;
		}
	}

	private void saveFBUserData(final ParseUser user) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		// A Graph /me request, limited to the id and name fields by the parameters set below.
		GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {

				if (response.getError() == null) {
					try {
						// getString and getLong throw JSONException when a field is missing, which
						// skips the whole update.
						String name = object.getString("name");
						final long social_id = object.getLong("id");
						ParseUser currentUser = ParseUser.getCurrentUser();
						name = TextUtils.isEmpty(name) ? getResources().getString(R.string.default_name) : name;
						currentUser.put(Constants.PARSE_FIELD_USER_NAME, name);
						// String.format fills the url_fb_graph_pic template with the numeric
						// Facebook id.
						currentUser.put(Constants.PARSE_FIELD_AVATAR_URL, String.format(GlobalApplication.context.getString(R.string.url_fb_graph_pic), social_id));
						currentUser.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								// The installation link and avatar broadcast happen only after the
								// user save succeeds.
								if (e == null) {
									ParseInstallation installation = ParseInstallation.getCurrentInstallation();
									installation.put(Constants.PARSE_FIELD_USER_ID, ParseUser.getCurrentUser().getObjectId());
									installation.saveInBackground();
									
									GlobalApplication.context.sendBroadcast(new Intent(Constants.RECEIVER_MAIN).
											putExtra(Constants.RECEIVER_NAME, Constants.BRC_ACTION_SET_AVATAR));
								}
							}
						});
					} catch (JSONException err) {
						err.printStackTrace();
					}
				}
			}
		});
		Bundle requestParams = new Bundle();
		requestParams.putString("fields", "id,name");
		request.setParameters(requestParams);
		request.executeAsync();
	}

	@Override
	public void onGlobalLayout() {
		// Removed first so that scaling runs once and the layout change it causes does not trigger
		// it again.
		content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		scaleViews();
	}

	private void scaleViews() {
		// Twitter button gets 95% of the Facebook button's height
		RelativeLayout.LayoutParams params_btn_twitter = (RelativeLayout.LayoutParams) btn_twitter.getLayoutParams();
		// For example, a 60px Facebook button gives (int) 57.0, so the Twitter button is 57px.
		params_btn_twitter.height = (int) (btn_facebook.getHeight() * .95);
		btn_twitter.setLayoutParams(params_btn_twitter);
		
		lo.g(" btn_facebook.getHeight(): " + btn_facebook.getHeight());
		
	}
	
	/**
	 * Non-null from the first Twitter login attempt onward, for the rest of the fragment's life.
	 */
	private TwitterAuthClient mTwitterAuthClient;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Once a Twitter login has been started, every result goes to the Twitter client. Until
		// then, results go to the Facebook utilities.
		if (mTwitterAuthClient != null){
			mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
		}else
			ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
	}
	
}
