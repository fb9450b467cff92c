/*
 * Configures dependency injection for the integration layer with Guice. configure maps each facade
 * interface to its default implementation, so code asking for a facade receives that class. The
 * provider methods turn an injected RestAdapter into Retrofit service proxies, which those
 * implementations can in turn request. The RestAdapter must be bound by another module installed
 * in the same injector, or creating these proxies fails at injection time. One device description
 * is also built per injector from device data and the persistent cache.
 */
package sk.ixrenex.android.groupin.integration.config;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.util.DeviceInfo;

import org.apache.commons.lang3.StringUtils;

import retrofit.RestAdapter;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.GroupinDeviceHelper;
import sk.ixrenex.android.groupin.integration.model.DeviceInput;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.CommentFacade;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.RecommendationFacade;
import sk.ixrenex.android.groupin.integration.service.UserFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultAuthFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultCommentFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultEventFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultGroupFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultPointFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultPostFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultRecommendationFacade;
import sk.ixrenex.android.groupin.integration.service.impl.DefaultUserFacade;
import sk.ixrenex.android.groupin.integration.service.retrofit.AuthRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.CommentRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.EventRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.GroupRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.PointRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.PostRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.RecommendationRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.UserRetrofitService;

public class IntegrationConfigModule extends AbstractModule {

	@Override
	public void configure() {
		// No scope is given for these bindings, so Guice creates a new implementation instance for
		// each injection unless the implementation class declares its own scope annotation.
		bind(AuthFacade.class).to(DefaultAuthFacade.class);
		bind(PostFacade.class).to(DefaultPostFacade.class);
		bind(CommentFacade.class).to(DefaultCommentFacade.class);
		bind(EventFacade.class).to(DefaultEventFacade.class);
		bind(UserFacade.class).to(DefaultUserFacade.class);
		bind(GroupFacade.class).to(DefaultGroupFacade.class);
		bind(RecommendationFacade.class).to(DefaultRecommendationFacade.class);
		bind(PointFacade.class).to(DefaultPointFacade.class);
	}

	/**
	 * None of the service providers is scoped, so Guice calls the method for every injection point
	 * and each one gets a fresh proxy from restAdapter.create. Each proxy takes its endpoint and
	 * settings from the adapter it was created with.
	 */
	@Provides
	private AuthRetrofitService provideAuthService(RestAdapter restAdapter) {
		return restAdapter.create(AuthRetrofitService.class);
	}

	@Provides
	private PostRetrofitService providePostService(RestAdapter restAdapter) {
		return restAdapter.create(PostRetrofitService.class);
	}

	@Provides
	private CommentRetrofitService provideCommentService(RestAdapter restAdapter) {
		return restAdapter.create(CommentRetrofitService.class);
	}

	@Provides
	private EventRetrofitService provideEventService(RestAdapter restAdapter) {
		return restAdapter.create(EventRetrofitService.class);
	}

	@Provides
	private UserRetrofitService provideUserService(RestAdapter restAdapter) {
		return restAdapter.create(UserRetrofitService.class);
	}

	@Provides
	private GroupRetrofitService provideGroupService(RestAdapter restAdapter) {
		return restAdapter.create(GroupRetrofitService.class);
	}

	@Provides
	private RecommendationRetrofitService provideRecommendationService(RestAdapter restAdapter) {
		return restAdapter.create(RecommendationRetrofitService.class);
	}

	@Provides
	private PointRetrofitService providePointService(RestAdapter restAdapter) {
		return restAdapter.create(PointRetrofitService.class);
	}

	/**
	 * Because this provider is a singleton, it runs once per injector and every consumer sees the
	 * same DeviceInput. The cache is read only at that moment, and this provider never reads the
	 * value under CacheId.GCM_REGISTRATION_ID again.
	 */
	@Provides
	@Singleton
	private DeviceInput provideDeviceInput(@Persistent Cache cache, DeviceInfo deviceInfo, GroupinDeviceHelper deviceHelper) {
		// The device identifier falls back from IMEI to Android ID. isBlank is true for null,
		// empty or whitespace-only text, so a device reporting no IMEI, or "  ", sends its Android
		// ID, while one reporting a real IMEI sends that IMEI. The platform name is fixed to the
		// literal "Android".
		return new DeviceInput(
				StringUtils.isBlank(deviceInfo.getImei()) ? deviceInfo.getAndroidId() : deviceInfo.getImei(),
				deviceHelper.getDeviceSpecification(),
				"Android",
				deviceInfo.getAndroidVersion(),
				cache.get(CacheId.GCM_REGISTRATION_ID, String.class)
		);
	}
}
