/*
 * Encodes a raw PCM file into an AAC stream of ADTS frames on a background thread using Android's
 * MediaCodec, and reports the result through an EncodeListener. Callers take the shared instance
 * from getInstance, set a listener, then call encodeToFile, which stores both paths in fields and
 * starts a thread running runnable. That loop feeds file chunks with computed timestamps to the
 * encoder built by createACCAudioDecoder, drains the encoded frames, puts the header from
 * addADTStoPacket in front of each one and writes them out. Every run ends in destroyThread, which
 * clears the thread field so that a later encodeToFile call can start another job.
 */
package com.alvonor.yctlw.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.xs.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class PcmToAccAudioUtil {

    private static final String TAG = "AACAudioEncoder";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    //每个sample大小为 44100x16x1÷8x1
    private static final long audioBytesPerSample = 44100 * 16 * 1/8 * 1;
    /**
     * pcmFile and outEncodeFile are written by encodeToFile and read by the worker thread, so they
     * describe only the job currently running.
     */
    private String pcmFile;
    private String outEncodeFile;
    private EncodeListener encodeListener;
    /**
     * Non-null while a job is running; encodeToFile refuses to start another until destroyThread
     * sets it back to null.
     */
    private Thread pcmToAccThread;

    private static PcmToAccAudioUtil mInstance;


    /**
     * Creates the shared instance on the first call, checking again under the class lock so that
     * concurrent first calls build only one.
     */
    public static PcmToAccAudioUtil getInstance(){
        if (mInstance == null){
            synchronized (PcmToAccAudioUtil.class){
                if (mInstance == null){
                    mInstance = new PcmToAccAudioUtil();
                }
            }
        }
        return mInstance;
    }
    public void setEncodeListener(EncodeListener encodeListener) {
        this.encodeListener = encodeListener;
    }
    /**
     * While a previous job's thread is still set, the call is ignored, its paths are dropped and
     * no listener callback fires for it. Otherwise the paths are stored before start because the
     * worker reads them from the fields.
     */
    public void encodeToFile(String targetPath, String sourcePath) {
        if (pcmToAccThread == null) {
            this.outEncodeFile = targetPath;
            this.pcmFile = sourcePath;
            pcmToAccThread = new Thread(runnable);
            pcmToAccThread.start();
        }
    }
    /**
     * Builds an AAC-LC encoder for 44100 Hz stereo at 128000 bit/s with input buffers capped at
     * 4096 bytes; it is only configured, so the caller must start, stop and release it.
     */
    private MediaCodec createACCAudioDecoder() throws IOException {
        MediaCodec encoder = MediaCodec.createEncoderByType(AUDIO_MIME);
        //采样率44100
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(AUDIO_MIME, 44100, 2);
        //比特率 声音中的比特率是指将模拟声音信号转换成数字声音信号后，单位时间内的二进制数据量，是间接衡量音频质量的一个指标
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        //可以在MediaCodecInfo.CodecProfileLevel中找到
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        //传入的数据大小
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return encoder;
    }

    /**
     * Fills packet[0..6] with a 7-byte ADTS header; packetLen must include those 7 bytes and fit
     * the header's 13-bit length field, so at most 8191.
     */
    private void addADTStoPacket(byte[] packet, int packetLen){
        int profile = 2; // AAC LC
        int freqIdx = 4; //44.1KHz
        int chanCfg = 2; //CPE

        // 0xFF and the high nibble of 0xF9 form the ADTS sync word that decoders search for to
        // find each frame.
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        // Profile is stored minus one, followed by the sample-rate index and the top bit of the
        // channel configuration: (1<<6)+(4<<2)+(2>>2) = 80.
        packet[2] = (byte) (((profile-1) << 6) + (freqIdx << 2) +(chanCfg >> 2));
        // The 13-bit frame length is split over three bytes: its top 2 bits here, the middle 8 in
        // packet[4], the low 3 in packet[5]; for packetLen 378 this gives 0x80, 47 and (2<<5)+0x1F
        // = 95.
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
    /**
     * Reached from the finally block of both encode loops, so when called from runnable the thread
     * checked is the calling worker itself, which is RUNNABLE; it then sleeps 500 ms and sets its
     * own interrupt flag.
     */
    private void destroyThread() {
        try {
            if (pcmToAccThread != null && Thread.State.RUNNABLE == pcmToAccThread.getState()) {
                try {
                    Thread.sleep(500);
                    pcmToAccThread.interrupt();
                } catch (Exception e) {
                    pcmToAccThread = null;
                }
            }
            pcmToAccThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing in finally resets the field even if the sleep or interrupt throws, which is
            // what lets encodeToFile accept a new job.
            pcmToAccThread = null;
        }

    }

    /**
     * Each pass reads up to 2048 bytes, waits without limit for an input buffer and queues it,
     * then writes out as ADTS frames every output buffer that is already ready. Success is
     * reported once the file read returns no bytes.
     */
    private void dstAudioFormatFromPCM() {

        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();

        FileOutputStream fou = null;
        MediaCodec mediaCodec = null;
        try {
            fou = new FileOutputStream(outEncodeFile);
            mediaCodec = createACCAudioDecoder();
            mediaCodec.start();
            ByteBuffer[] encoderInputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] encoderOutputBuffers = mediaCodec.getOutputBuffers();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            //先读取2048
            FileInputStream inputStream = new FileInputStream(pcmFile);
            byte[] tempBuffer=new byte[2048*2];
            int len=0;
            while ((len=inputStream.read(tempBuffer,0,2048))>0){
                int inputIndex = mediaCodec.dequeueInputBuffer(-1);
                if (inputIndex >= 0) {
                    ByteBuffer byteBuffer = encoderInputBuffers[inputIndex];
                    byteBuffer.clear();
                    byteBuffer.put(tempBuffer);
                    byteBuffer.limit(tempBuffer.length);
                    mediaCodec.queueInputBuffer(inputIndex, 1024, len, 0, 0);
                }

                // Timeout 0 polls, so only output ready right now is collected, and a negative
                // info code ends the inner loop.
                int outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                while (outputIndex > 0) {
                    int outBitsSize = bufferInfo.size;
                    int outPacketSize = outBitsSize + 7;    // 7 is ADTS size
                    ByteBuffer byteBuffer = encoderOutputBuffers[outputIndex];
                    byteBuffer.position(bufferInfo.offset);
                    byteBuffer.limit(bufferInfo.offset + outBitsSize);
                    byte[] outData = new byte[outPacketSize];   //空出前7个位置
                    addADTStoPacket(outData, outPacketSize);    //增加ADTS头
                    byteBuffer.get(outData, 7, outBitsSize);    //从byteBuffer读出outBitsSize个字节写到outData第7个位置之后
                    byteBuffer.position(bufferInfo.offset);
                    outSteam.write(outData);                    //增加到outputStream
                    mediaCodec.releaseOutputBuffer(outputIndex, false);
                    outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                }
                // Frames collected in this pass go to the file, and reset empties outSteam so the
                // next pass writes only its own frames.
                fou.write(outSteam.toByteArray());
                outSteam.flush();
                outSteam.reset();
            }
            if (encodeListener != null) {
                encodeListener.onSuccess(outEncodeFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (encodeListener != null) {
                // Status 0 reports a failure while opening, encoding or writing; 1 below reports
                // one while closing.
                encodeListener.onError(0);
            }
        } finally {
            try {
                if (fou != null) {
                    fou.close();
                }
                if (mediaCodec != null) {
                    mediaCodec.stop();
                    mediaCodec.release();
                }
            } catch (IOException e) {
                e.printStackTrace();
                encodeListener.onError(1);
            }
            destroyThread();
        }
    }
    /**
     * Wraps dstAudioFormatFromPCM as a task; encodeToFile starts runnable instead.
     */
    private Runnable accRunnable=()-> dstAudioFormatFromPCM();
    /**
     * Main worker task started by encodeToFile; it owns the streams and codec it opens and
     * releases them in finally.
     */
    private Runnable runnable = () -> {
        //输出流
        FileOutputStream mFileOutputStream = null;
        FileInputStream mFileInputStream = null;
        MediaCodec mediaCodec = null;
        try {
            //输入流
            mFileInputStream = new FileInputStream(pcmFile);
            //输出流
            mFileOutputStream = new FileOutputStream(outEncodeFile);

            //AAC编码器
            mediaCodec = createACCAudioDecoder();
            //编码器开始工作
            mediaCodec.start();
            //编码器输入缓冲区的数组
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            //编码器输出缓冲区的数组
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            //编码生成的ACC信息
            MediaCodec.BufferInfo metaData = new MediaCodec.BufferInfo();

            // Set once the file read returns -1; no further reads happen and the next input buffer
            // carries only the end-of-stream flag, which an empty PCM file reaches on its first
            // read.
            boolean isCodeStream = false;
            //用于接收从PCM文件中读出的PCM数据
            byte[] chunkPCM = new byte[4096];
            //输入的PCM数据已经全部读取完成，值为真表示到达末尾
            boolean inputDone = false;
            //当前取出的buffer的角标
            int inputIndex;
            //本次读取的字节数
            int usedByte = 0;
            //已送入编码器的PCM字节总数
            int totalByte = 0;
            //当前输入帧的时间戳
            long presentationTimeUs = 0;

            //输入缓冲区的可用容量
            int remainstPCmByte = 0;
            //表示输出流到达结束位
            boolean outputStreamEnd = false;
            //上一个写出帧的presentationTimeUs,一定要是递增的
            long fp = Long.MIN_VALUE;
            // Each pass queues at most one input buffer, then handles one output event with a 10
            // ms wait; the loop ends only when the encoder emits a buffer flagged end-of-stream.
            while (!outputStreamEnd) {
                // Once end-of-stream has been queued, input is skipped and the passes only drain
                // output.
                if (!inputDone) {
                    //找到编码输入缓冲区的角标
                    inputIndex = mediaCodec.dequeueInputBuffer(-1);
                    if (inputIndex >= 0) {
                        //取出对应的输入缓冲区
                        ByteBuffer byteBuffer = inputBuffers[inputIndex];
                        byteBuffer.clear();                     //清空
                        // chunkPCM is resized to the buffer's capacity so one read never supplies
                        // more bytes than put can accept; with a 4096-byte buffer the initial
                        // array is kept.
                        remainstPCmByte = byteBuffer.remaining(); //能通过该buffer输入多少数据
                        //读取缓冲与该ByteBuffer的容量不一致
                        if (remainstPCmByte != chunkPCM.length) {
                            //调整Byte[]大小
                            chunkPCM = new byte[remainstPCmByte];
                        }

                        //读取PCM直到结尾
                        if (!isCodeStream) {
                            //usedByte:当前读取的字节数
                            usedByte = mFileInputStream.read(chunkPCM);
                            // read returns -1 only at end of file, otherwise the count it read,
                            // which is then used as the put and queue length.
                            if (usedByte == -1) {
                                isCodeStream = true;
                            }
                        }

                        //判断流是否读取结束
                        if (isCodeStream) {
                            //表示buffer为空
                            mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;

                        } else {
                            //读取输入的字节数
                            byteBuffer.put(chunkPCM, 0, usedByte);
                            // With audioBytesPerSample = 44100*16*1/8*1 = 88200, a first 4096-byte
                            // chunk gives the next buffer a timestamp of 4096/2*1000000/88200,
                            // truncated to 23219 µs.
                            totalByte += usedByte;
                            //将编码所需的数据存入输入缓冲区
                            mediaCodec.queueInputBuffer(inputIndex, 0, usedByte, presentationTimeUs, 0);
                            //根据pcm流的采样频率,声道数等信息映射出下一帧的播放时间
                            //即持续时间(s) = bufferSize/(采样频率*声道数*采样位数/8(bit))
                            presentationTimeUs = (long) ((double) totalByte / 2.0 * 1000000.0 / audioBytesPerSample);
                        }
                    }
                }
                //返回编码成功后获得输出缓冲区下标
                int outputIndex = mediaCodec.dequeueOutputBuffer(metaData, 10000);
                //aac头信息长度为7个字节
                ByteBuffer outputBuffer;
                // INFO_TRY_AGAIN_LATER means nothing was ready within 10 ms, so the loop goes
                // round again.
                switch (outputIndex) {
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    // The format is read but discarded, because the header values come from
                    // addADTStoPacket's constants.
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        mediaCodec.getOutputFormat();
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        // Refetching keeps outputIndex mapped to the codec's current buffer array.
                        outputBuffers = mediaCodec.getOutputBuffers();
                        break;
                    // Any index 0 or above is a real output buffer; codec-config buffers are
                    // released unwritten since each ADTS header already carries profile, sample
                    // rate and channels.
                    default:
                        //跳过编码器配置数据
                        if ((metaData.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            mediaCodec.releaseOutputBuffer(outputIndex, false);
                        } else {
                            // A zero-size buffer, such as a bare end-of-stream marker, writes
                            // nothing but still goes through the release and end-of-stream check
                            // below.
                            if (metaData.size != 0) {
                                outputBuffer = outputBuffers[outputIndex];
                                //偏移到offset
                                outputBuffer.position(metaData.offset);
                                //偏移到结尾
                                outputBuffer.limit(metaData.offset + metaData.size);
                                // Only frames stamped strictly later than the last written one are
                                // kept. fp starts below any timestamp, so the first frame is
                                // always kept.
                                if (fp < metaData.presentationTimeUs) {
                                    fp = metaData.presentationTimeUs;
                                    //获取adts头长度
                                    int adtsHeaderLength = 7;
                                    // For a 371-byte frame, size is 378 and addADTStoPacket writes
                                    // that total into the header.
                                    int size = metaData.size + adtsHeaderLength;

                                    outputBuffer.position(metaData.offset);
                                    outputBuffer.limit(metaData.offset + metaData.size);
                                    byte[] targetByte = new byte[size];
                                    addADTStoPacket(targetByte, size);
                                    // Copies the payload after the 7 header bytes; the limit
                                    // bounds it to metaData.size bytes.
                                    outputBuffer.get(targetByte, adtsHeaderLength, metaData.size);
                                    mFileOutputStream.write(targetByte, 0, targetByte.length);
                                } else {
                                    // Out-of-order frames are logged and dropped, but their buffer
                                    // is still released below.
                                    LogUtil.e("AACAudioEncoder", "error sample! its presentationTimeUs should not lower than before.");
                                }
                            }
                            // Each non-config buffer must go back to the codec, or it runs out of
                            // output buffers and the loop stalls.
                            mediaCodec.releaseOutputBuffer(outputIndex, false);
                            //到达了输出流的最后的部分
                            if ((metaData.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                // Success is reported here, before the finally block closes the
                                // output file.
                                if (encodeListener != null) {
                                    encodeListener.onSuccess(outEncodeFile);
                                }
                                outputStreamEnd = true;
                            }
                        }
                        break;
                }
            }
        } catch (IOException e) {
            // Any IOException from opening files, creating the codec, reading or writing ends the
            // loop; finally still closes and releases.
            e.printStackTrace();
            if (encodeListener != null) {
                encodeListener.onError(0);
            }
        } finally {
            try {
                if (mFileInputStream != null) {
                    mFileInputStream.close();
                }
                if (mFileOutputStream != null) {
                    mFileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                encodeListener.onError(1);
            }
            if (mediaCodec != null) {
                // stop throws IllegalStateException if the codec never reached the executing
                // state, for example when start failed; catching it lets release still run.
                try {
                    mediaCodec.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mediaCodec.release();
            }
            // Resets pcmToAccThread so a later encodeToFile call can start a new job.
            destroyThread();
        }
    };
    /**
     * Callbacks run on the worker thread; onError gets 0 for a failure during encoding and 1 for
     * one while closing files.
     */
    public interface EncodeListener {
        void onSuccess(String targePath);
        void onError(int status);
    }
}
