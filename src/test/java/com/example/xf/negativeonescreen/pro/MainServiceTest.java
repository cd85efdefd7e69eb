package com.example.xf.negativeonescreen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import com.example.xf.negativeonescreen.pro.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    @Test
    public void startBuildsPanelAndLeftHandleAndStopRemovesThem() {
        MainService service = Robolectric.setupService(MainService.class);
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        assertEquals(service, MainService.instance);
        assertNotNull(service.triggerView.getParent());
        assertEquals(Gravity.LEFT, service.rightEdgeHandle.gravity);
        assertNotNull(service.rightEdgeHandle.getParent());
        assertNull(service.leftEdgeHandle);
        assertNotNull(service.appWatcher);
        assertEquals("Service started", ShadowToast.getTextOfLatestToast());
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.triggerView.getParent());
        assertNull(service.rightEdgeHandle.getParent());
        assertNull(MainService.instance);
        assertEquals("Service stopped", ShadowToast.getTextOfLatestToast());
    }
}
