/*
 * Reads a JSON number as epoch milliseconds and turns it into a date-time in the device's default
 * zone. This mirrors the serializer, which writes milliseconds without a zone.
 */
package sk.ixrenex.android.groupin.core.helper.time;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

public class CustomZonedDateTimeDeserializer extends StdScalarDeserializer<ZonedDateTime> {

	public CustomZonedDateTimeDeserializer() {
		super(ZonedDateTime.class);
	}

	@Override
	public ZonedDateTime deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException, JsonProcessingException {
		// So 1750 becomes 1.750 s after the epoch, and only the instant survives a round trip,
		// with the zone replaced by the system default.
		return ZonedDateTime.ofInstant(Instant.ofEpochMilli(jp.getLongValue()), ZoneOffset.systemDefault());
	}
}
