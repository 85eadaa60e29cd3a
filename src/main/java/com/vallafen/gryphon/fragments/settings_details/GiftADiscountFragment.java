/*
 * Shows a promotion screen filled from a cached JSON row in tbl_OfflineCache, whose key is a
 * string resource. When no row exists, a single-thread executor runs these tasks in submission
 * order: start a loading indicator, run the fetch task, reread the cache on the UI thread, then
 * end the indicator. processPromotionInfoJson stores the share text and the two target URLs in
 * fields that the click handler and sendGiftCoupon read later. The host must be a HomeActivity,
 * because the fragment casts to it to get the database connection and the bottom bar.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.tasks.GetPromotionorDiscountTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Holds its own view root and the parsed promotion values, which persist between view creations
 * for as long as the fragment instance lives.
 */
public class GiftADiscountFragment extends Fragment {

    /**
     * The view is inflated only once, so a fragment coming back from the back stack reuses the
     * same views and the values already shown in them.
     */
    View rootView;
    Unbinder unbinder;
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;

    @BindView(R.id.lblGiftFriends) TextView lblGiftFriends;
    @BindView(R.id.lblTitle) TextView lblTitle;
    @BindView(R.id.lblSubHeader) TextView lblSubHeader;
    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;
    @BindView(R.id.lblPromoCode) TextView lblPromoCode;
    @BindView(R.id.lblMessage) TextView lblPromotionContent;
    @BindView(R.id.lblGiftImage) ImageView lblGiftImage;
    @BindView(R.id.lblInfoText) TextView lblInfoText;

    /**
     * All four start empty, and the click handler acts only on a non-empty URL, so taps before the
     * JSON is parsed do nothing.
     */
    String shareable_content = "";
    String btn_url = "";
    String info_text = "";
    String info_url = "";

    /**
     * thisActivity and dbConnect must be set before init runs, because init reads the cache
     * through dbConnect at once.
     */
    @Nullable @Override  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();

        if(rootView == null)
            rootView = inflater.inflate(R.layout.fragment_gift_discount, container, false);

        // Binding runs on every call, even when rootView is reused, so the annotated fields always
        // point at the current root.
        unbinder =  ButterKnife.bind(this, rootView);
        // Throws ClassCastException if the fragment is hosted by any other activity.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        /* status bar color */
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(rootView);

