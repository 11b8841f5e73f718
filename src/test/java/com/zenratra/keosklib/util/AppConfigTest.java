/*
 * Checks that the payment provider and the server's app settings stored through AppConfig can be
 * read back after a simulated restart. restartProcess clears AppConfig's static instance and
 * cached settings by reflection. After that, getInstance() must throw until getInstance(Context)
 * has run, and an instance built from the application context must return the stored values.
 */
package com.zenratra.keosklib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.google.gson.Gson;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.serverapi.auth.AuthenticationAppSettings;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The startup code stores the payment provider and the server's app settings; every screen reads them back. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

  /** A new process: no instance, no cached settings. */
  static void restartProcess() throws Exception {
    // The field names must match AppConfig's static fields exactly; renaming either one makes
    // getDeclaredField throw NoSuchFieldException.
    for (String name : new String[] {"mInstance", "sAppSettings"}) {
      Field f = AppConfig.class.getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, null);
    }
  }

  @Test
  public void settingsAndPaymentProviderSurviveARestart() throws Exception {
    restartProcess();
    try {
      AppConfig.getInstance();
      fail("getInstance() before getInstance(Context) must throw");
    } catch (AppConfig.AppConfigInitException expected) {
    }
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AppConfig config = AppConfig.getInstance(activity);
    assertNull(config.getPaymentProvider());
    config.setPaymentProvider(Constants.PaymentProvider.ALL_FREE);
    // Gson fills AuthenticationAppSettings from this JSON, so the keys must match how that class
    // is mapped, or the getters below return nothing.
    config.setAppSettings(new Gson().fromJson("{\"loading_indicator\":\"horizontal_boxes\",\"faq_url\":\"https://faq.example\","
        + "\"whitelist_for_website_tab\":[\"www.publisher.example\"],\"has_paid_content\":true,"
        + "\"recommendations\":[{\"recommendation_title\":\"Other app\"}]}", AuthenticationAppSettings.class));
    activity.finish();

    restartProcess();
    config = AppConfig.getInstance(activity.getApplicationContext());
    assertEquals(Constants.PaymentProvider.ALL_FREE, config.getPaymentProvider());
    AuthenticationAppSettings settings = config.getAppSettings();
    // The horizontal_boxes loading indicator stored above is what makes getUseRaschIndicator true
    // here.
    assertTrue(config.getUseRaschIndicator());
    assertEquals("https://faq.example", settings.getFaqURL());
    assertTrue(settings.getWhitelistForWebsiteTab().contains("www.publisher.example"));
    assertTrue(settings.isHas_paid_content());
    assertEquals("Other app", settings.getRecommendations().get(0).getRecommendation_title());
  }
}
