/*
 * Fills an already inflated post view with one post's data: the author name (nickname, falling
 * back to the login name), a relative date, the text and avatar, then one child view per image,
 * video, audio and PDF attachment, and optionally the comment rows and comment button label.
 * initPostLayout is the single entry point, and each display helper first clears its own
 * container, so the same views can be refilled when a list row is reused. The preview flag cuts
 * text to 300 characters, adds no comment rows, leaves images unbounded in height and attaches no
 * tap handlers to images and videos. Images and avatars load asynchronously through the injected
 * Picasso. PDF and video taps resolve storage URLs through the URL generator on a background
 * thread.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.network.aws.S3ObjectUrlGenerator;
import sk.ixrenex.android.groupin.core.ui.post.audio.AudioPlayerService;
import sk.ixrenex.android.groupin.integration.model.CommentInfo;
import sk.ixrenex.android.groupin.integration.model.PostAudioEntity;
import sk.ixrenex.android.groupin.integration.model.PostImageEntity;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostPdfEntity;
import sk.ixrenex.android.groupin.integration.model.PostVideoEntity;
import sk.ixrenex.android.groupin.integration.model.UserEntity;

/**
 * Bound as a singleton, so one instance serves every post view; its fields are only the injected
 * collaborators, and it keeps no per-post state between calls.
 */
@Singleton
public class PostLayoutCreator {

    private final Picasso picasso;
    private final DateTimeFormatter dateTimeFormatter;
    /**
     * Turns stored object locations into fetchable URLs for PDF downloads and video playback;
     * image thumbnails and avatars skip it and go straight to Picasso.
     */
    private final S3ObjectUrlGenerator urlGenerator;
    private final EventBus eventBus;

    @Inject
    public PostLayoutCreator(Picasso picasso, DateTimeFormatter dateTimeFormatter, S3ObjectUrlGenerator urlGenerator, EventBus eventBus) {
        this.picasso = picasso;
        this.dateTimeFormatter = dateTimeFormatter;
        this.urlGenerator = urlGenerator;
        this.eventBus = eventBus;
    }

    /**
     * Only llComments, vButtonsSeparator and actionButton may be null; the remaining containers,
     * the text views and the post's user and profile are dereferenced without checks.
     */
    public void initPostLayout(final Context context, final PostInfo post, CircleImageView postAvatar, TextView postBy, IconTextView postDate,
                               TextView postContent, final ViewGroup vgImages, final ViewGroup vgVideos,
                               final ViewGroup vgAudios, final ViewGroup vgPdfs, ViewGroup vgAudioPlayer,
                               Button bAudioPlayPause, Button bAudioStop,
                               SeekBar sbAudioProgress, TextView tvAudioTime,
                               LinearLayout llComments, View vButtonsSeparator, IconButton actionButton, final View share, final boolean preview) {
        String userName = post.getUser().getUserProfile().getNickname();
        userName = TextUtils.isEmpty(userName) ? post.getUser().getLoginName() : userName;
        postBy.setText(userName);
        // The timestamp is converted to whole epoch seconds and multiplied by 1000 for the
        // millisecond API, dropping any sub-second part. The one-minute resolution means
        // differences are reported in minutes at the finest. The icon token before it is drawn as
        // a clock glyph by IconTextView.
        postDate.setText("{ion-android-time} " + DateUtils.getRelativeTimeSpanString(
                        post.getAddedTimestamp().withZoneSameInstant(ZoneOffset.UTC).toEpochSecond() * 1000,
                        new Date().getTime(),
                        60 * 1000,
                        DateUtils.FORMAT_SHOW_DATE
        )
        );

        // For HTML posts the 300-character cut is made on the raw markup before parsing, so tags
        // count toward the preview length just like visible text.
        if (post.isHtml()) {
            postContent.setText(Html.fromHtml(preview ? extractPostTextPreview(post.getPostContent()) : post.getPostContent()));
        } else {
            postContent.setText(preview ? extractPostTextPreview(post.getPostContent()) : post.getPostContent());
        }

        displayAvatar(post.getUser(), postAvatar, context);

        // Each media helper touches only its own container, so these four calls do not depend on
        // one another's order.
        displayImages(context, post.getPostImages(), vgImages, preview);

        displayVideos(context, post.getPostVideos(), vgVideos, preview);

        displayAudios(context, post.getPostAudios(), vgAudios, vgAudioPlayer, bAudioPlayPause, bAudioStop, sbAudioProgress, tvAudioTime, post, preview);

        displayPdfs(context, post.getPostPdfs(), vgPdfs, preview);

        if (llComments != null) {
            displayComments(context, post.getComments(), llComments, preview);
        }

        if (vButtonsSeparator != null) {
            // Only images and videos count as media here; a post with just audio or PDF
            // attachments still shows the separator.
            if (hasMedia(post)) {
                vButtonsSeparator.setVisibility(View.INVISIBLE);
            } else {
                vButtonsSeparator.setVisibility(View.VISIBLE);
            }
        }

        if(actionButton != null) {
            // The count comes from the post's total, not from the size of the loaded comment list;
            // a post with 3 comments shows the localized label followed by " (3)".
            actionButton.setText(context.getResources().getString(R.string.groupin_posts_list_comment_button)
                    + " (" + post.getTotalCommentsCount() + ")");
        }
    }

