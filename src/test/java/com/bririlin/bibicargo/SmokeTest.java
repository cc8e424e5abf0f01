package com.bririlin.bibicargo;

import static org.junit.Assert.assertEquals;

import com.bririlin.bibicargo.bibi.LoginActivity;
import com.bririlin.bibicargo.bibi.R;

import org.junit.Test;

public class SmokeTest extends AppTestCase {
    @Test
    public void loginOpens() {
        LoginActivity a = start(LoginActivity.class);
        assertEquals("登錄", text(a, R.id.tv_title));
    }
}
