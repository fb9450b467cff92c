package sk.ixrenex.android.groupin.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

import retrofit.RestAdapter;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;

import roboguice.RoboGuice;

import sk.ixrenex.android.groupin.core.longtask.GcmRegistrationTask;
import sk.ixrenex.android.groupin.core.network.aws.AwsUtil;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.EventInput;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.CommentFacade;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.RecommendationFacade;
import sk.ixrenex.android.groupin.integration.service.UserFacade;

/**
 * The application's injector, built from the modules of the manifest, wires the integration
 * layer; the REST adapter's converter writes and reads dates as epoch milliseconds.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupinConfigModuleTest {

    private static Injector injector() {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication());
    }

    @Test
    public void injectorBuildsEveryFacadeAwsUtilAndGcmTask() {
        Injector injector = injector();
        for (Class<?> type : new Class<?>[] {AuthFacade.class, PostFacade.class, CommentFacade.class, EventFacade.class,
                UserFacade.class, GroupFacade.class, RecommendationFacade.class, PointFacade.class, AwsUtil.class,
                GcmRegistrationTask.class}) {
            assertNotNull(type.getSimpleName(), injector.getInstance(type));
        }
    }

    @Test
    public void restAdapterConverterCarriesZonedDateTimeAsEpochMillis() throws Exception {
        RestAdapter restAdapter = injector().getInstance(RestAdapter.class);
        Field converterField = RestAdapter.class.getDeclaredField("converter");
        converterField.setAccessible(true);
        Converter converter = (Converter) converterField.get(restAdapter);

        ZonedDateTime start = ZonedDateTime.ofInstant(Instant.ofEpochMilli(1456853415000L), ZoneOffset.ofHours(1));
        EventInput input = new EventInput();
        input.setStartDate(start);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        converter.toBody(input).writeTo(out);
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("\"startDate\":1456853415000"));

        byte[] answer = "{\"apiResponseStatus\":\"SUCCESS\",\"eventId\":7,\"startDate\":1456853415000,\"unknownKey\":1}".getBytes("UTF-8");
        EventInfo event = (EventInfo) converter.fromBody(new TypedByteArray("application/json", answer), EventInfo.class);
        assertEquals(start.toInstant(), event.getStartDate().toInstant());
        assertEquals("SUCCESS", event.getApiResponseStatus());
    }
}
