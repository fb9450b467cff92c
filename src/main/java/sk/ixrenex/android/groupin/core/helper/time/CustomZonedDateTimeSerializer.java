package sk.ixrenex.android.groupin.core.helper.time;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;

import org.threeten.bp.ZonedDateTime;

public class CustomZonedDateTimeSerializer extends StdScalarSerializer<ZonedDateTime> {

	public CustomZonedDateTimeSerializer() {
		super(ZonedDateTime.class);
	}

	@Override
	public void serialize(final ZonedDateTime value, final JsonGenerator jgen, final SerializerProvider provider) throws IOException, JsonGenerationException {
		// Writes epoch milliseconds, so an instant 1.750 s after the epoch becomes 1750. The zone
		// is not written.
		jgen.writeNumber(value.toInstant().toEpochMilli());
	}
}
