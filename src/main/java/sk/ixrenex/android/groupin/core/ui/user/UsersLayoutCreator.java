/*
 * Binds one user row: the name view and a circular avatar. As a singleton it uses one Picasso
 * instance for every avatar. The name falls back to the login name when reading the nickname
 * throws. The avatar is the first URL from the user's avatar collection, or a bundled placeholder
 * when there are none.
 */
package sk.ixrenex.android.groupin.core.ui.user;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.UserEntity;

@Singleton
public class UsersLayoutCreator {
    /**
     * Holds the application context rather than the caller's activity, so the singleton keeps no
     * activity alive; it is overwritten on every bind.
     */
    private Context context;

    private final Picasso picasso;

    @Inject
    public UsersLayoutCreator(Picasso picasso) {
        this.picasso = picasso;
    }

    public void initUsersLayout(Context context, UserEntity user, CircleImageView avatarImageView, TextView userNameTextView) {
        //set name
        try {
            // A null profile throws here, and the catch then shows the login name instead.
            userNameTextView.setText(user.getUserProfile().getNickname());
        } catch (Exception e) {
            userNameTextView.setText(user.getLoginName());
        }

        //set avatar
        this.context = context.getApplicationContext();
        displayAvatar(user, avatarImageView);
    }

    private void displayAvatar(UserEntity user, ImageView imageView) {
        if (!user.getUserAvatars().isEmpty()) {
            // Uses whichever avatar the collection's iterator returns first; Picasso loads it
            // asynchronously into the view.
            picasso.load(user.getUserAvatars().iterator().next().getAvatarUrl())
                    .into(imageView);
        } else {
            // A load still running for the row's previous user would overwrite the icon.
            picasso.cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ic_user_black);
        }
    }
}
