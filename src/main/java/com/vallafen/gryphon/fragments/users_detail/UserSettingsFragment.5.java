package com.vallafen.gryphon.fragments.users_detail;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

/**
 * Screen for a user's settings: name, picture, VPN flags, bedtime and homework times. Picture
 * flows chain through onActivityResult: a pick (1234) goes to a crop returning 1339, and a camera
 * photo (1337) goes to a crop returning 1338.
 */
public class UserSettingsFragment extends Fragment {
    private String filePath;
    private String mCurrentPhotoPath;

    File cacheFile;
    Activity thisActivity;

    @BindView(R.id.txtUserName)
    EditText txtUserName;

    Resources res;
    DatabaseConnection dbConnect;

    @BindView(R.id.imgUser)
    ImageView imgUser;

    String user_name = "";
    String user_id = "";
    /**
     * Kept as text and compared with the strings returned for request 11.
     */
    String is_vpn_allowed = "true";
    String is_vpn_autoblock_allowed = "true";

    UsersBean data;


    String bedtime_start_time = "0";
    String homeworktime_start_time = "0";
    String bedtime_end_time = "0";
    String homeworktime_end_time = "0";




    List<String> lstBedtimeEnabledDays = new ArrayList<>();
    List<String> lstHomeworkTimeEnabledDays = new ArrayList<>();

    HashSet<String> hsUserNames = new HashSet<>();
    String dayId = "0";
    String timeInMinutes = "0";

