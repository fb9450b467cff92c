package sk.ixrenex.android.groupin.core.network.aws;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.cache.CacheId;

/**
 * Holds the state of one upload at a time. The source URI, temp copy, tempKey and finalKey are
 * fields that each uploadFile call overwrites. Each transfer keeps its own temp copy and deletes
 * only that copy.
 */
@Singleton
public class AwsUtil {

    private final TransferUtility transferUtility;
    private final Context context;
    /**
     * Counter for temp file name prefixes. It is pre-incremented, so the first copy carries the
     * number 2.
     */
    private int id = 1;

    private Uri uploadFileUri;

    private File tempFile;

    /**
     * Read once in the constructor. Because the class is a singleton, a bucket stored in the cache
     * later is not seen by this instance.
     */
    private String awsBucket;

    /**
     * tempKey is the key the upload is sent to, while finalKey only feeds getAwsFullPath. For
     * VIDEO they differ ("video/uploaded/..." versus "video/..."); for IMAGE and PDF they are
     * equal.
     */
    String finalKey;

    String tempKey;

    /**
     * One listener serves all transfers and is read when each callback fires, so replacing it
     * redirects the callbacks of uploads already running.
     */
    private UploadingListener uploadingListener;

    @Inject
    public AwsUtil(Context context, TransferUtility transferUtility, @Persistent Cache cache) {
        this.transferUtility = transferUtility;
        this.context = context;

        this.awsBucket = cache.get(CacheId.AWS_BUCKET, String.class);
    }

    /**
     * Returns the observer at index 0 of the list TransferUtility reports for uploads. An empty
     * list or any other exception logs a warning and returns null.
     */
    public TransferObserver getLastUploadObserver() {
        if (transferUtility == null) return null;

        try {
            return transferUtility.getTransfersWithType(TransferType.UPLOAD).get(0);
        } catch (Exception e) {
            Ln.w("No transfer observer");
            return null;
        }
    }

    public void setUploadingListener(UploadingListener uploadingListener) {
        this.uploadingListener = uploadingListener;
    }

