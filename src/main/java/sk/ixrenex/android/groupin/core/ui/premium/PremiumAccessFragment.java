/*
 * Shows a premium group's preview and lets the user get access either by paying with points or by
 * entering a one-time code. onCreate reads the GroupInfo from the host activity's intent, and
 * onViewCreated shows a loading indicator and requests the points balance. Results come back as
 * sticky EventBus events, delivered to the onEvent overloads only between onResume and onPause.
 * The balance event builds the layout and wires the buttons; buying leads to an ItemBuyEvent and
 * the code path to a GroupAccessEvent. Success opens the posts list and finishes the host; a 401
 * error clears the stored auth token and sends the user to login.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.image.BorderedCircleTransform;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.format.DateTimeFormatter;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.AccessTokenInput;
import sk.ixrenex.android.groupin.integration.model.GroupAccessType;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.ShoppingItemType;
import sk.ixrenex.android.groupin.integration.model.UserAccess;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.event.GroupAccessEvent;
import sk.ixrenex.android.groupin.integration.service.event.ItemBuyEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointBalanceEvent;

public class PremiumAccessFragment extends RoboFragment {

    @Inject
    private Picasso picasso;

    @Inject
    private EventBus eventBus;

    @Inject
    private GroupFacade groupFacade;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    @Inject
    private Tracker tracker;

    /**
     * Formats the group's creation date in initLayout.
     */
    @Inject
    DateTimeFormatter dateTimeFormatter;

    /**
     * Persistent cache that holds the auth token removed on 401 errors and the reward amounts
     * shown when the balance is too low.
     */
    @Inject
    @Persistent
    private Cache cache;

    @InjectView(R.id.tv_premium_preview_name)
    TextView tvPremiumName;

    @InjectView(R.id.tv_premium_preview_date)
    TextView tvPremiumDate;

    @InjectView(R.id.tv_premium_by)
    TextView tvPremiumBy;

    @InjectView(R.id.tv_points_balance)
    TextView tvPointsBalance;

    @InjectView(R.id.tv_package_price)
    TextView tvPremiumPackagePrice;

    @InjectView(R.id.iv_premium_preview_avatar)
    ImageView ivPremiumPreviewAvatar;

    @InjectView(R.id.ll_premium_access_section_otp)
    LinearLayout llSectionOtp;

    @InjectView(R.id.ll_premium_access_section_payment)
    LinearLayout llSectionPayment;

    @InjectView(R.id.tv_premium_access_payment_infotext)
    TextView tvPremiumAccessPaymentInfotext;

    @InjectView(R.id.tv_premium_access_payment_infotext_rewards)
    TextView tvPremiumAccessPaymentInfotextRewards;

    @InjectView(R.id.et_otp_value)
    EditText etOtpValue;

    @InjectView(R.id.btn_premium_pay)
    TextView btnPay;

    @InjectView(R.id.btn_premium_buy_points)
    Button btnBuyPoints;

    @InjectView(R.id.btn_premium_access_otp_go)
    Button btnOtpGo;

    @InjectView(R.id.iv_premium_avatar)
    ImageView ivPremiumAvatar;

    @Inject
    private PointFacade pointFacade;

    /**
     * Set once in onCreate and read by every later step without null checks, so the host must be
     * started with this extra.
     */
    GroupInfo groupInfo;

    /**
     * Stays null until a balance response with status SUCCESS arrives; while null, initLayout
     * keeps the payment section hidden.
     */
    BigDecimal pointsBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The rest of the fragment relies on this extra being present; a missing extra fails at
        // the first groupInfo access in onViewCreated.
        groupInfo = (GroupInfo) getActivity().getIntent().getParcelableExtra("INTENT_PARAM_GROUP_INFO");

        setHasOptionsMenu(true);

        // The screen name is set before the hit is sent so that the screen view carries it.
        tracker.setScreenName("CourseBuy");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_access, container, false);

        // The host activity must be a RoboAppCompatActivity, or these casts throw; the toolbar
        // from this layout becomes the action bar with Up navigation shown.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The indicator stays up until onEvent(PointBalanceEvent) hides it, so the layout is only
        // filled once the balance request has answered, whether it succeeded or failed.
        alertDialogHelper.showLoadingIndicator();
        pointFacade.pointsBalance();

        // Logs a content view tagged with the group id, which requires groupInfo to be set by now.
        Answers.getInstance().logContentView(new ContentViewEvent()
            .putContentName("Premium package access")
            .putContentType("Premium packages")
            .putContentId("PREMIUM_PACKAGE_ACCESS")
            .putCustomAttribute("Package ID", String.valueOf(groupInfo.getGroupId())));
    }


    /**
     * Handles the balance response; with a sticky event posted while paused, it runs on the next
     * onResume when registerSticky delivers it.
     */
    public void onEvent(PointBalanceEvent event) {

        // Hidden first so that every outcome below, whether dialog or layout, replaces the loading
        // indicator.
        alertDialogHelper.hideLoadingIndicator();

        // cleanup sticky event
        eventBus.removeStickyEvent(event);

        // A non-null error kind marks a failed call; only a 401 status is treated as an expired
        // login, and any other failure gets the generic error dialog.
        if (event.getErrorKind() != null) {
            // Check if authentication error occurred
            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(
                    R.string.groupin_processing_error_title,
                    R.string.groupin_authentication_error,
                    R.string.dialog_ok,
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            // The token is dropped before login starts so the stale credential is
                            // not reused; the login activity is started before the host is
                            // finished, so Back does not return to this screen.
                            cache.remove(CacheId.AUTH_TOKEN);

                            //display login screen
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            Ln.d("Calling startActivity to start LoginActivity");
                            startActivity(intent);
                            Ln.d("Calling finish() for the parent activity");
                            getActivity().finish();

                            // dismiss dialog
                            sweetAlertDialog.dismiss();
                        }
                    });
            } else {
                alertDialogHelper.showErrorDialog(
                    R.string.groupin_processing_error_title,
                    R.string.groupin_processing_error_otp,
                    R.string.dialog_ok,
                    null);
            }
        } else {
            // A response without error but with a status other than SUCCESS leaves pointsBalance
            // unchanged (null on first load), yet the layout is still built, so the group details
            // and the OTP section can still appear.
            if (event.pointBalanceOutput.getApiResponseStatus().equals("SUCCESS")) {
                pointsBalance = event.pointBalanceOutput.getPointsBalance();
            }
            // init layout
            initLayout();
        }
    }

    /**
     * Fills the group details, shows the access sections that match the group's access types, and
     * attaches the three button handlers that start the buy-points, pay and OTP flows.
     */
    private void initLayout() {

        btnBuyPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the points-rates page address from the application_domain string resource
                // and hands it to whichever app handles ACTION_VIEW.
                String url = "https://" + getString(R.string.application_domain) + ".service.example/#/point/rates";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is bought until the user confirms; only onConfirmClicked sends the
                // request.
                alertDialogHelper.showConfirmDialog(
                        R.string.groupin_premium_buy_dialog_confirm_title,
                        R.string.groupin_premium_buy_dialog_confirm_text,
                        R.string.dialog_ok,
                        new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onConfirmClicked() {

                                // showConfirmDialog has already put up the loading indicator. The
                                // outcome arrives as an ItemBuyEvent, and that handler replaces the
                                // loading dialog with a success or failure dialog.
                                pointFacade.buyItem(ShoppingItemType.GROUP, groupInfo.getGroupId());
                            }
                        });
            }
        });

        btnOtpGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty code stops here with a toast, before any loading indicator or network
                // call.
                if (!validateForm()) {
                    return;
                }

                // show loading indicator
                alertDialogHelper.changeToLoadingIndicator();

                // The token is sent exactly as typed, without trimming, and tagged as OTP access;
                // the reply arrives as a GroupAccessEvent.
                AccessTokenInput accessTokenInput = new AccessTokenInput();

                accessTokenInput.setAccessType(UserAccess.OTP);
                accessTokenInput.setToken(etOtpValue.getText().toString());

                groupFacade.accessGroup(groupInfo.getGroupId(), accessTokenInput);
            }
        });

        // Get user nickname
        tvPremiumBy.setText(groupInfo.getUser().getUserProfile().getNickname());

        // Get course date
        tvPremiumDate.setText(dateTimeFormatter.format(groupInfo.getCreated()));

        // Get course name
        tvPremiumName.setText(groupInfo.getGroupName());

        // Access sections are shown only while the user has no access to the group. If the group
        // lists both payment and OTP access, both sections become visible; the payment section
        // only once the balance has arrived.
        if (groupInfo.getUserAccess() == null) {
            // A group can list several access types, and each matching entry updates its own
            // section.
            for (GroupAccessType groupAccessType : groupInfo.getGroupAccess()) {
                if (groupAccessType.getName() == UserAccess.PAYMENT && pointsBalance != null) {
                    llSectionPayment.setVisibility(View.VISIBLE);
                    // BigDecimal.compareTo returns -1 only when the balance is below the price;
                    // for example, a balance of 40 and a price of 50 gives -1 and shows the
                    // not-enough branch, while 50 against 50 gives 0 and offers the pay button.
                    if (pointsBalance.compareTo(groupAccessType.getPrice()) == -1) {
                        tvPremiumAccessPaymentInfotext.setText(getString(R.string.groupin_premium_access_not_enough_points_info, pointsBalance.doubleValue()));
                        // The three reward amounts are read from the persistent cache and passed
                        // as format arguments to the rewards hint.
                        tvPremiumAccessPaymentInfotextRewards.setText(getString(R.string.groupin_premium_access_payment_infotext_rewards,
                                cache.get(CacheId.GAMIFICATION_REWARD_LOGIN, BigDecimal.class),
                                cache.get(CacheId.GAMIFICATION_REWARD_SHARE, BigDecimal.class),
                                cache.get(CacheId.GAMIFICATION_REWARD_SHARE_CLICK, BigDecimal.class)));
                        tvPremiumAccessPaymentInfotextRewards.setVisibility(View.VISIBLE);

                        // not enough points: offer buying points
                        btnBuyPoints.setVisibility(View.VISIBLE);
                        btnPay.setVisibility(View.GONE);
                    }
                    else {
                        tvPremiumAccessPaymentInfotext.setText(getString(R.string.groupin_premium_access_payment_infotext, groupAccessType.getPrice().doubleValue()));
                        tvPremiumAccessPaymentInfotextRewards.setVisibility(View.GONE);

                        // enough points: offer paying
                        btnBuyPoints.setVisibility(View.GONE);
                        btnPay.setVisibility(View.VISIBLE);
                    }
                    // "%.0f" prints whole points, rounding any fraction; for example, 49.6 shows
                    // as "50". pointsBalance cannot be null here because the enclosing condition
                    // checks it.
                    tvPremiumPackagePrice.setText(String.format("%.0f", groupAccessType.getPrice().doubleValue()));
                    tvPointsBalance.setText(String.format("%.0f", pointsBalance.doubleValue()));
                }
                if (groupAccessType.getName() == UserAccess.OTP) {
                    llSectionOtp.setVisibility(View.VISIBLE);
                }
            }
        }

        // Check if course image exists and display it
        if (groupInfo.getAvatarUrl() != null && !groupInfo.getAvatarUrl().isEmpty()) {
            ivPremiumAvatar.setVisibility(View.VISIBLE);
            picasso
                    .load(groupInfo.getAvatarUrl())
                    .placeholder(R.drawable.animation_progress)
                    .fit()
                    .centerCrop()
                    .into(ivPremiumAvatar);
        }

        // Shows the author's avatar next to the nickname.
        displayAvatar(groupInfo.getUser(), ivPremiumPreviewAvatar);
    }

    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        // registerSticky also delivers any sticky event posted while the fragment was paused, so a
        // response that arrived during a pause is not lost.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistering before super.onPause stops handlers from touching dialogs or views while
        // the fragment is not resumed; events posted meanwhile wait as sticky events.
        eventBus.unregister(this);

        super.onPause();
    }


    /**
     * Handles the result of pointFacade.buyItem from the pay button; the error handling matches
     * the balance handler, and success or failure replaces the loading dialog that the confirm
     * dialog left up.
     */
    public void onEvent(ItemBuyEvent event) {

        // cleanup the event
        eventBus.removeStickyEvent(event);

        // Check if an error occurred
        if (event.getErrorKind() != null) {

            // A 401 clears the token and moves to login in the same order as in the balance
            // handler.
            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                cache.remove(CacheId.AUTH_TOKEN);

                                //display login screen
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();

                                // dismiss dialog
                                sweetAlertDialog.dismiss();
                            }
                        });
            } else {
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_processing_error_otp,
                        R.string.dialog_ok,
                        null);
            }
        } else {

            // Only the exact status SUCCESS counts as a purchase; it is logged to Answers and to
            // the tracker before the success dialog appears.
            if (event.apiResponse.getApiResponseStatus().equals("SUCCESS")) {

                Answers.getInstance().logCustom(new CustomEvent("Premium package - BUY")
                        .putCustomAttribute("Premium package name", groupInfo.getGroupName())
                        .putCustomAttribute("Premium package ID", String.valueOf(groupInfo.getGroupId())));

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Course")
                        .setAction("Buy")
                        .setLabel(String.format("%d: '%s'", groupInfo.getGroupId(), StringUtils.abbreviate(groupInfo.getGroupName(), 20)))
                        .build());

                alertDialogHelper.changeToSuccessfulProcessing(
                        R.string.groupin_dialog_success_access_title,
                        R.string.groupin_dialog_success_access_message,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // dismiss dialog
                                sweetAlertDialog.dismiss();

                                // The same group info is passed on so the posts list opens for
                                // this group; onActivityResult here reacts only to request code
                                // 5008, so it does not act on a result for this 5005 launch.
                                Intent intent = new Intent(getActivity(), PremiumPostsListActivity.class);
                                intent.putExtra("INTENT_PARAM_GROUP_INFO", groupInfo);

                                //finish current activity
                                getActivity().finish();

                                //display premium posts activity
                                startActivityForResult(intent, 5005);
                            }
                        });
            } else {
                // Any status other than SUCCESS turns the loading dialog into the failure dialog.
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_dialog_success_access_title, R.string.groupin_dialog_success_access_failure, R.string.dialog_ok);
            }
        }
    }

    /**
     * Handles the reply to groupFacade.accessGroup from the OTP button; the structure matches the
     * buy handler, except that success is logged only to Answers.
     */
    public void onEvent(GroupAccessEvent event) {

        // Removed right away so that the next registerSticky does not deliver the same reply
        // again.
        eventBus.removeStickyEvent(event);


        if (event.getErrorKind() != null) {
            // Check if authentication error occurred
            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(
                    R.string.groupin_processing_error_title,
                    R.string.groupin_authentication_error,
                    R.string.dialog_ok,
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            cache.remove(CacheId.AUTH_TOKEN);

                            //display login screen
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            Ln.d("Calling startActivity to start LoginActivity");
                            startActivity(intent);
                            Ln.d("Calling finish() for the parent activity");
                            getActivity().finish();

                            // dismiss dialog
                            sweetAlertDialog.dismiss();
                        }
                    });
            } else {
                alertDialogHelper.showErrorDialog(
                    R.string.groupin_processing_error_title,
                    R.string.groupin_processing_error_otp,
                    R.string.dialog_ok,
                    null);
            }
        } else {

            // Success opens the premium posts the same way a paid purchase does.
            if (event.apiResponse.getApiResponseStatus().equals("SUCCESS")) {

                Answers.getInstance().logCustom(new CustomEvent("Premium package - OTP")
                        .putCustomAttribute("Premium package name", groupInfo.getGroupName())
                        .putCustomAttribute("Premium package ID", String.valueOf(groupInfo.getGroupId())));

                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_dialog_success_access_title, R.string.groupin_dialog_success_access_message, R.string.dialog_ok,
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // dismiss dialog
                            sweetAlertDialog.dismiss();

                            Intent intent = new Intent(getActivity(), PremiumPostsListActivity.class);
                            intent.putExtra("INTENT_PARAM_GROUP_INFO", groupInfo);

                            //finish current activity
                            getActivity().finish();

                            //display premium posts activity
                            startActivityForResult(intent, 5005);
                        }
                    });
            } else {
                // Any other status, such as a wrong code, turns the loading dialog into a failure
                // dialog.
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_dialog_success_access_title, R.string.groupin_dialog_success_access_failure, R.string.dialog_ok);
            }
        }
    }

    /**
     * Loads the first avatar the collection's iterator returns, resized to avatar_size and cut
     * into a bordered circle; a user without avatars gets the default user icon.
     */
    private void displayAvatar(UserEntity userEntity, ImageView imageView) {
        if (!userEntity.getUserAvatars().isEmpty()) {
            picasso
                .load(userEntity.getUserAvatars().iterator().next().getAvatarUrl())
                .resizeDimen(R.dimen.avatar_size, R.dimen.avatar_size)
                .transform(new BorderedCircleTransform(getResources().getColor(R.color.avatar_circle_border), getResources().getDimensionPixelSize(R.dimen.avatar_circle_border_width)))
                .into(imageView);
        }
        else {
            imageView.setImageResource(R.drawable.ic_user_black);
        }
    }

    /**
     * Only rejects an empty field, so a code made only of spaces passes and is sent to the server.
     */
    boolean validateForm() {

        if (etOtpValue.getText() == null || etOtpValue.getText().toString().isEmpty()) {

            Toast.makeText(getActivity(), R.string.groupin_premium_access_empty_otp_error, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only on an OK result for request code 5008; any other request code or result leaves
        // the screen as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 5008) {
            getActivity().finish();
            // launch course post activity
            Intent intent = new Intent(getActivity(), PremiumPostsListActivity.class);
            intent.putExtra("INTENT_PARAM_GROUP_INFO", groupInfo);

            //finish current activity
            getActivity().finish();

            //display premium posts activity
            startActivityForResult(intent, 5005);
        }
    }
}
