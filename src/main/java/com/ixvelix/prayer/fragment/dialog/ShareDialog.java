/*
 * A popup that offers to share a prayer text to Facebook or Twitter. newInstance packs title and
 * message resource ids, the share text and a new-prayer flag into the arguments. onCreate unpacks
 * them and onCreateView binds them to the layout. A Facebook tap opens the Facebook SDK share
 * dialog with a link card, and its result returns through onActivityResult to the callback
 * manager. A Twitter tap first authorizes through ParseTwitterUtils when no token is stored, then
 * posts the text with a bundled image on a background task. Each share tap also records a tracker
 * event chosen by the new-prayer flag.
 */
package com.ixvelix.prayer.fragment.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixvelix.prayer.GlobalApplication;
import com.ixvelix.prayer.R;
import com.ixvelix.prayer.helper.Lo;
import com.ixvelix.prayer.helper.Utils;
import com.ixvelix.prayer.network.TrackerEvents;
import com.ixvelix.prayer.network.TrackerHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.parse.ParseTwitterUtils;
import com.parse.entity.mime.MultipartEntity;
import com.parse.entity.mime.content.ContentBody;
import com.parse.entity.mime.content.InputStreamBody;
import com.parse.entity.mime.content.StringBody;
import com.parse.internal.AsyncCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