        return rootView;

    }

    /**
     * Hides the host's bottom bar on every resume; nothing in this class shows it again.
     */
    @Override  public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override  public void onPause() {
        super.onPause();
    }

    @Override  public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wires the click listeners, hides the content text until data arrives, loads the promotion
     * and routes the back key to the back arrow.
     */
    void init(View view)
    {
        frmBackArrow.setOnClickListener(new OnClick());
        lblGiftFriends.setOnClickListener(new OnClick());
        lblInfoText.setOnClickListener(new OnClick());

        // INVISIBLE keeps the text's space in the layout; processPromotionInfoJson makes it
        // visible only after the required fields parse.
        lblPromotionContent.setVisibility(View.INVISIBLE);
        lblGiftImage.setOnClickListener(new OnClick());
        getPromotionDataOffline();

        // The root must be focusable and hold focus, or its OnKeyListener never receives the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {  @Override  public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down event is acted on, so one press pops the back stack once rather
            // than twice.
            if(event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    // the back key behaves like the back arrow
                    frmBackArrow.performClick();
                    return true;
                }
            }

            return false;
        }
        }
        );



        // If reading the promo code fails, the error is logged and the label keeps its layout
        // text.
        try {
            lblPromoCode.setText(ApplicationPreferences.getPromoCode(thisActivity));
        } catch (Exception ex) {
            Utilities.logErrors("GiftADiscountFragment : " + ex.getLocalizedMessage());
        }

    }

    /**
     * Builds a plain-text ACTION_SEND intent from shareable_content and the user's promo code,
     * then lets the user pick the app through a chooser.
     */
    private void sendGiftCoupon()
    {

        try
        {

            // The subject stays empty when the resource lookup throws, and the share still goes
            // ahead.
            String subject = "";
            try {
                subject = thisActivity.getResources().getString(R.string.gryphon_promocode);
            } catch (Exception ex){}
            String shareText = thisActivity.getResources().getString(R.string.shareGryphonPromoCode) + ApplicationPreferences.getPromoCode(thisActivity);
            // The text actually sent is shareable_content, three spaces and an offer link with the
            // promo code as its ucode parameter; if no JSON has been parsed yet, it begins with
            // the empty string.
            shareText = shareable_content + "   https://shop.example/offer?ucode="+ ApplicationPreferences.getPromoCode(thisActivity);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_EMAIL, "");
            share.putExtra(Intent.EXTRA_SUBJECT, subject);
            share.putExtra(Intent.EXTRA_TEXT, shareText);

            startActivity(Intent.createChooser(share, thisActivity.getResources().getString(R.string.gryphon_promocode)));

        }
        catch (Exception ex)
        {
            // Any failure while building or starting the share is logged and not thrown.
            Utilities.logErrors("sendGiftCoupon : " +ex.getLocalizedMessage());
        }

    }


    /**
     * Reads the cached promotion JSON and renders it, or starts a fetch and rereads the cache when
     * there is no cached row.
     */
    void getPromotionDataOffline() {

        try {

            String unique_id_text = thisActivity.getResources().getString(R.string.get_promotion_discounts);
            // endTransaction sits in finally, so the transaction is closed even when the query
            // throws.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id_text + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            // Only the first matching row is used; any duplicates with the same unique_id are
            // ignored.
            if (cursor.getCount() > 0) {
                cursor.moveToNext(); // get next data from offline cache table
                String log_info_data_json = cursor.getString(cursor.getColumnIndex("data"));

                processPromotionInfoJson(log_info_data_json, true);
            } else {
                // no cached data: fetch it, then read the cache again on the UI thread
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // A single thread runs these four tasks strictly one after another, so the fetch
                // starts only after the loading indicator call returns.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                    }
                });
                executor.submit(new GetPromotionorDiscountTask(thisActivity, dbConnect));
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The reread and rendering are posted to the UI thread because they touch
                        // views; the executor task returns as soon as the post is queued.
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    String unique_id_text1 = thisActivity.getResources().getString(R.string.get_promotion_discounts);
                                    dbConnect.getWritableDatabase().beginTransaction();
                                    Cursor cursor;
                                    try {
                                        cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id_text1 + "'", null);
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    } finally {
                                        dbConnect.getWritableDatabase().endTransaction();
                                    }

                                    // If the fetch left no row, nothing is rendered and the
                                    // content text stays invisible.
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToNext(); // get next data from offline cache table
                                        String log_info_data_json = cursor.getString(cursor.getColumnIndex("data"));
                                        processPromotionInfoJson(log_info_data_json, true);
                                    }
                                    cursor.close();
                                } catch (Exception e) {

                                    Utilities.logErrors(" loadingPromotion Data : " + e.getLocalizedMessage());
                                }
                            }
                        });
                    }
                });
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                // shutdown lets the queued tasks finish but accepts no new ones, and the worker
                // thread ends after the last task.
                executor.shutdown();
            }
            // Closes the first cursor on both branches; the reread cursor is closed inside the
            // UI-thread task.
            cursor.close();
        } catch(Exception ex) {

        }
    }


    /**
     * Parses a response such as {"status":"ok","data":{...}}; a missing status, data,
     * action_button or content throws to the outer catch, which leaves later fields unrendered.
     */
    void processPromotionInfoJson(String res, boolean isOfflineLogInfoData) {

        try {
            JSONObject response = new JSONObject(res);

            String status = response.getString("status");

            // Any status other than "ok" leaves the screen and the stored fields unchanged.
            if (status.equals("ok")) {

                JSONObject data = response.getJSONObject("data");
                String action_button_string = data.getString("action_button");
                lblGiftFriends.setText(action_button_string);

                String req_content = data.getString("content");
                lblPromotionContent.setText(req_content);

                // Shown only after both required fields have been set.
                lblPromotionContent.setVisibility(View.VISIBLE);


                try {
                    String req_shareable_content = data.getString("heading");
                    lblTitle.setText(req_shareable_content);
                } catch (Exception e) {

                }
                try {
                    // If this key is missing, btn_url keeps its previous value, which is empty at
                    // first, so taps on the gift label and image do nothing.
                    btn_url =  data.getString("action_button_url");
                } catch (Exception e) {

                }
                try {
                    String req_sub_title = data.getString("sub_heading");
                    lblSubHeader.setText(req_sub_title);
                } catch (Exception e) {
                    // A missing sub_heading clears any earlier text rather than leaving it stale.
                    lblSubHeader.setText("");
                }
                try {
                    shareable_content =  data.getString("shareable_content");
                } catch (Exception e) {
                    // Falls back to the body text. For example, data {"content":"A"} with no
                    // shareable_content gives shareable_content "A".
                    shareable_content =  req_content;
                }

                // When these keys are absent, info_text and info_url keep their previous values
                // instead of being reset.
                if (data.has("info_text")) {
                    info_text =  data.getString("info_text");
                }

                if (data.has("info_url")) {
                    info_url =  data.getString("info_url");
                }

                // The info label is shown only for non-empty text; otherwise its visibility stays
                // as set in the layout.
                if (info_text.length() > 0) {
                    lblInfoText.setVisibility(View.VISIBLE);
                    lblInfoText.setText(info_text);
                }




                // Without this key, the image keeps whatever the layout gave it.
                if (data.has("feature_image_url")) {
                    String icon_url =  data.getString("feature_image_url");

                    try
                    {

                        if (icon_url != null && !icon_url.equals("")) {

                            // Loads the remote image into lblGiftImage asynchronously; the
                            // listener decides who sets the result.
                            Glide.with(thisActivity)
                                    .load(icon_url)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            // Returning true keeps Glide from replacing the
                                            // giftbox image set here.
                                            lblGiftImage.setImageResource(R.drawable.giftbox);
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // Returning false lets Glide put the loaded drawable
                                            // into the ImageView itself.
                                            return false;
                                        }
                                    })
                                    .apply(new RequestOptions())
                                    .into(lblGiftImage);
                        } else {
                            // An empty URL or an exception sets the giftbox as the background,
                            // whereas a failed load sets it as the image resource.
                            lblGiftImage.setBackgroundResource(R.drawable.giftbox);
                        }
                    } catch (Exception ex)
                    {
                        lblGiftImage.setBackgroundResource(R.drawable.giftbox);

                    }



                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * One listener type serves four views and dispatches on the view id; it has no state of its
     * own and reads the fragment's URL fields at click time.
     */
    class OnClick  implements View.OnClickListener {
        @Override  public void onClick(View view) {

            switch (view.getId()) {

                case R.id.frmBackArrow:
                    // Also reached from the hardware back key through performClick in init.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                // The gift label and the image open the same btn_url in whatever app handles
                // ACTION_VIEW for it.
                case R.id.lblGiftFriends:
                case R.id.lblGiftImage:
                    if (btn_url.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(btn_url));
                        startActivity(intent);
                    }
                    break;
                case R.id.lblInfoText:
                    // Opens info_url only when processPromotionInfoJson has stored a non-empty
                    // value.
                    if (info_url.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(info_url));
                        startActivity(intent);
                    }
                    break;
            }

        }
    }

}