    /**
     * Adds one button per PDF, labelled with its name. A tap opens the copy already in the public
     * Downloads folder, or else queues a download to exactly that path, so a tap after the
     * download has finished opens the file instead of fetching it again.
     */
    private void displayPdfs(final Context context, List<PostPdfEntity> postPdfs, ViewGroup vgPdfs, boolean preview) {
        // Cleared first so a reused row does not keep buttons from the post it showed before.
        vgPdfs.removeAllViews();
        if (postPdfs != null) {
            Ln.v("Going to display %d post pdfs", postPdfs.size());
            final LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0, postPdfsSize = postPdfs.size(); i < postPdfsSize; i++) {
                final PostPdfEntity pdf = postPdfs.get(i);

                // Inflated without a parent, so the layout params of the XML root are not applied.
                LinearLayout llPdfHolder = (LinearLayout) inflater.inflate(R.layout.layout_pdf_placeholder, null);
                vgPdfs.addView(llPdfHolder);
                Button bPdf = (Button) llPdfHolder.findViewById(R.id.btn_pdf);

                bPdf.setText(pdf.getName());
                bPdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File downloadsLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        final File downloadedFile = new File(downloadsLocation, pdfFileName(pdf));
                        if (downloadedFile.exists()) {
                            Ln.d("File %s exists, going to open it via intent", downloadedFile.getAbsolutePath());
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(downloadedFile), "application/pdf");
                            // NEW_TASK is required by startActivity when the context is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            Ln.d("File %s does not exist, going to download it first", downloadedFile.getAbsolutePath());
                            Toast.makeText(context, R.string.groupin_file_downloading, Toast.LENGTH_LONG).show();
                            // The request, including the generated URL, is built on a separate
                            // thread; DownloadManager then performs the transfer itself and keeps
                            // a notification visible while it runs.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlGenerator.generateUrl(pdf.getUrl())));
                                    request.setMimeType("application/pdf");
                                    request.setTitle(pdf.getName());
                                    request.setDescription(context.getResources().getString(R.string.app_name));
                                    // This name must match the one checked in onClick, otherwise
                                    // exists() never succeeds and every tap downloads the file
                                    // again.
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, pdfFileName(pdf));
                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                    downloadManager.enqueue(request);
                                }
                            }).start();
                        }
                    }
                });
            }
        }
    }

    /**
     * Both path separators become underscores so the name cannot point into a subfolder, and the
     * id keeps files with equal names apart. For example, name "a/b" with id 7 gives "a_b-7.pdf",
     * and a null name gives "null-7.pdf".
     */
    private static String pdfFileName(PostPdfEntity pdf) {
        String name = String.valueOf(pdf.getName()).replace('/', '_').replace('\\', '_');
        return String.format("%s-%d.pdf", name, pdf.getId());
    }

    private boolean hasMedia(PostInfo post) {
        if (post.getPostImages() != null && !post.getPostImages().isEmpty()) {
            return true;
        }
        if (post.getPostVideos() != null && !post.getPostVideos().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Adds one placeholder per audio attachment. A tap starts AudioPlayerService with the whole
     * post and the attachment's index in the list, so playback happens in the service, not here.
     */
    private void displayAudios(final Context context, List<PostAudioEntity> postAudios, ViewGroup vgAudios, ViewGroup vgAudioPlayer, Button bPlayPause, Button bStop, SeekBar sbProgress, TextView tvTime, final PostInfo post, boolean preview) {
        vgAudios.removeAllViews();
        if (postAudios != null) {
            Ln.v("Going to display %d post audios", postAudios.size());
            final LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0, postAudiosSize = postAudios.size(); i < postAudiosSize; i++) {
                PostAudioEntity audio = postAudios.get(i);

                FrameLayout flAudioPlaceholder = (FrameLayout) inflater.inflate(R.layout.layout_audio_placeholder, null);
                // Copied to a final local because the anonymous listener must capture a fixed
                // value, not the changing loop counter.
                final int audioNumber = i;
                vgAudios.addView(flAudioPlaceholder);

                View vAudioThumnail = flAudioPlaceholder.findViewById(R.id.v_audio_thumbnail);

                vAudioThumnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Ln.i("Starting service using intent");
                        Intent audioServiceIntent = new Intent(context, AudioPlayerService.class);
                        audioServiceIntent.putExtra(AudioPlayerService.INTENT_PARAM_POST_INFO, post);
                        audioServiceIntent.putExtra(AudioPlayerService.INTENT_PARAM_AUDIO_NUMBER, audioNumber);
                        context.startService(audioServiceIntent);
                    }
                });

            }
        }
    }

    /**
     * Each video gets a thumbnail loaded from its raw URL. The play icon is set as foreground only
     * in the success callback, so a failed load leaves the frame without it.
     */
    private void displayVideos(final Context context, List<PostVideoEntity> postVideos, ViewGroup vgVideos, boolean preview) {
        vgVideos.removeAllViews();
        if (postVideos != null) {
            Ln.v("Going to display %d post videos", postVideos.size());
            LayoutInflater inflater = LayoutInflater.from(context);
            for (final PostVideoEntity video : postVideos) {
                final FrameLayout videoLayout = (FrameLayout) inflater.inflate(R.layout.layout_video_thumbnail, null);
                vgVideos.addView(videoLayout);

                ImageView ivPostVideoThumb = (ImageView) videoLayout.findViewById(R.id.iv_video_thumbnail);
                picasso.load(video.getUrl())
                        .into(ivPostVideoThumb, new Callback() {
                            @Override
                            public void onSuccess() {
                                Ln.d("Video thumbnail load success");
                                videoLayout.setForeground(context.getResources().getDrawable(R.drawable.ic_play));
                            }

                            @Override
                            public void onError() {
                                Ln.d("Video thumbnail load error");
                            }
                        });
                if (!preview) {
                    videoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                                    videoIntent.setDataAndType(Uri.parse(urlGenerator.generateUrl(video.getUrl())), "video/*");
                                    context.startActivity(videoIntent);
                                }
                            }).start();
                        }
                    });
                }
            }
        }
    }

    /**
     * The container is shown only when there is at least one image; null and empty lists both hide
     * it. All image views share one listener, so tapping any image opens the same full gallery.
     */
    private void displayImages(final Context context, List<PostImageEntity> postImages, ViewGroup vgImages, boolean preview) {
        vgImages.removeAllViews();
        if (postImages != null) {
            if (postImages.isEmpty()) {
                vgImages.setVisibility(View.GONE);
            } else {
                vgImages.setVisibility(View.VISIBLE);
                final View.OnClickListener onClickListener = createOnClickListenerForGallery(context, postImages);
                Ln.v("Going to display %d post images", postImages.size());
                for (PostImageEntity image : postImages) {
                    ImageView ivPostImage = new ImageView(context);
                    ivPostImage.setAdjustViewBounds(true);
                    ivPostImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (!preview) {
                        // 400 dp converted to pixels for this display, e.g. 1200 px at density
                        // 3.0; preview images get no height cap.
                        ivPostImage.setMaxHeight((int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 400, context.getResources().getDisplayMetrics()));
                    }
                    vgImages.addView(ivPostImage);
                    if (!preview) {
                        ivPostImage.setOnClickListener(onClickListener);
                    }
                    picasso.load(
                            image.getUrl().replace("image/", "image-thumbnails/")
                                    .replaceAll("(aws://[^/]+)", "$1-public"))
                            .placeholder(R.drawable.animation_progress)
                            .into(ivPostImage);
                }
            }
        } else {
            vgImages.setVisibility(View.GONE);
        }
    }

    /**
     * The URLs are copied into a new list when the listener is built, so later changes to the
     * post's image list do not reach a listener that is already attached.
     */
    private View.OnClickListener createOnClickListenerForGallery(final Context context, List<PostImageEntity> postImages) {
        final ArrayList<String> imageUrls = new ArrayList<>();
        for (PostImageEntity image : postImages) {
            imageUrls.add(image.getUrl());
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(context, GalleryActivity.class);
                galleryIntent.putStringArrayListExtra(GalleryActivity.INTENT_PARAM_IMAGES, imageUrls);
                context.startActivity(galleryIntent);
            }
        };
    }

    private void displayComments(Context context, List<CommentInfo> comments, LinearLayout llComments, boolean preview) {
        // Children are collected first and removed afterwards, because removing inside the index
        // loop would shift later children and skip some. Only views with id v_line_separator
        // survive.
        int commentCount = llComments.getChildCount();
        List<View> toBeRemoved = new ArrayList<View>();
        for (int i = 0; i < commentCount; i++) {
            View child = llComments.getChildAt(i);
            if (child.getId() != R.id.v_line_separator) {
                toBeRemoved.add(child);
            }
        }
        for (View view : toBeRemoved) {
            llComments.removeView(view);
        }
        if (comments != null && !comments.isEmpty()) {
            llComments.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(context);
            int startIndex = 0;
            int commentSize = comments.size();
            // In preview mode startIndex equals the list size, so the loop adds no comment rows
            // while the container itself stays visible.
            if (preview) {
                startIndex = Math.max(commentSize, 0);
            }
            Ln.v("Number of post comments is %s, going to display %s of them", commentSize, startIndex == 0 ? "all" : commentSize - startIndex);
            for (int i = startIndex; i < commentSize; i++) {
                CommentInfo comment = comments.get(i);
                addPostComment(comment, llComments, inflater, context);
            }
        } else {
            llComments.setVisibility(View.GONE);
        }
    }

    /**
     * Text longer than 300 characters is cut to its first 300 and followed by an ellipsis, so 450
     * characters become 301. Null becomes an empty string.
     */
    private String extractPostTextPreview(String postContent) {
        if (postContent != null) {
            if (postContent.length() > 300) {
                return postContent.substring(0, 300) + "\u2026";
            } else {
                return postContent;
            }
        } else {
            return "";
        }
    }

    private void addPostComment(CommentInfo comment, LinearLayout llComments, LayoutInflater inflater, Context context) {
        // The comment container is passed as parent but the row is not attached, so the XML layout
        // params still apply; it is attached only after its fields are filled.
        RelativeLayout commentLayout = (RelativeLayout) inflater.inflate(R.layout.layout_comment_placeholder, llComments, false);

        String userName = comment.getUser().getUserProfile().getNickname();
        userName = TextUtils.isEmpty(userName) ? comment.getUser().getLoginName() : userName;

        TextView txtName = (TextView) commentLayout.findViewById(R.id.txt_comment_name);
        txtName.setText(userName);
        TextView txtDate = (TextView) commentLayout.findViewById(R.id.txt_comment_date);
        // Absolute date from the injected formatter, unlike the relative time shown on the post
        // itself.
        txtDate.setText(dateTimeFormatter.format(comment.getAddedTimestamp()));
        TextView txtContent = (TextView) commentLayout.findViewById(R.id.txt_comment_content);
        txtContent.setText(comment.getCommentContent());
        displayAvatar(comment.getUser(), (ImageView) commentLayout.findViewById(R.id.img_comment_avatar), context);

        llComments.addView(commentLayout);
    }

    /**
     * Uses whichever avatar the collection's iterator yields first. The collection must be
     * non-null, and an empty one shows the built-in user icon.
     */
    private void displayAvatar(UserEntity user, ImageView imageView, Context context) {
        if (!user.getUserAvatars().isEmpty()) {
            picasso.load(user.getUserAvatars().iterator().next().getAvatarUrl()).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.ic_user_black);
        }
    }
}
