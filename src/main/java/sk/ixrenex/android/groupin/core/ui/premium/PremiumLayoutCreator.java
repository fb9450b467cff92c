/*
 * Binds one GroupInfo into the views of a premium list row; PremiumListAdapter passes the row's
 * views in from its view holder. It fills in the author's nickname, the formatted creation date
 * and the group name, then chooses between the buy button and the already-bought label. It also
 * loads the group image, or a fallback drawable, and the author's avatar. The buy button opens
 * PremiumAccessActivity through the given fragment with request code 5007, so that fragment
 * receives the result.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.format.DateTimeFormatter;

import roboguice.fragment.RoboFragment;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.GroupAccessType;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.UserAccess;
import sk.ixrenex.android.groupin.integration.model.UserEntity;

@Singleton
public class PremiumLayoutCreator {

    private final Picasso picasso;
    private final DateTimeFormatter dateTimeFormatter;
    private Context context;

    @Inject
    public PremiumLayoutCreator(Picasso picasso, DateTimeFormatter dateTimeFormatter, Context context) {
        this.picasso = picasso;
        this.dateTimeFormatter = dateTimeFormatter;
        this.context = context;
    }

    /**
     * Requires group.getUser() and its profile to be non-null, since both are dereferenced without
     * checks.
     */
    public void initPremiumLayout(final GroupInfo group, TextView tvUserName, TextView tvDate, TextView tvName,
                                  Button button, TextView tvhasAccess, ImageView ivInfo, CircleImageView ivUserAvatar, final RoboFragment fragment) {

        tvUserName.setText(group.getUser().getUserProfile().getNickname());

        tvDate.setText(dateTimeFormatter.format(group.getCreated()));

        tvName.setText(group.getGroupName());

        // A null getUserAccess means the current user has no access yet. The buy button appears if
        // the group offers PAYMENT or OTP. In this branch getGroupAccess must be non-null. Both
        // start hidden, as a recycled row may still show them for its previous group.
        button.setVisibility(View.GONE);
        tvhasAccess.setVisibility(View.GONE);
        if (group.getUserAccess() == null)
            for (GroupAccessType groupAccessType : group.getGroupAccess()) {
                if (groupAccessType.getName() == UserAccess.PAYMENT || groupAccessType.getName() == UserAccess.OTP) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(fragment.getActivity(), PremiumAccessActivity.class);
                            intent.putExtra("INTENT_PARAM_GROUP_INFO", group);
                            fragment.startActivityForResult(intent, 5007);
                        }
                    });
                    tvhasAccess.setVisibility(View.GONE);
                }
            } else {
            // A non-null user access means the user already has access, so the label replaces the
            // button.
            button.setVisibility(View.GONE);
            tvhasAccess.setVisibility(View.VISIBLE);
        }

        // A null, empty or whitespace-only URL falls back to the bg_login drawable. In both cases
        // the animated placeholder shows while loading.
        if (StringUtils.isNotBlank(group.getAvatarUrl())) {
            ivInfo.setVisibility(View.VISIBLE);
            picasso.load(group.getAvatarUrl()).placeholder(R.drawable.animation_progress).fit().centerCrop().into(ivInfo);
        } else {
            ivInfo.setVisibility(View.VISIBLE);
            picasso.load(R.drawable.bg_login).placeholder(R.drawable.animation_progress).fit().centerCrop().into(ivInfo);
        }

        displayAvatar(group.getUser(), ivUserAvatar);
    }

    /**
     * Uses the first avatar that getUserAvatars' iterator yields; the collection must be non-null.
     */
    private void displayAvatar(UserEntity user, ImageView imageView) {
        if (!user.getUserAvatars().isEmpty()) {
            picasso.load(user.getUserAvatars().iterator().next().getAvatarUrl()).into(imageView);
        } else {
            // A load still running for the row's previous user would overwrite the icon.
            picasso.cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ic_user_black);
        }
    }
}
