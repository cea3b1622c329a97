/*
 * Plays sounds through a SoundManager under Robolectric. It reads the manager's static SoundPool
 * by reflection and checks, through its shadow, that only the requested resource is played and
 * that clear drops the pool.
 */
package com.syleno.games.casual.groantube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;


import com.brirovia.adlibs.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	@Test
	public void soundsAreLoadedAndPlayedThroughSoundPool() throws Exception {
		SoundManager sounds = new SoundManager(RuntimeEnvironment.getApplication());
		sounds.addSound(1, R.drawable.mk_icon);
		sounds.addSound(2, R.drawable.inappad_1);
		int stream = sounds.playSound(1, 0.5f);
		Field field = SoundManager.class.getDeclaredField("m_soundPool");
		field.setAccessible(true);
		// get(null) works because m_soundPool is static, so one pool is shared by every
		// SoundManager.
		ShadowSoundPool pool = shadowOf((SoundPool) field.get(null));
		assertTrue(pool.wasResourcePlayed(R.drawable.mk_icon));
		assertFalse(pool.wasResourcePlayed(R.drawable.inappad_1));
		sounds.setVolume(stream, 0.2f);
		sounds.stopSound(stream);
		// A second manager is built here. Id 2 is then played on the first manager, and it must
		// still reach the pool captured above.
		new SoundManager(RuntimeEnvironment.getApplication());
		sounds.playSound(2, 0.5f);
		assertTrue(pool.wasResourcePlayed(R.drawable.inappad_1));
		sounds.clear();
		assertEquals(null, field.get(null));
	}
}
