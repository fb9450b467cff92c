package sk.ixrenex.android.groupin.core.config;

import android.app.Application;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.JacksonConverter;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.helper.time.CustomZonedDateTimeDeserializer;
import sk.ixrenex.android.groupin.core.helper.time.CustomZonedDateTimeSerializer;
import sk.ixrenex.android.groupin.core.longtask.GcmRegistrationTask;
import sk.ixrenex.android.groupin.core.longtask.impl.DefaultGcmRegistrationTask;
import sk.ixrenex.android.groupin.core.network.AuthRequestInterceptor;
import sk.ixrenex.android.groupin.core.network.aws.AwsRequestHandler;

/**
 * The app's own Guice module, listed in the manifest after CoreConfigModule and
 * IntegrationConfigModule: binds what those two leave unbound (the REST adapter, S3 and its
 * transfers, Picasso with the aws:// handler, the push registration task, the analytics tracker,
 * the date formatter). Settings come from res/values/settings.xml.
 */
public class GroupinConfigModule extends AbstractModule {

	private final Application application;

	/**
	 * RoboGuice instantiates the modules of the manifest with the application.
	 */
	public GroupinConfigModule(Application application) {
		this.application = application;
	}

	@Override
	protected void configure() {
		// The fragments inject both the interface and the client class; both get the one client.
		bind(AmazonS3.class).to(AmazonS3Client.class);
		// Unscoped: an AsyncTask runs once, so every injection gets a new task.
		bind(GcmRegistrationTask.class).to(DefaultGcmRegistrationTask.class);
	}

	/**
	 * JSON through Jackson, with ZonedDateTime as epoch milliseconds. Unknown keys are skipped, so
	 * any answer body, error bodies included, can be read as ApiResponse.
	 */
	@Provides
	@Singleton
	private RestAdapter provideRestAdapter(OkHttpClient okHttpClient, AuthRequestInterceptor authRequestInterceptor) {
		SimpleModule timeModule = new SimpleModule();
		timeModule.addSerializer(new CustomZonedDateTimeSerializer());
		timeModule.addDeserializer(ZonedDateTime.class, new CustomZonedDateTimeDeserializer());
		ObjectMapper objectMapper = new ObjectMapper()
				.registerModule(timeModule)
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		return new RestAdapter.Builder()
				.setEndpoint(application.getString(R.string.api_endpoint))
				.setClient(new OkClient(okHttpClient))
				.setRequestInterceptor(authRequestInterceptor)
				.setConverter(new JacksonConverter(objectMapper))
				.build();
	}

	/**
	 * Picasso with the aws:// handler, which is then handed the Picasso it serves.
	 */
	@Provides
	@Singleton
	private Picasso providePicasso(AwsRequestHandler awsRequestHandler) {
		Picasso picasso = new Picasso.Builder(application)
				.addRequestHandler(awsRequestHandler)
				.build();
		awsRequestHandler.setPicasso(picasso);
		return picasso;
	}

	/**
	 * S3 client with the key pair and the endpoint of the settings, path-style (bucket in the
	 * path, not in the host name).
	 */
	@Provides
	@Singleton
	private AmazonS3Client provideAmazonS3Client() {
		AmazonS3Client amazonS3Client = new AmazonS3Client(new BasicAWSCredentials(
				application.getString(R.string.aws_access_key), application.getString(R.string.aws_secret_key)));
		amazonS3Client.setEndpoint(application.getString(R.string.s3_endpoint));
		amazonS3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
		return amazonS3Client;
	}

	@Provides
	@Singleton
	private TransferUtility provideTransferUtility(AmazonS3 amazonS3) {
		return new TransferUtility(amazonS3, application);
	}

	@Provides
	@Singleton
	private Tracker provideTracker() {
		return GoogleAnalytics.getInstance(application).newTracker(application.getString(R.string.analytics_tracking_id));
	}

	/**
	 * Short localized date and time in the device's zone.
	 */
	@Provides
	@Singleton
	private DateTimeFormatter provideDateTimeFormatter() {
		return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withZone(ZoneId.systemDefault());
	}
}
