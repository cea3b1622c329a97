/*
 * Wraps a single SoundPool and a map from caller-chosen indexes to loaded sample IDs; both live in
 * static fields, so every instance shares them. Callers add sounds by index, play them to get a
 * stream ID, and then adjust or stop that stream. clear releases the pool, and the next
 * constructor call creates a new pool and map.
 */
package com.syleno.games.casual.groantube;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
	private Context m_context;
	
	private static SoundPool	m_soundPool;
	private static HashMap<Integer, Integer> m_soundPoolMap;
	
	public SoundManager(Context con) {
		m_context = con;
		
		if(m_soundPool == null)
			m_soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		
		if(m_soundPoolMap == null)
			m_soundPoolMap = new HashMap<Integer, Integer>();
	}
	
	public void addSound(int index, int soundID) {
		m_soundPoolMap.put(index, m_soundPool.load(
					m_context, soundID, 1));
	}
	
	public int playSound(int index, float volumePercent) {
		// An index that was never added makes get return null, so intValue throws
		// NullPointerException.
		return m_soundPool.play(m_soundPoolMap.get(index).intValue(), 
				volumePercent, volumePercent, 1, 0, 1f);
	}
	
	public void setVolume(int streamID, float volumePercent) {
		m_soundPool.setVolume(streamID, volumePercent, volumePercent);
	}
	
	public void stopSound(int streamID) {
		m_soundPool.stop(streamID);
	}
	
	public void clear() {
		
		if(m_soundPool != null) {
			m_soundPool.release();
			m_soundPool = null;
		}
		
		if(m_soundPoolMap != null) {
			m_soundPoolMap.clear();
			m_soundPoolMap = null;
		}
	}
}
