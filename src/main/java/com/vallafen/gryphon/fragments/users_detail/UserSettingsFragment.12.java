package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;

import java.io.File;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class UserSettingsFragment extends Fragment {
    Resources res;
    Activity thisActivity;

    String profile_picture = "";

    @BindView(R.id.imgUser)
    ImageView imgUser;

    /**
     * Uploads the picture at the given path as the user's profile picture and
     * updates the profile image view with the result.
     */
    class UserImageUploadTask implements Runnable {
        String strResponse = "", status = "", message = "", file_path = "";

        public UserImageUploadTask(String file_path){
            this.file_path = file_path;
        }

        @Override
        public void run() {

            try {
                Utilities.logI("UserSettings uploading userImage API");
                String baseUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String actionUrl = thisActivity.getResources().getString(R.string.file_upload_api);

                OkHttpClient client = new OkHttpClient();

                RequestBody req = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("profile_picture", new File(file_path).getName(),
                                RequestBody.create(MediaType.parse("image/" + FilenameUtils.getExtension(new File(file_path).getName())), new File(file_path)))
                        .build();


                Request request_signup = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", ApplicationPreferences.getToken(thisActivity))
                        .url(new URL(baseUrl + actionUrl))
                        .post(req)
                        .build();

                // execute() blocks until the response arrives, so run() has to be on a background
                // thread; Android rejects network calls on the main thread.
                Response response = client.newCall(request_signup).execute();

                strResponse = response.body().string();

                // The server answers this case with plain text, not JSON, so it is checked before
                // parsing; otherwise new JSONObject would throw and the catch would show the
                // timed-out alert instead.
                if (strResponse.equals("No files were uploaded.")) {
                    // UI work is posted only while the fragment is still attached to its activity.
                    if(isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.image_upload_failed));
                                // Falls back to the guest placeholder when the upload is rejected.
                                imgUser.setImageResource(R.drawable.guest);
                            }
                        });
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(strResponse);

                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status");

                        if (jsonObject.has("message"))
                            message = jsonObject.getString("message");

                        Utilities.logI("UserSettings uploading userImage API response status : " + status);
                        Utilities.logI("UserSettings uploading userImage API response message : " + message);

                        if (status.equals("ok")) {
                            if (jsonObject.has("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // Written on this worker thread and read later by the UI runnable
                                // below; a missing "image" key throws and ends in the timed-out
                                // alert.
                                profile_picture = data.getString("image");
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(thisActivity).load(profile_picture).apply(new RequestOptions().circleCrop()).into(imgUser);
                                    }
                                });
                            }

                        } else {
                            // Any status other than "ok" shows the server message, which stays
                            // empty if the response has no "message".
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });

                        }

                    } else {
                        if(isAdded())
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                                    imgUser.setImageResource(R.drawable.guest);
                                }
                            });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network, I/O and JSON failures all end here and are reported as a timed-out
                // request.
                if(isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
            }

        }
    }
}
