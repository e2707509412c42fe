/*
 * Checks where the launcher ends up: LoginActivity when no user is stored, and MainActivity2 once
 * a user with userId 101 has been saved and reloaded into the application.
 */
package com.taldavio.adcloudcp;

import static org.junit.Assert.assertTrue;

import com.taldavio.adcloudcp.activity.LoginActivity;
import com.taldavio.adcloudcp.activity.MainActivity2;
import com.taldavio.adcloudcp.model.UserInfo;

import org.junit.Test;

/** The launcher opens the splash, which hands on to login or home. */
public class StartTest extends AppTestBase {
    @Test
    public void withoutStoredUserTheSplashOpensLogin() throws Exception {
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void withStoredUserTheSplashOpensHome() throws Exception {
        UserInfo user = new UserInfo();
        user.userId = 101;
        AdCloudApplication.getInstance().saveUserInfo(user);
        AdCloudApplication.getInstance().loadUserInfo();
        assertTrue(launch() instanceof MainActivity2);
    }
}
