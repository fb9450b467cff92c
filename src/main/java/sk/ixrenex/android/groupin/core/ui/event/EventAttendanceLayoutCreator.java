package sk.ixrenex.android.groupin.core.ui.event;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.picasso.Picasso;

import nautilus.framework.mobile.android.image.BorderedCircleTransform;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceItem;
import sk.ixrenex.android.groupin.integration.model.UserEntity;

/**
 * Class that is responsible for filling-out of the EventAttendanceList elements.
 *
 * It retrieves the necessary information from the EventAttendanceItem and fills-out the
 * nickname TextView and the avatar ImageView accordingly.
 *
 */
@Singleton
public class EventAttendanceLayoutCreator {

    /**
     * A singleton, so one instance and its context field are shared by every caller.
     */
    @Inject
    public EventAttendanceLayoutCreator(Picasso picasso) {
        this.picasso = picasso;
    }

    private final Picasso picasso;
    private Context context;

    public void initEventAttendanceLayout(Context context,
                                          EventAttendanceItem eventAttendanceItem,
                                          ImageView imageView,
                                          TextView tvUserNickname) {
        // apply elements based on the contents of the EventAttendanceItem object

        // Nickname first
        try {
            // Any exception in this chain, such as a missing profile, falls back to the login
            // name.
            tvUserNickname.setText(eventAttendanceItem.getUser().getUserProfile().getNickname());
        } catch (Exception e) {
            tvUserNickname.setText(eventAttendanceItem.getUser().getLoginName());
        }

        // displayAvatar reads this field, so it must be assigned before that call. It holds the
        // application context of the latest caller, so the singleton keeps no activity.
        this.context = context.getApplicationContext();

        // Show the Avatar of the User
        displayAvatar(eventAttendanceItem.getUser(), imageView);
    }

    private void displayAvatar(UserEntity userEntity,
                               final ImageView ivAvatar) {
        // An empty avatar collection shows the placeholder. Otherwise only the first element from
        // the iterator is used, so which avatar appears depends on the collection's order.
        if (!userEntity.getUserAvatars().isEmpty()) {
            picasso.load(userEntity.getUserAvatars().iterator().next().getAvatarUrl())
                    .resizeDimen(R.dimen.avatar_size,R.dimen.avatar_size)
                    .transform(new BorderedCircleTransform(context.getResources().getColor(R.color.avatar_circle_border)
                            , context.getResources().getDimensionPixelSize(R.dimen.avatar_circle_border_width)))
                    .into(ivAvatar);
        }
        else {
            // A recycled row may still wait for the previous user's avatar.
            picasso.cancelRequest(ivAvatar);
            ivAvatar.setImageResource(R.drawable.ic_user_black);
        }
    }
}
