/*
 * Decodes the audio track of a media file to raw PCM and writes it out as one file or as timed
 * segments, in PCM or WAV form, reporting the outcome through a listener. Both decode entry points
 * share one flow: createMediaFormat picks and selects the first audio track, decode drains the
 * decoder into an in-memory stream and releases decoder and extractor, and the bytes are then cut,
 * widened from mono to two channels, and written. The canReturn flag, set from outside, is checked
 * between steps and ends a run early without any callback. The remaining helpers work on 16-bit
 * little-endian sample arrays (mixing, converting, concatenating files) or remux video and audio
 * tracks with MediaMuxer.
 */
package com.alvonor.yctlw.views;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.xs.utils.LogUtil;
import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Holds one optional listener and one abort flag; every decode result goes out through the
 * listener and only when it is non-null.
 */
public class DubVideoManager {
    /**
     * Each callback site checks this for null, so once it is cleared no further success or error
     * is reported.
     */
    private DecodeVideoListener decodeVideoListener;
    /**
     * The decoder is always created from this fixed AAC MIME type, while its configuration comes
     * from whatever audio track was selected.
     */
    private static final String mime = "audio/mp4a-latm";
    private static final String PCM = ".pcm";
    private static final String WAV = ".wav";
    /**
     * Read between the decode steps; when true, a run returns at the next check without calling
     * the listener or writing further files.
     */
    private boolean canReturn;

    public DubVideoManager(DecodeVideoListener decodeVideoListener) {
        this.decodeVideoListener = decodeVideoListener;
    }

    /**
     * Dropping the listener makes any decode still running finish silently, because every callback
     * is guarded by a null check.
     */
    public void onDestory() {
        if (decodeVideoListener != null) {
            decodeVideoListener = null;
        }
    }

