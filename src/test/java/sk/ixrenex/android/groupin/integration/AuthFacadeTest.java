package sk.ixrenex.android.groupin.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.ixrenex.android.groupin.integration.model.LoginOutput;
import sk.ixrenex.android.groupin.integration.model.LoginType;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.event.LoginEvent;
import sk.ixrenex.android.groupin.integration.service.event.RequestPasswordChangeEvent;

@RunWith(RobolectricTestRunner.class)
public class AuthFacadeTest extends FacadeScenario {

    @Test
    public void registersAndLogsInByPasswordFacebookAndGoogle() {
        final LoginOutput ada = signIn("ada");
        assertNotNull(ada.getMetaData().getAuthToken());
        assertEquals(Role.ADMIN, ada.getNetworkData().getUserRole());
        assertNotNull(ada.getNetworkData().getAwsBucket());
        assertEquals(0, BigDecimal.valueOf(5).compareTo(ada.getPointsBalance()));
        final LoginOutput bob = signIn("bob");
        assertEquals(Role.PUBLIC, bob.getNetworkData().getUserRole());

        final AuthFacade auth = facade(AuthFacade.class);
        auth.passwordLogin("bob@example.org", "wrong");
        assertEquals("ERROR_EMAIL_OR_PASSWORD_INCORRECT", errorStatus(await(LoginEvent.class)));

        auth.login(LoginType.FACEBOOK, "fb-token", "fb-7", null);
        assertEquals("ERROR_FACEBOOK_DID_NOT_RETURN_EMAIL", errorStatus(await(LoginEvent.class)));
        auth.login(LoginType.FACEBOOK, "fb-token", "fb-7", "bob@example.org");
        assertEquals(bob.getUserData().getId(), await(LoginEvent.class).loginOutput.getUserData().getId());

        auth.login(LoginType.GOOGLE, "g-token", "g-9", "cy@example.org");
        final LoginOutput cy = await(LoginEvent.class).loginOutput;
        assertNotEquals(bob.getUserData().getId(), cy.getUserData().getId());
        auth.login(LoginType.GOOGLE, "g-token", "g-9", null);
        assertEquals(cy.getUserData().getId(), await(LoginEvent.class).loginOutput.getUserData().getId());
        auth.passwordLogin("cy@example.org", "secret");
        assertEquals("ERROR_PASSWORD_LOGIN_NOT_ACTIVATED", errorStatus(await(LoginEvent.class)));

        auth.requestPasswordChange("nobody@example.org");
        assertEquals("ERROR_NOT_FOUND", errorStatus(await(RequestPasswordChangeEvent.class)));
        auth.requestPasswordChange("ada@example.org");
        assertNull(await(RequestPasswordChangeEvent.class).getErrorKind());
    }
}
