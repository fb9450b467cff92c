package sk.ixrenex.android.groupin.stub.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.ZonedDateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.RestMethod;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.helper.time.CustomZonedDateTimeDeserializer;
import sk.ixrenex.android.groupin.core.helper.time.CustomZonedDateTimeSerializer;
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.DeviceInput;
import sk.ixrenex.android.groupin.integration.model.SocialPayload;
import sk.ixrenex.android.groupin.integration.service.retrofit.AuthRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.CommentRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.EventRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.GroupRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.PointRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.PostRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.RecommendationRetrofitService;
import sk.ixrenex.android.groupin.integration.service.retrofit.UserRetrofitService;

/**
 * Stands in for the social network's REST API server (the one behind the {@code api_endpoint} setting), for the
 * tests and the start example: an in-memory HTTP server on the JDK's {@code com.sun.net.httpserver}, with JSON
 * written and read as the app does (Jackson and the app's ZonedDateTime (de)serializers).
 * <p>
 * It answers every method of the app's eight Retrofit interfaces at the verb and path that method declares: the
 * routes are read from the interfaces' annotations, and each request becomes a call of that method on
 * {@link ApiNetwork}, which implements the interfaces over the data it holds. Every call but the four of
 * {@link AuthRetrofitService} needs a valid {@code auth-token} header, else it is answered HTTP 401
 * {@code ERROR_NOT_AUTHENTICATED}.
 * <p>
 * Use: {@code ApiServer server = ApiServer.start(apiEndpoint)} starts a fresh, empty network 221; {@code stop()}
 * frees the port.
 */
public final class ApiServer {

    private static final Class<?>[] SERVICES = {AuthRetrofitService.class, CommentRetrofitService.class,
            EventRetrofitService.class, GroupRetrofitService.class, PointRetrofitService.class,
            PostRetrofitService.class, RecommendationRetrofitService.class, UserRetrofitService.class};

    static final ObjectMapper MAPPER = createMapper();

    private final ApiNetwork network = new ApiNetwork();
    private final List<Route> routes = new ArrayList<>();
    private final String prefix;
    private final HttpServer http;

