/*
 * Robolectric tests of MVideo, the static player that shows a VideoView inside a FrameLayout over
 * MainActivity's root view. The tests cover the video source, completion and looping, stop,
 * position and volume, resize modes, input forwarding, subtitles, and metadata. setUp launches the
 * activity, resets MVideo's static state, creates the background player, and takes its player and
 * layout by reflection, so every test drives the same two views. What reaches the engine is read
 * from EngineLog through engine(), which first waits for the GL thread.
 */
package com.selmelia.royaljourney2.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.selmelia.mengine.lib.MSubtitle;
import com.selmelia.mengine.lib.MVideo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mengine.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The one engine line expected when a video ends or is stopped while playing.
     */
    private static final String DONE = "mengine: MVideo.nativeOnComplete()\n";
    private MainActivity main;
    private VideoView player;
    private FrameLayout layout;
    private String clip;

    @Before
    public void setUp() throws Exception {
        main = GameHost.launch(new Intent());
        // MVideo keeps its state in static fields, so the media player, resize mode and volume are
        // reset before the player is created again.
        ReflectionHelpers.setStaticField(MVideo.class, "mediaPlayer", null);
        MVideo.setVideoResizeValue(-1);
        MVideo.setVolume(1f);
        MVideo.createBackgroundPlayer();
        idle(0);
        // Cleared after creation so that the setup's own engine calls never show up in a test's
        // expected log.
        EngineLog.clear();
        player = ReflectionHelpers.getStaticField(MVideo.class, "player");
        layout = ReflectionHelpers.getStaticField(MVideo.class, "layout");
        File file = new File(main.getFilesDir(), "clip.mp4");
        // Only the file's path is used by these tests; its four bytes are never read back.
        Files.write(file.toPath(), new byte[4]);
        clip = file.getPath();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ShadowVideoView play(String path, boolean loop) {
        // playVideo posts work to the main thread, so idle(0) runs it before the shadow is read.
        MVideo.playVideo(path, loop);
        idle(0);
        return shadowOf(player);
    }

    private String engine() throws InterruptedException {
        CountDownLatch gl = new CountDownLatch(1);
        // Engine calls are made on the GL thread. The latch waits, up to 10 seconds, until a
        // runnable posted after those calls has run there, and only then is the log read.
        main.runOnGLThread(gl::countDown);
        assertTrue(gl.await(10, TimeUnit.SECONDS));
        return EngineLog.lines();
    }

    private MediaPlayer prepare(int width, int height) throws Exception {
        String uri = shadowOf(player).getVideoURIString();
        // Gives the shadow media player a 3000 ms clip with no preparation delay for this URI, so
        // prepare() succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer mp = new MediaPlayer() {
            @Override public int getVideoWidth() { return width; }
            @Override public int getVideoHeight() { return height; }
        };
        mp.setDataSource(uri);
        mp.prepare();
        // The overridden width and height let a test choose the video size that MVideo's
        // onPrepared code sees.
        shadowOf(player).getOnPreparedListener().onPrepared(mp);
        return mp;
    }

    private void layOut(int width, int height) {
        // Measures with EXACTLY so the layout and its children get real sizes and positions, which
        // the scale and subtitle checks read.
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, width, height);
    }

    private static MSubtitle subtitle(Object... fields) {
        MSubtitle s = ReflectionHelpers.callConstructor(MSubtitle.class);
        // Arguments are field name and value pairs, and each value must match the field's type,
        // such as a double 9.0 for mDuration or a float 1f for an anchor; an odd count fails with
        // an index error.
        for (int i = 0; i < fields.length; i += 2) ReflectionHelpers.setField(s, (String) fields[i], fields[i + 1]);
        return s;
    }

    @Test
    public void fileVideoLeavesTheScreenAndTellsTheEngineOnCompletion() throws Exception {
        ShadowVideoView video = play(clip, false);
        assertEquals(clip, video.getVideoURIString());
        assertTrue(MVideo.isVideoPlaying());
        assertSame(main.mRootView, layout.getParent());
        MVideo.pause();
        // Playing the same clip after pause resumes it, and the layout stays attached.
        play(clip, false);
        assertTrue(MVideo.isVideoPlaying());
        assertSame(main.mRootView, layout.getParent());
        video.getOnCompletionListener().onCompletion(null);
        idle(0);
        assertNull(layout.getParent());
        // Completion detaches the layout and tells the engine exactly once.
        assertEquals(DONE, engine());
    }

    @Test
    public void loopingVideoRestartsOnCompletion() throws Exception {
        play(clip, true);
        player.seekTo(2000);
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        // A looping clip goes back to 0 and keeps playing, and the engine is told nothing.
        assertEquals(0, player.getCurrentPosition());
        assertTrue(MVideo.isVideoPlaying());
        assertSame(main.mRootView, layout.getParent());
        assertEquals("", engine());
    }

    @Test
    public void rawVideoPlaysByBaseNameAndAssetsThroughTheProvider() throws Exception {
        assertTrue(MVideo.isVideoExists("video/intro.mp4"));
        assertFalse(MVideo.isVideoExists("video/outro.mp4"));
        String pkg = main.getPackageName();
        // intro exists as a raw resource, so it is played by its base name through an
        // android.resource URI.
        play("video/intro.mp4", false);
        String raw = play("video/outro.mp4", false).getVideoURIString(); // ignored while playing
        assertEquals("android.resource://" + pkg + "/raw/intro", raw);
        MVideo.stop();
        idle(0);
        // After stop, outro, which is not a raw resource, is played through a content URI, and the
        // content provider serves the asset's bytes.
        String asset = play("video/outro.mp4", false).getVideoURIString();
        assertEquals("content://" + pkg + "/video/outro.mp4", asset);
        try (InputStream in = main.getContentResolver().openInputStream(Uri.parse(asset))) {
            assertEquals("clip", new String(in.readAllBytes()));
        }
    }

    @Test
    public void stopRemovesThePlayerAndItsSubtitlesAndTellsTheEngineOnlyWhenPlaying() throws Exception {
        play(clip, false);
        MVideo.addString(subtitle("mText", "hi", "mDuration", 9.0));
        MVideo.stop();
        idle(0);
        assertNull(layout.getParent());
        // Stop removes the subtitle and leaves only the player in the layout.
        assertEquals(1, layout.getChildCount());
        MVideo.stop();
        idle(0);
        // The second stop, made when nothing is playing, adds no second completion line.
        assertEquals(DONE, engine());
    }

    @Test
    public void positionIsKeptOverBackgroundAndReadOnlyWhilePlaying() {
        play(clip, false);
        player.seekTo(1500);
        assertEquals(1500, MVideo.getCurrentPosition());
        MVideo.onEnterBackground();
        player.seekTo(0);
        // The 1500 ms position is saved on entering the background and restored later, so the seek
        // to 0 made while in the background does not stick.
        MVideo.onEnterForeground();
        MVideo.pause();
        assertFalse(MVideo.isVideoPlaying());
        // While paused the position reads as 0, because it is read only while playing.
        assertEquals(0, MVideo.getCurrentPosition());
        MVideo.resume();
        assertTrue(MVideo.isVideoPlaying());
        assertEquals(1500, MVideo.getCurrentPosition());
        player.seekTo(-1);
        // A negative player position reads as 0.
        assertEquals(0, MVideo.getCurrentPosition());
    }

    @Test
    public void volumeSetBeforePreparationReachesThePlayerAndLaterOnesAtOnce() throws Exception {
        MVideo.setVolume(0.25f);
        assertEquals(0.25f, MVideo.getVolume(), 0f);
        play(clip, false);
        MediaPlayer mp = prepare(16, 9);
        // A volume set before playback is stored and applied to the media player when it is
        // prepared.
        assertEquals(0.25f, shadowOf(mp).getLeftVolume(), 0f);
        MVideo.setVolume(0.5f);
        idle(0);
        // A later change is posted and takes effect after idle(0).
        assertEquals(0.5f, shadowOf(mp).getRightVolume(), 0f);
    }

    @Test
    public void fitFillScalesBothAxesAndFillOneByTheAspectRatioQuotient() throws Exception {
        play(clip, false);
        layOut(1000, 500);
        // The layout is 1000x500, an aspect ratio of 2, and the videos have ratios of 1 and 4.
        // Mode 0 leaves both scales at 1. Mode 1 scales both axes by the larger ratio over the
        // smaller (2/1 and 4/2 both give 2). Mode 2 stretches one axis by that quotient: x by 2
        // for the square video and y by 2 for the wide one.
        float[] expected = {1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 2};
        int i = 0;
        for (int mode = 0; mode < 3; mode++) {
            MVideo.setVideoResizeValue(mode);
            for (int width : new int[] {1000, 4000}) {
                // Scales are reset before each prepare so a value from the previous case cannot
                // carry over.
                player.setScaleX(1);
                player.setScaleY(1);
                prepare(width, 1000);
                assertEquals(expected[i++], player.getScaleX(), 1e-4f);
                assertEquals(expected[i++], player.getScaleY(), 1e-4f);
            }
        }
    }

    @Test
    public void touchesAndKeysReachTheEngineButVolumeKeysAndMovesDoNot() throws Exception {
        play(clip, false);
        // Touch down on the player becomes TouchBegin at (5, 6). The move is dropped, and up on
        // the layout becomes TouchEnd at (9, 10). VOLUME_UP is not forwarded, and BACK is sent as
        // key code 4 for both down and up.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 7, 8, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9, 10, 0));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("mengine: nativeOnTouchBegin(5, 6)\nmengine: nativeOnTouchEnd(9, 10)\n"
                + "mengine: nativeOnKeyDown(4)\nmengine: nativeOnKeyUp(4)\n", engine());
    }

    @Test
    public void subtitlesArePlacedByPivotAndAnchorAndTimedOnesExpire() throws Exception {
        play(clip, false);
        layOut(1000, 500);
        MVideo.addString(subtitle("mText", "main", "mMainSubtitle", true, "mFramePosX", 3, "mFramePosY", -4));
        MVideo.addString(subtitle("mText", "timed", "mId", 7, "mDuration", 1.5, "mFramePosX", 10,
                "mAnchorX", 0.25f, "mAnchorY", 0.5f));
        MVideo.addString(subtitle("mText", "right", "mDuration", 9.0, "mFramePosX", -6, "mPivotX", 1f, "mAnchorX", 1f));
        idle(0);
        // Laid out again because the subtitles were added only after the first layout.
        layOut(1000, 500);
        TextView first = (TextView) layout.getChildAt(1), timed = (TextView) layout.getChildAt(2);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) first.getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, p.gravity);
        // The main subtitle spans the full 1000 width. mFramePosX 3 puts its left edge at 3, and
        // mFramePosY -4 puts its bottom at 500 - 4 = 496. With pivot and anchor at 1, the right
        // subtitle's right edge lands at 1000 - 6 = 994.
        assertEquals(List.of(1000, 3, 496, 994), List.of(p.width, first.getLeft(), first.getBottom(), layout.getChildAt(3).getRight()));
        p = (FrameLayout.LayoutParams) timed.getLayoutParams();
        assertEquals(Gravity.NO_GRAVITY, p.gravity);
        // Anchor 0.25 of 1000 plus frame 10 gives x 260, and anchor 0.5 of 500 gives y 250. The
        // subtitle is centred on x and its bottom sits on y.
        assertEquals(260 - timed.getMeasuredWidth() / 2, p.leftMargin);
        assertEquals(250 - timed.getMeasuredHeight(), p.topMargin);
        idle(1400);
        // A duration of 1.5 s means the subtitle is still attached at 1400 ms and gone at 1500 ms,
        // and the engine is told its mId, 7.
        assertSame(layout, timed.getParent());
        idle(100);
        assertNull(timed.getParent());
        assertEquals("mengine: MSubtitle.nativeOnComplete(7)\n", engine());
        MVideo.removeMainSubtitle();
        idle(0);
        assertNull(first.getParent());
    }

    @Test
    public void metadataReadsTheRawVideosFrameAndDestroyStopsThePlayer() {
        Uri raw = Uri.parse("android.resource://" + main.getPackageName() + "/raw/intro");
        ShadowMediaMetadataRetriever.addFrame(main, raw, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        // The width and height come from the frame registered for the raw intro URI.
        assertEquals(Map.of("width", 64, "height", 36), MVideo.getVideoMetadata("video/intro.mp4"));
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(main, Uri.parse(raw + "x")),
                new IllegalArgumentException());
        // A name that resolves to raw/introx fails in the retriever, and a video with no frame
        // also gives an empty map rather than an error.
        assertEquals(Map.of(), MVideo.getVideoMetadata("introx.mp4"));
        assertEquals(Map.of(), MVideo.getVideoMetadata("video/frameless.mp4"));
        play(clip, false);
        MVideo.destroyBackgroundPlayer();
        // Destroying the background player stops the VideoView and ends playback.
        assertEquals(ShadowVideoView.STOP, shadowOf(player).getCurrentVideoState());
        assertFalse(MVideo.isVideoPlaying());
    }
}
