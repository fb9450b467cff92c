package sk.ixrenex.android.groupin.core.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.crashlytics.android.answers.Answers;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;
import nautilus.framework.mobile.android.social.facebook.FacebookDoLoginActivity;
import nautilus.framework.mobile.android.social.googleplus.GooglePlusDoLoginActivity;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.longtask.GcmRegistrationTask;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationCompleteEvent;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationFailedEvent;
import sk.ixrenex.android.groupin.core.network.NetworkUtil;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.LoginType;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.event.LoginEvent;

/**
 * This is the login screen. It retries a cached login type automatically, otherwise it waits for a
 * button choice. Facebook and Google results come back through onActivityResult, and server login
 * results come back as LoginEvent over the event bus.
 */
public class LoginFragment extends RoboFragment {

    public static final int REQUEST_CODE_GOOGLE_LOGIN = 10024;

    @InjectView(R.id.llLoginDetails)
    private LinearLayout llLoginButtons;

    @InjectView(R.id.tvPleaseWait)
    private TextView tvPleaseWait;

    @InjectView(R.id.btn_signin_facebook)
    private Button btnSignInFacebook;

    @InjectView(R.id.btn_signin_google)
    private Button btnSignInGoogle;

    @InjectView(R.id.btn_login_email)
    private Button btnLoginEmail;

    @InjectView(R.id.tv_login_terms_text)
    private TextView tvLoginTermsText;

    @InjectView(R.id.chb_login_terms)
    private CheckBox chbLoginTerms;

    private VideoView videoView;

    @Inject
    private EventBus eventBus;

    @Inject
    @Persistent
    private Cache cache;

    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    @Inject
    private AuthFacade authFacade;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    @Inject
    private Provider<GcmRegistrationTask> gcmRegistrationTaskProvider;

    private String providedEmail; // gets filled if Facebook login fails due to missing email, and then used for retrying

    /**
     * The login type read from the persistent cache. It is null until one login has succeeded.
     */
    private LoginType cachedloginType;