    boolean valueChanged = false;
    String from = "";
    String from2 = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //region handel 11:GotoVpnSetting
            case 11:
                if (resultCode == thisActivity.RESULT_OK) {
                    String rs_is_vpn_allowed = data.getStringExtra("is_vpn_allowed");
                    String rs_is_vpn_autoblock_allowed = data.getStringExtra("is_vpn_autoblock_allowed");
                    // for check selected data is change or not;
                    if (!rs_is_vpn_allowed.equals(is_vpn_allowed)) {
                        enableSaveButton();
                        valueChanged = true;
                    } else if (!rs_is_vpn_autoblock_allowed.equals(is_vpn_autoblock_allowed)) {
                        enableSaveButton();
                        valueChanged = true;
                    }
                    // The returned values replace the current ones even when nothing changed, so
                    // later comparisons use the latest result.
                    is_vpn_allowed = rs_is_vpn_allowed;
                    is_vpn_autoblock_allowed = rs_is_vpn_autoblock_allowed;
                    Utilities.logI("UserSetting OnActivityResult is_vpn_allowed : " + is_vpn_allowed + "   is_vpn_autoblock_allowed : " + is_vpn_autoblock_allowed);

                }
                //endregion
                //region handel 1337:CAMERA_PHOTO
                break;
            case 1337:
                if (resultCode == thisActivity.RESULT_OK) {
                    try {
                        // A null or empty photo path skips the crop entirely. Only the null case
                        // is logged.
                        if (mCurrentPhotoPath != null) {
                            if (!mCurrentPhotoPath.equalsIgnoreCase("")) {
                                File cacheDir = new File(thisActivity.getExternalCacheDir(), "");
                                String path = cacheDir + File.separator + new File(mCurrentPhotoPath).getName();
                                Utilities.logI("path of toPath: " + path);
                                //copy image in cache folder
                                try {
                                    // A failed copy is only logged, and the crop still starts from
                                    // the original photo path.
                                    FileUtils.copyFileToDirectory(new File(mCurrentPhotoPath), cacheDir);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Utilities.logI("path of photo in gallery" + filePath);
                                // The cropped photo comes back to onActivityResult under request
                                // 1338.
                                performCrop(mCurrentPhotoPath, 1338);
                            }
                        } else {
                            Utilities.logE("mCurrentPhotoPath is null");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            //endregion
            //region handel 1338:CAMERA_PIC__CROP
            case 1338:
                if (resultCode == thisActivity.RESULT_OK) {
                    if (Utilities.haveInternet(thisActivity)) {
                        Utilities.logV("CAMERA_PIC__CROP Data==>> " + data);
                        String pathCrop = data.getStringExtra("image-path");
                        // A crop with no "image-path" extra ends the handling without marking
                        // anything changed.
                        if (pathCrop == null) {
                            return;
                        }
                        if (pathCrop != null) {
                            valueChanged = true;
                            enableSaveButton();
                            // A single-thread executor runs the tasks in the order they are
                            // submitted, so loading starts before the upload and ends only after
                            // it. shutdown() still lets the queued tasks finish.
                            ExecutorService Upload_Image = Executors.newSingleThreadExecutor();

                            Upload_Image.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.uploading));
                                }
                            });
                            Upload_Image.submit(new UserImageUploadTask(pathCrop));
                            Upload_Image.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                            Upload_Image.shutdown();
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                }
                break;
            //endregion
            //region handel 1339:GALLERY_PIC_CROP
            case 1339:
                // Connectivity is checked before the result code here, so the offline alert shows
                // whatever result the crop returned.
                if (Utilities.haveInternet(thisActivity)) {
                    if (resultCode == thisActivity.RESULT_OK) {
                        if (data != null) {
                            System.out.println("------------------------------------  " + data.getExtras());
                        }
                        Utilities.logV("GALLERY_PIC_CROP Data==>> " + data);

                        final String path = data.getStringExtra("image-path");
                        if (path == null) {
                            Utilities.logV("GALLERY_PIC_CROP Path in cropped image===" + path);
                            return;
                        }
                        if (path != null) {
                            Utilities.logV("GALLERY_PIC_CROP Path in cropped image===" + path);
                            Utilities.logV("GALLERY_PIC_CROP Path in cropped image name ===" + new File(path).getName());
                            // The preview is updated on the UI thread before the upload is queued.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The authority must equal the package name plus ".provider",
                                    // as declared for the FileProvider, or getUriForFile throws.
                                    Uri picUri1 = FileProvider.getUriForFile(thisActivity, thisActivity.getApplicationContext().getPackageName()+".provider", new File(path));
                                    imgUser.setImageURI(picUri1);
                                    // Glide replaces the plain image just set with a
                                    // circle-cropped one.
                                    Glide.with(thisActivity).load(picUri1).apply(new RequestOptions().circleCrop()).into(imgUser);
                                }
                            });
                            valueChanged = true;
                            enableSaveButton();
                            ExecutorService Up_Image = Executors.newSingleThreadExecutor();
                            Up_Image.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.uploading));
                                }
                            });
                            Up_Image.submit(new UserImageUploadTask(path));
                            Up_Image.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                            Up_Image.shutdown();
                        }
                    }
                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
                break;
            //endregion
            //region handel 1234:SELECT_PICTURE
            case 1234:
                if (resultCode == thisActivity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    try {
                        // Before KitKat the picked URI is resolved to a file path through the DATA
                        // column. From KitKat on, the stream is decoded and saved again as a JPEG,
                        // so the crop step always gets a file path.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            Utilities.logV("SELECT_PICTURE Data==>> " + data);
                            Uri selectedImageUri = data.getData();
                            String[] projection = {MediaStore.MediaColumns.DATA};
                            Cursor cursor = thisActivity.getContentResolver().query(selectedImageUri, projection, null, null, null);
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(projection[0]);
                            final String picturePath = cursor.getString(columnIndex);
                            filePath = picturePath;
                            cursor.close();
                        } else {
                            Utilities.logV("SELECT_PICTURE Data else==>> " + data);
                            Bitmap bit = null;
                            try {
                                bit = BitmapFactory.decodeStream(thisActivity.getContentResolver().openInputStream(data.getData()));
                                filePath = saveGalaryImageOnLitkat(bit);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                        if (filePath != null) {
                            File file = new File(filePath);
                            try {
                                cacheFile = new File(thisActivity.getExternalCacheDir() + file.getName());
                                FileUtils.copyFile(file, cacheFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The cropped result comes back under request 1339.
                            performCrop(cacheFile.getAbsolutePath(), 1339);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //endregion
                break;
        }
    }

    /**
     * Saves the bitmap as a JPEG at quality 100 under a "cache" folder in the app's private
     * directory. getDir with mode 0 creates that directory if it is missing. The file is named by
     * the current milliseconds. Any failure returns "" instead of a path.
     */
    private String saveGalaryImageOnLitkat(Bitmap bitmap) {
        try {
            File appDir = new ContextWrapper(thisActivity.getApplicationContext()).getDir(thisActivity.getPackageName(), 0);
            File folder = new File(appDir + "/cache");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File mediaFile = new File(folder, fileName);
            mediaFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(mediaFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            return mediaFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks whether to save changes, passing the yes and no procedures to the dialog. Failures are
     * only logged.
     */
    void actionValuesChanged() {
        try {
            new DialogHandler().Confirm(thisActivity, "",
                    thisActivity.getResources().getString(R.string.save_changes),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before deleting the user. Failures are only logged.
     */
    void actionDeleteUser() {
        try {
            new DialogHandler().Confirm(thisActivity, "",
                    thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_deleteUser),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no), aprocUserDelete(), bproc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*validates the user name and age group, then adds or edits the user*/
    void actionAddUser() {
        try {
            if (hsUserNames == null && getArguments().containsKey("hsUserNames"))
                hsUserNames = (HashSet<String>) getArguments().getSerializable("hsUserNames");
            // The set is emptied first, so its size is always 0 afterwards and GetUserList runs on
            // every save.
            hsUserNames.clear();
            if (hsUserNames.size() == 0)
                GetUserList();
        } catch (Exception ex) {
        }

        try {
            if (getArguments().containsKey("timeInMinutes"))
                timeInMinutes = getArguments().getString("timeInMinutes");
        } catch (Exception ex) {
        }

        try {
            if (getArguments().containsKey("dayId"))
                dayId = getArguments().getString("dayId");
        } catch (Exception ex) {
        }


        // Names are lower-cased into a new set so that the contains() checks below compare without
        // regard to case.
        try {
            HashSet<String> set = new HashSet<>();
            for (Object name : hsUserNames) {
                set.add(name.toString().toLowerCase());
            }
            hsUserNames.clear();
            hsUserNames = set;
        } catch (Exception ex) {
        }


        try {
            user_name = txtUserName.getText().toString().trim();
            dbConnect.getWritableDatabase().beginTransaction();
            // COLLATE NOCASE matches the lower-casing of hsUserNames, so names differing only in
            // case are treated as equal.
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select user_id from tbl_UserList where user_name = ? COLLATE NOCASE", new String[]{user_name});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            boolean blnUserNameExists = false;
            // With the short-circuit &&, the cursor row is read only when the name is already in
            // the set.
            c.moveToNext();
            // When adding, any existing name counts as taken. When editing, a match that belongs
            // to this same user_id is not a duplicate.
            if (from.equals("UsersFragment" + ".imgAddUser"))
                blnUserNameExists = hsUserNames.contains(user_name.toLowerCase());
            else
                blnUserNameExists = hsUserNames.contains(user_name.toLowerCase()) && !c.getString(c.getColumnIndex("user_id")).equals(user_id);

            // The alerts are checked in order: empty name, then duplicate name, then age group.
            // Only the first one that applies is shown.
            if (user_name.equals("")) {

                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_username_small));

            } else if (blnUserNameExists) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.user_name_already_exists));
            } else if (getSelectedAgeGroup().equals("")) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_age_group));
            } else {

                // perform apiCall;
                if (Utilities.haveInternet(thisActivity)) {
                    // The same ordering applies here: loading starts, times are converted, the
                    // user is saved, and only then does loading end.
                    ExecutorService AddEditUser = Executors.newSingleThreadExecutor();
                    AddEditUser.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving_changes));
                        }
                    });
                    // Times must be in "h:mm" form here, because both the hour and the minute part
                    // are indexed.
                    AddEditUser.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Bedtime hours below 13 are moved to the afternoon. An end hour under
                            // 6 with a start of 6 or later keeps the end in the morning, so "9:30"
                            // to "5:00" becomes "21:30" to "5:00". When the start is 6 or later
                            // and the end hour is exactly 6, no branch matches and both values
                            // stay as they are.
                            int start_hour = Integer.parseInt(bedtime_start_time.split(":")[0]);
                            int end_hour = Integer.parseInt(bedtime_end_time.split(":")[0]);
                            if (start_hour >= 6 && end_hour > 6) {
                                bedtime_start_time = timeToPm(bedtime_start_time);
                                bedtime_end_time = timeToPm(bedtime_end_time);
                            }
                            else if (start_hour >= 6 && end_hour < 6) {
                                bedtime_start_time = timeToPm(bedtime_start_time);
                            }
                            else if (start_hour < 6 && end_hour < 6) {
                                bedtime_start_time = timeToPm(bedtime_start_time);
                                bedtime_end_time = timeToPm(bedtime_end_time);
                            }
                            else if (start_hour < 6 && end_hour >= 6) {
                                bedtime_start_time = timeToPm(bedtime_start_time);
                                bedtime_end_time = timeToPm(bedtime_end_time);
                            }
                            // Homework times are always shifted, so "4:15" becomes "16:15". All
                            // four fields are overwritten in place.
                            homeworktime_start_time = timeToPm(homeworktime_start_time);
                            homeworktime_end_time = timeToPm(homeworktime_end_time);
                        }
                    });

                    AddEditUser.submit(new AddUserTask());
                    AddEditUser.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Runs only after AddUserTask has finished, because the executor has a
                            // single thread.
                            deleteOREditDelayedPauseforThisUser(true);
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    AddEditUser.shutdown();
                } else
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            }
        } catch (Exception ex) {
            Utilities.logI("UserSettings : actionAddEditUser : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Adds 12 to the hour without wrapping and keeps the minute text as it is: "7:05" gives
     * "19:05", "13:00" gives "25:00".
     */
    String timeToPm(String time) {
        int hours = Integer.parseInt(time.split(":")[0]);
        return (hours + 12) + ":" + time.split(":")[1];
    }

    /**
     * Only hours of 12 or more are reduced: "19:05" gives "7:05", "12:30" gives "0:30". Smaller
     * hours, and input that fails to parse, are returned unchanged.
     */
    String timeTo12hours(String time) {
        try {
            if (Integer.parseInt(time.split(":")[0]) >= 12) {
                int hours = Integer.parseInt(time.split(":")[0]);
                return (hours - 12) + ":" + time.split(":")[1];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    /**
     * user_id is read first because the offline lookup at the end of this method needs it.
     */
    void getArgs() {
        if (getArguments() != null) {
            if (getArguments().containsKey("str_user_id")) {
                user_id = getArguments().getString("str_user_id");
            }
        }
        try {
            if (getArguments() != null) {

                if (getArguments().containsKey("block_unblock")) {

                    // The refresh runs only when "block_unblock" is true and a connection exists.
                    // Otherwise the values come from the arguments or the database below.
                    if (getArguments().getBoolean("block_unblock", false) && Utilities.haveInternet(thisActivity)) {
                        ExecutorService serviceGetUsers = Executors.newSingleThreadExecutor();
                        //STEP1 : Display loading window progress
                        serviceGetUsers.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted to the UI thread because this task runs on the
                                        // executor thread.
                                        MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                                    }
                                });

                            }
                        });
                        serviceGetUsers.submit(new UserDetailsFetchTask());
                        serviceGetUsers.submit(new Runnable() {
                            @Override
                            public void run() {
                                // run on main ui thread

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);
                                        // uiInit runs after the fetch task because all three tasks
                                        // share one ordered thread.
                                        uiInit();
                                        // Freshly loaded values must not count as user edits, so
                                        // the flag is reset after uiInit.
                                        valueChanged = false;
                                    }
                                });
                            }
                        });
                        serviceGetUsers.shutdown();
                    }
                }

            }
        } catch (Exception ex) {
            Utilities.logErrors("UserSettingsFragment block_unblock : " + ex.getLocalizedMessage());
        }

        // The lists are cleared first so that repeated calls do not add the default days twice.
        lstBedtimeEnabledDays.clear();
        lstBedtimeEnabledDays.addAll(Arrays.asList(new String[]{"M", "Tu", "W", "Th", "Su"})); //days from M to Su except Friday and Saturday

        lstHomeworkTimeEnabledDays.clear();
        lstHomeworkTimeEnabledDays.addAll(Arrays.asList(new String[]{"M", "Tu", "W", "Th"})); //days from M to Th

        /*if getArguments() is not null then get value from it or fetch them from DB*/
        if (getArguments() != null) {
            if (getArguments().containsKey("data")) {

                try {
                    data = (UsersBean) getArguments().getSerializable("data");
                    parseUserBeanData();

                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.logErrors("UserSettings getArgs : " + e.getLocalizedMessage());
                }

            } else {
                // Without a "data" argument, the user's details are read from the local database
                // by user_id.
                UserDetailsOfflineDataTask(user_id, true);
            }

            if (getArguments().containsKey("hsUserNames")) {
                // Replaces the current set with the caller's set of existing names. actionAddUser
                // then rebuilds it in lower case.
                hsUserNames = (HashSet<String>) getArguments().getSerializable("hsUserNames");
            }
            if (getArguments().containsKey("from")) {
                // Compared in actionAddUser with "UsersFragment.imgAddUser" to decide between
                // adding and editing.
                from = getArguments().getString("from");
            }
            if (getArguments().containsKey("from2")) {
                from2 = getArguments().getString("from2");
            }

        }
    }
}
