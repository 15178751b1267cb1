/*
 * Controls video playback: start from a path, pause, resume, stop, seek, and query position or
 * state.
 */
package org.lk.camera.video.view;

import java.io.IOException;

public interface VideoPlayerOperation {

	void playVideo(String path) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException;

	int getCurrentPosition();

	void resumePlay();

	void pausedPlay();

	void stopPlay();
	
	void seekPosition(int position);
	
	boolean isPlaying();
}
