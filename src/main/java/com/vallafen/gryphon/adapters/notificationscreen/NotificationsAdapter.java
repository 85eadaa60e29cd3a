/*
 * Feeds a RecyclerView with a mixed list of notification beans, choosing a row layout and holder
 * per bean class and opening a detail fragment when a row is tapped. getItemViewType maps each
 * element's runtime class to an int code. onCreateViewHolder inflates a layout and builds the
 * holder class for that code, and onBindViewHolder casts the holder back and calls the matching
 * configureViewHolder method. Each configure method fills icons and labels from the bean, stores
 * the bean as the row's tag and attaches an OnClick, which later switches on the tag's class to
 * replace frmRoot with a detail fragment. Several codes share one holder class, so the holder
 * built on creation and the cast on binding must stay in step; avatars come from tbl_UserList in
 * the host HomeActivity's database and row times from doDateFormatConversion.
 */
package com.vallafen.gryphon.adapters.notificationscreen;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.AnomalyNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.CustomeNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.DHCPStaticIPConflictBean;
import com.vallafen.gryphon.datamodels.notificationlist.EmptySpaceBean;
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateAvailableNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateCompletedNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateConfirmationNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.HomeboundClientConnectionEvent;
import com.vallafen.gryphon.datamodels.notificationlist.HomeboundClientPauseRequest;
import com.vallafen.gryphon.datamodels.notificationlist.HomeboundClientRequest;
import com.vallafen.gryphon.datamodels.notificationlist.LocalDNSFallBackBean;
import com.vallafen.gryphon.datamodels.notificationlist.OpenPortNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.OverrideScheduleBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingBedtimeExtensionRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingClientRequestsBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingHomeworkTimeEndRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingHomeworkUrlAddRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingIntrusionDetectionNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingMalwareNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingSiteAccessRequestsBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingUnpauseRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.PortScanDetectionNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.PromotionAppliedBean;
import com.vallafen.gryphon.datamodels.notificationlist.RebootRequiredBean;
import com.vallafen.gryphon.datamodels.notificationlist.SecondaryAdminRequest;
import com.vallafen.gryphon.datamodels.notificationlist.StripeEventsBean;
import com.vallafen.gryphon.datamodels.notificationlist.UnsecuredPortDetectionNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.VPNNotificationRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.WeakPswDetectionNotificationBean;
import com.vallafen.gryphon.fragments.networkhealthdetails.IotPortSafetyFragment;
import com.vallafen.gryphon.fragments.notification_details.AnomalyNotificationFragment;
import com.vallafen.gryphon.fragments.notification_details.BedtimeExtensionFragment;
import com.vallafen.gryphon.fragments.notification_details.CustomNotificationFragment;
import com.vallafen.gryphon.fragments.notification_details.DHCPStaticIPConflictFragment;
import com.vallafen.gryphon.fragments.notification_details.HomeWorkUrlAddRequestFragment;
import com.vallafen.gryphon.fragments.notification_details.HomeboundClientConnectionEventFragment;
import com.vallafen.gryphon.fragments.notification_details.HomeboundClientRequestFragment;
import com.vallafen.gryphon.fragments.notification_details.HomeworkDoneFragment;
import com.vallafen.gryphon.fragments.notification_details.IntrusionAlertFragment;
import com.vallafen.gryphon.fragments.notification_details.LocalDNSFallBackFragment;
import com.vallafen.gryphon.fragments.notification_details.MalwareAlertFragment;
import com.vallafen.gryphon.fragments.notification_details.NewDeviceConnetedFragment;
import com.vallafen.gryphon.fragments.notification_details.OpenPortNotificationFragment;
import com.vallafen.gryphon.fragments.notification_details.OverrideExtenstionFragment;
import com.vallafen.gryphon.fragments.notification_details.PortScanningDetectionFragment;
import com.vallafen.gryphon.fragments.notification_details.PromotionAppliedFragment;
import com.vallafen.gryphon.fragments.notification_details.RebootRequiredFragment;
import com.vallafen.gryphon.fragments.notification_details.SecondaryAdminRequestFragment;
import com.vallafen.gryphon.fragments.notification_details.SiteAccessRequestFragment;
import com.vallafen.gryphon.fragments.notification_details.SoftwareUpdatedFragment;
import com.vallafen.gryphon.fragments.notification_details.StripeEventsFragment;
import com.vallafen.gryphon.fragments.notification_details.UnPauseFragment;
import com.vallafen.gryphon.fragments.notification_details.VPNNotificationFragment;
import com.vallafen.gryphon.fragments.notification_details.WeakPasswordDetectionFragment;
import com.vallafen.gryphon.fragments.settings_details.SoftwareUpdateFragment;
import com.vallafen.gryphon.tasks.FwUpdateAvailableNotificationDeleteTask;
import com.vallafen.gryphon.tasks.NotificationListDbInsertTask;
import com.vallafen.gryphon.tasks.UnsecuredPortNotificationDeleteTask;
import com.vallafen.gryphon.ui.ColorCircleView;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds no per-row state of its own: every callback reads lstNotificationBean by adapter position,
 * so the list's size and order have to match what the RecyclerView was last told. The activity
 * passed in serves as the resource source, the fragment manager for detail screens and, by a cast
 * to HomeActivity, the owner of the database connection.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Handler mHandler;
    /**
     * Mixed list of bean objects of unrelated classes, hence the wildcard type. Elements are only
     * ever read, never added or removed here, and each element's class alone decides its view
     * type, holder, binder and click target.
     */
    ArrayList<?> lstNotificationBean;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. Their values only need to be distinct from each other and from -1, which
     * getItemViewType returns for a bean class it does not know. A new bean type needs a new code
     * here plus a case in all three switches and a branch in OnClick.
     */
    public static final int PENDING_CLIENT_REQUESTS_BEAN = 1;
    public static final int PENDING_INTRUSION_DETECTION_NOTIFICATION_BEAN = 2;
    public static final int PENDING_HOMEWORK_URL_ADDREQUESTBEAN = 3;
    public static final int PENDING_BEDTIME_EXTENSION_REQUEST = 4;
    public static final int PENDING_HOMEWORK_TIME_END_REQUEST = 5;
    public static final int PENDING_UNPAUSE_REQUEST = 6;
    public static final int PENDING_SITE_ACCESS_REQUESTS = 7;
    public static final int UNSECURED_PORT_DETECTIO_NOTIFICATION = 8;
    public static final int FW_UPDATE_CONFIRMATION_NOTIFICATION = 9;
    public static final int FW_UPDATE_COMPLETED_NOTIFICATION = 10;
    public static final int PENDING_MALWARE_NOTIFICATION_BEAN = 11;
    public static final int EMPTY_SPACE_BEAN = 12;
    public static final int SECONDARY_ADMIN_REQUEST = 13;
    public static final int PROMOTION_APPLIED_BEAN = 14;
    public static final int CUSTOM_NOTIFICATION_BEAN = 15;
    public static final int STRIPE_EVENTS_BEAN = 16;
    public static final int HOMEBOUND_CLIENT_REQUEST_BEAN = 17;
    public static final int VPN_NOTIFICATION_REQUEST_BEAN = 18;
    public static final int HOMEBOUND_CLIENT_PAUSE_REQUEST_BEAN = 19;
    public static final int HOMEBOUND_CLIENT_CONNECTION_EVENT_BEAN = 20;
    public static final int OVERRIDE_SCHEDULE_BEAN = 21;
    public static final int PORT_SCAN_DETECTION_NOTIFICATION_BEAN = 22;
    public static final int WEAK_PASSWORD_DETECTION_NOTIFICATION_BEAN = 23;
    public static final int OPEN_PORT_DETECTED_NOTIFICATION = 24;
    public static final int LOCAL_DNS_FALLBACK = 25;
    public static final int REBOOT_REQUIRED = 26;
    public static final int FW_UPDATE_AVAILABLE_NOTIFICATION = 27;
    public static final int ANOMALY_DETECTED_NOTIFICATION_BEAN = 28;
    public static final int IP_CONFLICT_BEAN = 29;

    /**
     * Must be a HomeActivity for avatars and for the notification-list refresh task: userImage and
     * two OnClick branches cast it to reach dbConnect. Its fragment manager hosts every detail
     * fragment opened from a row.
     */
    Activity thisActivity;
    /**
     * Application context taken from the activity, so it outlives the activity rather than tying
     * itself to one screen.
     */
    Context thisContext;
    /**
     * Resources of the activity, read by OnClick for the no-internet alert text; the configure
     * methods fetch strings through thisActivity instead, which gives the same resources.
     */
    Resources res;
    Object data;

    /**
     * Keeps a reference to the caller's list, not a copy, so later changes the caller makes to
     * that same list show up on the next bind. The handler is only stored.
     */
    public NotificationsAdapter(Activity thisActivity, ArrayList<?> lstNotificationBean, Handler mHandler) {
        this.thisActivity = thisActivity;
        this.mHandler = mHandler;
        this.thisContext = thisActivity.getApplicationContext();
        this.res = thisActivity.getResources();
        this.lstNotificationBean = lstNotificationBean;
    }

    /**
     * Called by RecyclerView once per needed holder of a view type, before any bind. Returns a
     * holder whose class is exactly the one onBindViewHolder casts to for the same code; if the
     * two switches disagree, the cast throws and the row is left unbound.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewholder = null;

        View v;

        // Most codes use the shared pending-requests layout; only the URL-style rows and the
        // spacer inflate other layouts. Inflating with attachToRoot false lets RecyclerView add
        // the view to the parent itself while the parent's layout params are still applied.
        switch (viewType) {
            case PENDING_CLIENT_REQUESTS_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder1(v);
                break;
            case PENDING_INTRUSION_DETECTION_NOTIFICATION_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder2(v);
                break;
            // Homework URL rows and site-access rows inflate the URL layout, because their holders
            // look up the rank circle, lblUrl and lblUserType that this layout supplies.
            case PENDING_HOMEWORK_URL_ADDREQUESTBEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_homework_url_add_request, parent, false);
                viewholder = new ViewHolder3(v);
                break;
            case PENDING_BEDTIME_EXTENSION_REQUEST:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder4(v);
                break;
            case PENDING_HOMEWORK_TIME_END_REQUEST:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder5(v);
                break;
            case PENDING_UNPAUSE_REQUEST:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder6(v);
                break;
            case PENDING_SITE_ACCESS_REQUESTS:
                v = layoutInflater.inflate(R.layout.inflate_notifications_homework_url_add_request, parent, false);
                viewholder = new ViewHolder7(v);
                break;
            case UNSECURED_PORT_DETECTIO_NOTIFICATION:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder8(v);
                break;
            case FW_UPDATE_CONFIRMATION_NOTIFICATION:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder9(v);
                break;
            case FW_UPDATE_COMPLETED_NOTIFICATION:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder10(v);
                break;
            case PENDING_MALWARE_NOTIFICATION_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder11(v);
                break;
            // The spacer row gets its own layout and a holder with just one field; nothing is
            // bound into it later.
            case EMPTY_SPACE_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_empty_space, parent, false);
                viewholder = new ViewHolder12(v);
                break;
            case SECONDARY_ADMIN_REQUEST:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder13(v);
                break;
            case PROMOTION_APPLIED_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder14(v);
                break;
            case CUSTOM_NOTIFICATION_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder15(v);
                break;
            case STRIPE_EVENTS_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder16(v);
                break;
            case HOMEBOUND_CLIENT_REQUEST_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder17(v);
                break;
            case VPN_NOTIFICATION_REQUEST_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder18(v);
                break;
            // Homebound pause and connection-event rows reuse ViewHolder17, since they show the
            // same fields as a homebound client request; their binders take a ViewHolder17
            // parameter for this reason.
            case HOMEBOUND_CLIENT_PAUSE_REQUEST_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder17(v);
                break;
            case HOMEBOUND_CLIENT_CONNECTION_EVENT_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder17(v);
                break;
            // Schedule-override rows reuse the bedtime-extension holder, and onBindViewHolder
            // casts to ViewHolder4 for this code too.
            case OVERRIDE_SCHEDULE_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder4(v);
                break;
            case PORT_SCAN_DETECTION_NOTIFICATION_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder19(v);
                break;
            case WEAK_PASSWORD_DETECTION_NOTIFICATION_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder20(v);
                break;
            case OPEN_PORT_DETECTED_NOTIFICATION:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder21(v);
                break;
            case LOCAL_DNS_FALLBACK:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder22(v);
                break;
            // Reboot, firmware-available, local DNS fallback and IP-conflict rows all share
            // ViewHolder22 and differ only in which configure method fills it.
            case REBOOT_REQUIRED:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder22(v);
                break;
            case FW_UPDATE_AVAILABLE_NOTIFICATION:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder22(v);
                break;
            case ANOMALY_DETECTED_NOTIFICATION_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder23(v);
                break;
            case IP_CONFLICT_BEAN:
                v = layoutInflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewholder = new ViewHolder22(v);
                break;
            // Reached for the -1 code of an unrecognised bean: the row gets the platform's
            // single-text-line layout and a bare holder, and onBindViewHolder has no case for it,
            // so the row stays blank.
            default:
            v = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            viewholder = new NotificationsAdapter.ViewHolder(v);
            break;
        }
        return viewholder;
    }

    /**
     * Runs for each row coming into view, including recycled holders that still show an earlier
     * bean's content. Every configure method therefore sets each label and image it uses rather
     * than assuming a fresh view.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception from a bind, such as a null bean field, a failed cast or a non-numeric
        // slot_type, is caught below, so one bad bean leaves its row partly filled instead of
        // crashing the list.
        try {
            data = lstNotificationBean.get(position);

            // Switches on the code the holder was created with rather than calling getItemViewType
            // again; RecyclerView only hands a holder to a position of the same type, so the code
            // also matches the bean at this position.
            switch (holder.getItemViewType()) {
                case PENDING_CLIENT_REQUESTS_BEAN:
                    ViewHolder1 vh1 = (ViewHolder1) holder;
                    configureViewHolder1(vh1, position);
                    break;

                case PENDING_INTRUSION_DETECTION_NOTIFICATION_BEAN:
                    ViewHolder2 vh2 = (ViewHolder2) holder;
                    configureViewHolder2(vh2, position);
                    break;

                case PENDING_HOMEWORK_URL_ADDREQUESTBEAN:
                    ViewHolder3 vh3 = (ViewHolder3) holder;
                    configureViewHolder3(vh3, position);
                    break;

                case PENDING_BEDTIME_EXTENSION_REQUEST:
                    ViewHolder4 vh4 = (ViewHolder4) holder;
                    configureViewHolder4(vh4, position);
                    break;
                case PENDING_HOMEWORK_TIME_END_REQUEST:
                    ViewHolder5 vh5 = (ViewHolder5) holder;
                    configureViewHolder5(vh5, position);
                    break;
                case PENDING_UNPAUSE_REQUEST:
                    ViewHolder6 vh6 = (ViewHolder6) holder;
                    configureViewHolder6(vh6, position);
                    break;
                case PENDING_SITE_ACCESS_REQUESTS:
                    ViewHolder7 vh7 = (ViewHolder7) holder;
                    configureViewHolder7(vh7, position);
                    break;
                case UNSECURED_PORT_DETECTIO_NOTIFICATION:
                    ViewHolder8 vh8 = (ViewHolder8) holder;
                    configureViewHolder8(vh8, position);
                    break;
                case FW_UPDATE_CONFIRMATION_NOTIFICATION:
                    ViewHolder9 vh9 = (ViewHolder9) holder;
                    configureViewHolder9(vh9, position);
                    break;
                case FW_UPDATE_COMPLETED_NOTIFICATION:
                    ViewHolder10 vh10 = (ViewHolder10) holder;
                    configureViewHolder10(vh10, position);
                    break;
                case PENDING_MALWARE_NOTIFICATION_BEAN:
                    ViewHolder11 vh11 = (ViewHolder11) holder;
                    configureViewHolder11(vh11, position);
                    break;
                case EMPTY_SPACE_BEAN:
                    ViewHolder12 vh12 = (ViewHolder12) holder;
                    configureViewHolder12(vh12, position);
                    break;
                case SECONDARY_ADMIN_REQUEST:
                    ViewHolder13 vh13 = (ViewHolder13) holder;
                    configureViewHolder13(vh13, position);
                    break;
                case PROMOTION_APPLIED_BEAN:
                    ViewHolder14 vh14 = (ViewHolder14) holder;
                    configureViewHolder14(vh14, position);
                    break;
                case CUSTOM_NOTIFICATION_BEAN:
                    ViewHolder15 vh15 = (ViewHolder15) holder;
                    configureViewHolder15(vh15, position);
                    break;
                case STRIPE_EVENTS_BEAN:
                    ViewHolder16 vh16 = (ViewHolder16) holder;
                    configureViewHolder16(vh16, position);
                    break;
                case HOMEBOUND_CLIENT_REQUEST_BEAN:
                    ViewHolder17 vh17 = (ViewHolder17) holder;
                    configureViewHolder17(vh17, position);
                    break;
                case VPN_NOTIFICATION_REQUEST_BEAN:
                    ViewHolder18 vh18 = (ViewHolder18) holder;
                    configureViewHolder18(vh18, position);
                    break;
                // Pause requests and connection events are bound through ViewHolder17 to match the
                // holder chosen in onCreateViewHolder, each with its own configure method.
                case HOMEBOUND_CLIENT_PAUSE_REQUEST_BEAN:
                    ViewHolder17 vh19 = (ViewHolder17) holder;
                    configureViewHolder19(vh19, position);
                    break;
                case HOMEBOUND_CLIENT_CONNECTION_EVENT_BEAN:
                    ViewHolder17 vh20 = (ViewHolder17) holder;
                    configureViewHolder20(vh20, position);
                    break;
                // Same holder class as bedtime extensions but a different binder, which reads
                // OverrideScheduleBean fields.
                case OVERRIDE_SCHEDULE_BEAN:
                    ViewHolder4 vh21 = (ViewHolder4) holder;
                    configureViewHolder4_Override(vh21, position);
                    break;
                case PORT_SCAN_DETECTION_NOTIFICATION_BEAN:
                    ViewHolder19 vh_PortScan = (ViewHolder19) holder;
                    configureViewHolder21(vh_PortScan, position);
                    break;
                case WEAK_PASSWORD_DETECTION_NOTIFICATION_BEAN:
                    ViewHolder20 vh_PswdScan = (ViewHolder20) holder;
                    configureViewHolder22(vh_PswdScan, position);
                    break;
                case OPEN_PORT_DETECTED_NOTIFICATION:
                    ViewHolder21 vh_PortDetectedScan = (ViewHolder21) holder;
                    configureViewHolder23(vh_PortDetectedScan, position);
                    break;
                case LOCAL_DNS_FALLBACK:
                    ViewHolder22 vh22 = (ViewHolder22) holder;
                    configureViewHolder24(vh22, position);
                    break;
                case REBOOT_REQUIRED:
                    ViewHolder22 vh23 = (ViewHolder22) holder;
                    configureViewHolder25(vh23, position);
                    break;
                case FW_UPDATE_AVAILABLE_NOTIFICATION:
                    ViewHolder22 vh24 = (ViewHolder22) holder;
                    configureViewHolder26(vh24, position);
                    break;
                case ANOMALY_DETECTED_NOTIFICATION_BEAN:
                    ViewHolder23 vh25 = (ViewHolder23) holder;
                    configureViewHolder27(vh25, position);
                    break;
                case IP_CONFLICT_BEAN:
                    ViewHolder22 vh26 = (ViewHolder22) holder;
                    configureViewHolder28(vh26, position);
                    break;
            }
        }
        catch(Exception e)
        {
            // Failure is only printed; the row keeps whatever the recycled views last showed for
            // the fields not reached before the exception.
            e.printStackTrace();
        }
    }

    /**
     * Checks the element's class against each known bean type in turn and returns the first match.
     * The order only matters if one bean class extends another, in which case the earlier check
     * wins. An element matching none of them gives -1.
     */
    @Override
    public int getItemViewType(int position) {

        // The element is fetched again for each comparison; a null element fails every instanceof
        // test and ends up as -1.
        if(lstNotificationBean.get(position) instanceof PendingClientRequestsBean)
            return PENDING_CLIENT_REQUESTS_BEAN;

        else if(lstNotificationBean.get(position) instanceof PendingIntrusionDetectionNotificationBean)
            return PENDING_INTRUSION_DETECTION_NOTIFICATION_BEAN;

        else if(lstNotificationBean.get(position) instanceof PendingHomeworkUrlAddRequestBean)
            return PENDING_HOMEWORK_URL_ADDREQUESTBEAN;

        else if(lstNotificationBean.get(position) instanceof PendingBedtimeExtensionRequestBean)
            return PENDING_BEDTIME_EXTENSION_REQUEST;

        else if(lstNotificationBean.get(position) instanceof PendingHomeworkTimeEndRequestBean)
            return PENDING_HOMEWORK_TIME_END_REQUEST;
        else if(lstNotificationBean.get(position) instanceof PendingUnpauseRequestBean)
            return PENDING_UNPAUSE_REQUEST;
        else if(lstNotificationBean.get(position) instanceof PendingSiteAccessRequestsBean)
            return PENDING_SITE_ACCESS_REQUESTS;
        else if(lstNotificationBean.get(position) instanceof UnsecuredPortDetectionNotificationBean)
            return UNSECURED_PORT_DETECTIO_NOTIFICATION;
        else if(lstNotificationBean.get(position) instanceof FwUpdateConfirmationNotificationBean)
            return FW_UPDATE_CONFIRMATION_NOTIFICATION;
        else if(lstNotificationBean.get(position) instanceof FwUpdateCompletedNotificationBean)
            return FW_UPDATE_COMPLETED_NOTIFICATION;
        else if(lstNotificationBean.get(position) instanceof PendingMalwareNotificationBean)
            return PENDING_MALWARE_NOTIFICATION_BEAN;
        else if(lstNotificationBean.get(position) instanceof EmptySpaceBean)
            return EMPTY_SPACE_BEAN;
        else if(lstNotificationBean.get(position) instanceof SecondaryAdminRequest)
            return SECONDARY_ADMIN_REQUEST;
        else if(lstNotificationBean.get(position) instanceof PromotionAppliedBean)
            return PROMOTION_APPLIED_BEAN;
        else if(lstNotificationBean.get(position) instanceof CustomeNotificationBean)
            return CUSTOM_NOTIFICATION_BEAN;
        else if(lstNotificationBean.get(position) instanceof StripeEventsBean)
            return STRIPE_EVENTS_BEAN;
        else if(lstNotificationBean.get(position) instanceof HomeboundClientRequest)
            return HOMEBOUND_CLIENT_REQUEST_BEAN;
        else if(lstNotificationBean.get(position) instanceof VPNNotificationRequestBean)
            return VPN_NOTIFICATION_REQUEST_BEAN;
        else if(lstNotificationBean.get(position) instanceof HomeboundClientPauseRequest)
            return HOMEBOUND_CLIENT_PAUSE_REQUEST_BEAN;
        else if(lstNotificationBean.get(position) instanceof HomeboundClientConnectionEvent)
            return HOMEBOUND_CLIENT_CONNECTION_EVENT_BEAN;
        else if(lstNotificationBean.get(position) instanceof OverrideScheduleBean)
            return OVERRIDE_SCHEDULE_BEAN;
        else if(lstNotificationBean.get(position) instanceof PortScanDetectionNotificationBean)
            return PORT_SCAN_DETECTION_NOTIFICATION_BEAN;
        else if(lstNotificationBean.get(position) instanceof WeakPswDetectionNotificationBean)
            return WEAK_PASSWORD_DETECTION_NOTIFICATION_BEAN;
        else if(lstNotificationBean.get(position) instanceof OpenPortNotificationBean)
            return OPEN_PORT_DETECTED_NOTIFICATION;
        else if(lstNotificationBean.get(position) instanceof LocalDNSFallBackBean)
            return LOCAL_DNS_FALLBACK;
        else if(lstNotificationBean.get(position) instanceof RebootRequiredBean)
            return REBOOT_REQUIRED;
        else if(lstNotificationBean.get(position) instanceof FwUpdateAvailableNotificationBean)
            return FW_UPDATE_AVAILABLE_NOTIFICATION;
        else if(lstNotificationBean.get(position) instanceof AnomalyNotificationBean)
            return ANOMALY_DETECTED_NOTIFICATION_BEAN;
        else if(lstNotificationBean.get(position) instanceof DHCPStaticIPConflictBean)
            return IP_CONFLICT_BEAN;
        else
            return -1;
    }

    /**
     * The list size alone sets the row count, including spacer and unknown rows.
     */
    @Override
    public int getItemCount() {
        return lstNotificationBean.size();
    }

    /**
     * Swaps the list reference without telling the RecyclerView. The caller has to follow with a
     * notify call, otherwise rows already laid out keep their old content while later binds and
     * counts read the new list.
     */
    public void setNewList(ArrayList<?> lstNotificationBean) {
        this.lstNotificationBean = lstNotificationBean;
    }

    /**
     * Caches the row's view lookups once per inflated view so each bind only sets values. The
     * fields read ids from the pending-requests layout; an id missing from the inflated layout
     * leaves its field null and the first use of it throws during binding.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress, lblMacAddress2;
        TextView lblNotificationTime;

        /**
         * lblMacAddress2 is looked up only by holders whose binders show a second detail line.
         */
        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblMacAddress2 = (TextView) itemView.findViewById(R.id.lblMacAddress2);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Intrusion-alert holder: same fields as ViewHolder1 minus the second detail label, which its
     * binder never touches.
     */
    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress;
        TextView lblNotificationTime;

        public ViewHolder2(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Built on the URL layout, so it carries the rank circle and rank label, the URL label and a
     * user-type label instead of the client and address labels other holders use.
     */
    public static class ViewHolder3 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ColorCircleView cimgGryphonRankCircle;
        ImageView imgNotificationListImage;

        TextView lblUserType;
        TextView lblUrl;
        TextView lblGryphonRank;
        TextView lblNotificationTime;

        public ViewHolder3(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            cimgGryphonRankCircle = (ColorCircleView) itemView.findViewById(R.id.cimgGryphonRankCircle);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            lblUserType = (TextView) itemView.findViewById(R.id.lblUserType);
            lblUrl = (TextView) itemView.findViewById(R.id.lblUrl);
            lblGryphonRank = (TextView) itemView.findViewById(R.id.lblGryphonRank);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Used by both bedtime-extension rows and schedule-override rows, so any field change here
     * affects both binders.
     */
    public static class ViewHolder4 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress;
        TextView lblNotificationTime;

        public ViewHolder4(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    public static class ViewHolder5 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress;
        TextView lblNotificationTime;

        public ViewHolder5(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    public static class ViewHolder6 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress;
        TextView lblNotificationTime;

        public ViewHolder6(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Like ViewHolder3 but also holds the rank row container, which the site-access binder hides.
     */
    public static class ViewHolder7 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ColorCircleView cimgGryphonRankCircle;
        LinearLayout ll_gryphonRank;
        ImageView imgNotificationListImage;

        TextView lblUrl;
        TextView lblUserType;
        TextView lblGryphonRank;
        TextView lblNotificationTime;

        public ViewHolder7(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            cimgGryphonRankCircle = (ColorCircleView) itemView.findViewById(R.id.cimgGryphonRankCircle);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            lblUrl = (TextView) itemView.findViewById(R.id.lblUrl);
            lblUserType = (TextView) itemView.findViewById(R.id.lblUserType);
            lblGryphonRank = (TextView) itemView.findViewById(R.id.lblGryphonRank);
            ll_gryphonRank = (LinearLayout) itemView.findViewById(R.id.ll_gryphonRank);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Each of the following identically shaped holders exists as its own class so that each view
     * type has a distinct class to cast to in onBindViewHolder.
     */
    public static class ViewHolder8 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress;
        TextView lblNotificationTime;

        public ViewHolder8(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    public static class ViewHolder9 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress;
        TextView lblNotificationTime;

        public ViewHolder9(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    public static class ViewHolder10 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress;
        TextView lblNotificationTime;

        public ViewHolder10(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    public static class ViewHolder11 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress;
        TextView lblNotificationTime;

        public ViewHolder11(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holder for the spacer row; the empty-space layout has no labels, and its binder does
     * nothing.
     */
    public static class ViewHolder12 extends RecyclerView.ViewHolder {

        LinearLayout ll_empty_space;

        public ViewHolder12(View itemView) {
            super(itemView);
            ll_empty_space = (LinearLayout) itemView.findViewById(R.id.ll_empty_space);
        }
    }

    public static class ViewHolder13 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress;
        TextView lblMacAddress2;
        TextView lblNotificationTime;

        public ViewHolder13(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblMacAddress2 = (TextView) itemView.findViewById(R.id.lblMacAddress2);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    public static class ViewHolder14 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress;
        TextView lblNotificationTime;

        public ViewHolder14(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holder for custom notifications, whose icon can come from a remote URL through Glide.
     */
    public static class ViewHolder15 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;
        TextView lblClientName,lblMacAddress;
        TextView lblNotificationTime;

        public ViewHolder15(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holder for billing-event rows; the binder hides both detail labels and lets the subject span
     * two lines.
     */
    public static class ViewHolder16 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;
        TextView lblClientName,lblMacAddress, lblMacAddress2;
        TextView lblNotificationTime;

        public ViewHolder16(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblMacAddress2 = (TextView) itemView.findViewById(R.id.lblMacAddress2);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Shared by homebound client requests, homebound pause requests and homebound connection
     * events.
     */
    public static class ViewHolder17 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress,lblMacAddress2;
        TextView lblNotificationTime;

        public ViewHolder17(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblMacAddress2 = (TextView) itemView.findViewById(R.id.lblMacAddress2);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    public static class ViewHolder18 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress,lblMacAddress2;
        TextView lblNotificationTime;

        public ViewHolder18(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblMacAddress2 = (TextView) itemView.findViewById(R.id.lblMacAddress2);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Used by port-scan rows, which show the scanning device's name on the second detail line.
     */
    public static class ViewHolder19 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress,lblMacAddress2;
        TextView lblNotificationTime;

        public ViewHolder19(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblMacAddress2 = (TextView) itemView.findViewById(R.id.lblMacAddress2);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    public static class ViewHolder20 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress,lblMacAddress2;
        TextView lblNotificationTime;

        public ViewHolder20(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblMacAddress2 = (TextView) itemView.findViewById(R.id.lblMacAddress2);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    public static class ViewHolder21 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress,lblMacAddress2;
        TextView lblNotificationTime;

        public ViewHolder21(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblMacAddress2 = (TextView) itemView.findViewById(R.id.lblMacAddress2);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Shared by local DNS fallback, reboot-required, firmware-available and IP-conflict rows.
     */
    public static class ViewHolder22 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress, lblMacAddress2;
        TextView lblNotificationTime;

        public ViewHolder22(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblMacAddress2 = (TextView) itemView.findViewById(R.id.lblMacAddress2);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    public static class ViewHolder23 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage;
        ImageView imgQuestion;

        TextView lblClientName;
        TextView lblMacAddress,lblMacAddress2;
        TextView lblNotificationTime;

        public ViewHolder23(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgNotificationListImage = (ImageView) itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            lblMacAddress2 = (TextView) itemView.findViewById(R.id.lblMacAddress2);
            lblNotificationTime = (TextView) itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Fallback holder for unknown bean classes. It performs no lookups, so frmBg is never assigned
     * and nothing in it is bound.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds a new-device row: the device icon comes from the type, the title is the client name,
     * and two detail lines show the manufacturer and the MAC id. The tag and click listener set at
     * the end let OnClick open the new-device detail screen for this bean.
     */
    void configureViewHolder1(ViewHolder1 vh1, int position) {
        PendingClientRequestsBean bean = (PendingClientRequestsBean) lstNotificationBean.get(position);
        // getDeviceImage turns the device_type string into a drawable resource id; a null
        // device_type throws on the equals check that follows and the bind stops there.
        vh1.imgNotificationListImage.setImageResource(DeviceUtils.getDeviceImage(bean.device_type));
        // Only an unknown or empty type gets the grey circle behind the icon; any recognised type
        // sets a transparent background, which also clears the circle a recycled row may still
        // carry.
        if(bean.device_type.equals("unknown") || bean.device_type.equals(""))
        {
            vh1.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        }
        else
        {
            vh1.imgNotificationListImage.setBackgroundResource(android.R.color.transparent);
        }
        // The question-mark badge is removed entirely with GONE, so it takes no layout space in
        // this row.
        vh1.imgQuestion.setVisibility(View.GONE);
        // An empty client name falls back to the localised unknown-device string; a null name
        // throws here.
        if (bean.client_name.equals("")) {
            vh1.lblClientName.setText(thisActivity.getResources().getString(R.string.unknown_device));
        } else {
            vh1.lblClientName.setText(bean.client_name);
        }

        // Builds "Manufacturer: <vendor>" from a localised prefix. With an empty vendor the text
        // becomes the prefix plus the localised unknown string, and visibility is left as it was;
        // with a vendor the line is also made visible.
        if (bean.vendor.length() == 0) {
            vh1.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.manufacturer) + ": " + thisActivity.getResources().getString(R.string.unknown));
        } else {
            vh1.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.manufacturer) + ": " + bean.vendor);
            vh1.lblMacAddress2.setVisibility(View.VISIBLE);
        }

        // Whether the MAC line shows depends on device_id being non-empty, while the text shown is
        // the localised MAC prefix followed by client_id.
        if (bean.device_id.length() == 0) {
            vh1.lblMacAddress.setVisibility(View.GONE);
        } else {
            vh1.lblMacAddress.setText(thisActivity.getResources().getString(R.string.mac_id) + ": " + bean.client_id);
            vh1.lblMacAddress.setVisibility(View.VISIBLE);
        }

        // updatedAt is turned into local display time; an unparseable value yields an empty
        // string, so the time label goes blank rather than failing.
        vh1.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        // The bean itself is the tag, which OnClick reads back to choose the detail fragment and
        // to hand over the data. A new listener is created on every bind; it holds no state, so
        // replacing the previous one changes nothing.
        vh1.frmBg.setTag(lstNotificationBean.get(position));
        vh1.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds an intrusion-alert row with a fixed alert icon on the grey circle. Here lblClientName
     * holds the fixed title and lblMacAddress holds the device name, the opposite of what the
     * label names suggest.
     */
    void configureViewHolder2(ViewHolder2 vh2, int position) {
        PendingIntrusionDetectionNotificationBean bean = (PendingIntrusionDetectionNotificationBean) lstNotificationBean.get(position);
        String str_device_type = bean.device_type;
        // Icon and circle background are set on every bind, overwriting any device image a
        // recycled holder might carry.
        vh2.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.intrusion_alert_2));
        vh2.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        vh2.imgQuestion.setVisibility(View.INVISIBLE);
        // Empty client_name is shown as the unknown-device string; a null one throws and the bind
        // stops.
        if (bean.client_name.equals("")) {
            vh2.lblMacAddress.setText(thisActivity.getResources().getString(R.string.unknown_device));
        } else {
            vh2.lblMacAddress.setText(bean.client_name);
        }
        vh2.lblClientName.setText(thisActivity.getResources().getString(R.string.intrusion_alert));
        vh2.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh2.frmBg.setTag(lstNotificationBean.get(position));
        vh2.frmBg.setOnClickListener(new OnClick());

    }

    /**
     * Binds a homework URL-add request: user avatar, user name, requested URL and a rank with a
     * grey circle. The avatar goes through three steps, default image, then family override, then
     * an optional profile-picture load.
     */
    void configureViewHolder3(ViewHolder3 vh3, int position) {
        PendingHomeworkUrlAddRequestBean bean = (PendingHomeworkUrlAddRequestBean) lstNotificationBean.get(position);
        // Cancels any Glide load this recycled ImageView still has pending, so a profile picture
        // fetched for an earlier row cannot land on this one after the defaults are set.
        Glide.with(thisActivity).clear(vh3.imgNotificationListImage);
        vh3.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));

        // Exact, case-sensitive match: only a user_name of "Family" gets the family image;
        // everything else keeps the guest image.
        if (bean.user_name.equals("Family"))
            vh3.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.family));
        vh3.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        // May start an asynchronous profile-picture load that replaces the default image; if the
        // user has no row or no picture, the default set above stays.
        userImage(bean.user_id, vh3.imgNotificationListImage);
        if (bean.user_name.equals(""))
            vh3.lblUserType.setText(thisActivity.getResources().getString(R.string.unknown_user));
        else
            vh3.lblUserType.setText(bean.user_name);

        vh3.lblUrl.setText(bean.url);
        // gryphon_rank is shown as given; the circle colour is always the fixed grey whatever the
        // rank value.
        vh3.lblGryphonRank.setText(bean.gryphon_rank);
        vh3.cimgGryphonRankCircle.setColor(Utilities.getColor(thisActivity, R.color.gryphon_rank_circle_grey));
        vh3.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh3.frmBg.setTag(lstNotificationBean.get(position));
        vh3.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a bedtime-extension request. The avatar logic matches the homework row; lblMacAddress
     * shows the user name and lblClientName a fixed bedtime-extension title.
     */
    void configureViewHolder4(ViewHolder4 vh4, int position) {
        PendingBedtimeExtensionRequestBean bean = (PendingBedtimeExtensionRequestBean) lstNotificationBean.get(position);
        Glide.with(thisActivity).clear(vh4.imgNotificationListImage);
        vh4.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));

        if (bean.user_name.equals("Family"))
            vh4.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.family));
        vh4.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        userImage(bean.user_id, vh4.imgNotificationListImage);
        // Unlike other rows, the question badge here is given an image but its visibility is not
        // changed, so it shows or hides as the layout or a previous bind left it.
        vh4.imgQuestion.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.android_round));

        if (bean.user_name.equals(""))
            vh4.lblMacAddress.setText(thisActivity.getResources().getString(R.string.unknown_user));
        else
            vh4.lblMacAddress.setText(bean.user_name);
        vh4.lblClientName.setText(thisActivity.getResources().getString(R.string.bedtime_extension_request));
        vh4.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh4.frmBg.setTag(lstNotificationBean.get(position));
        vh4.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a schedule-override row into the bedtime holder; the title text depends on the numeric
     * slot_type.
     */
    void configureViewHolder4_Override(ViewHolder4 vh4, int position) {
        OverrideScheduleBean bean = (OverrideScheduleBean) lstNotificationBean.get(position);
        Glide.with(thisActivity).clear(vh4.imgNotificationListImage);
        vh4.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));

        if (bean.user_name.equals("Family"))
            vh4.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.family));
        vh4.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        // The avatar lookup in tbl_UserList uses the bean's device_id as the user_id key.
        userImage(bean.device_id, vh4.imgNotificationListImage);
        // Hidden with INVISIBLE, which keeps the badge's space in the layout, unlike GONE.
        vh4.imgQuestion.setVisibility(View.INVISIBLE);

        if (bean.user_name.equals(""))
            vh4.lblMacAddress.setText(thisActivity.getResources().getString(R.string.unknown_user));
        else
            vh4.lblMacAddress.setText(bean.user_name);
        // slot_type is a numeric string: "1" picks the bedtime-extension text, "2" homework
        // cancel, "3" suspend cancel, and any other number such as "7" the generic approval text.
        // A non-numeric or null slot_type throws NumberFormatException, caught in
        // onBindViewHolder, which leaves the title and time from the previous bind in place.
        int type = Integer.parseInt(bean.slot_type);
        String extension = "";
        switch (type) {
            case 1:
                extension = thisActivity.getResources().getString(R.string.upcoming_bedtime_extenstion_request);
                break;
            case 2:
                extension = thisActivity.getResources().getString(R.string.upcoming_homeworktime_cancel_request);
                break;
            case 3:
                extension = thisActivity.getResources().getString(R.string.upcoming_suspendtime_cancel_request);
                break;
            default:
                extension = thisActivity.getResources().getString(R.string.upcoming_event_approval_request);
                break;
        }
        vh4.lblClientName.setText(extension);
        vh4.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh4.frmBg.setTag(lstNotificationBean.get(position));
        vh4.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a homework-done request; same avatar and badge handling as the bedtime row, with the
     * homework-done title.
     */
    void configureViewHolder5(ViewHolder5 vh5, int position) {
        PendingHomeworkTimeEndRequestBean bean = (PendingHomeworkTimeEndRequestBean) lstNotificationBean.get(position);
        Glide.with(thisActivity).clear(vh5.imgNotificationListImage);
        vh5.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));

        if (bean.user_name.equals("Family"))
            vh5.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.family));
        vh5.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        userImage(bean.user_id, vh5.imgNotificationListImage);
        vh5.imgQuestion.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.android_round));

        if (bean.user_name.equals(""))
            vh5.lblMacAddress.setText(thisActivity.getResources().getString(R.string.unknown_user));
        else
            vh5.lblMacAddress.setText(bean.user_name);
        vh5.lblClientName.setText(thisActivity.getResources().getString(R.string.homework_done));
        vh5.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh5.frmBg.setTag(lstNotificationBean.get(position));
        vh5.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds an unpause request; same avatar and badge handling as the bedtime row, with the
     * unpause title.
     */
    void configureViewHolder6(ViewHolder6 vh6, int position) {
        PendingUnpauseRequestBean bean = (PendingUnpauseRequestBean) lstNotificationBean.get(position);
        Glide.with(thisActivity).clear(vh6.imgNotificationListImage);
        vh6.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));

        if (bean.user_name.equals("Family"))
            vh6.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.family));
        vh6.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        userImage(bean.user_id, vh6.imgNotificationListImage);
        vh6.imgQuestion.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.android_round));

        if (bean.user_name.equals(""))
            vh6.lblMacAddress.setText(thisActivity.getResources().getString(R.string.unknown_user));
        else
            vh6.lblMacAddress.setText(bean.user_name);
        vh6.lblClientName.setText(thisActivity.getResources().getString(R.string.unpause_request));
        vh6.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh6.frmBg.setTag(lstNotificationBean.get(position));
        vh6.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a site-access request on the URL layout. The user name goes into lblUrl and the fixed
     * site-access title into lblUserType, while the rank row is hidden.
     */
    void configureViewHolder7(ViewHolder7 vh7, int position) {
        PendingSiteAccessRequestsBean bean = (PendingSiteAccessRequestsBean) lstNotificationBean.get(position);
        Glide.with(thisActivity).clear(vh7.imgNotificationListImage);
        vh7.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));

        if (bean.user_name.equals("Family"))
            vh7.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.family));
        vh7.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        userImage(bean.user_id, vh7.imgNotificationListImage);
        // An empty user name shows the unknown-user string in the URL slot.
        if (bean.user_name.equals(""))
            vh7.lblUrl.setText(thisActivity.getResources().getString(R.string.unknown_user));
        else
            vh7.lblUrl.setText(bean.user_name);

        vh7.lblUserType.setText(thisActivity.getResources().getString(R.string.site_access_request_notifi));
        // The rank container is hidden, but its rank text and circle colour below are still set,
        // so showing the container again would display current values.
        vh7.ll_gryphonRank.setVisibility(View.GONE);
        vh7.lblGryphonRank.setText(bean.gryphon_rank);
        vh7.cimgGryphonRankCircle.setColor(Utilities.getColor(thisActivity, R.color.gryphon_rank_circle_grey));
        vh7.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh7.frmBg.setTag(lstNotificationBean.get(position));
        vh7.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds an unsecured-port warning with fixed title and detail strings; only updatedAt comes
     * from the bean for display.
     */
    void configureViewHolder8(ViewHolder8 vh8, int position) {
        UnsecuredPortDetectionNotificationBean bean = (UnsecuredPortDetectionNotificationBean) lstNotificationBean.get(position);
        vh8.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.intrusion_alert_2));
        vh8.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        vh8.imgQuestion.setVisibility(View.INVISIBLE);
        vh8.lblClientName.setText(thisActivity.getResources().getString(R.string.security_warning));
        vh8.lblMacAddress.setText(thisActivity.getResources().getString(R.string.security_warnings_found));
        vh8.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh8.frmBg.setTag(lstNotificationBean.get(position));
        vh8.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a firmware-update confirmation. The bean's subject, when present, replaces the default
     * title and is allowed two lines; the detail line is hidden with INVISIBLE and the badge
     * removed with GONE.
     */
    void configureViewHolder9(ViewHolder9 vh9, int position) {
        FwUpdateConfirmationNotificationBean bean = (FwUpdateConfirmationNotificationBean) lstNotificationBean.get(position);
        vh9.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.gryphon_router_with_red_circle));
        vh9.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        vh9.imgQuestion.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.android_round));
        vh9.imgQuestion.setVisibility(View.GONE);
        // A null subject throws here; an empty one uses the localised firmware-update title,
        // without touching the line count.
        if (bean.subject.length() > 0) {
            vh9.lblClientName.setText(bean.subject);
            vh9.lblClientName.setLines(2);
        } else {
            vh9.lblClientName.setText(thisActivity.getResources().getString(R.string.firmware_update_request));
        }
        vh9.lblMacAddress.setVisibility(View.INVISIBLE);
        vh9.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh9.frmBg.setTag(lstNotificationBean.get(position));
        vh9.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Same as the confirmation row, but with the firmware-completed default title.
     */
    void configureViewHolder10(ViewHolder10 vh10, int position) {
        FwUpdateCompletedNotificationBean bean = (FwUpdateCompletedNotificationBean) lstNotificationBean.get(position);
        vh10.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.gryphon_router_with_red_circle));
        vh10.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        vh10.imgQuestion.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.android_round));
        vh10.imgQuestion.setVisibility(View.GONE);
        if (bean.subject.length() > 0) {
            vh10.lblClientName.setText(bean.subject);
            vh10.lblClientName.setLines(2);
        } else {
            vh10.lblClientName.setText(thisActivity.getResources().getString(R.string.firmware_completed_request));
        }
        vh10.lblMacAddress.setVisibility(View.INVISIBLE);
        vh10.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh10.frmBg.setTag(lstNotificationBean.get(position));
        vh10.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a malware alert: fixed icon and title, device name from client_device_name, falling
     * back to the unknown-device string when it is empty.
     */
    void configureViewHolder11(ViewHolder11 vh11, int position) {
        PendingMalwareNotificationBean bean = (PendingMalwareNotificationBean) lstNotificationBean.get(position);
        String str_device_type = bean.device_type;
        vh11.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.intrusion_alert_2));
        vh11.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        vh11.imgQuestion.setVisibility(View.INVISIBLE);
        if (bean.client_device_name.equals("")) {
            vh11.lblMacAddress.setText(thisActivity.getResources().getString(R.string.unknown_device));
        } else {
            vh11.lblMacAddress.setText(bean.client_device_name);
        }
        vh11.lblClientName.setText(thisActivity.getResources().getString(R.string.malware_detected));
        vh11.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh11.frmBg.setTag(lstNotificationBean.get(position));
        vh11.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Row click handler shared by all bound rows. It reads the bean stored as the clicked view's
     * tag and pushes the detail fragment for that bean class. Two branches also start background
     * work before navigating, and the two firmware branches first require an internet connection.
     */
    class OnClick implements View.OnClickListener {

        public void onClick(View v) {
            // Only frmBg views are handled; this listener is only ever attached to frmBg, so the
            // check passes for every row click.
            if(v.getId() == R.id.frmBg)
            {
                // Branch order only matters for classes related by inheritance; a tag matching no
                // branch does nothing, which is the case for spacer and unknown rows because they
                // never get a listener.
                if(v.getTag() instanceof PendingClientRequestsBean)
                {
                    PendingClientRequestsBean bean = (PendingClientRequestsBean) v.getTag();
                    Bundle bundle = new Bundle();
                    // Every detail fragment reads its bean from the "data" argument;
                    // putSerializable requires the bean class to implement Serializable.
                    bundle.putSerializable("data", bean);
                    // Uses the platform fragment manager of the activity, so the detail fragment
                    // replaces whatever currently sits in frmRoot.
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    NewDeviceConnetedFragment newDeviceConnetedFragment = new NewDeviceConnetedFragment();
                    newDeviceConnetedFragment.setArguments(bundle);
                    // The four animators play on entering, on the list's exit, on the list's
                    // return after back, and on the detail screen leaving after back.
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    // The tag given to replace lets other code find this fragment by name through
                    // the fragment manager.
                    ft.replace(R.id.frmRoot, newDeviceConnetedFragment, "NewDeviceConnetedFragment");
                    // Putting the transaction on the back stack means pressing back undoes the
                    // replace and shows the notification list again.
                    ft.addToBackStack("NewDeviceConnetedFragment");
                    // commit schedules the transaction on the main thread rather than running it
                    // at once, so the new fragment appears after this click handler returns.
                    ft.commit();
                }
                else if(v.getTag() instanceof PendingIntrusionDetectionNotificationBean)
                {
                    PendingIntrusionDetectionNotificationBean bean = (PendingIntrusionDetectionNotificationBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    IntrusionAlertFragment intrusionAlertFragment = new IntrusionAlertFragment();
                    intrusionAlertFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, intrusionAlertFragment, "IntrusionAlertFragment");
                    ft.addToBackStack("IntrusionAlertFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof PendingHomeworkUrlAddRequestBean)
                {
                    PendingHomeworkUrlAddRequestBean bean = (PendingHomeworkUrlAddRequestBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    HomeWorkUrlAddRequestFragment homeWorkUrlAddRequestFragment = new HomeWorkUrlAddRequestFragment();
                    homeWorkUrlAddRequestFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, homeWorkUrlAddRequestFragment, "HomeWorkUrlAddRequestFragment");
                    ft.addToBackStack("HomeWorkUrlAddRequestFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof PendingBedtimeExtensionRequestBean)
                {
                    PendingBedtimeExtensionRequestBean bean = (PendingBedtimeExtensionRequestBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    BedtimeExtensionFragment bedtimeExtenstionFragment = new BedtimeExtensionFragment();
                    bedtimeExtenstionFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, bedtimeExtenstionFragment, "BedtimeExtensionFragment");
                    ft.addToBackStack("BedtimeExtensionFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof PendingHomeworkTimeEndRequestBean)
                {
                    PendingHomeworkTimeEndRequestBean bean = (PendingHomeworkTimeEndRequestBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    HomeworkDoneFragment homeworkDoneFragment = new HomeworkDoneFragment();
                    homeworkDoneFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, homeworkDoneFragment, "HomeworkDoneFragment");
                    ft.addToBackStack("HomeworkDoneFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof PendingUnpauseRequestBean)
                {
                    PendingUnpauseRequestBean bean = (PendingUnpauseRequestBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    UnPauseFragment unPauseFragment = new UnPauseFragment();
                    unPauseFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, unPauseFragment, "UnPauseFragment");
                    ft.addToBackStack("UnPauseFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof PendingSiteAccessRequestsBean)
                {
                    PendingSiteAccessRequestsBean bean = (PendingSiteAccessRequestsBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    SiteAccessRequestFragment siteAccessRequestFragment = new SiteAccessRequestFragment();
                    siteAccessRequestFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, siteAccessRequestFragment, "SiteAccessRequestFragment");
                    ft.addToBackStack("SiteAccessRequestFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof UnsecuredPortDetectionNotificationBean)
                {
                    // Opening an unsecured-port notification also deletes it on the server side
                    // and then refreshes the stored notification list, in the background, before
                    // showing the port-safety screen.
                    UnsecuredPortDetectionNotificationBean bean = (UnsecuredPortDetectionNotificationBean) v.getTag();

                    // A single-thread executor runs its tasks one at a time in submission order,
                    // so the delete task always finishes before the list-refresh task starts.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    // The delete task is keyed by the bean's request_id.
                    UnsecuredPortNotificationDeleteTask myTask = new UnsecuredPortNotificationDeleteTask(thisActivity, bean.request_id);
                    executorService.submit(myTask);
                    try {
                        // If the activity is not a HomeActivity the cast throws; the empty catch
                        // then skips only the refresh task, and the delete task still runs.
                        DatabaseConnection dbConnect = ((HomeActivity) thisActivity).dbConnect;
                        NotificationListDbInsertTask dbInsertTask = new NotificationListDbInsertTask(thisActivity, dbConnect);
                        executorService.submit(dbInsertTask);
                    } catch (Exception e) {
                    }
                    // shutdown accepts no new tasks but lets both submitted ones run to
                    // completion; it does not wait for them, so navigation happens while they are
                    // still running.
                    executorService.shutdown();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    IotPortSafetyFragment iotPortSafetyFragment = new IotPortSafetyFragment();
                    iotPortSafetyFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    // This fragment is stored and put on the back stack under the name
                    // "OpenPortsFragment", not under its class name.
                    ft.replace(R.id.frmRoot, iotPortSafetyFragment, "OpenPortsFragment");
                    ft.addToBackStack("OpenPortsFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof FwUpdateConfirmationNotificationBean)
                {
                    // No bean is passed for a confirmation row; the update screen opens with empty
                    // arguments, and only when the connectivity check passes.
                    if(Utilities.haveInternetOnlyCheck(thisActivity))
                    {
                        Bundle bundle = new Bundle();
                        FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                        SoftwareUpdateFragment softwareUpdateFragment = new SoftwareUpdateFragment();
                        softwareUpdateFragment.setArguments(bundle);
                        // The enter animator here is scalex_enter, unlike the scalexy_enter used
                        // by most other branches.
                        ft.setCustomAnimations(R.animator.scalex_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft.replace(R.id.frmRoot, softwareUpdateFragment, "SoftwareUpdateFragment");
                        ft.addToBackStack("SoftwareUpdateFragment");
                        ft.commit();
                    }
                    else {
                        // Without connectivity nothing is pushed and only an alert with the
                        // no-strong-internet text is shown.
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                }
                else if(v.getTag() instanceof FwUpdateCompletedNotificationBean)
                {
                    FwUpdateCompletedNotificationBean bean = (FwUpdateCompletedNotificationBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    SoftwareUpdatedFragment softwareUpdatedFragment = new SoftwareUpdatedFragment();
                    softwareUpdatedFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, softwareUpdatedFragment, "SoftwareUpdatedFragment");
                    ft.addToBackStack("SoftwareUpdatedFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof PendingMalwareNotificationBean)
                {
                    PendingMalwareNotificationBean bean = (PendingMalwareNotificationBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    MalwareAlertFragment malwareAlertFragment = new MalwareAlertFragment();
                    malwareAlertFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, malwareAlertFragment, "MalwareAlertFragment");
                    ft.addToBackStack("MalwareAlertFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof SecondaryAdminRequest)
                {
                    SecondaryAdminRequest bean = (SecondaryAdminRequest) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    SecondaryAdminRequestFragment secAddminRequestFragment = new SecondaryAdminRequestFragment();
                    secAddminRequestFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, secAddminRequestFragment, "SecondaryAdminRequest");
                    ft.addToBackStack("SecondaryAdminRequest");
                    ft.commit();
                }
                else if(v.getTag() instanceof PromotionAppliedBean)
                {
                    PromotionAppliedBean bean = (PromotionAppliedBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    PromotionAppliedFragment promotionAppliedFragment = new PromotionAppliedFragment();
                    promotionAppliedFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, promotionAppliedFragment, "PromotionAppliedFragment");
                    ft.addToBackStack("PromotionAppliedFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof CustomeNotificationBean)
                {
                    CustomeNotificationBean bean = (CustomeNotificationBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    CustomNotificationFragment imCustomeNotificationFragment = new CustomNotificationFragment();
                    imCustomeNotificationFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, imCustomeNotificationFragment, "CustomNotificationFragment");
                    ft.addToBackStack("CustomNotificationFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof StripeEventsBean)
                {
                    StripeEventsBean bean = (StripeEventsBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    StripeEventsFragment stripeEventsFragment = new StripeEventsFragment();
                    stripeEventsFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, stripeEventsFragment, "StripeEventsFragment");
                    ft.addToBackStack("StripeEventsFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof HomeboundClientRequest)
                {
                    HomeboundClientRequest bean = (HomeboundClientRequest) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    HomeboundClientRequestFragment homeboundClientRequestFragment = new HomeboundClientRequestFragment();
                    homeboundClientRequestFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, homeboundClientRequestFragment, "HomeboundClientRequestFragment");
                    ft.addToBackStack("HomeboundClientRequestFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof VPNNotificationRequestBean)
                {
                    VPNNotificationRequestBean bean = (VPNNotificationRequestBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    VPNNotificationFragment vpnNotificationFragment = new VPNNotificationFragment();
                    vpnNotificationFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, vpnNotificationFragment, "VPNNotificationFragment");
                    ft.addToBackStack("VPNNotificationFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof HomeboundClientPauseRequest)
                {
                    HomeboundClientPauseRequest bean = (HomeboundClientPauseRequest) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    // Pause requests reuse the homebound request fragment; the extra "from" value
                    // of "pause" is what lets that fragment tell the two cases apart.
                    bundle.putString("from", "pause");
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    HomeboundClientRequestFragment homeboundClientRequestFragment = new HomeboundClientRequestFragment();
                    homeboundClientRequestFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, homeboundClientRequestFragment, "HomeboundClientRequestFragment");
                    ft.addToBackStack("HomeboundClientRequestFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof HomeboundClientConnectionEvent)
                {
                    HomeboundClientConnectionEvent bean = (HomeboundClientConnectionEvent) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    // Connection events get their own fragment but are given the same "from" value
                    // of "pause" as pause requests.
                    bundle.putString("from", "pause");
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    HomeboundClientConnectionEventFragment homeboundClientRequestFragment = new HomeboundClientConnectionEventFragment();
                    homeboundClientRequestFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, homeboundClientRequestFragment, "HomeboundClientConnectionEventFragment");
                    ft.addToBackStack("HomeboundClientConnectionEventFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof OverrideScheduleBean)
                {
                    OverrideScheduleBean bean = (OverrideScheduleBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    OverrideExtenstionFragment overrideExtenstionFragment = new OverrideExtenstionFragment();
                    overrideExtenstionFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, overrideExtenstionFragment, "OverrideExtenstionFragment");
                    ft.addToBackStack("OverrideExtenstionFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof PortScanDetectionNotificationBean)
                {
                    PortScanDetectionNotificationBean bean = (PortScanDetectionNotificationBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    PortScanningDetectionFragment fragment = new PortScanningDetectionFragment();
                    fragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, fragment, "PortScanningDetectionFragment");
                    ft.addToBackStack("PortScanningDetectionFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof WeakPswDetectionNotificationBean)
                {
                    WeakPswDetectionNotificationBean bean = (WeakPswDetectionNotificationBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    // Passes a boxed Boolean false through putSerializable under
                    // "isCurrentStatus"; the fragment has to read it as a Serializable or boolean
                    // under that key.
                    bundle.putSerializable("isCurrentStatus",false);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    WeakPasswordDetectionFragment fragment = new WeakPasswordDetectionFragment();
                    fragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, fragment, "WeakPasswordDetectionFragment");
                    ft.addToBackStack("WeakPasswordDetectionFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof OpenPortNotificationBean)
                {
                    OpenPortNotificationBean bean = (OpenPortNotificationBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    // The open-port, anomaly, DNS-fallback and reboot branches each add an
                    // isNotification flag of true next to the bean.
                    bundle.putBoolean("isNotification", true);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    OpenPortNotificationFragment fragment = new OpenPortNotificationFragment();
                    fragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, fragment, "OpenPortNotificationFragment");
                    ft.addToBackStack("OpenPortNotificationFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof AnomalyNotificationBean)
                {
                    AnomalyNotificationBean bean = (AnomalyNotificationBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    bundle.putBoolean("isNotification", true);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    AnomalyNotificationFragment fragment = new AnomalyNotificationFragment();
                    fragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, fragment, "AnomalyNotificationFragment");
                    ft.addToBackStack("AnomalyNotificationFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof LocalDNSFallBackBean)
                {
                    LocalDNSFallBackBean bean = (LocalDNSFallBackBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    bundle.putBoolean("isNotification", true);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    LocalDNSFallBackFragment fragment = new LocalDNSFallBackFragment();
                    fragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, fragment, "LocalDNSFallBackFragment");
                    ft.addToBackStack("LocalDNSFallBackFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof RebootRequiredBean)
                {
                    RebootRequiredBean bean = (RebootRequiredBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    bundle.putBoolean("isNotification", true);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    RebootRequiredFragment fragment = new RebootRequiredFragment();
                    fragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, fragment, "RebootRequiredFragment");
                    ft.addToBackStack("RebootRequiredFragment");
                    ft.commit();
                }
                else if(v.getTag() instanceof FwUpdateAvailableNotificationBean)
                {
                    // Firmware-available rows need connectivity before anything happens: only then
                    // is the notification deleted, the list refreshed and the update screen
                    // opened; otherwise just the alert appears.
                    if(Utilities.haveInternetOnlyCheck(thisActivity)) {
                        FwUpdateAvailableNotificationBean bean = (FwUpdateAvailableNotificationBean) v.getTag();
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        // The delete task here receives the whole bean rather than an id, unlike
                        // the unsecured-port branch.
                        FwUpdateAvailableNotificationDeleteTask myTask = new FwUpdateAvailableNotificationDeleteTask(thisActivity, bean);
                        executorService.submit(myTask);
                        try {
                            DatabaseConnection dbConnect = ((HomeActivity) thisActivity).dbConnect;
                            NotificationListDbInsertTask dbInsertTask = new NotificationListDbInsertTask(thisActivity, dbConnect);
                            executorService.submit(dbInsertTask);
                        } catch (Exception e) {
                        }
                        // Same sequencing as the unsecured-port branch: delete before refresh on
                        // one worker thread, with the fragment transaction started without waiting
                        // for either.
                        executorService.shutdown();
                        // The update screen opens with empty arguments; the bean is only used for
                        // the delete task.
                        Bundle bundle = new Bundle();
                        FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                        SoftwareUpdateFragment softwareUpdateFragment = new SoftwareUpdateFragment();
                        softwareUpdateFragment.setArguments(bundle);
                        ft.setCustomAnimations(R.animator.scalex_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft.replace(R.id.frmRoot, softwareUpdateFragment, "SoftwareUpdateFragment");
                        ft.addToBackStack("SoftwareUpdateFragment");
                        ft.commit();
                    }
                    else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                }
                else if(v.getTag() instanceof DHCPStaticIPConflictBean)
                {
                    DHCPStaticIPConflictBean bean = (DHCPStaticIPConflictBean) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    DHCPStaticIPConflictFragment fragment = new DHCPStaticIPConflictFragment();
                    fragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, fragment, "DHCPStaticIPConflictFragment");
                    ft.addToBackStack("DHCPStaticIPConflictFragment");
                    ft.commit();
                }
            }

        }
    }

    /**
     * Spacer rows carry no data, so there is nothing to bind.
     */
    void configureViewHolder12(ViewHolder12 vh12, int position) {

    }

    /**
     * Binds a secondary-admin request: guest icon on the grey circle, the requester's name and
     * email on the two detail lines, and a fixed title.
     */
    void configureViewHolder13(ViewHolder13 vh13, int position) {
        SecondaryAdminRequest bean = (SecondaryAdminRequest) lstNotificationBean.get(position);
        vh13.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));
        vh13.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        vh13.imgQuestion.setVisibility(View.INVISIBLE);

        vh13.lblMacAddress.setText(bean.name);
        vh13.lblMacAddress2.setText(bean.email);
        // The email line is made visible on every bind because the same layout hides
        // lblMacAddress2 for other rows.
        vh13.lblMacAddress2.setVisibility(View.VISIBLE);
        vh13.lblClientName.setText(thisActivity.getResources().getString(R.string.secondary_admin_request));
        vh13.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh13.frmBg.setTag(lstNotificationBean.get(position));
        vh13.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a promotion-applied row: fixed title, no detail line, and a gift image.
     */
    void configureViewHolder14(ViewHolder14 vh14, int position) {
        PromotionAppliedBean bean = (PromotionAppliedBean) lstNotificationBean.get(position);
        // The gift image is set as the background, not as the image, so any foreground drawable
        // already on a recycled view is left as it was.
        vh14.imgNotificationListImage.setBackgroundResource(R.drawable.promocodegift);
        vh14.imgQuestion.setVisibility(View.INVISIBLE);

        vh14.lblMacAddress.setVisibility(View.INVISIBLE);
        vh14.lblClientName.setText(thisActivity.getResources().getString(R.string.promotion_applied_exp));
        vh14.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh14.frmBg.setTag(lstNotificationBean.get(position));
        vh14.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a custom notification whose icon is either loaded from notification_icon_url with a
     * circle crop or, without a URL, a bell drawn as the background. The title comes straight from
     * notification_title.
     */
    void configureViewHolder15(final ViewHolder15 vh15, int position) {
        CustomeNotificationBean bean = (CustomeNotificationBean) lstNotificationBean.get(position);
        try {
            // Both null and empty URLs take the bell branch.
            if(bean.notification_icon_url != null  &&  !bean.notification_icon_url.equals(""))
            {
                // The load is asynchronous and tied to the activity's lifecycle; into() also
                // cancels any earlier Glide request on the same ImageView, so a recycled row shows
                // only the latest icon.
                Glide.with(thisActivity)
                        .load(bean.notification_icon_url)
                        .listener(new RequestListener<Drawable>() {
                            // Called when a started load fails, for example on a bad URL or no
                            // network. Returning true keeps Glide from replacing the bell icon.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                vh15.imgNotificationListImage.setImageResource(R.drawable.bell_icon);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .apply(new RequestOptions().circleCrop())
                        .into(vh15.imgNotificationListImage);
            }

            else
            {
                // Clearing first stops a pending icon load from an earlier row from landing after
                // the bell is set, and setting the drawable to null removes a previously loaded
                // icon so the bell background is not covered.
                Glide.with(thisActivity).clear(vh15.imgNotificationListImage);
                vh15.imgNotificationListImage.setImageDrawable(null);
                vh15.imgNotificationListImage.setBackgroundResource(R.drawable.bell_icon);
            }
        }
        catch (Exception ex){
            // A failure while starting the load, for example from Glide itself, still leaves a
            // bell behind the image view.
            vh15.imgNotificationListImage.setBackgroundResource(R.drawable.bell_icon);
        }
        vh15.imgQuestion.setVisibility(View.INVISIBLE);

        vh15.lblMacAddress.setVisibility(View.INVISIBLE);
        vh15.lblClientName.setText(bean.notification_title);
        vh15.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh15.frmBg.setTag(lstNotificationBean.get(position));
        vh15.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a billing-event row: router icon, subject as a two-line title, and both detail lines
     * hidden; the message is written into a hidden label, so it is not shown.
     */
    void configureViewHolder16(ViewHolder16 vh16, int position) {
        StripeEventsBean bean = (StripeEventsBean) lstNotificationBean.get(position);
        vh16.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.gryphon_router_with_red_circle));
        vh16.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        vh16.imgQuestion.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.android_round));
        vh16.imgQuestion.setVisibility(View.GONE);
        vh16.lblClientName.setText(bean.subject);
        vh16.lblClientName.setLines(2);
        // Both detail labels are hidden with GONE so the two-line subject can use their space.
        vh16.lblMacAddress2.setVisibility(View.GONE);
        vh16.lblMacAddress.setVisibility(View.GONE);
        vh16.lblMacAddress.setText(bean.message);
        vh16.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh16.frmBg.setTag(lstNotificationBean.get(position));
        vh16.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a homebound client request. The detail line shows the device name when present and
     * otherwise the client's MAC id; the second line is filled with the MAC but hidden.
     */
    void configureViewHolder17(ViewHolder17 vh17, int position) {
        HomeboundClientRequest bean = (HomeboundClientRequest) lstNotificationBean.get(position);

        // Same rule as new-device rows: only an unknown or empty device_type gets the grey circle
        // background.
        if(bean.device_type.equals("unknown") || bean.device_type.equals(""))
        {
            vh17.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        }
        else
        {
            vh17.imgNotificationListImage.setBackgroundResource(android.R.color.transparent);
        }
        // The device icon is set after the background here; the order does not matter as
        // background and image are separate layers.
        vh17.imgNotificationListImage.setImageResource(DeviceUtils.getDeviceImage(bean.device_type));

        vh17.imgQuestion.setVisibility(View.INVISIBLE);

        // A null device_name throws here and leaves the rest of the row unbound.
        if (bean.device_name.length() > 0) {
            vh17.lblMacAddress.setText(bean.device_name);
        } else {
            vh17.lblMacAddress.setText(bean.client_mac_id);
        }

        // lblMacAddress2 is filled and then hidden with GONE, so the MAC id is stored in the view
        // but not displayed.
        vh17.lblMacAddress2.setText(bean.client_mac_id);
        vh17.lblMacAddress2.setVisibility(View.GONE);

        vh17.lblClientName.setText(thisActivity.getResources().getString(R.string.homebound_client_request));
        vh17.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh17.frmBg.setTag(lstNotificationBean.get(position));
        vh17.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a VPN-access row: guest icon, client name or, when empty, the client id on the detail
     * line, and a fixed VPN title.
     */
    void configureViewHolder18(ViewHolder18 vh18, int position) {
        VPNNotificationRequestBean bean = (VPNNotificationRequestBean) lstNotificationBean.get(position);
        vh18.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));
        vh18.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        vh18.imgQuestion.setVisibility(View.INVISIBLE);

        if (bean.client_name.length() > 0) {
            vh18.lblMacAddress.setText(bean.client_name);
        } else {
            vh18.lblMacAddress.setText(bean.client_id);
        }

        vh18.lblMacAddress2.setText(bean.client_id);
        vh18.lblMacAddress2.setVisibility(View.GONE);

        vh18.lblClientName.setText(thisActivity.getResources().getString(R.string.vpn_accessed));
        vh18.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh18.frmBg.setTag(lstNotificationBean.get(position));
        vh18.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a homebound pause request into a ViewHolder17; identical to the request binder except
     * for the title string.
     */
    void configureViewHolder19(ViewHolder17 vh19, int position) {
        HomeboundClientPauseRequest bean = (HomeboundClientPauseRequest) lstNotificationBean.get(position);

        if(bean.device_type.equals("unknown") || bean.device_type.equals(""))
        {
            vh19.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        }
        else
        {
            vh19.imgNotificationListImage.setBackgroundResource(android.R.color.transparent);
        }
        vh19.imgNotificationListImage.setImageResource(DeviceUtils.getDeviceImage(bean.device_type));

        vh19.imgQuestion.setVisibility(View.INVISIBLE);

        if (bean.device_name.length() > 0) {
            vh19.lblMacAddress.setText(bean.device_name);
        } else {
            vh19.lblMacAddress.setText(bean.client_mac_id);
        }

        vh19.lblMacAddress2.setText(bean.client_mac_id);
        vh19.lblMacAddress2.setVisibility(View.GONE);

        vh19.lblClientName.setText(thisActivity.getResources().getString(R.string.homebound_client_pause_request));
        vh19.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh19.frmBg.setTag(lstNotificationBean.get(position));
        vh19.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a homebound connection event into a ViewHolder17. The fallback identifier is
     * client_device_id, and the title is the bean's own message instead of a fixed string.
     */
    void configureViewHolder20(ViewHolder17 vh20, int position) {
        HomeboundClientConnectionEvent bean = (HomeboundClientConnectionEvent) lstNotificationBean.get(position);

        if(bean.device_type.equals("unknown") || bean.device_type.equals(""))
        {
            vh20.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        }
        else
        {
            vh20.imgNotificationListImage.setBackgroundResource(android.R.color.transparent);
        }
        vh20.imgNotificationListImage.setImageResource(DeviceUtils.getDeviceImage(bean.device_type));

        vh20.imgQuestion.setVisibility(View.INVISIBLE);

        if (bean.device_name.length() > 0) {
            vh20.lblMacAddress.setText(bean.device_name);
        } else {
            vh20.lblMacAddress.setText(bean.client_device_id);
        }

        vh20.lblMacAddress2.setText(bean.client_device_id);
        vh20.lblMacAddress2.setVisibility(View.GONE);

        vh20.lblClientName.setText(bean.message);
        vh20.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh20.frmBg.setTag(lstNotificationBean.get(position));
        vh20.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a port-scan warning: fixed title and detail text, plus a second line naming the
     * scanning device. The device name comes from the bean, or from a lookup by MAC address when
     * the bean's name is empty or "Unknown".
     */
    void configureViewHolder21(ViewHolder19 vh_PortScan, int position) {
        PortScanDetectionNotificationBean bean = (PortScanDetectionNotificationBean) lstNotificationBean.get(position);
        vh_PortScan.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.intrusion_alert_2));
        vh_PortScan.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        vh_PortScan.imgQuestion.setVisibility(View.INVISIBLE);
        vh_PortScan.lblClientName.setText(thisActivity.getResources().getString(R.string.security_warning));
        vh_PortScan.lblMacAddress.setText(thisActivity.getResources().getString(R.string.port_scan_detected));

        // TextUtils.isEmpty is true for null as well as empty, so a null device_name takes the
        // lookup path here instead of throwing.
        if(TextUtils.isEmpty(bean.device_name) || bean.device_name.equals("")){
            // getDeviceName resolves a name from the MAC; an empty or null result is shown as the
            // localised unknown text.
            String deviceName = Utilities.getDeviceName(thisActivity, bean.mac);
            Utilities.logE("deviceName PSD : "+deviceName);
            if(!TextUtils.isEmpty(deviceName))
            {
                vh_PortScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.scanning_device) + ": " + deviceName);
            }
            else {
                vh_PortScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.scanning_device) + ": " + thisActivity.getResources().getString(R.string.unknown));
            }
        }
        else {
            // The bean's name is shown first and may be overwritten below. For example a
            // device_name of "UNKNOWN" with a lookup that returns "Laptop" ends up as the
            // scanning-device prefix, a colon and "Laptop".
            vh_PortScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.scanning_device) +": "+bean.device_name);
            // The comparison ignores case, so "unknown", "Unknown" and "UNKNOWN" all trigger the
            // MAC lookup; any other name is kept as it is.
            if(bean.device_name.equalsIgnoreCase("Unknown")) {
                String deviceName = Utilities.getDeviceName(thisActivity, bean.mac);
                if(!TextUtils.isEmpty(deviceName))
                {
                    vh_PortScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.scanning_device) +": "+deviceName);
                }
                else {
                    vh_PortScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.scanning_device) +": "+thisActivity.getResources().getString(R.string.unknown));
                }
            }
        }

        // Shown explicitly because other rows using the same layout hide this line.
        vh_PortScan.lblMacAddress2.setVisibility(View.VISIBLE);
        vh_PortScan.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh_PortScan.frmBg.setTag(lstNotificationBean.get(position));
        vh_PortScan.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a weak-password warning. Name resolution follows the port-scan row, but the second
     * line uses the device prefix instead of the scanning-device prefix.
     */
    void configureViewHolder22(ViewHolder20 vh_PswdScan, int position) {
        WeakPswDetectionNotificationBean bean = (WeakPswDetectionNotificationBean) lstNotificationBean.get(position);
        vh_PswdScan.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.intrusion_alert_2));
        vh_PswdScan.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        vh_PswdScan.imgQuestion.setVisibility(View.INVISIBLE);
        vh_PswdScan.lblClientName.setText(thisActivity.getResources().getString(R.string.security_warning));
        vh_PswdScan.lblMacAddress.setText(thisActivity.getResources().getString(R.string.weak_password_detected));

        if(TextUtils.isEmpty(bean.device_name) || bean.device_name.equals("")){
            String deviceName = Utilities.getDeviceName(thisActivity, bean.mac);
            Utilities.logE("deviceName WPD : "+deviceName);
            if(!TextUtils.isEmpty(deviceName))
            {
                vh_PswdScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.device)+": "+deviceName);
            }
            else {
                vh_PswdScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.device)+": "+thisActivity.getResources().getString(R.string.unknown));
            }
        }
        else {
            vh_PswdScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.device) +": "+bean.device_name);
            if(bean.device_name.equalsIgnoreCase("Unknown")) {
                String deviceName = Utilities.getDeviceName(thisActivity, bean.mac);
                if(!TextUtils.isEmpty(deviceName))
                {
                    vh_PswdScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.device) +": "+deviceName);
                }
                else {
                    vh_PswdScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.device) +": "+thisActivity.getResources().getString(R.string.unknown));
                }
            }
        }

        vh_PswdScan.lblMacAddress2.setVisibility(View.VISIBLE);
        vh_PswdScan.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh_PswdScan.frmBg.setTag(lstNotificationBean.get(position));
        vh_PswdScan.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds an open-ports warning with the same name resolution as the port-scan row; this bean's
     * name field is called deviceName.
     */
    void configureViewHolder23(ViewHolder21 vh_PortDetectedScan, int position) {
        OpenPortNotificationBean bean = (OpenPortNotificationBean) lstNotificationBean.get(position);
        vh_PortDetectedScan.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.intrusion_alert_2));
        vh_PortDetectedScan.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        vh_PortDetectedScan.imgQuestion.setVisibility(View.INVISIBLE);
        vh_PortDetectedScan.lblClientName.setText(thisActivity.getResources().getString(R.string.security_warning));
        vh_PortDetectedScan.lblMacAddress.setText(thisActivity.getResources().getString(R.string.open_ports_detected));

        if(TextUtils.isEmpty(bean.deviceName) || bean.deviceName.equals("")){
            String deviceName = Utilities.getDeviceName(thisActivity, bean.mac);
            Utilities.logE("deviceName OPD : "+deviceName);
            if(!TextUtils.isEmpty(deviceName))
            {
                vh_PortDetectedScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.device)+": "+deviceName);
            }
            else {
                vh_PortDetectedScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.device)+": "+thisActivity.getResources().getString(R.string.unknown));
            }
        }
        else {
            vh_PortDetectedScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.device) +": "+bean.deviceName);
            if(bean.deviceName.equalsIgnoreCase("Unknown")) {
                String deviceName = Utilities.getDeviceName(thisActivity, bean.mac);
                if(!TextUtils.isEmpty(deviceName))
                {
                    vh_PortDetectedScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.device) +": "+deviceName);
                }
                else {
                    vh_PortDetectedScan.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.device) +": "+thisActivity.getResources().getString(R.string.unknown));
                }
            }
        }

        vh_PortDetectedScan.lblMacAddress2.setVisibility(View.VISIBLE);
        vh_PortDetectedScan.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh_PortDetectedScan.frmBg.setTag(lstNotificationBean.get(position));
        vh_PortDetectedScan.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a local DNS fallback row: warning icon, the bean's subject as the title, and both
     * detail lines hidden.
     */
    void configureViewHolder24(ViewHolder22 vh22, int position) {
        LocalDNSFallBackBean bean = (LocalDNSFallBackBean) lstNotificationBean.get(position);
        // Only the image is set; the background is left as the layout or a previous bind set it.
        vh22.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.exclamatory_inside_round));
        vh22.imgQuestion.setVisibility(View.INVISIBLE);
        vh22.lblClientName.setText(bean.subject);
        vh22.lblMacAddress.setVisibility(View.GONE);
        vh22.lblMacAddress2.setVisibility(View.GONE);
        vh22.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));
        vh22.frmBg.setTag(lstNotificationBean.get(position));
        vh22.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a reboot-required row: router icon, the bean's message as the title, and both detail
     * lines hidden.
     */
    void configureViewHolder25(ViewHolder22 vh22, int position) {
        RebootRequiredBean bean = (RebootRequiredBean) lstNotificationBean.get(position);
        vh22.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.gryphon_router_with_red_circle));
        vh22.imgQuestion.setVisibility(View.INVISIBLE);
        vh22.lblClientName.setText(bean.message);
        vh22.lblMacAddress.setVisibility(View.GONE);
        vh22.lblMacAddress2.setVisibility(View.GONE);
        vh22.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));
        vh22.frmBg.setTag(lstNotificationBean.get(position));
        vh22.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds a firmware-available row: router icon and the bean's subject as the title. Tapping it
     * goes through the connectivity check in OnClick.
     */
    void configureViewHolder26(ViewHolder22 vh22, int position) {
        FwUpdateAvailableNotificationBean bean = (FwUpdateAvailableNotificationBean) lstNotificationBean.get(position);
        vh22.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.gryphon_router_with_red_circle));
        vh22.imgQuestion.setVisibility(View.INVISIBLE);
        vh22.lblClientName.setText(bean.subject);
        vh22.lblMacAddress.setVisibility(View.GONE);
        vh22.lblMacAddress2.setVisibility(View.GONE);
        vh22.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));
        vh22.frmBg.setTag(lstNotificationBean.get(position));
        vh22.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds an anomaly warning. Unlike the other security rows it never reads a name from the bean
     * and always resolves the device name from the MAC address.
     */
    void configureViewHolder27(ViewHolder23 vh23, int position) {
        AnomalyNotificationBean bean = (AnomalyNotificationBean) lstNotificationBean.get(position);
        vh23.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.intrusion_alert_2));
        vh23.imgNotificationListImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        vh23.imgQuestion.setVisibility(View.INVISIBLE);
        vh23.lblClientName.setText(thisActivity.getResources().getString(R.string.security_warning));
        vh23.lblMacAddress.setText(thisActivity.getResources().getString(R.string.anomaly_detected));
        String deviceName = Utilities.getDeviceName(thisActivity, bean.mac);
        Utilities.logE("deviceName AD : " + deviceName);
        if (!TextUtils.isEmpty(deviceName)) {
            vh23.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.device) + ": " + deviceName);
        } else {
            vh23.lblMacAddress2.setText(thisActivity.getResources().getString(R.string.device) + ": " + thisActivity.getResources().getString(R.string.unknown));
        }
        vh23.lblMacAddress2.setVisibility(View.VISIBLE);
        vh23.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));

        vh23.frmBg.setTag(lstNotificationBean.get(position));
        vh23.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Binds an IP-conflict row: fixed title, and the second detail line shows an uppercased
     * identifier taken from the bean's mac field.
     */
    void configureViewHolder28(ViewHolder22 vh23, int position)
    {
        DHCPStaticIPConflictBean bean = (DHCPStaticIPConflictBean) lstNotificationBean.get(position);
        vh23.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.gryphon_router_with_red_circle));
        vh23.imgQuestion.setVisibility(View.INVISIBLE);
        vh23.lblClientName.setText(thisActivity.getResources().getString(R.string.ip_Conflict_Detected));
        vh23.lblMacAddress.setVisibility(View.GONE);
        // Keeps the part before the first underscore and uppercases it: "abc_1" gives "ABC", and a
        // value without an underscore is uppercased whole. A null mac throws, and the exception is
        // caught in onBindViewHolder.
        vh23.lblMacAddress2.setText((bean.mac.split("_"))[0].toUpperCase());
        vh23.lblMacAddress2.setVisibility(View.VISIBLE);
        vh23.lblNotificationTime.setText(doDateFormatConversion(bean.updatedAt));
        vh23.frmBg.setTag(lstNotificationBean.get(position));
        vh23.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Looks up the user's profile picture in tbl_UserList and, when a non-empty one is stored,
     * loads it into the given view with a circle crop. It never clears the view: when no row
     * matches or the picture is empty, whatever the caller set beforehand stays visible.
     */
    void userImage(String user_id, final ImageView imgUserImage) {
        // Requires the activity to be a HomeActivity; otherwise the cast throws, the catch below
        // prints it, and the default image stays.
        DatabaseConnection dbConnect = ((HomeActivity) thisActivity).dbConnect;
        Cursor cur = null;
        try {
            // The query runs inside a transaction that is always ended in the inner finally,
            // marked successful only if rawQuery returned without throwing.
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                // user_id is bound as a query argument rather than concatenated into the SQL
                cur = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList where user_id = ?", new String[]{String.valueOf(user_id)});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // If rawQuery threw, cur is still null here; the resulting exception goes to the outer
            // catch, and the finally skips the close.
            if (cur.getCount() > 0) {
                // Only the first matching row is read; any further rows with the same user_id are
                // ignored.
                cur.moveToNext();
                // A missing column or a null value leads to an exception here or on the length
                // check, caught below with the default image left in place.
                String str_profile_picture = cur.getString(cur.getColumnIndex("profile_picture"));
                Utilities.logEwithoutLogStore("profile_picture : " + str_profile_picture);
                // An empty stored path means no picture, so the default image set by the caller
                // stays.
                if (str_profile_picture.length() > 0) {
                    // The Glide load finishes after this method returns and the cursor is closed,
                    // because only the path string is passed to it.
                    Glide.with(thisActivity)
                            .load(str_profile_picture)
                            .listener(new RequestListener<Drawable>() {
                                // Returning true keeps Glide from replacing the guest
                                // drawable set here.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    imgUserImage.setImageResource(R.drawable.guest);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .apply(new RequestOptions().circleCrop())
                            .into(imgUserImage);
                }
            }
        } catch (Exception e) {
            // Any failure here, including the database ones, is printed and the row keeps its
            // default avatar.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path that produced one, including after an exception.
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Turns a UTC timestamp such as a value ending in 14:05:00.000Z into device-local display
     * text. With a UTC+5:30 zone and 24-hour time the clock part becomes 19:35, and in 12-hour
     * mode 07:35 PM, each after the day, short month and year. If the main path throws, a second
     * pass reformats without any zone shift; if that fails too, the result is an empty string.
     */
    public static String doDateFormatConversion(String inputDate) {
        String notification_date_time = "";
        try {
            // The pattern requires milliseconds and a literal Z, so a timestamp without the
            // fractional part fails here and also in the fallback, which uses the same pattern; a
            // null input fails both ways as well.
            SimpleDateFormat inputFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // The quoted Z is only matched as text, not read as an offset, so setting UTC here is
            // what makes the parsed digits count as UTC.
            inputFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dateObj1 = inputFormat1.parse(inputDate);
            TimeZone currentTimeZone = TimeZone.getDefault();
            // The default 24-hour pattern uses the device's locale for the month name.
            SimpleDateFormat outputFormat1 = new SimpleDateFormat("d MMM yyyy, HH:mm");
            int checkTimeFormat = 0;
            try {
                // The system's 12/24-hour setting is read as an integer; if it is unset or not a
                // number the exception is caught and the value stays 0, which means 24-hour
                // output.
                checkTimeFormat = Settings.System.getInt(GryphonApplication.getContext().getContentResolver(), Settings.System.TIME_12_24);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                Utilities.logI("checking the Time format in NotificationAdapter : " + e.getLocalizedMessage());
            }

            // Only the exact value 12 switches to the 12-hour pattern; 24, 0 or any other value
            // keeps the 24-hour one.
            if (checkTimeFormat == 12) {
                // The 12-hour pattern is fixed to Locale.US, so the AM/PM marker and the month
                // name are English in this mode whatever the device language.
                outputFormat1 = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.US);
            }
            // Formats in the device's default zone, which is where the UTC-to-local shift happens.
            outputFormat1.setTimeZone(currentTimeZone);
            notification_date_time = outputFormat1.format(dateObj1);
        } catch (Exception e) {
            Utilities.logErrors("Error in converting time with current timezone : " + e.getLocalizedMessage());
            Utilities.logErrors("Error in converting time with current timezone. And doing it with only changing the timeformat");
            // The fallback parses without setting UTC, so the input digits are read in the default
            // zone and printed back in that same zone: 14:05Z shows as 14:05 on any device, always
            // in 24-hour form.
            try {
                // Parsing uses Locale.ENGLISH for the input, while the output pattern below uses
                // the device's default locale.
                DateFormat inputFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                notification_date_time = (new SimpleDateFormat("d MMM yyyy, HH:mm")).format(inputFormat2.parse(inputDate));
            } catch (Exception ex) {
                Utilities.logErrors("NotificationAdapter while converting the dater : " + ex.getLocalizedMessage());
            }
        }
        // Callers get either the formatted time or an empty string, never null, so label text is
        // always set even when the timestamp cannot be read.
        return notification_date_time;
    }
}
