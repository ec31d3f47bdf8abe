/*
 * Builds the output in two passes over one muxer. The whole video track is copied first, and its
 * length in microseconds becomes the target for the audio. The audio is then copied repeatedly
 * from its start, each pass shifted by the time already covered, until the target is reached. Both
 * tracks must be added to the muxer before start, and samples may be written only between start
 * and stop. One buffer and one BufferInfo are reused for every sample. The finally block releases
 * the extractors and the muxer on every path.
 */
package com.cyroren.gallery.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Puts a music track under a silent video, without re-encoding either.
 */
public class MediaApi {
    /**
     * Each sample is read whole into a buffer of this size, so this value bounds the largest
     * sample that can be copied.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * Writes to outPath an MP4 with the video track of videoPath and the audio track of audioPath
     * (AAC, as in an .aac or .m4a file), the audio repeated from its start until it covers the
     * video and cut where the video ends. Returns 0, or -1 when either input has no such track or
     * reading or writing fails.
     */
    public int merge(String videoPath, String audioPath, String outPath) {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            videoExtractor.setDataSource(videoPath);
            audioExtractor.setDataSource(audioPath);
            int videoTrack = selectTrack(videoExtractor, "video/");
            int audioTrack = selectTrack(audioExtractor, "audio/");
            if (videoTrack < 0 || audioTrack < 0) {
                // Returns before the muxer exists. The finally block still releases both
                // extractors.
                return -1;
            }

            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outVideoTrack = muxer.addTrack(videoExtractor.getTrackFormat(videoTrack));
            int outAudioTrack = muxer.addTrack(audioExtractor.getTrackFormat(audioTrack));
            // Both tracks were added above, because MediaMuxer takes no new track after start.
            muxer.start();

            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The limit Long.MAX_VALUE copies every video sample, and an offset of 0 keeps its
            // times unchanged.
            long videoDuration = copySamples(videoExtractor, muxer, outVideoTrack, buffer, info,
                    Long.MAX_VALUE, 0);
            long audioOffset = 0;
            // Example: a 10 s video with 4 s of audio. The first pass copies 0–4 s. The second
            // pass has a limit of 6 s and an offset of 4 s, so it fills 4–8 s. The third pass has
            // a limit of 2 s, so it copies only the samples before 2 s and brings audioOffset to
            // 10 s, which ends the loop.
            while (audioOffset < videoDuration) {
                // Rewinds the audio for each repeat. The extractor stays at its end after the
                // previous pass.
                audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                long copied = copySamples(audioExtractor, muxer, outAudioTrack, buffer, info,
                        videoDuration - audioOffset, audioOffset);
                // Stops when a pass copies nothing, for example when the audio track has no
                // samples, which would otherwise loop forever.
                if (copied <= 0) {
                    break;
                }
                audioOffset += copied;
            }

            // Finishes the file. It is reached only when no exception was thrown.
            muxer.stop();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        } finally {
            videoExtractor.release();
            audioExtractor.release();
            if (muxer != null) {
                // Null when the method returned or threw before the muxer was created.
                muxer.release();
            }
        }
    }

    // Selects the first track whose mime type starts with prefix; -1 if there is none.
    private static int selectTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                // readSampleData returns samples only from selected tracks, so the track must be
                // selected before any copy.
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the samples before limitUs, shifted by offsetUs, and returns the time they cover in
     * microseconds: the last one's time plus the gap before it.
     */
    private static long copySamples(MediaExtractor extractor, MediaMuxer muxer, int track,
                                    ByteBuffer buffer, MediaCodec.BufferInfo info,
                                    long limitUs, long offsetUs) {
        // A value of -1 means no sample has been copied yet. The method then returns 0, which
        // stops the audio loop in merge.
        long lastTime = -1;
        long gap = 0;
        while (true) {
            // clear resets the position and limit, so readSampleData writes from offset 0 again.
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            // A negative size means end of stream. A sample at or past limitUs is left unwritten,
            // so the audio stops where the video ends.
            if (size < 0 || time >= limitUs) {
                break;
            }
            info.offset = 0;
            info.size = size;
            // The sample's own time plus the offset places a repeated pass after the previous one.
            info.presentationTimeUs = time + offsetUs;
            info.flags = extractor.getSampleFlags();
            muxer.writeSampleData(track, buffer, info);
            if (lastTime >= 0) {
                // The spacing of the last two samples is taken as the length of the last sample.
                // Example: samples at 0, 23220 and 46440 µs give a gap of 23220 and a return value
                // of 69660.
                gap = time - lastTime;
            }
            lastTime = time;
            extractor.advance();
        }
        return lastTime < 0 ? 0 : lastTime + gap;
    }
}