public class ShareDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String MESSAGE_ID = "message_id";
    private static final String TITLE_ID = "title_id";
    private static final String SHARE_TEXT = "share_text";
    private static final String IS_NEW_PRAYER = "is_new_prayer";
    private int messageId;
    private int titleId;
    private String shareText;
    /**
     * Chooses which tracker event a share records: request events for a new prayer, send events
     * otherwise.
     */
    private boolean isNewPrayer;
    private View view;
    private CallbackManager callbackManager;
    /**
     * Fully qualified because this class has the same simple name as the Facebook SDK share
     * widget.
     */
    private com.facebook.share.widget.ShareDialog shareDialog;

    /**
     * Both ids must be string resources; setText(int) in onCreateView looks them up and throws if
     * no resource matches.
     */
    public static ShareDialog newInstance(int messageResourceId, int titleResourceId, String shareText, boolean isNewPrayer) {
        ShareDialog d = new ShareDialog();
        Bundle b = new Bundle();
        b.putInt(MESSAGE_ID, messageResourceId);
        b.putInt(TITLE_ID, titleResourceId);
        b.putString(SHARE_TEXT, shareText);
        b.putBoolean(IS_NEW_PRAYER, isNewPrayer);
        d.setArguments(b);
        return d;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets no title bar and the Popup theme. It must run before the dialog is created, which
        // is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Popup);
        // Assumes the dialog was built by newInstance; with no arguments, getArguments() is null
        // here.
        messageId = getArguments().getInt(MESSAGE_ID);
        titleId = getArguments().getInt(TITLE_ID);
        shareText = getArguments().getString(SHARE_TEXT);
        isNewPrayer = getArguments().getBoolean(IS_NEW_PRAYER);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.share_layout, container, false);
        TextView title = (TextView) view.findViewById(R.id.share_title);
        title.setText(titleId);
        TextView description = (TextView) view.findViewById(R.id.share_description);
        description.setText(messageId);
        Button shareFacebook = (Button) view.findViewById(R.id.share_facebook);
        shareFacebook.setOnClickListener(this);
        Button shareTwitter = (Button) view.findViewById(R.id.share_twitter);
        shareTwitter.setOnClickListener(this);
        Button close = (Button) view.findViewById(R.id.btn_cancel);
        close.setOnClickListener(this);
        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
        ViewGroup.MarginLayoutParams params_frame = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The width is 93.3% of the display; for example, a 1080px-wide screen gives (int)
        // 1007.64, or 1007px.
        params_frame.width = (int) (Utils.getDisplayW() * 0.933);
        params_frame.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params_frame);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.7f;
        // Dims the activity behind the popup by 70%.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_facebook) {
            // The SDK setup, callback manager and share widget are created anew on each tap, so
            // the latest tap's callback receives the result.
            FacebookSdk.sdkInitialize(GlobalApplication.context);
            callbackManager = CallbackManager.Factory.create();
            shareDialog = new com.facebook.share.widget.ShareDialog(this);
            // Success and error close this popup, while a cancel leaves it open so the user can
            // try again.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    closeDialog();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException e) {
                    Lo.gg(e);
                    closeDialog();
                }
            });

            // A link card with the app name as title, the share text as description, and the
            // share_image string as the preview image URL.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(getString(R.string.app_name))
                    .setContentDescription(shareText)
                    .setContentUrl(Uri.parse("https://apps.facebook.com/example-app"))
                    .setImageUrl(Uri.parse(getString(R.string.share_image)))
                    .build();
            shareDialog.show(linkContent);
            // Tracked when the share UI opens, not when the post succeeds.
            if (isNewPrayer) {
                TrackerHelper.getInstance().track(TrackerEvents.shareprayerrequestfacebook);
            } else {
                TrackerHelper.getInstance().track(TrackerEvents.sharesendprayerfacebook);
            }
        } else if (v.getId() == R.id.share_twitter) {
            // An empty or null stored token means no Twitter session yet. Authorization then runs
            // first, and the post follows only on success; cancel and failure leave the popup
            // open.
            if (TextUtils.isEmpty(ParseTwitterUtils.getTwitter().getAuthToken())) {
                ParseTwitterUtils.getTwitter().authorize(getActivity(), new AsyncCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        publishOnTwitter();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                    }
                });
            } else {
                publishOnTwitter();
            }
            if (isNewPrayer) {
                TrackerHelper.getInstance().track(TrackerEvents.shareprayerrequesttwitter);
            } else {
                TrackerHelper.getInstance().track(TrackerEvents.sharesendprayertwitter);
            }
        } else if (v.getId() == R.id.btn_cancel) {
            closeDialog();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the Facebook share activity's result to the callback manager, which dispatches it
        // to the callback registered on the tap.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void closeDialog() {
        dismiss();
    }

    /**
     * The post runs in the background; the popup is dismissed at once, and the outcome appears
     * later as a toast.
     */
    private void publishOnTwitter() {
        new PostTwitterTask(shareText, getActivity()).execute();
        closeDialog();
    }

    /**
     * Takes the message and a Context up front, so the task does not read fragment fields after
     * the popup is gone.
     */
    private class PostTwitterTask extends AsyncTask<Void, Void, Boolean> {
        private String message;
        private Context context;

        public PostTwitterTask(String message, Context context) {
            this.message = message;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            // A multipart POST made of the status text plus one PNG from drawable resources as
            // media[], signed with the ParseTwitterUtils OAuth credentials.
            HttpPost request = new HttpPost("https://api.twitter.com/1.1/statuses/update_with_media.json");

            try {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tw_image);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                MultipartEntity entity = new MultipartEntity();
                StringBody body = new StringBody(message);
                entity.addPart("status", body);
                InputStream is = new ByteArrayInputStream(byteArray);

                ContentBody mimePart = new InputStreamBody(is, "prayer.png");
                entity.addPart("media[]", mimePart);
                request.setEntity(entity);
                ParseTwitterUtils.getTwitter().signRequest(request);
                HttpResponse response = httpclient.execute(request, new BasicHttpContext());
                // Only HTTP 200 counts as success; any other status or any exception leads to
                // false.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return true;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shuts down the connection manager on every path, whether the post succeeded or
                // failed.
                httpclient.getConnectionManager().shutdown();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // Runs on the main thread, so the result toast can be shown directly here.
            if (status) {
                Utils.showToast(context.getString(R.string.twitter_posted));
            } else {
                Utils.showToast(context.getString(R.string.twitter_post_error));
            }
            closeDialog();
        }
    }


    private void publishOnFacebook() {
        Bitmap bi = BitmapFactory.decodeResource(getResources(), R.drawable.fb_image);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bi.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Bundle params = new Bundle();
        params.putString("message", shareText);
        params.putByteArray("picture", byteArray);
        GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "/me/feed", null,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        closeDialog();
                    }


                });
        request.setParameters(params);
        request.executeAsync();
    }
}