    public void uploadFile(Type type, Uri uri) {
        // This must be set first, because saveTempFile and getExtension read the field rather than
        // a parameter.
        uploadFileUri = uri;

        // The content is copied only when no temp copy is held. The transfer below takes the copy
        // over and deletes it once it completes, fails, is cancelled or errors, so each upload
        // copies its own. A copy that fails leaves no file, and nothing is uploaded.
        if (tempFile == null) {
            saveTempFile();
        }
        final File file = tempFile;
        // The listener below captures and deletes the local variable, not the field.
        tempFile = null;
        if (file == null) return;

        getUploadFileName(type);

        TransferObserver observer = transferUtility.upload(awsBucket, tempKey, file);

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED, FAILED and CANCELED are acted on. Other states, such as
                // IN_PROGRESS or WAITING, pass through with no effect.
                switch (state) {
                    case COMPLETED:
                        // On completion the listener runs before the file is deleted. In the
                        // failure branches the file is deleted first.
                        if (uploadingListener != null) uploadingListener.onCompleted();
                        file.delete();
                        break;

                    case FAILED: {
                        file.delete();
                        if (uploadingListener != null) uploadingListener.onFailed();
                        break;
                    }

                    case CANCELED: {
                        file.delete();
                        if (uploadingListener != null) uploadingListener.onCancelled();
                        break;
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                // Percentage of bytes sent: 256 of 1024 gives 25.0, passed on as 25. With a total
                // of 0 the division yields NaN or Infinity, which the int cast turns into 0 or
                // Integer.MAX_VALUE.
                double progress = current / (double) total * 100.0;
                if (uploadingListener != null) uploadingListener.onProgressChanged((int) progress);
            }

            @Override
            public void onError(int id, Exception e) {
                // Errors also delete the copy. The listener's onError receives the exception,
                // which is then logged.
                file.delete();
                if (uploadingListener != null) uploadingListener.onError(e);

                Ln.e(e);
            }
        });
    }

    /**
     * Divides by 1024 at least once and stops at the first unit where the value is under 512. So
     * 2048 gives "2.00 KB" and 1048576 gives "1.00 MB", since 1024 KB is not under 512. Counts of
     * 512 TB or more return an empty string. Formatting uses the default locale, so the decimal
     * separator may be a comma.
     */
    public String getBytesString(long bytes) {
        String[] quantifiers = new String[] {
            "KB", "MB", "GB", "TB"
        };

        double value = bytes;
        for (int i = 0; i < quantifiers.length; i++) {
            value /= 1024;

            if (value < 512)
                return String.format("%.2f", value) + " " + quantifiers[i];
        }

        return "";
    }

    /**
     * Copies the content into a new file with a random UUID name in the app's private
     * "SampleImagesDir" directory and returns that file. An IOException propagates to the caller.
     * The stream is opened before any file is created, so a failed open leaves nothing behind.
     */
    public File copyContentUriToFile(final Uri mediaUri) throws IOException {

        // Copy the content into a file in the app's private directory
        InputStream initialStream = context.getContentResolver().openInputStream(mediaUri);
        File fileToUpload = new File(context.getDir("SampleImagesDir", Context.MODE_PRIVATE), UUID.randomUUID().toString());
        FileOutputStream outStream = null;

        try {
            fileToUpload.createNewFile();

            outStream = new FileOutputStream(fileToUpload);

            byte[] buffer = new byte[2046];
            int bytesRead;
            while ((bytesRead = initialStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }

            outStream.flush();
        } finally {
            initialStream.close();
            if (outStream != null) outStream.close();
        }

        return fileToUpload;
    }

    /**
     * Writes one transfer's display values under fixed keys. "bytes" looks like "1.00 MB/2.00 MB",
     * and "progress" and "percentage" hold the same truncated percent as a number and as text. A
     * total of 0 behaves as in onProgressChanged.
     */
    public void fillMap(Map<String, Object> map, TransferObserver observer, boolean isChecked) {
        int progress = (int) ((double) observer.getBytesTransferred() * 100 / observer.getBytesTotal());
        map.put("id", observer.getId());
        map.put("checked", isChecked);
        map.put("fileName", observer.getAbsoluteFilePath());
        map.put("progress", progress);
        map.put("bytes", getBytesString(observer.getBytesTransferred()) + "/"
                + getBytesString(observer.getBytesTotal()));
        map.put("state", observer.getState());
        map.put("percentage", progress + "%");
    }

    /**
     * Returns nothing, but sets tempKey and finalKey as prefix/year/month/day/hash.ext. The month
     * is Calendar's zero-based MONTH plus one, with no zero padding. A single Calendar reading is
     * shared by both keys, so they carry the same date.
     */
    private void getUploadFileName(Type type) {
        Calendar now = Calendar.getInstance();

        String deviceId = "android_id";
        // The hash input is a fixed string plus a random UUID, so the name is random: 32 lowercase
        // hex characters.
        String md5Sum = md5(deviceId + UUID.randomUUID().toString());
        String filePrefix;

        switch (type) {
            case IMAGE:
                filePrefix = "image/%d/%d/%d/";
                break;

            case VIDEO:
                filePrefix = "video/uploaded/%d/%d/%d/";
                break;

            case PDF:
            default:
                filePrefix = "pdf/%d/%d/%d/";
                break;
        }

        String keyPrefix = String.format(filePrefix,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));

        tempKey = keyPrefix + md5Sum + "." + getExtension();

        switch (type) {
            case IMAGE:
                keyPrefix = String.format("image/%d/%d/%d/",
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH) + 1,
                        now.get(Calendar.DAY_OF_MONTH));
                finalKey = keyPrefix + md5Sum + "." + getExtension();
                break;
            case VIDEO:
                keyPrefix = String.format("video/%d/%d/%d/",
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH) + 1,
                        now.get(Calendar.DAY_OF_MONTH));
                finalKey = keyPrefix + md5Sum + "." + getExtension();
                break;
            case PDF:
                keyPrefix = String.format("pdf/%d/%d/%d/",
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH) + 1,
                        now.get(Calendar.DAY_OF_MONTH));
                finalKey = keyPrefix + md5Sum + "." + getExtension();
                break;
        }
    }

    /**
     * Hex-encodes the MD5 digest of the string's default-charset bytes, two lowercase digits per
     * byte. If MD5 is unavailable it returns "".
     */
    private String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer md5String = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                md5String.append(String.format("%02x", 0xFF & messageDigest[i]));

            return md5String.toString();

        } catch (NoSuchAlgorithmException e) {
            Ln.e(e);
        }

        return "";
    }

    /**
     * Takes the extension from the URI text, so ".../photo.jpg" gives "jpg". If there is none, it
     * maps the content resolver's MIME type instead, which may yield null. The result has no
     * leading dot.
     */
    private String getExtension() {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uploadFileUri.toString());

        if (extension != null && !extension.isEmpty()) {
            return extension;
        }
        else {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getExtensionFromMimeType(context.getContentResolver().getType(uploadFileUri));
        }
    }

    private void saveTempFile() {
        // Create a temp filename.
        InputStream in = null;
        OutputStream out = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            in = contentResolver.openInputStream(uploadFileUri);
            // Creates the file in the app cache directory. The extension is passed as the suffix
            // without a dot, so it is joined straight onto the generated name, and a null suffix
            // makes createTempFile use ".tmp".
            tempFile = File.createTempFile("s3_demo_file_" + ++id, getExtension(), context.getCacheDir());
            // false truncates any existing content instead of appending to it.
            out = new FileOutputStream(tempFile, false);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            out.flush();

        } catch (IOException e) {
            // Errors are logged, not rethrown. A partial copy is deleted, so uploadFile finds no
            // tempFile and uploads nothing.
            Ln.e(e);
            deleteTempFile();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Ln.e(e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Ln.e(e);
                }
            }
        }
    }

    public String getAwsFullPath() {
        return "aws://" + awsBucket + "/" + finalKey;
    }

    /**
     * Deletes only a copy still held in the field. A copy that uploadFile has already handed to a
     * transfer is left alone.
     */
    public void deleteTempFile() {
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    public interface UploadingListener {
        void onCompleted();

        void onFailed();

        void onCancelled();

        void onProgressChanged(int progress);

        void onError(Exception exception);
    }

    public enum Type {
        IMAGE,
        VIDEO,
        PDF
    }
}