    /**
     * 解析音频
     *
     * @param directory
     * @param filePath
     * @param cutAudioNum
     * @param cuttingTimes
     * @param needToWav
     */
    public void initDecodeVideoToAudioWav(final String directory, final String filePath, final String cutAudioNum, final long[] cuttingTimes, final boolean needToWav, final boolean callback) {
        // Segment files are named cutAudioNum_index plus the extension, one per consecutive pair
        // in cuttingTimes, so an array of n times yields n-1 files.
        try {
            String audioType = PCM;
            if (needToWav) {
                audioType = WAV;
            }
            // Only the cache check can skip decoding; when callback is false decoding still runs,
            // but any segment file that already exists is left untouched further down.
            boolean isExsit = true;
            //视频存在是否执行回调，默认不可以 一般情况下是全局执行
            for (int a = 0; a < cuttingTimes.length - 1; a++) {
                if (!new File(directory, cutAudioNum + "_" + a + audioType).exists()) {
                    //当文件不存在的时候执行
                    isExsit = false;
                    break;
                }
            }
            //如果文件存在或不为空，则执行回调
            if (isExsit && callback && decodeVideoListener != null) {
                decodeVideoListener.onManagerSuccess();
                return;
            }
            long startTime = 0;
            long endTime = 0;
            int sampleRate = 0;
            int channelCount = 0;
            int pcmEncodeBit = 16;
            // The extractor is handed to decode, which releases it, so it must not be used after
            // decode returns.
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            MediaFormat format = createMediaFormat(extractor);
            if (format == null) {
                if (callback && decodeVideoListener != null) {
                    decodeVideoListener.onManagerError();
                }
                return;
            }
            //视频文件不为空，再取
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int encodingBitType = AudioFormat.ENCODING_PCM_16BIT;
            // The PCM encoding key is only read on API 24 and later when present; otherwise 16-bit
            // is assumed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && format.containsKey("pcm-encoding"))
                encodingBitType = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
            // Maps the platform encoding constant to bits per sample, used for the byte offsets
            // and for the WAV byte rate; any unknown value falls back to 16.
            switch (encodingBitType) {
                case AudioFormat.ENCODING_PCM_16BIT:
                    pcmEncodeBit = 16;
                    break;
                case AudioFormat.ENCODING_PCM_8BIT:
                    pcmEncodeBit = 8;
                    break;
                case AudioFormat.ENCODING_PCM_FLOAT:
                    pcmEncodeBit = 32;
                    break;
                default:
                    pcmEncodeBit = 16;
                    break;
            }
            // Decoder setup must run configure, then start, before its buffer arrays can be
            // fetched.
            MediaCodec decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, null, null, 0);
            decoder.start();
            // An abort here happens after the decoder has started but before any input is fed.
            if (canReturn) return;
            // These are the legacy buffer arrays indexed by the buffer ids that dequeueInputBuffer
            // and dequeueOutputBuffer return.
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            //整体的pcm文件
            ByteArrayOutputStream pcmStream = new ByteArrayOutputStream();
            // The whole track is decoded into memory before cutting, so memory use grows with the
            // decoded length.
            decode(decoder, inputBuffers, extractor, outputBuffers, info, pcmStream);
            byte[] out = pcmStream.toByteArray();
            pcmStream.close();

            //如果文件大小为0，则默认无法解析，需要给到回调
            if (out.length == 0 && callback && decodeVideoListener != null) {
                decodeVideoListener.onManagerError();
                return;
            }
            if (canReturn) return;
            //开始截断（comp lete)
            for (int c = 0; c < cuttingTimes.length - 1; c++) {
                // Segment c runs from cuttingTimes[c] to cuttingTimes[c+1]; with {0, 1500, 3200,
                // -1} the segments are 0–1500 ms, 1500–3200 ms, and 3200 ms to the end.
                startTime = cuttingTimes[c];
                endTime = cuttingTimes[c + 1];
                // Start and end offsets are aligned to whole frames by getPositionFromWave, so a
                // segment never begins in the middle of a sample.
                int positionStart = getPositionFromWave(startTime, sampleRate, channelCount, pcmEncodeBit);
                // An end time of -1 means the last byte of the decoded audio; any other end is the
                // last byte before the frame where the next segment starts.
                int positionEnd = endTime == -1 ? out.length - 1 : getPositionFromWave(endTime, sampleRate, channelCount, pcmEncodeBit) - 1;
                //如果结束时间大于了文件本身，则看结束时间=文件结束时间
                if (positionEnd > out.length - 1) {
                    positionEnd = out.length - 1;
                }

                // Segments shorter than three bytes, or with start after end, stop the loop
                // entirely, so every later segment is skipped as well.
                if (positionStart == positionEnd - 1 || positionStart >= positionEnd) {
                    break;
                }
                byte[] segmentData;
                // Mono PCM is expanded to two channels by byteMerger, which doubles the segment
                // length, so its WAV header says two channels.
                if (channelCount == 1) {
                    segmentData = byteMerger(Arrays.copyOfRange(out, positionStart, positionEnd + 1));
                } else {
                    segmentData = Arrays.copyOfRange(out, positionStart, positionEnd + 1);
                }
                //解析出的pcm混合的文件地址
                File dubSinglePcm = new File(directory, cutAudioNum + "_" + c + audioType);

                // Existing segment files are kept as they are, which is what lets a repeated run
                // reuse earlier output.
                if (!dubSinglePcm.exists()) {
                    dubSinglePcm.createNewFile();
                    FileOutputStream fos = new FileOutputStream(dubSinglePcm);
                    if (needToWav) {
                        // convertPcmToWav closes fos itself in its finally block, which is why
                        // only the raw branch closes it here.
                        convertPcmToWav(fos, segmentData, sampleRate, channelCount == 1 ? 2 : channelCount, pcmEncodeBit);
                    } else {
                        fos.write(segmentData);
                        fos.close();
                    }
                }
                if (canReturn) return;
            }
            LogUtil.d("解析视频--截断完成" + Utils.getSystemTime(0));
            // Reached after every segment is handled or after the loop ends early on a too-short
            // segment; both report success.
            if (callback && decodeVideoListener != null) {
                decodeVideoListener.onManagerSuccess();
            }
        } catch (IOException e) {
            // Any IOException from reading, decoding setup or file creation ends the run and
            // reports an error when callback is set.
            e.printStackTrace();
            if (callback && decodeVideoListener != null) {
                decodeVideoListener.onManagerError();
            }
        }
    }

    /**
     * 解析音频2
     */
    public void initDecodeVideoToAudioWav(final String directory, final String filePath, final String cutAudioNum, final boolean needToWav, final boolean callback) {
        // Same decode as the segmented overload but writes the whole track into one file named
        // cutAudioNum followed by an underscore and the extension.
        try {
            String audioType = PCM;
            if (needToWav) {
                audioType = WAV;
            }
            // The cache check applies only when callback is set; otherwise decoding runs and the
            // write below is skipped if the file exists.
            File dubSinglePcm = new File(directory, cutAudioNum + "_" + audioType);
            if (dubSinglePcm.exists() && callback && decodeVideoListener != null) {
                decodeVideoListener.onManagerSuccess();
                return;
            }
            // The extractor is released inside decode, so it is only used up to that call.
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            MediaFormat format = createMediaFormat(extractor);
            if (format == null) {
                if (callback && decodeVideoListener != null) {
                    decodeVideoListener.onManagerError();
                }
                return;
            }
            //视频文件不为空，再取
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int encodingBitType = AudioFormat.ENCODING_PCM_16BIT;
            int pcmEncodeBit = 16;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && format.containsKey("pcm-encoding"))
                encodingBitType = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
            switch (encodingBitType) {
                case AudioFormat.ENCODING_PCM_16BIT:
                    pcmEncodeBit = 16;
                    break;
                case AudioFormat.ENCODING_PCM_8BIT:
                    pcmEncodeBit = 8;
                    break;
                case AudioFormat.ENCODING_PCM_FLOAT:
                    pcmEncodeBit = 32;
                    break;
                default:
                    pcmEncodeBit = 16;
                    break;
            }
            MediaCodec decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, null, null, 0);
            decoder.start();
            if (canReturn) return;
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            //整体的pcm文件
            ByteArrayOutputStream pcmStream = new ByteArrayOutputStream();
            decode(decoder, inputBuffers, extractor, outputBuffers, info, pcmStream);
            byte[] out = pcmStream.toByteArray();
            pcmStream.close();
            //如果文件大小为0，则默认无法解析，需要给到回调
            if (out.length == 0 && callback && decodeVideoListener != null) {
                decodeVideoListener.onManagerError();
                return;
            }
            if (canReturn) return;
            // Mono data is widened by byteMerger to two channels, so the WAV header below is given
            // two channels to match the doubled length.
            byte[] segmentData = out;
            if (channelCount == 1) {
                segmentData = byteMerger(out);
            }
            //解析出的pcm混合的文件地址
            if (!dubSinglePcm.exists()) {
                // Missing parent directories are created here, unlike the segmented overload,
                // which relies on the directory already existing.
                File parentFile = dubSinglePcm.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(dubSinglePcm);
                // In the WAV branch, convertPcmToWav writes the header and data and closes the
                // stream.
                if (needToWav) {
                    convertPcmToWav(fos, segmentData, sampleRate, channelCount == 1 ? 2 : channelCount, pcmEncodeBit);
                } else {
                    fos.write(segmentData);
                    fos.close();
                }
            }
            if (canReturn) return;
            LogUtil.d("解析视频--截断完成" + Utils.getSystemTime(0));
            if (callback && decodeVideoListener != null) {
                decodeVideoListener.onManagerSuccess();
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.d("错误信息=" + e.getMessage());
            if (callback && decodeVideoListener != null) {
                decodeVideoListener.onManagerError();
            }
        }
    }


    /**
     * 生成切割用的时间点数组（毫秒）：
     * 首位为0，
     * 中间依次为 Double.parseDouble(list.get(i).getStart()) * 1000，
     * 末位为 -1，-1 代表结尾
     */
    public long[] cutAudioTimes(List<DubLrcEntity.TimeBean> timeBean) {
        // The array has two more slots than the list: index 0 is 0 ms, each start string in
        // seconds becomes milliseconds in the next slot, and the last slot is -1 for the end;
        // starts "1.5" and "3.2" give {0, 1500, 3200, -1}.
        long[] cuttingTimes = new long[timeBean.size() + 2];
        for (int i = 0; i < timeBean.size() + 1; i++) {
            if (i == 0) {
                cuttingTimes[i] = 0;
            }
            if (i == timeBean.size()) {
                cuttingTimes[i + 1] = -1;
            } else {
                // A start that is not a number makes Double.parseDouble throw
                // NumberFormatException, which is not caught here.
                cuttingTimes[i + 1] = (long) (Double.parseDouble(timeBean.get(i).getStart()) * 1000);
            }
        }
        return cuttingTimes;
    }

    /**
     * Lets the caller stop a running decode; the flag is never reset by this class, so later runs
     * also return early until it is set back to false.
     */
    public void setCanReturn(boolean canReturn) {
        this.canReturn = canReturn;
    }

    /**
     * Feeds extractor samples into the decoder and copies every decoded chunk into pcmStream until
     * the decoder reports end of stream on its output, then stops and releases both decoder and
     * extractor.
     */
    private void decode(MediaCodec decoder, ByteBuffer[] codecInputBuffers, MediaExtractor extractor, ByteBuffer[] codecOutputBuffers, MediaCodec.BufferInfo info, ByteArrayOutputStream pcmStream) {
        LogUtil.d("解析视频--开始--" + Utils.getSystemTime(0));
        boolean isEOS = false;
        boolean isOutputEOS = false;
        while (!isOutputEOS) {
            if (!isEOS) {
                // Each wait is 5000 µs; if no input buffer is free the loop goes straight on to
                // draining output so the codec can make room.
                int index = decoder.dequeueInputBuffer(5000);
                if (index >= 0) {
                    ByteBuffer buffer = codecInputBuffers[index];
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    // A read of zero or less means the selected track has no more samples; an
                    // empty buffer flagged END_OF_STREAM tells the decoder to flush.
                    if (sampleSize <= 0) {
                        decoder.queueInputBuffer(index, 0, 0, 5000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        isEOS = true;
                    } else {
                        // The sample's own timestamp is passed through, and advance moves the
                        // extractor to the next sample only after this one is queued.
                        decoder.queueInputBuffer(index, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }

            // Negative statuses other than a buffer change, such as a timeout or a format change,
            // fall through and the loop simply tries again.
            int decoderStatus = decoder.dequeueOutputBuffer(info, 5000);
            if (decoderStatus >= 0) {
                // Codec-specific setup data carries no audio, so it is released and not written to
                // the PCM stream.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    decoder.releaseOutputBuffer(decoderStatus, false);
                    continue;
                }
                if (info.size > 0) {
                    ByteBuffer pcmByteBuffer = codecOutputBuffers[decoderStatus];
                    // Only the range offset to offset plus size holds valid PCM, so position and
                    // limit are narrowed before copying.
                    pcmByteBuffer.position(info.offset);
                    pcmByteBuffer.limit(info.offset + info.size);
                    byte[] pcmChunk = new byte[info.size];
                    pcmByteBuffer.get(pcmChunk);
                    try {
                        pcmStream.write(pcmChunk);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Output buffers must go back to the codec after copying or it runs out of buffers
                // and stops producing output.
                decoder.releaseOutputBuffer(decoderStatus, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    isOutputEOS = true;
                }
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // After this status the old array may point at stale buffers, so later output
                // indices are read from the refreshed array.
                codecOutputBuffers = decoder.getOutputBuffers();
            }
        }
        LogUtil.d("解析视频--结束--" + Utils.getSystemTime(0));
        // stop must come before release; the extractor is released here as well, so callers cannot
        // reuse it.
        decoder.stop();
        decoder.release();
        extractor.release();
    }

    /**
     * Returns the format of the first track whose MIME contains "audio/" and selects that track so
     * readSampleData returns only its samples; returns null when no audio track exists.
     */
    private MediaFormat createMediaFormat(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).contains("audio/")) {
                extractor.selectTrack(i);
                return format;
            }
        }
        return null;
    }

    /**
     * 将pcm转成wav
     */
    public void convertPcmToWav(FileOutputStream fos, byte[] segmentData, int sampleRate, int mChannelCount, int mEncodingBit) {
        try {
            // Byte rate is samples per second times bytes per frame, e.g. 44100 × 2 channels × 16
            // bits / 8 = 176400.
            int mBps = sampleRate * mChannelCount * mEncodingBit / 8;

            long mTotalAudioLen = segmentData.length;
            // 由于不包括RIFF和WAV
            long mTotalDataLen = mTotalAudioLen + 36;
            // Writes the header, then the samples, then closes fos in the finally block whether or
            // not writing failed.
            writeWaveFileHeader(fos, mTotalAudioLen, mTotalDataLen, sampleRate, mChannelCount, mBps);
            fos.write(segmentData, 0, segmentData.length);
        } catch (Exception e) {
            e.printStackTrace();
            if (decodeVideoListener != null) {
                decodeVideoListener.onManagerError();
            }
        } finally {
            // Errors here report to the listener regardless of any callback flag used by the
            // caller.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将pcm转成wav
     */
    public void convertPcmToWav(FileOutputStream fos, byte[] segmentData) {
        try {
            // Fixed parameters of 44100 Hz, two channels and 16 bits, giving a byte rate of
            // 176400.
            int sampleRate = 44100;
            int channelCount = 2;
            int pcmEncodeBit = 16;
            int mBps = sampleRate * channelCount * pcmEncodeBit / 8;
            long mTotalAudioLen = segmentData.length;
            // 由于不包括RIFF和WAV
            long mTotalDataLen = mTotalAudioLen + 36;
            writeWaveFileHeader(fos, mTotalAudioLen, mTotalDataLen, sampleRate, channelCount, mBps);
            fos.write(segmentData, 0, segmentData.length);
        } catch (Exception e) {
            e.printStackTrace();
            if (decodeVideoListener != null) {
                decodeVideoListener.onManagerError();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 这里提供一个头信息。插入这些信息就可以得到可以播放的文件。
     * 随便打开一个wav音频的文件，可以发现前面的头文件基本一样。
     * 每种格式的文件都有字节头文件，这里按照它的格式生成对应的头文件。
     */
    private void writeWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, int longSampleRate,
                                     int channels, long byteRate) throws IOException {
        // All multi-byte fields are written least significant byte first, as the WAV format
        // requires; a sample rate of 44100 (0xAC44) becomes 0x44, 0xAC, 0, 0.
        byte[] header = new byte[44];
        // Bytes 4 to 7 hold totalDataLen, the file size minus the eight bytes of "RIFF" and this
        // field.
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // 数据大小
        header[4] = (byte) (totalDataLen & 0xFF);
        // 数据大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xFF);
        // 数据大小
        header[6] = (byte) ((totalDataLen >> 16) & 0xFF);
        // 数据大小
        header[7] = (byte) ((totalDataLen >> 24) & 0xFF);
        // WAVE
        header[8] = 'W';
        // "WAVE" names the form type, followed by the "fmt " chunk that describes the samples.
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        // 'fmt '
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // 过渡字节
        header[16] = 16;
        // Bytes 16 to 19 hold 16, the length of the fmt chunk body; bytes 20 and 21 hold 1, the
        // PCM format tag.
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // 状态
        header[20] = 1;
        // 状态
        header[21] = 0;
        // 通道数
        header[22] = (byte) channels;
        // 通道数
        header[23] = 0;
        // 采样率
        header[24] = (byte) (longSampleRate & 0xff);
        // 采样率
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        // 采样率
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        // 采样率
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        // 音频数据传送速率
        header[28] = (byte) (byteRate & 0xff);
        // 音频数据传送速率
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        // 音频数据传送速率
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        // 音频数据传送速率
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数
        header[32] = (byte) (channels * 16 / 8);
        // 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数
        header[33] = 0;
        // 每个样本的数据位数
        header[34] = 16;
        // 每个样本的数据位数
        header[35] = 0;
        // The "data" chunk id, followed by the sample byte count, ends the 44-byte header; the
        // samples are appended right after it.
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // 音频数据大小
        header[40] = (byte) (totalAudioLen & 0xff);
        // 音频数据大小
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        // 音频数据大小
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        // 音频数据大小
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        // Only the header is written here; the caller writes the sample bytes next.
        out.write(header, 0, 44);
    }


    /**
     * 获取数据
     */
    public byte[] readData(String file) {
        // Reads the whole file in 5 KB chunks into memory and returns it; returns null when the
        // file cannot be opened or read.
        FileInputStream fi;
        try {
            fi = new FileInputStream(new File(file));
            byte[] buff = new byte[5 * 1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                // read returns -1 at end of file, which ends the loop.
                int rc = fi.read(buff);
                if (rc <= 0) {
                    break;
                }
                out.write(buff, 0, rc);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call; returns null on
     * IOException.
     */
    public byte[] readData2(String file) {
        FileInputStream fin;
        try {
            fin = new FileInputStream(new File(file));
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 计算位置
     */
    private static int getPositionFromWave(long startTime, int sampleRate, int channelCount, int bitCount) {
        // Converts milliseconds to a byte offset in interleaved PCM: 33 ms at 44100 Hz, two
        // channels, 16 bits gives 33 × 44100 × 2 × 2 / 1000 = 5821.
        int position = (int) (startTime * sampleRate * channelCount * (bitCount / 8) / 1000);
        // Rounds down to a whole frame of channelCount × bytes per sample; with four-byte frames
        // 5821 becomes 5820.
        position = position - position % ((bitCount / 8) * channelCount);
        return position;
    }

    /**
     * 接口回调
     */
    public interface DecodeVideoListener {
        /**
         * Called on a missing audio track, an empty decode, an IOException, or a WAV write
         * failure.
         */
        void onManagerError();

        /**
         * Called when the output files already exist or all writing finished; also reached when a
         * segment loop stops early.
         */
        void onManagerSuccess();
    }

    /**
     * 合并音频文件
     */
    public void mergeAudio(List<String> urls, String path) {
        // Appends the raw bytes of each file in list order into one file at path, replacing any
        // file already there; a null list does nothing.
        if (urls != null) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    // Deleting first means the output never keeps bytes from a previous run.
                    file.delete();
                }
                FileOutputStream fs = new FileOutputStream(path);
                byte[] buffer = new byte[2048];
                for (String url : urls) {
                    FileInputStream readfile = new FileInputStream(url);
                    int len;
                    // read returns -1 at end of file, so the copy loop stops there.
                    while ((len = readfile.read(buffer)) > -1) {
                        fs.write(buffer, 0, len);
                    }
                    readfile.close();
                }
                fs.flush();
                fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Adds two 16-bit little-endian PCM streams sample by sample, clamping each sum, and returns a
     * result as long as the longer input.
     */
    public byte[] mixAudio(byte[] data1, byte[] data2) {
        LogUtil.d("音频数量", "第一个=" + data1.length + "第二个" + data2.length);
        short[] shorts1 = toShortArray(data1);
        short[] shorts2 = toShortArray(data2);

        int max = (shorts1.length >= shorts2.length) ? shorts1.length : shorts2.length;
        // After the swap shorts1 is always the longer array, so the tail copy below never reads
        // past its end.
        if (shorts1.length < shorts2.length) {
            short[] tempShorts = shorts1;
            shorts1 = shorts2;
            shorts2 = tempShorts;
        }

        short[] data3 = new short[max];
        int temp;
        for (int i = 0; i < data3.length; i++) {
            if (i < shorts2.length) {
                // Sums are clamped to the short range, e.g. 30000 + 10000 = 40000 becomes 32767.
                temp = shorts1[i] + shorts2[i];
                if (temp > 32767) {
                    temp = 32767;
                } else if (temp < -32768) {
                    temp = -32768;
                }
                data3[i] = (short) temp;
            } else {
                // Beyond the end of the shorter input, samples of the longer one are copied
                // unchanged.
                data3[i] = shorts1[i];
            }
        }
        return toByteArray(data3);
    }


    /**
     * 将多路原始音频流数据混合
     *
     * @param rawAudioBytes 多路原始音频流数据
     * @return 混合后的原始音频流数据
     */
    public byte[] mixRawAudioBytes(byte[][] rawAudioBytes) {
        //check
        if (rawAudioBytes == null || rawAudioBytes.length == 0)
            return null;
        // A single stream is returned as the same array, not a copy.
        if (rawAudioBytes.length == 1)
            return rawAudioBytes[0];
        // All streams must have the same byte length; otherwise the mix returns null.
        for (int i = 0; i < rawAudioBytes.length; i++) {
            if (rawAudioBytes[i].length != rawAudioBytes[0].length) {
                Log.e("app", "column of the road of audio + " + i + " is diffrent.");
                return null;
            }
        }

        //混音
        int row = rawAudioBytes.length;
        // Each stream is read as little-endian 16-bit samples, so a trailing odd byte is not
        // mixed.
        int column = rawAudioBytes[0].length / 2;
        short[][] sourceShort = new short[row][column];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                // Low byte first, high byte second.
                sourceShort[i][j] = (short) ((rawAudioBytes[i][j * 2] & 0xff) | (rawAudioBytes[i][j * 2 + 1] & 0xff) << 8);
            }
        }

        short[] result = new short[column];
        for (int i = 0; i < column; i++) {
            int r = 0;
            for (int j = 0; j < row; j++) {
                r += sourceShort[j][i];
            }
            // The sum is cast to short without clamping, so it wraps: 30000 + 10000 = 40000
            // becomes -25536.
            result[i] = (short) r;
        }

        // The result is written back into the first input array, so the caller's first stream is
        // changed in place.
        byte[] bs = rawAudioBytes[0];
        for (int i = 0; i < column; i++) {
            bs[i * 2] = (byte) (result[i] & 0xff);
            bs[i * 2 + 1] = (byte) ((result[i] & 0xff00) >> 8);
        }

        return bs;
    }

    /**
     * Pairs of bytes become one little-endian short; for an odd-length input the last byte is
     * dropped.
     */
    public short[] toShortArray(byte[] src) {
        int count = src.length >> 1;
        short[] dest = new short[count];
        for (int i = 0; i < count; i++) {
            // Masking with 0xff stops sign extension of the low byte, which would otherwise
            // corrupt the high bits.
            dest[i] = (short) ((src[i * 2] & 0xff) | (src[2 * i + 1] & 0xff) << 8);
        }
        return dest;
    }

    /**
     * Inverse of toShortArray: each short becomes its low byte then its high byte.
     */
    public byte[] toByteArray(short[] src) {
        int count = src.length;
        byte[] dest = new byte[count << 1];
        for (int i = 0; i < count; i++) {
            dest[i * 2] = (byte) (src[i]);
            dest[i * 2 + 1] = (byte) (src[i] >> 8);
        }

        return dest;
    }

    /**
     * Duplicates each 2-byte sample into a left and right pair, turning mono 16-bit PCM into
     * stereo of twice the length; bytes a, b become a, b, a, b.
     */
    public byte[] byteMerger(byte[] bt1) {
        byte[] bt3 = new byte[bt1.length * 2];
        for (int i = 0; i < bt1.length; i++) {
            // Even i copies the sample starting at i, odd i copies the sample that started at i-1,
            // so both halves of each output frame hold the same sample.
            if (i % 2 == 0) {
                bt3[i * 2] = bt1[i];
                bt3[i * 2 + 1] = bt1[i + 1];
            } else {
                bt3[i * 2] = bt1[i - 1];
                bt3[i * 2 + 1] = bt1[i];
            }
        }
        return bt3;
    }

    /**
     * Builds an MPEG-4 file from the first audio track of one file, cut to a window starting at
     * time, and the first video track of another.
     */
    public void combineTwoVideos(String videoPath_input, long time, String videoPath_input_2, File file_output) {
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaMuxer mediaMuxer = null;

        // MediaMuxer needs every track added before start and samples written only after it.
        try {
            //输出发布位置到指定文件
            mediaMuxer = new MediaMuxer(file_output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            //需要被处理音轨数据的文件
            audioExtractor.setDataSource(videoPath_input);
            // Only the first track whose MIME starts with "audio/" is added to the muxer.
            int track_count = audioExtractor.getTrackCount();
            int audioIndex = -1, write_audio_index = -1;
            for (int i = 0; i < track_count; i++) {
                MediaFormat mediaFormat = audioExtractor.getTrackFormat(i);
                String mine = mediaFormat.getString(MediaFormat.KEY_MIME);
                //筛选出音频流
                if (mine.startsWith("audio/")) {
                    //添加音频轨道信息
                    audioIndex = i;
                    write_audio_index = mediaMuxer.addTrack(mediaFormat);
                    break;
                }
            }
            videoExtractor.setDataSource(videoPath_input_2);
            track_count = videoExtractor.getTrackCount();
            int video_index = -1, writevideo_index = -1, max_input_size = 0, frame_rate = 0;
            long duration = 0;
            for (int i = 0; i < track_count; i++) {
                MediaFormat mediaFormat = videoExtractor.getTrackFormat(i);
                String mine = mediaFormat.getString(MediaFormat.KEY_MIME);
                //筛选出视频流
                if (mine.startsWith("video/")) {
                    //添加视频轨道信息
                    video_index = i;
                    writevideo_index = mediaMuxer.addTrack(mediaFormat);
                    // The video track's max input size also sizes the buffer used for audio
                    // samples below.
                    max_input_size = mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    frame_rate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                    break;
                }
            }
            // Both tracks are added before this point, as start requires.
            mediaMuxer.start();
            audioExtractor.selectTrack(audioIndex);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Reused for each sample; readSampleData overwrites it from position 0.
            ByteBuffer byteBuffer = ByteBuffer.allocate(max_input_size);
            while (true) {
                int read_sample_data_size = audioExtractor.readSampleData(byteBuffer, 0);
                if (read_sample_data_size < 0) {
                    //如果小于0 代表读取完毕
                    audioExtractor.unselectTrack(audioIndex);
                    break;
                } else {
                    //否则收集bufferInfo信息，并存入
                    long sampleTime = audioExtractor.getSampleTime();
                    //只取time到time+视频时长范围内的音轨
                    if (sampleTime < time) {
                        // Samples before time are skipped, and the loop stops at the first sample
                        // past time plus the video duration, both in microseconds.
                        audioExtractor.advance();
                        continue;
                    } else if (sampleTime > time + duration) {
                        break;
                    }
                    // Timestamps are shifted so the first kept audio sample lands near zero in the
                    // output.
                    bufferInfo.size = read_sample_data_size;
                    bufferInfo.offset = 0;
                    bufferInfo.flags = audioExtractor.getSampleFlags();
                    bufferInfo.presentationTimeUs = sampleTime - time;
                    //这里是把信息添加进原视频文件音轨里并生成新的文件
                    mediaMuxer.writeSampleData(write_audio_index, byteBuffer, bufferInfo);
                    audioExtractor.advance();
                }
            }
            //编码视频文件的对应信息并封装到复合器里面
            videoExtractor.selectTrack(video_index);
            // A fresh BufferInfo starts the video timestamps at zero before the increment below.
            bufferInfo = new MediaCodec.BufferInfo();
            byteBuffer = ByteBuffer.allocate(max_input_size);
            while (true) {
                int read_sample_data_size = videoExtractor.readSampleData(byteBuffer, 0);
                if (read_sample_data_size < 0) {
                    videoExtractor.unselectTrack(video_index);
                    break;
                } else {
                    bufferInfo.size = read_sample_data_size;
                    bufferInfo.offset = 0;
                    // Video timestamps are generated rather than read: each frame adds 1000000 /
                    // frame_rate µs, so at 25 fps the first frame is at 40000 µs and each next one
                    // 40000 µs later.
                    bufferInfo.flags = videoExtractor.getSampleFlags();
                    //视频自增摄影时间
                    bufferInfo.presentationTimeUs += 1000 * 1000 / frame_rate;
                    mediaMuxer.writeSampleData(writevideo_index, byteBuffer, bufferInfo);
                    videoExtractor.advance();
                }
            }
        } catch (IOException e) {
            LogUtil.i("combineTwoVideos: " + e.getMessage());
        } finally {
            // Extractors and muxer are released on both success and IOException.
            audioExtractor.release();
            videoExtractor.release();
            if (mediaMuxer != null) {
                mediaMuxer.release();
            }
        }
    }

    /**
     * 混流视频音频
     */
    public int muxVideoAudio(String videoPath, String audioPath, String outPath) {
        // Remuxes the first H.264 track of videoPath and the first AAC track of audioPath into an
        // MPEG-4 file at outPath; returns 1 on success and -1 if either track is missing or any
        // exception occurs.
        try {

            MediaExtractor videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(videoPath);
            MediaExtractor audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioPath);
            File file_out = new File(outPath);
            if (!file_out.getParentFile().exists()) {
                file_out.getParentFile().mkdirs();
            }
            MediaMuxer mediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            //需要被处理视频轨数据的文件
            int track_count = videoExtractor.getTrackCount();
            // The match is exact against the AVC MIME type, so other video codecs are not picked.
            int videoIndex = -1, write_video_index = -1;
            for (int i = 0; i < track_count; i++) {
                MediaFormat mediaFormat = videoExtractor.getTrackFormat(i);
                String mine = mediaFormat.getString(MediaFormat.KEY_MIME);
                //筛选出h264流
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mine)) {
                    videoIndex = i;
                    break;
                }
            }
            // A missing track ends the method with -1 before the muxer is started.
            if (videoIndex == -1) {
                return -1;
            }
            videoExtractor.selectTrack(videoIndex);

            // The selected track's own format is handed to addTrack so the muxer receives its
            // codec data.
            MediaFormat mediaFormat = videoExtractor.getTrackFormat(videoIndex);

            //添加视频轨道信息
            write_video_index = mediaMuxer.addTrack(mediaFormat);

            track_count = audioExtractor.getTrackCount();
            int audioIndex = -1, write_audio_index = -1;
            for (int i = 0; i < track_count; i++) {
                mediaFormat = audioExtractor.getTrackFormat(i);
                String mine = mediaFormat.getString(MediaFormat.KEY_MIME);
                //筛选出aac流
                if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mine)) {
                    audioIndex = i;
                    break;
                }
            }
            if (audioIndex == -1) {
                return -1;
            }
            audioExtractor.selectTrack(audioIndex);
            //添加音频轨道信息
            mediaFormat = audioExtractor.getTrackFormat(audioIndex);
            write_audio_index = mediaMuxer.addTrack(mediaFormat);
            // 音视频缓冲区各为1MB
            ByteBuffer videoBuffer = ByteBuffer.allocate(1 * 1024 * 1024);

            // Each buffer holds 1 MB, the largest sample either track can deliver here.
            ByteBuffer audioBuffer = ByteBuffer.allocate(1 * 1024 * 1024);
            MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
            //跳转到指定帧，从头开始
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            // Both tracks are added before start, which the muxer requires.
            mediaMuxer.start();

            // All video samples are written first, then all audio samples, each with the timestamp
            // read from its extractor.
            boolean videoDone = false;
            while (!videoDone) {
                // 设置偏移量, 起点
                videoInfo.offset = 100;
                // Samples are read into the buffer at byte 100, and the same offset is passed to
                // the muxer so it reads from there.
                videoInfo.size = videoExtractor.readSampleData(videoBuffer, videoInfo.offset);
                // audioInfo.size is still 0 at this point, so only the end of the video track
                // stops this loop.
                if (videoInfo.size < 0 || audioInfo.size < 0) {
                    videoDone = true;
                    videoInfo.size = 0;
                } else {
                    videoInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    videoInfo.flags = videoExtractor.getSampleFlags();
                    mediaMuxer.writeSampleData(write_video_index, videoBuffer, videoInfo);
                    videoExtractor.advance();
                }
            }
            boolean audioDone = false;
            // By now videoInfo.size has been set to 0, so this loop ends only when the audio track
            // runs out.
            while (!audioDone) {
                audioInfo.offset = 100;
                audioInfo.size = audioExtractor.readSampleData(audioBuffer, audioInfo.offset);
                if (videoInfo.size < 0 || audioInfo.size < 0) {
                    audioDone = true;
                    audioInfo.size = 0;
                } else {
                    audioInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    audioInfo.flags = audioExtractor.getSampleFlags();
                    mediaMuxer.writeSampleData(write_audio_index, audioBuffer, audioInfo);
                    audioExtractor.advance();
                }
            }
            // stop finishes the MPEG-4 file; release frees the muxer afterwards.
            mediaMuxer.stop();
            mediaMuxer.release();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Reached only when both tracks were fully written and the muxer stopped.
        return 1;
    }
}
