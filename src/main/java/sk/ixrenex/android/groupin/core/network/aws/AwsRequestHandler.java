package sk.ixrenex.android.groupin.core.network.aws;

import android.net.Uri;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3Object;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Pattern;

import roboguice.util.Ln;

public class AwsRequestHandler extends RequestHandler {

    /**
     * The pattern is matched against the whole key, ignores case and needs no dot, so "clip.MOV"
     * matches, and so does any key whose last letters spell one of these names.
     */
    private final Pattern videoUriPattern = Pattern.compile(".*(mp4|3gp|3gpp|webm|mkv|mov|mpeg)$", Pattern.CASE_INSENSITIVE);

    private final AmazonS3 amazonS3;
    private final S3ObjectUrlGenerator urlGenerator;

    // Picasso instance is not known at this point and has to be set
    // using the setPicasso() method
    private RequestHandler networkRequestHandler;

    @Inject
    public AwsRequestHandler(AmazonS3 amazonS3, S3ObjectUrlGenerator urlGenerator) {
        this.amazonS3 = amazonS3;
        this.urlGenerator = urlGenerator;
    }
    
    /**
     * Call this once Picasso has been built, before loads should be delegated. It takes the last
     * entry of Picasso's private requestHandlers list. Any of the caught lookup or cast failures
     * leaves the handler null, which keeps load on the direct S3 path.
     */
    public void setPicasso(Picasso picasso) {
        try {
            // The NetworkRequestHandler is read from Picasso's private handler list using reflection.
            Field field = picasso.getClass().getDeclaredField("requestHandlers");
            field.setAccessible(true);
            List requestHandlers = (List) field.get(picasso);
            networkRequestHandler = (RequestHandler) requestHandlers.get(requestHandlers.size() - 1); // the network handler is the last one
            
        } catch (IllegalAccessException e) {
            Ln.e(e, "Could not get the Picasso NetworkHandler using reflection");
            networkRequestHandler = null;
        } catch (NoSuchFieldException e) {
            Ln.e(e, "Could not get the Picasso NetworkHandler using reflection");
            networkRequestHandler = null;
        } catch (NullPointerException e) {
            Ln.e(e, "Could not get the Picasso NetworkHandler using reflection");
            networkRequestHandler = null;
        } catch (ClassCastException e) {
            Ln.e(e, "Could not get the Picasso NetworkHandler using reflection");
            networkRequestHandler = null;
        }
    }

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return "aws".equals(scheme);
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String bucket = request.uri.getHost();
        String key = request.uri.getPath().substring(1);
        
        // If the URI points to a video file then load its generated thumbnail instead.
        if (videoUriPattern.matcher(key).matches()) {
           
            // For example, "a/clip.mp4" becomes "a/clip.mp4-thumbnail-00001.png".
            String thumbnailKey = key + "-thumbnail-00001.png";
            
            if (networkRequestHandler == null) {               // Picasso has not been set.
                
                Ln.d("Going to download uncached video thumbnail from url '%s'", thumbnailKey);
                
                // Direct thumbnail reads use the bucket name with "-public" appended.
                S3Object object = amazonS3.getObject(bucket + "-public", thumbnailKey);
                return new Result(object.getObjectContent(), Picasso.LoadedFrom.NETWORK);
            }
            
            // The thumbnail suffix is appended to the whole aws URI before signing, so the signed
            // key ends the same way as thumbnailKey.
            Request expiringRequest = request.buildUpon()
                    .setUri(Uri.parse(urlGenerator.generateUrl(request.uri.toString() + "-thumbnail-00001.png")))
                    .build();
            
            Ln.d("Delegating aws request to NetworkRequestHandler with url %s", expiringRequest.uri.toString());
           
            return networkRequestHandler.load(expiringRequest, networkPolicy);
        }

        if (networkRequestHandler == null) {               // Picasso has not been set.
            
            Ln.d("Going to perform uncached AWS request for bucket %s and key %s", bucket, key);
            
            S3Object object = amazonS3.getObject(bucket, key);
            return new Result(object.getObjectContent(), Picasso.LoadedFrom.NETWORK);
        }

        // Only the URI is replaced. buildUpon carries over the request's other settings, such as
        // resize options.
        Request expiringRequest = request.buildUpon()
                .setUri(Uri.parse(urlGenerator.generateUrl(request.uri.toString())))
                .build();
        
        Ln.d("Delegating aws request to NetworkRequestHandler with url '%s'", expiringRequest.uri.toString());
        
        return networkRequestHandler.load(expiringRequest, networkPolicy);
    }
}
