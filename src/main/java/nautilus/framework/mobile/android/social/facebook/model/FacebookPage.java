package nautilus.framework.mobile.android.social.facebook.model;

/**
 * A Facebook page the user manages.
 */
public class FacebookPage {
}