    /**
     * The login type from the button tapped in this session. It is null until a button is tapped.
     */
    private LoginType selectedLoginType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLayout();
    }

    private boolean checkConnection() {
        // Is there any Internet connection? If so let's continue. If not, let's show notification and block the app until internet is connected.
        final boolean isNetworkConnected = NetworkUtil.getConnectivityStatus(getActivity()) != NetworkUtil.TYPE_NOT_CONNECTED;
        if (isNetworkConnected) {
            return true;
        } else {
            alertDialogHelper.showErrorDialog(R.string.groupin_dialog_error_no_internet_connection_title,
                    R.string.groupin_dialog_error_no_internet_connection_message,
                    R.string.groupin_dialog_error_no_internet_connection_button,
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The dialog button hides it and reruns initLayout, which checks the
                            // connection again. The dialog keeps coming back until a connection exists.
                            sweetAlertDialog.hide();
                            initLayout();
                        }
                    });
        }

        return false;
    }

    private boolean checkTerms() {
        final boolean termsAccepted = chbLoginTerms.isChecked();

        if (!termsAccepted) {
            alertDialogHelper.showWarningDialog(R.string.groupin_dialog_error_terms_not_accepted_title,
                    R.string.groupin_dialog_error_terms_not_accepted_message,
                    R.string.groupin_dialog_error_terms_not_accepted_button,
                    null);
            // A blocked automatic login gives the buttons back.
            showLoginButtons();
        }

        // The choice is stored on every login attempt, including when unchecked. From then on
        // initLayout restores this value instead of applying the country default.
        final SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean("termsAccepted", termsAccepted);
        editor.apply();

        // Check if terms were accepted. When not, user cannot log in.
        return termsAccepted;
    }

    private void initLayout() {
        // Update video background.
        final View loginView = getActivity().findViewById(R.id.video_view);
        // The video plays only if the hosting activity's layout has a visible video_view.
        if (loginView != null && loginView.getVisibility() == View.VISIBLE) {
            videoView = (VideoView) loginView;
            // The URI points at the raw resource "intro" inside this app's own package.
            videoView.setVideoURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/raw/intro"));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping can only be set once the MediaPlayer exists, which is when
                    // preparation finishes.
                    mp.setLooping(true);
                }
            });

            videoView.start();
        }

        // Is there any Internet connection? If so let's continue. If not, let's show notification and block the app until internet is connected.
        if (!checkConnection()) {
            return;
        }

        // First step is to check for login type. If we have already logged in from Google or Facebook we know the LoginType. In that case
        // we do hide the buttons and let the login proceed.
        cachedloginType = cache.get(CacheId.USER_LOGIN_TYPE, LoginType.class);

        // If cached login type is present, let's skip login step and just proceed with already logged in user.
        if (cachedloginType != null) {
            // The user sees "please wait" while the automatic login runs. The click listeners
            // below are still set, so a failed automatic login does not leave the buttons without
            // handlers.
            llLoginButtons.setVisibility(View.GONE);
            tvPleaseWait.setVisibility(View.VISIBLE);

            switch (cachedloginType) {
                case FACEBOOK:
                    doFacebookLogin();
                    break;
                case GOOGLE:
                    doGoogleLogin();
                    break;
                case EMAIL:
                    doEmailLogin();
                    break;
            }
        }

        // Let's set onClickListeners for buttons.
        btnSignInFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLoginType = LoginType.FACEBOOK;

                doFacebookLogin();
            }
        });
        btnSignInGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLoginType = LoginType.GOOGLE;

                doGoogleLogin();
            }
        });
        btnLoginEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLoginType = LoginType.EMAIL;

                doEmailLogin();
            }
        });

        // Obtain last user selection of terms switch first. In case we did not obtain state, we will decide if we need to uncheck the switch by his country.
        // When state of switch was stored, use it for last user choice.
        final SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(getContext());

        // With no stored choice, the checkbox keeps its layout state, except in the listed
        // countries, where it starts unchecked.
        if(!sharedPreferences.contains("termsAccepted")) {
            // When we don't have last user choice, we will check if the switch should be unchecked by default.
            final List <String> countryCodes = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR",
                    "GB", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK");

            Log.i("COUNTRY_CODE", getResources().getConfiguration().locale.getCountry().toUpperCase());

            // When user is from a country which may comply with must restriction of data protection act, let's uncheck the checkbox. User
            // will activate the checkbox.
            if (countryCodes.contains(getResources().getConfiguration().locale.getCountry().toUpperCase()))
                chbLoginTerms.setChecked(false);
        }
        else {
            // When we know the last state of the switch, it is enough that we just check it.
            chbLoginTerms.setChecked(sharedPreferences.getBoolean("termsAccepted", false));
        }

        // Make hyperlinks in the label of the terms switch clickable.
        tvLoginTermsText.setMovementMethod(LinkMovementMethod.getInstance());
        tvLoginTermsText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Check if text is using hyperlink or not.
                final Spanned buffer = (Spanned) tvLoginTermsText.getText();

                // This is the character offset under the finger. A zero-length range at that
                // offset returns every URLSpan covering that character.
                final int off = tvLoginTermsText.getOffsetForPosition(event.getX(), event.getY());
                final URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

                // Touches on a link return false, so LinkMovementMethod opens the link. Any other
                // touch on the label acts on the checkbox, so the whole label works as a larger
                // tap area.
                if(link.length > 0)
                    return false;

                // In case we don't have link, let's continue with touch action.
                switch ( event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                        chbLoginTerms.setPressed(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // The checkbox toggles only on ACTION_UP. A cancelled or moved-away
                        // gesture reaches the default branch and just clears the pressed look.
                        chbLoginTerms.setChecked(!chbLoginTerms.isChecked());
                        chbLoginTerms.setPressed(false);
                        break;

                    default:
                        chbLoginTerms.setPressed(false); // Reset the pressed state
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        // Sticky registration delivers a LoginEvent or GCM event that was posted while the
        // fragment was paused. Each handler must remove its event so it is handled only once.
        eventBus.registerSticky(this);

        doGcmRegistrationIfRequired();

        // The background video, paused when the state was saved, plays on.
        if (videoView != null) {
            videoView.start();
        }

        // remove lastChecksum's for posts, events and users
        cache.remove(CacheId.LAST_POST_LIST_CHECKSUM);
        cache.remove(CacheId.LAST_EVENT_LIST_CHECKSUM);
        cache.remove(CacheId.LAST_EVENT_ATTENDANCE_LIST_CHECKSUM);
        cache.remove(CacheId.LAST_USER_LIST_CHECKSUM);
        cache.remove(CacheId.LAST_PREMIUM_POST_LIST_CHECKSUM);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);

        super.onPause();
    }

    private void doFacebookLogin() {
        // Every login path is gated on the terms checkbox. When it is unchecked, the warning
        // dialog is shown and nothing else happens.
        if(checkTerms()) {
            final Intent intent = new Intent(getActivity(), FacebookDoLoginActivity.class);

            // we need to ask for permission to e-mail
            intent.putExtra("extra_permission_email", true);

            // Request code 10023 must match the Facebook case in onActivityResult.
            startActivityForResult(intent, 10023);
        }
    }

    private void doGoogleLogin() {
        if(checkTerms())
            startActivityForResult(new Intent(getActivity(), GooglePlusDoLoginActivity.class), REQUEST_CODE_GOOGLE_LOGIN);
    }

    private void doEmailLogin() {
        if(checkTerms()) {
            final String email = privatePersistentCache.get(CacheId.USER_LOGIN_EMAIL, String.class);
            final String password = privatePersistentCache.get(CacheId.USER_LOGIN_PASSWORD, String.class);

            // Credentials are used only when both values are cached. Otherwise the email login
            // screen collects them.
            if (email != null && password != null) {
                // Login user with already saved GroupIn credentials.
                authFacade.passwordLogin(email, password);
            } else {
                // Show Email Login dialog if we do not have credentials.
                startActivity(new Intent(getActivity(), EmailLoginActivity.class));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        switch (requestCode) {
            case 10023:
                handleFacebookResult(resultCode, data);
                break;
            case REQUEST_CODE_GOOGLE_LOGIN:
                handleGooglePlusResult(resultCode, data);
                break;
        }
    }

    private void handleGooglePlusResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // An extra_result of 0 means success, and a missing extra reads as -1. Non-OK results
            // and non-zero codes from Google give the buttons back without a message.
            switch (data.getIntExtra("extra_result", -1)) {
                case GooglePlusDoLoginActivity.RESULT_SIGNED_IN:
                    final String accessToken = data.getStringExtra("extra_result_access_token");
                    final String userId = data.getStringExtra("extra_result_user_id");

                    Ln.d("G+ userId: '%s'", userId);
                    // providedEmail stays null unless the missing-email dialog was filled in.
                    authFacade.login(LoginType.GOOGLE, accessToken, userId, providedEmail);
                    break;
                default:
                    showLoginButtons();
                    break;
            }
        } else {
            showLoginButtons();
        }
    }

    private void handleFacebookResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // An extra_result of 0 means success. Any other value, including a missing extra read
            // as -1, shows the failure toast.
            switch (data.getIntExtra("extra_result", -1)) {
                case FacebookDoLoginActivity.RESULT_SIGNED_IN:
                    final String accessToken = data.getStringExtra("extra_result_access_token");
                    final String facebookId = data.getStringExtra("extra_result_facebook_id");

                    Ln.d("FB userId: '%s'", facebookId);
                    authFacade.login(LoginType.FACEBOOK, accessToken, facebookId, providedEmail);
                    break;
                case -1:
                    Ln.e("Failed to do Facebook login");
                    Toast.makeText(getActivity(), R.string.groupin_login_failed, Toast.LENGTH_LONG).show();
                    showLoginButtons();
                    break;
                default:
                    Ln.e("Failed to do Facebook login");
                    Toast.makeText(getActivity(), R.string.groupin_login_failed, Toast.LENGTH_LONG).show();
                    showLoginButtons();
                    break;
            }
        } else {
            Ln.e("Failed to do Facebook login");
            Toast.makeText(getActivity(), R.string.groupin_login_failed, Toast.LENGTH_LONG).show();
            showLoginButtons();
        }
    }

    /** Gives the login buttons back after a failed login, so the user can log in by hand. */
    private void showLoginButtons() {
        llLoginButtons.setVisibility(View.VISIBLE);
        tvPleaseWait.setVisibility(View.GONE);
    }

    private void doGcmRegistrationIfRequired() {
        // GCM registration runs only while no registration id is cached. A failure stores nothing,
        // so it is retried on the next onResume.
        if (!cache.contains(CacheId.GCM_REGISTRATION_ID)) {
            gcmRegistrationTaskProvider.get().execute(); // sends event when complete
        }
    }

    public void onEvent(LoginEvent event) {
        Ln.i("onEvent(LoginEvent) output: '%s'", event.loginOutput);
        // The event was delivered through registerSticky, so it is removed here. Otherwise the
        // next onResume would replay the same login result and run the success or error path
        // again.
        eventBus.removeStickyEvent(event);

        if (event.getErrorKind() != null) {
            // A Facebook account without an email fails with this status. The user is asked to
            // type an address, and the Facebook login is retried with it.
            if (event.getErrorResponseBody() != null && event.getErrorResponseBody().getApiResponseStatus().equals("ERROR_FACEBOOK_DID_NOT_RETURN_EMAIL")) {
                // special case if facebook login fails due to missing email, do show custom dialog
                final EditText etProvidedEmail = new EditText(getActivity());
                etProvidedEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.groupin_login_missing_email_title)
                        .setMessage(R.string.groupin_login_missing_email_text)
                        .setView(etProvidedEmail)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // no op, handled by the button's click listener below
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).create();

                dialog.show();

                // The listener is replaced only after show(), because getButton returns null
                // before that. The dialog's own positive handler would dismiss on every tap, while
                // this one keeps it open until the address matches Patterns.EMAIL_ADDRESS.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Patterns.EMAIL_ADDRESS.matcher(etProvidedEmail.getText().toString()).matches()) {
                            // The address is kept for the rest of the fragment's life. It is
                            // passed with every later Facebook or Google login, not only the retry
                            // started on the next line.
                            providedEmail = etProvidedEmail.getText().toString();
                            doFacebookLogin();
                            dialog.dismiss();
                        } else {
                            etProvidedEmail.setError(getResources().getString(R.string.groupin_login_missing_email_validation));
                        }
                    }
                });
            } else {
                Answers.getInstance().logLogin(
                        new com.crashlytics.android.answers.LoginEvent()
                                .putMethod((selectedLoginType != null ? selectedLoginType : cachedloginType).toString())
                                .putSuccess(false));

                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);

                // Refused stored credentials are forgotten, so the e-mail button opens the e-mail
                // login screen. A failure without an answer keeps them.
                if (event.getErrorResponseBody() != null && event.getErrorResponseBody().getApiResponseStatus().equals("ERROR_EMAIL_OR_PASSWORD_INCORRECT")) {
                    privatePersistentCache.remove(CacheId.USER_LOGIN_PASSWORD);
                }
                showLoginButtons();
            }
        } else {
            Answers.getInstance().logLogin(
                    new com.crashlytics.android.answers.LoginEvent()
                            .putMethod((selectedLoginType != null ? selectedLoginType : cachedloginType).toString())
                            .putSuccess(true));

            // Let's store AuthToken in cache under CacheId.AUTH_TOKEN key.
            cache.put(CacheId.AUTH_TOKEN, event.loginOutput.getMetaData().getAuthToken());

            // When we have no LoginType stored it is the first time when we perform login;
            // so we store also LoginType into cache.
            if (cachedloginType == null) {
                // A login type is written only when none was cached. A later button choice never
                // overwrites the stored type.
                cache.put(CacheId.USER_LOGIN_TYPE, selectedLoginType);
            }

            // UserData
            cache.put(CacheId.USER, event.loginOutput.getUserData());

            // NetworkData
            final String awsBucket = event.loginOutput.getNetworkData().getAwsBucket();
            Ln.d("Using awsBucket " + awsBucket);
            cache.put(CacheId.AWS_BUCKET, awsBucket);
            privatePersistentCache.put(CacheId.ROLE, event.loginOutput.getNetworkData().getUserRole());
            cache.put(CacheId.NETWORK_URL_SLUG, event.loginOutput.getNetworkData().getUrlSlug());
            cache.put(CacheId.GAMIFICATION_REWARD_LOGIN, event.loginOutput.getNetworkData().getGamificationRewardLogin());
            cache.put(CacheId.GAMIFICATION_REWARD_SHARE, event.loginOutput.getNetworkData().getGamificationRewardShare());
            cache.put(CacheId.GAMIFICATION_REWARD_SHARE_CLICK, event.loginOutput.getNetworkData().getGamificationRewardShareClick());
            cache.put(CacheId.GAMIFICATION_REWARD_SHARE_CLICK_NEW, event.loginOutput.getNetworkData().getGamificationRewardShareClickNew());

            // Store points balance.
            privatePersistentCache.put(CacheId.POINTS_BALANCE, event.loginOutput.getPointsBalance());

            // start main app activity and finish login activity
            final Intent intent = new Intent(getActivity(), AppMainActivity.class);

            // If the login activity was started with a postId, transfer it as argument
            // into AppMainActivity for the final navigation.
            final int postId = getActivity().getIntent().getIntExtra("sk.ixrenex.android.groupin.postId", -1);
            // -1 means the starting intent carried no postId.
            if (postId != -1){
                intent.putExtra("sk.ixrenex.android.groupin.postId", postId);
            }

            Ln.d("Calling startActivity to start AppMainActivity");
            startActivity(intent);
            Ln.d("Calling finish() for the parent LoginActivity");
            // The login activity is finished so that Back from the main screen does not return
            // here.
            getActivity().finish();
        }
    }

    public void onEvent(GcmRegistrationCompleteEvent event) {
        // The sticky event is removed so the same id is not stored again on every resume.
        eventBus.removeStickyEvent(event);
        // put registrationId to cache
        cache.put(CacheId.GCM_REGISTRATION_ID, event.registrationId);
    }

    public void onEvent(GcmRegistrationFailedEvent event) {
        eventBus.removeStickyEvent(event);
        // do nothing on failure, next time will try it again
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(videoView != null){
            // The position is stored in milliseconds and restored in onActivityCreated.
            outState.putInt("Position", videoView.getCurrentPosition());
            videoView.pause();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This relies on onViewCreated, which sets videoView through initLayout, running before
        // onActivityCreated. A bundle without "Position" reads as 0 and seeks to the start.
        if(videoView != null && savedInstanceState != null) {
            videoView.seekTo(savedInstanceState.getInt("Position"));
        }
    }
}
