/*
 * Runs the GameActivity host under Robolectric with MobclickAgent's static methods mocked by
 * Mockito. The tests check that Umeng sets up its push agent at startup, forwards lifecycle events
 * and custom events to analytics, and registers for push. The mock is opened before the host is
 * built and closed after each test, because a static mock belongs to its thread and a second
 * mockStatic on the same class fails while the first stays open.
 */
package org.velritor.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.velritor.lime.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class UmengTest {

	private MockedStatic<MobclickAgent> analytics;
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void startHost() {
		// Opened before setup() so the onResume calls made while the host starts are recorded;
		// resumeAndPauseReachAnalytics verifies them without resuming again.
		analytics = Mockito.mockStatic(MobclickAgent.class);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void closeMock() {
		analytics.close();
	}

	/**
	 * Requires the whole message to match, not a part of it.
	 */
	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(text));
	}

	@Test
	public void startSetsUpThePushAgent() {
		// The same instance shows that Umeng stored the agent that PushAgent hands out for this
		// activity.
		assertSame(PushAgent.getInstance(activity), Umeng.agent);
		assertTrue(logged("PushAgent", "notification sound 1"));
		assertTrue(logged("PushAgent", "app started"));
	}

	@Test
	public void resumeAndPauseReachAnalytics() {
		analytics.verify(() -> MobclickAgent.onPageStart("Umeng"));
		analytics.verify(() -> MobclickAgent.onResume(activity));
		controller.pause();
		analytics.verify(() -> MobclickAgent.onPageEnd("Umeng"));
		analytics.verify(() -> MobclickAgent.onPause(activity));
	}

	@Test
	public void eventsReachAnalytics() {
		Map<String, String> map = Map.of("level", "3");
		assertTrue(Umeng.onEvent("start"));
		assertTrue(Umeng.onEvent("win", map));
		assertTrue(Umeng.onEventValue("score", map, 120));
		// setDebugMode runs after the three events but before verification, since verify only
		// checks that each call happened.
		Umeng.setDebugMode(true);
		analytics.verify(() -> MobclickAgent.onEvent(activity, "start"));
		analytics.verify(() -> MobclickAgent.onEvent(activity, "win", map));
		analytics.verify(() -> MobclickAgent.onEventValue(activity, "score", map, 120));
		analytics.verify(() -> MobclickAgent.setDebugMode(true));
	}

	@Test
	public void openPushNoticeRegistersAndTellsTheCallback() {
		// Before openPushNotice the registration id is empty and the agent is disabled, so the
		// assertions below can only pass once it has acted.
		assertEquals("", UmengRegistrar.getRegistrationId(activity));
		assertFalse(Umeng.agent.isEnabled());
		Umeng.openPushNotice();
		// Lets the registration callback that openPushNotice posted run on the main thread before
		// the token is read.
		shadowOf(Looper.getMainLooper()).idle();
		String token = UmengRegistrar.getRegistrationId(activity);
		assertFalse(token.isEmpty());
		assertTrue(Umeng.agent.isEnabled());
		assertTrue(logged("java.hx:", "@onRegistered 推送服务注册成功"));
		// The token line has to appear exactly twice, so losing a log line or adding one fails the
		// test.
		assertEquals(2, ShadowLog.getLogsForTag("java.hx:").stream()
				.filter(log -> log.msg.equals("device_token : " + token)).count());
	}
}
