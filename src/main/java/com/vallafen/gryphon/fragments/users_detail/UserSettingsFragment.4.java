package com.vallafen.gryphon.fragments.users_detail;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Settings screen for one user. Each setting is kept as a "true"/"false" string alongside its
 * switch image, and the switch* methods keep the drawable, the view tag and that string in step.
 */
public class UserSettingsFragment extends Fragment {
    Activity thisActivity;
    String profile_picture = "";
    String user_id = "";
    /**
     * Defaults apply until switch* methods overwrite them; values stay the literal strings "true"
     * or "false".
     */
    String safe_search = "true";
    String ad_blocker = "true";
    String youtube_safe_search = "false";
    String enable_browsing_history = "true";
    String allow_tor_browser = "true";
    String is_vpn_allowed = "true";
    String is_vpn_autoblock_allowed = "true";
    String is_homeworkTimeInScreenTime_allowed = "false";

    /**
     * Set when the user changes something, together with enableSaveButton().
     */
    boolean valueChanged = false;

    private String mCurrentPhotoPath;


    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.imgEdit)
    ImageView imgEdit;
    @BindView(R.id.imgUser)
    ImageView imgUser;
    @BindView(R.id.imgSafeSearchSwitch)
    ImageView imgSafeSearchSwitch;
    @BindView(R.id.imgAdBlockersSwitch)
    ImageView imgAdBlockersSwitch;
    @BindView(R.id.imgSafeYoutubeSwitch)
    ImageView imgSafeYoutubeSwitch;
    @BindView(R.id.imgStoreBrowsingHistorySwitch)
    ImageView imgStoreBrowsingHistorySwitch;
    @BindView(R.id.imgAllowTorBrowserSwitch)
    ImageView imgAllowTorBrowserSwitch;
    @BindView(R.id.imgAllowVpnSwitch)
    ImageView imgAllowVpnSwitch;
    @BindView(R.id.imgAutoBlockVpnSwitch)
    ImageView imgAutoBlockVpnSwitch;
    @BindView(R.id.rytAutoBlockVpn)
    RelativeLayout rytAutoBlockVpn;
    @BindView(R.id.imgHomeworkTimeInScreenTime)
    ImageView imgHomeworkTimeInScreenTime;

    /**
     * Each switch* method updates three things together: image, tag ("selected"/"not_selected")
     * and backing string. Changing one without the others leaves the view and the saved value out
     * of sync.
     */
    void switchOnSafeSearch(boolean isSwitchOn){
        if (isSwitchOn) {
            imgSafeSearchSwitch.setImageResource(R.drawable.on);
            imgSafeSearchSwitch.setTag("selected");
            safe_search = "true";
        } else {
            imgSafeSearchSwitch.setImageResource(R.drawable.off);
            imgSafeSearchSwitch.setTag("not_selected");
            safe_search = "false";
        }
    }

    void switchOnSafeYouTube(boolean isSwitchOn){
        if (isSwitchOn) {
            imgSafeYoutubeSwitch.setImageResource(R.drawable.on);
            imgSafeYoutubeSwitch.setTag("selected");
            youtube_safe_search = "true";

        } else {
            imgSafeYoutubeSwitch.setImageResource(R.drawable.off);
            imgSafeYoutubeSwitch.setTag("not_selected");
            youtube_safe_search = "false";

        }
    }

    /**
     * The enable* methods dim a switch to half alpha and make it unclickable when false, and
     * restore full alpha and clicks when true. They do not change the switch's value.
     */
    void enableSafeSearchSwitch(boolean isSwitchOn){
        if(!isSwitchOn){
            imgSafeSearchSwitch.setAlpha(0.5f);
            imgSafeSearchSwitch.setClickable(false);
        } else {
            imgSafeSearchSwitch.setAlpha(1f);
            imgSafeSearchSwitch.setClickable(true);
        }
    }

    void enableSafeYouTubeSwitch(boolean isSwitchOn){
        imgSafeYoutubeSwitch.setAlpha(1f);
        imgSafeYoutubeSwitch.setClickable(true);
    }

    void enableAllowVPNSwitch(boolean isSwitchOn){
        if(!isSwitchOn){
            imgAllowVpnSwitch.setAlpha(0.5f);
            imgAllowVpnSwitch.setClickable(false);
        } else {
            imgAllowVpnSwitch.setAlpha(1f);
            imgAllowVpnSwitch.setClickable(true);
        }
    }

    void enableBrowsingHistorySwitch(boolean isSwitchOn){
        if(!isSwitchOn){
            imgStoreBrowsingHistorySwitch.setAlpha(0.5f);
            imgStoreBrowsingHistorySwitch.setClickable(false);
        } else {
            imgStoreBrowsingHistorySwitch.setAlpha(1f);
            imgStoreBrowsingHistorySwitch.setClickable(true);
        }
    }

    void enableAdBlockerSwitch(boolean isSwitchOn){
        if(!isSwitchOn){
            imgAdBlockersSwitch.setAlpha(0.5f);
            imgAdBlockersSwitch.setClickable(false);
        } else {
            imgAdBlockersSwitch.setAlpha(1f);
            imgAdBlockersSwitch.setClickable(true);
        }
    }

    void switchOnStoreBrowsingHistory(boolean isSwitchOn) {
        if (isSwitchOn) {
            imgStoreBrowsingHistorySwitch.setImageResource(R.drawable.on);
            imgStoreBrowsingHistorySwitch.setTag("selected");
            enable_browsing_history = "true";

        } else {
            imgStoreBrowsingHistorySwitch.setImageResource(R.drawable.off);
            imgStoreBrowsingHistorySwitch.setTag("not_selected");
            enable_browsing_history = "false";
        }
    }

    void switchOnAllowTorBrowser(boolean isSwitchOn){
        if (isSwitchOn) {
            imgAllowTorBrowserSwitch.setImageResource(R.drawable.on);
            imgAllowTorBrowserSwitch.setTag("selected");
            allow_tor_browser = "true";
        } else {
            imgAllowTorBrowserSwitch.setImageResource(R.drawable.off);
            imgAllowTorBrowserSwitch.setTag("not_selected");
            allow_tor_browser = "false";
        }
    }

    void switchOnAllowVpn(boolean isSwitchOn){
        if (isSwitchOn) {
            imgAllowVpnSwitch.setImageResource(R.drawable.on);
            imgAllowVpnSwitch.setTag("selected");
            is_vpn_allowed = "true";
            rytAutoBlockVpn.setVisibility(View.GONE);
        } else {
            imgAllowVpnSwitch.setImageResource(R.drawable.off);
            imgAllowVpnSwitch.setTag("not_selected");
            is_vpn_allowed = "false";
            rytAutoBlockVpn.setVisibility(View.GONE);
        }
    }

    void switchOnAutoBlockVpn(boolean isSwitchOn){
        if (isSwitchOn) {
            imgAutoBlockVpnSwitch.setImageResource(R.drawable.on);
            imgAutoBlockVpnSwitch.setTag("selected");
            is_vpn_autoblock_allowed = "true";
        } else {
            imgAutoBlockVpnSwitch.setImageResource(R.drawable.off);
            imgAutoBlockVpnSwitch.setTag("not_selected");
            is_vpn_autoblock_allowed = "false";
        }
    }

    void switchOnAdBlocker(boolean isSwitchOn) {
        Utilities.logI("switchOnAdBlocker : " + isSwitchOn);
        if (isSwitchOn) {
            imgAdBlockersSwitch.setImageResource(R.drawable.on);
            imgAdBlockersSwitch.setTag("selected");
            ad_blocker = "true";
        } else {
            imgAdBlockersSwitch.setImageResource(R.drawable.off);
            imgAdBlockersSwitch.setTag("not_selected");
            ad_blocker = "false";
        }
    }

    void switchHomeworkTimeInScreenTime(boolean isSwitchOn){
        if (isSwitchOn) {
            imgHomeworkTimeInScreenTime.setImageResource(R.drawable.on);
            imgHomeworkTimeInScreenTime.setTag("selected");
            is_homeworkTimeInScreenTime_allowed = "true";
        } else {
            imgHomeworkTimeInScreenTime.setImageResource(R.drawable.off);
            imgHomeworkTimeInScreenTime.setTag("not_selected");
            is_homeworkTimeInScreenTime_allowed = "false";
        }
    }

    /**
     * Converts 24-hour "H:mm" to "hh:mm aa" in the default locale, e.g. "13:05" gives "01:05 PM".
     * If parsing fails, the input string is returned unchanged.
     */
    String to12hoursFormat(String str) {
        try {
            Date date = null;
            date = new SimpleDateFormat("H:mm").parse(str);
            str = new SimpleDateFormat("hh:mm aa").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Strips one leading '0', so "01:05 PM" becomes "1:05 PM" and "00:30" becomes "0:30". An empty
     * string throws StringIndexOutOfBoundsException from charAt(0).
     */
    String trimZeroOnStarting(String str){
        if(str.charAt(0) == '0'){
            return str.replaceFirst("0", "");
        }
        return str;
    }

    void showImageChooser(){

        try {
            // The order of added items fixes the meaning of "which" in onClick: 0 camera, 1
            // gallery, 2 cancel or remove, 3 cancel. Reordering these adds means changing every
            // branch below.
            final ArrayList<String> _itemlist = new ArrayList<String>();
            _itemlist.add(thisActivity.getResources().getString(R.string.take_a_picture));
            _itemlist.add(thisActivity.getResources().getString(R.string.choose_from_Gallery));

            // Remove profile picture is offered only when a picture is set, which shifts Cancel
            // from index 2 to index 3.
            if (profile_picture.length() == 0)
                _itemlist.add(thisActivity.getResources().getString(R.string.cancel));
            else {
                _itemlist.add(thisActivity.getResources().getString(R.string.remove_profile_picture));
                _itemlist.add(thisActivity.getResources().getString(R.string.cancel));
            }

            CharSequence[] _itemlistcs = _itemlist.toArray(new CharSequence[_itemlist.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
            builder.setItems(_itemlistcs, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //you need to check that only if camera was clcked for requesting camera permission
                    if (which == 0) {
                        Utilities.logI("Click on take a picture option ");
                        int hasCameraPermission = ContextCompat.checkSelfPermission(thisActivity,
                                Manifest.permission.CAMERA);
                        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                            // Below API 23 no request is made, so tapping the option while the
                            // permission is missing does nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Utilities.logI("CAMERA_PERMISSION send requestPermissions ");
                                // 12401 and 12402 must match the cases in
                                // onRequestPermissionsResult, or the granted action never runs.
                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        12401
                                );
                            }
                        } else {
                            Utilities.logI("Camera action performUserCameraAction ");
                            performUserCameraAction();
                        }
                    } else if (which == 1) {
                        Utilities.logI("Click on choose from gallery option ");
                        int permissionCheck = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Utilities.logI("READ_STORAGE_PERMISSION send requestPermissions ");
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        12402
                                );
                            }
                        } else {
                            Utilities.logI("Gallery performUserGalleryAction ");
                            performUserGalleryAction();
                        }
                    } else if (which == 2) {
                        // The list has three items only when no profile picture is set. In that
                        // case index 2 is Cancel; otherwise it is Remove profile picture.
                        if (_itemlist.size() == 3) {
                            Utilities.logI("Click on cancel option ");

                        } else {
                            Utilities.logI("Click on remove profile picture option ");
                            valueChanged = true;
                            enableSaveButton();
                            // Clearing the path also makes the next chooser show three items
                            // again.
                            profile_picture = "";

                            // user_0 and user_1 get fixed images and a locked name field with the
                            // edit icon hidden. Every other user falls back to the guest image and
                            // keeps editing enabled.
                            if (user_id != null && !user_id.equals("") && user_id.equals("user_0")) {
                                imgEdit.setVisibility(View.INVISIBLE);
                                imgUser.setImageResource(R.drawable.guest);
                                txtUserName.setEnabled(false);
                            } else if (user_id != null && !user_id.equals("") && user_id.equals("user_1")) {
                                imgEdit.setVisibility(View.INVISIBLE);
                                imgUser.setImageResource(R.drawable.family);
                                txtUserName.setEnabled(false);
                            } else {
                                imgUser.setImageResource(R.drawable.guest);
                            }
                        }
                    } else if (which == 3) {
                        Utilities.logI("Click on cancel option ");

                    }
                    dialog.dismiss();
                }
            });
            final AlertDialog pictureSet = builder.create();
            pictureSet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pictureSet.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void performUserCameraAction(){
        // create Intent to take a picture and return control to the calling application
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        try {
            photoFile = setUpPhotoFile();
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            // The authority is the package name plus ".provider". getUriForFile throws
            // IllegalArgumentException if no provider with that authority covers this file.
            Uri photoURI = FileProvider.getUriForFile(thisActivity,
                    thisActivity.getApplicationContext().getPackageName() + ".provider",
                    photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The capture result returns under request code 1337, and the gallery pick under 1234.
        startActivityForResult(intent, 1337);
    }



    void performUserGalleryAction(){
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 1234);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 12401: {
                // An empty grantResults means the request was interrupted. It is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performUserCameraAction();
                } else {

                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(thisActivity,"",
                            thisActivity.getResources().getString(R.string.camera_permission_need_to_capture),
                            thisActivity.getResources().getString(R.string.ok),
                            "",aprocUserCameraPermission(),bproc());
                }
            }
            break;
            case 12402: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performUserGalleryAction();
                } else {
                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(thisActivity,"",
                            thisActivity.getResources().getString(R.string.read_external_storage_permission),
                            thisActivity.getResources().getString(R.string.ok),
                            "",aprocUserReadExternal(),bproc());
                }
            }
            break;
        }
    }

    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        if (f != null) {
            mCurrentPhotoPath = f.getAbsolutePath();
        }
        return f;
    }

    /**
     * Always uses the same name, profile_pic.jpg, so each capture replaces the previous file: an
     * existing one is deleted and recreated empty. Returns null when no album directory is
     * available.
     */
    private File createImageFile() throws IOException {
        File albumpath = getAlbumDir();
        if(albumpath!=null){
            File profilepic=  new File(albumpath + File.separator + "profile_pic.jpg");
            if (!albumpath.exists()){
                albumpath.createNewFile();
            }
            else if(!profilepic.exists()){
                profilepic.createNewFile();
            } else {
                profilepic.delete();
                profilepic.createNewFile();
            }
            Utilities.logI("createImageFile image file path is not null");
            return profilepic;
        }
        Utilities.logV("createImageFile image file path is null");
        return null;
    }

    /**
     * The directory is named after the package inside the external cache dir. mkdirs() returns
     * false when it already exists, so null is returned only when storage is not mounted or the
     * directory truly could not be made.
     */
    private File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = new File(getActivity().getApplicationContext().getExternalCacheDir(),thisActivity.getPackageName());
            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()){
                        Utilities.logE("CameraSamplefailed to create directory");
                        return null;
                    }
                    Utilities.logE("CameraSamplestorage directory exists");
                } else {
                    Utilities.logE("CameraSamplefailed to create directory");
                }
            }else {
                Utilities.logE("storage null");
            }
        } else {
            Utilities.logE("External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }


    private void performCrop(String path,int request_code) {
        try {
            //Start Crop Activity

            Intent cropIntent = new Intent(thisActivity, CropImage.class);
            cropIntent.putExtra("image-path", path);
            cropIntent.putExtra("scale", true);
            // An equal aspectX and aspectY request a square crop. The result arrives under
            // request_code.
            cropIntent.putExtra("aspectX", 2);
            cropIntent.putExtra("aspectY", 2);
            startActivityForResult(cropIntent, request_code);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            String errorMessage = thisActivity.getResources().getString(R.string.whoops_your_device_doesnt_support_the_crop_action);
                    Utilities.showAlert(thisActivity,errorMessage);
        }

    }



}
