/*
 * Fills one comment row's views from a CommentInfo: the author's name, the text, the formatted
 * time added and the avatar image. The injected Picasso loads the avatar, and the injected
 * formatter renders the timestamp, so every row shares one date format.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.picasso.Picasso;

import org.threeten.bp.format.DateTimeFormatter;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.CommentInfo;
import sk.ixrenex.android.groupin.integration.model.UserEntity;

@Singleton
public class CommentLayoutCreator {

    private final Picasso picasso;
    private final DateTimeFormatter dateTimeFormatter;

    @Inject
    public CommentLayoutCreator(Picasso picasso,
                                DateTimeFormatter dateTimeFormatter) {
        this.picasso = picasso;
        this.dateTimeFormatter = dateTimeFormatter;
    }

    public void initCommentLayout(CommentInfo info,
                                  ImageView ivImage,
                                  TextView tvUserName,
                                  TextView tvContent,
                                  TextView tvDate) {
        // Any exception while reading the nickname, such as a missing user profile, makes the row
        // show the login name instead.
        try {
            tvUserName.setText(info.getUser().getUserProfile().getNickname());
        } catch (Exception e) {
            tvUserName.setText(info.getUser().getLoginName());
        }

        tvContent.setText(info.getCommentContent());
        tvDate.setText(dateTimeFormatter.format(info.getAddedTimestamp()));
        displayAvatar(info.getUser(), ivImage);
    }

    /**
     * Rows are recycled, so each branch must set the avatar view explicitly; otherwise the
     * previous author's picture could remain.
     */
    private void displayAvatar(UserEntity entity, ImageView ivImage) {
        // When a user has several avatars, the first one in the collection's iteration order is
        // shown.
        if (!entity.getUserAvatars().isEmpty()) {
            picasso.load(entity.getUserAvatars().iterator().next().getAvatarUrl()).into(ivImage);
        } else {
            // A load still running for the row's previous author would overwrite the icon.
            picasso.cancelRequest(ivImage);
            ivImage.setImageResource(R.drawable.ic_user_black);
        }
    }

}