    private ApiServer(URI endpoint) throws IOException {
        prefix = endpoint.getPath().replaceAll("/$", "");
        for (Class<?> service : SERVICES) {
            for (Method method : service.getMethods()) {
                routes.add(new Route(service, method));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", endpoint.getPort()), 0);
        http.createContext("/", this::handle);
    }

    /**
     * Starts a server with only the network's own data on the port and under the path of the given API endpoint
     * (the app's {@code api_endpoint} setting).
     */
    public static ApiServer start(String apiEndpoint) throws IOException {
        final ApiServer server = new ApiServer(URI.create(apiEndpoint));
        server.http.start();
        Ln.d("API stand-in listening at %s", apiEndpoint);
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Issues a one-time token that opens the given group once, as the network hands them out outside the app.
     */
    public String newAccessToken(int groupId) {
        synchronized (network) {
            return network.newAccessToken(groupId);
        }
    }

    /**
     * The ids of the posts added with the e-mail notification on, in order.
     */
    public List<Integer> emailedPosts() {
        synchronized (network) {
            return new ArrayList<>(network.emailedPosts);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange);
        } catch (ApiNetwork.ApiError e) {
            status = e.httpStatus;
            answer = e.body;
        } catch (Exception e) {
            Ln.e(e, "API stand-in failed on %s", exchange.getRequestURI());
            status = 500;
            answer = ApiNetwork.status(new ApiResponse(), "ERROR_INTERNAL");
        }
        Ln.d("%s %s -> %d", exchange.getRequestMethod(), exchange.getRequestURI(), status);
        final byte[] body = answer instanceof byte[] ? (byte[]) answer : answer == null ? null : MAPPER.writeValueAsBytes(answer);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * Finds the route, calls its method and returns the JSON of what the method answered (null for no body).
     */
    private Object answer(HttpExchange exchange) throws Exception {
        final URI uri = exchange.getRequestURI();
        final String[] segments = uri.getRawPath().startsWith(prefix) ? uri.getRawPath().substring(prefix.length()).split("/") : null;
        Route route = null;
        for (Route candidate : routes) {
            if (candidate.matches(exchange.getRequestMethod(), segments) && (route == null || candidate.variables < route.variables)) {
                route = candidate;
            }
        }
        if (route == null) {
            throw new ApiNetwork.ApiError(404, "ERROR_NOT_FOUND");
        }
        final Object[] args = route.arguments(segments, query(uri), exchange.getRequestBody().readAllBytes());
        final Answer callback = new Answer();
        args[args.length - 1] = callback;
        synchronized (network) {
            final boolean open = route.service == AuthRetrofitService.class;
            if (!network.signIn(open ? null : exchange.getRequestHeaders().getFirst("auth-token")) && !open) {
                throw new ApiNetwork.ApiError(401, "ERROR_NOT_AUTHENTICATED");
            }
            try {
                route.method.invoke(network, args);
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
            if (callback.value instanceof ApiResponse && ((ApiResponse) callback.value).getApiResponseStatus() == null) {
                ApiNetwork.status((ApiResponse) callback.value, ApiNetwork.SUCCESS);
            }
            // Written while the network is held, as the answer may be one of its own objects.
            return callback.value == null ? null : MAPPER.writeValueAsBytes(callback.value);
        }
    }

    private static Map<String, String> query(URI uri) {
        final Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                final int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static ObjectMapper createMapper() {
        final SimpleModule module = new SimpleModule("api-stand-in");
        module.addSerializer(new CustomZonedDateTimeSerializer());
        module.addDeserializer(ZonedDateTime.class, new CustomZonedDateTimeDeserializer());
        module.setMixInAnnotation(SocialPayload.class, SocialPayloadCreator.class);
        return new ObjectMapper().registerModule(module).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Lets Jackson build the app's SocialPayload, which has no no-argument constructor, from the JSON it writes.
     */
    abstract static class SocialPayloadCreator {
        @JsonCreator
        SocialPayloadCreator(@JsonProperty("identificator") String identificator, @JsonProperty("email") String email,
                             @JsonProperty("accessToken") String accessToken, @JsonProperty("device") DeviceInput device) {
        }
    }

    /**
     * One method of a Retrofit interface: its verb, its path split in segments, and where each argument comes from.
     */
    private static final class Route {
        final Class<?> service;
        final Method method;
        String verb;
        String[] template;
        int variables;

        Route(Class<?> service, Method method) {
            this.service = service;
            this.method = method;
            for (Annotation annotation : method.getAnnotations()) {
                final RestMethod restMethod = annotation.annotationType().getAnnotation(RestMethod.class);
                if (restMethod != null) {
                    verb = restMethod.value();
                    try {
                        template = ((String) annotation.annotationType().getMethod("value").invoke(annotation)).split("/");
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (String segment : template) {
                variables += segment.startsWith("{") ? 1 : 0;
            }
        }

        boolean matches(String requestVerb, String[] segments) {
            if (segments == null || !verb.equals(requestVerb) || segments.length != template.length) {
                return false;
            }
            for (int i = 0; i < template.length; i++) {
                if (!template[i].startsWith("{") && !template[i].equals(segments[i])) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The method's arguments in order, from the path, the query and the body; the last one, the callback, is
         * left for the caller.
         */
        Object[] arguments(String[] segments, Map<String, String> query, byte[] body) throws IOException {
            final Object[] args = new Object[method.getParameterTypes().length];
            final Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < args.length - 1; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof Body) {
                        args[i] = MAPPER.readValue(body, MAPPER.constructType(method.getGenericParameterTypes()[i]));
                    } else if (annotation instanceof Query) {
                        args[i] = convert(query.get(((Query) annotation).value()), method.getParameterTypes()[i]);
                    } else if (annotation instanceof Path) {
                        for (int s = 0; s < template.length; s++) {
                            if (template[s].equals("{" + ((Path) annotation).value() + "}")) {
                                args[i] = convert(decode(segments[s]), method.getParameterTypes()[i]);
                            }
                        }
                    }
                }
            }
            return args;
        }

        private static Object convert(String value, Class<?> type) {
            return value == null || type == String.class ? value : Integer.valueOf(value);
        }
    }

    /**
     * The callback handed to the network's method; it keeps what the method answered.
     */
    private static final class Answer implements Callback<Object> {
        Object value;

        @Override
        public void success(Object value, Response response) {
            this.value = value;
        }

        @Override
        public void failure(RetrofitError error) {
            throw new IllegalStateException("the network answers failures by throwing ApiError");
        }
    }
}
